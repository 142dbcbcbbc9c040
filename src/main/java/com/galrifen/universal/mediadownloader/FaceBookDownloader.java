/*
 * Lets the user paste or type a page address and saves every video the page lists in its og:video
 * meta tags. onCreate wires the download button to a BotExecutor, an AsyncTask whose background
 * step fetches the page with Jsoup and queues one PRDownloader job per matching tag. Each job's
 * progress and completion then drive the shared PieView. The same pie also shows progress carried
 * by sticky SimpleEvent posts, which reach onEvent only between onStart's register and onStop's
 * unregister. Once a download completes, or an event reports 100, tapping the pie opens the
 * gallery screen.
 */
package com.galrifen.universal.mediadownloader;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import az.plainpie.PieView;
import az.plainpie.animation.PieAngleAnimation;

import bot.box.universal.callback.BotCallBack;
import bot.box.universal.pojo.Insta;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.rennelia.videodownloader.R;
import com.galrifen.universal.gallery.GalleryViewPager;
import com.galrifen.universal.helper.SimpleEvent;
import com.galrifen.universal.instagram.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FaceBookDownloader extends AppCompatActivity {

    /**
     * Set in onCreate and later written by onEvent and by the listeners BotExecutor attaches, so
     * every progress source shares this one pie; two downloads running at once overwrite each
     * other's percentage.
     */
    private PieView animatedPie;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.downloader_activity);


        final EditText urlView = findViewById(R.id.edittext);
        final Button analysis = findViewById(R.id.download);
        final TextView mediaCap = findViewById(R.id.caption);
        final ImageView thumbImage = findViewById(R.id.thumb);

        // Handed to each BotExecutor as its storage path, but doInBackground writes files under
        // the fixed "All Video Downloader" directory of external storage instead.
        final String saveUrl = Environment.getExternalStorageDirectory() + "/Universal Youtube";

        animatedPie = findViewById(R.id.pieView);
        // Sweeps the pie in when the screen opens, before any download or event has set a
        // percentage.
        PieAngleAnimation animation = new PieAngleAnimation(animatedPie);
        animation.setDuration(1000); //This is the duration of the animation in millis
        animatedPie.startAnimation(animation);


        // Only an empty field is rejected; any other text, link or not, goes to a fresh
        // BotExecutor. The callback body is empty, so the task's result is dropped and all
        // feedback comes from the pie and toasts.
        analysis.setOnClickListener(v -> {
            if (urlView.getText().toString().isEmpty()) {
                Toast.makeText(FaceBookDownloader.this, "Empty URL", Toast.LENGTH_SHORT).show();
                return;
            }
        // Stays on the pie until the first progress callback or sticky event overwrites it.
        animatedPie.setInnerText("fetching...");
        new BotExecutor(saveUrl, "Demo Media", result -> {
                }).execute(urlView.getText().toString());
        });

        urlView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (urlView.getText().toString().trim().replace("https://www.facebook.com", "").isEmpty()) {
                        Toast.makeText(getApplicationContext(), "URL not valid.",
                                Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });

        //Catch universal url
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

// If it does contain data, decide if you can handle the data.
        if (!(clipboard.hasPrimaryClip())) {

        } else if (!(clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {

        } else {

            // Gets the clipboard as text.
            ClipData pasteData = clipboard.getPrimaryClip();
            // Only the first item of a plain-text primary clip is read; if its text contains the
            // Facebook host it fills the field, leaving the user just to tap the button.
            ClipData.Item item = pasteData.getItemAt(0);

            if (item.getText().toString().contains("https://www.facebook.com")) {
                urlView.setText(item.getText().toString());
                if (urlView.getText().toString().isEmpty()) {
                    Toast.makeText(FaceBookDownloader.this, "Empty URL", Toast.LENGTH_SHORT).show();
                }

            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering delivers the latest sticky SimpleEvent to onEvent at once, so the pie shows
        // the last reported value as soon as the screen starts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this, onEvent no longer runs while the screen is hidden.
        EventBus.getDefault().unregister(this);
        // Drops any stored MessageEvent so later sticky subscribers to that type stop receiving
        // it; a stored SimpleEvent is left in place and is redelivered on the next onStart.
        MessageEvent stickyEvent = EventBus.getDefault().getStickyEvent(MessageEvent.class);

        // Better check that an event was actually posted before
        if(stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }




    /**
     * MAIN_ORDERED queues delivery on the main thread, so the pie is touched from the UI thread
     * wherever the event was posted. The id is used directly as a percentage: an id of 45 shows
     * "45" and fills 45 percent of the pie.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SimpleEvent event){

            System.out.println("gasDJas eceedvwdbsv "+event.getId());
            animatedPie.setInnerText(String.valueOf(event.getId()));
            animatedPie.setPercentage(event.getId());

            // Only an id of exactly 100 turns the pie into a link to the gallery, and the listener
            // then stays set for the rest of the activity's life.
            if(event.getId()==100) {
                animatedPie.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Intent i = new Intent(FaceBookDownloader.this, GalleryViewPager.class);
                        startActivity(i);
                    }
                });
            }

    };


    /**
     * Inner, not static, so its download listeners can reach animatedPie and start activities on
     * the enclosing screen. Each instance runs once, with the page address as its only execute
     * argument.
     */
    public class BotExecutor extends AsyncTask<String, String, Insta> {
        private String storagePath;
        private String fileNamePrefix;
        private boolean type;
        private BotCallBack mCallback;
        private boolean failed;

        private static final String YOUTUBE_PREFIX = "https://youtu.be/";
        private static final String INSTA_PREFIX = "https://www.instagram.com/p/.";

        // Callback attached with the client Activity
        public BotExecutor(String path, String filePrefix, BotCallBack clientContext) {

            this.storagePath = path;
            this.fileNamePrefix = filePrefix;

            // A null callback fails construction with NullPointerException before any network work
            // begins.
            if (clientContext == null) {
                throw new NullPointerException("must implement BotCallBack interface in your view");
            }
            mCallback = clientContext;
        }


        @Override
        protected Insta doInBackground(String... params) {
            String urlString = params[0];

            System.out.println("my media is here "+urlString);

            Document doc = null;
            try {
                // Blocking fetch and parse on the background thread; any network or parse failure
                // jumps to the catch and marks the task failed.
                doc = Jsoup.connect(urlString).get();


                System.out.println("ALL Logs "+doc.toString());
                System.out.println("ALL Logs 0001 "+doc.html());
                Elements meta = doc.getElementsByTag("meta");
                long fileTime = System.currentTimeMillis();
                for(Element ele : meta) {
                    System.out.println("Meta data  "+ele.attr("og:video"));
                    // The property attribute is matched case-insensitively, so "OG:VIDEO" also
                    // counts. A page with no such tag queues nothing and ends without error, so no
                    // toast appears at all.
                    if(ele.attr("property").equalsIgnoreCase("og:video")){
                    System.out.println("Download LINK facebook "+ele.attr("content"));

                        // The file name is a millisecond time then "fb.mp4" with no separator; each
                        // file of the page takes the next millisecond, so no two share a name.
                        // start() queues the download and returns; this loop does not wait for it.
                        PRDownloader.download(ele.attr("content"), Environment.getExternalStorageDirectory()+ "/All Video Downloader", fileTime++ +"fb.mp4")
                                .build()
                                .setOnProgressListener(new OnProgressListener() {
                                    @Override
                                    public void onProgress(com.downloader.Progress progress) {
                                        System.out.println("download progrress "+progress);
                                        // Integer percentage, truncated: 2,500,000 of 10,000,000
                                        // bytes gives 25, and 999 of 1,000 gives 99.
                                        long progrees = (progress.currentBytes * 100 / progress.totalBytes);
                                        animatedPie.setInnerText(String.valueOf(progrees));
                                        animatedPie.setPercentage(progrees);
                                    }
                                })

                                .start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        System.out.println("PR DOWNLOAD COMPLETE");
                                         animatedPie.setInnerText("Complete");
                                        Toast.makeText(FaceBookDownloader.this, "Download successfully", Toast.LENGTH_LONG).show();

                                        animatedPie.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {


                                                Intent i = new Intent(FaceBookDownloader.this, GalleryViewPager.class);
                                                startActivity(i);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(com.downloader.Error error) {
                                        System.out.println("PR DOWNLOAD ERROR "+error);
                                        Toast.makeText(FaceBookDownloader.this, "Error please try again", Toast.LENGTH_LONG).show();
                                    }
                                });

                    }
                }
            } catch (Exception e){
                // getMessage() may be null; appending "" makes it the text "null" instead of
                // handing null to Log.e.
                Log.e("Error", e.getMessage() + "");
                Log.e("Error Trace", e.toString()+"");
                failed = true;
            }

            // Always null: the work here only queues downloads, so the result carries nothing and
            // success is reported by the listeners above.
            return null;
        }

        @Override
        protected void onPostExecute(Insta result) {
            super.onPostExecute(result);
            mCallback.onMediaResult(result);
            if (failed) {
                Toast.makeText(FaceBookDownloader.this, "Error please try again", Toast.LENGTH_LONG).show();
            }
        }


    }


}
