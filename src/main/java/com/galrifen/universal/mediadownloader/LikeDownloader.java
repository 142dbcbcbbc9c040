/*
 * Lets the user paste or type a page address, then saves the single video whose source sits in the
 * page element with id "videoPlayer". The download button hands the address to BotExecutor, an
 * AsyncTask that fetches the page with Jsoup in the background and queues one PRDownloader job.
 * That job's progress and completion drive the shared PieView, which also shows progress from
 * sticky SimpleEvent posts received between onStart and onStop. Once the download completes, or an
 * event reports 100, tapping the pie opens the gallery screen.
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

public class LikeDownloader extends AppCompatActivity {

    /**
     * Assigned in onCreate; onEvent and the download listeners all write to it, so the last writer
     * decides what the pie shows.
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

        // Given to each BotExecutor as its storage path, while the file itself is saved under the
        // fixed "All Video Downloader" directory.
        final String saveUrl = Environment.getExternalStorageDirectory() + "/Universal Youtube";

        animatedPie = findViewById(R.id.pieView);
        PieAngleAnimation animation = new PieAngleAnimation(animatedPie);
        animation.setDuration(1000); //This is the duration of the animation in millis
        animatedPie.startAnimation(animation);

        // Rejects only an empty field; any other text is sent to a new BotExecutor. Its callback
        // ignores the result, so feedback comes only through the pie and toasts.
        analysis.setOnClickListener(v -> {
                    if (urlView.getText().toString().isEmpty()) {
                        Toast.makeText(LikeDownloader.this, "Empty URL", Toast.LENGTH_SHORT).show();
                        return;
                    }
            // Remains on the pie until a progress callback or a sticky event replaces it.
            animatedPie.setInnerText("fetching....");
                    new BotExecutor(saveUrl, "Demo Media", result -> {

                    }).execute(urlView.getText().toString());
                }
        );

        urlView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (urlView.getText().toString().trim().replace("https://like.video", "").isEmpty()) {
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
            // Reads the first item of a plain-text primary clip; if it contains the like.video
            // host it fills the field, and the user still has to tap the button.
            ClipData.Item item = pasteData.getItemAt(0);

            if (item.getText().toString().contains("https://like.video")) {
                urlView.setText(item.getText().toString());
                if (urlView.getText().toString().isEmpty()) {
                    Toast.makeText(LikeDownloader.this, "Empty URL", Toast.LENGTH_SHORT).show();
                }

            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The latest sticky SimpleEvent is delivered to onEvent right after registering, so the
        // pie picks up the last reported value when the screen starts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // From here on, onEvent stops updating the pie while the screen is hidden.
        EventBus.getDefault().unregister(this);
        // Clears any stored MessageEvent for later sticky subscribers of that type; a stored
        // SimpleEvent survives and comes back on the next onStart.
        MessageEvent stickyEvent = EventBus.getDefault().getStickyEvent(MessageEvent.class);

        // Better check that an event was actually posted before
        if(stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }




    /**
     * Delivered on the main thread in posting order. The id is taken as a percentage, so an id of
     * 70 shows "70" and fills 70 percent of the pie.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SimpleEvent event){

            System.out.println("gasDJas eceedvwdbsv "+event.getId());
            animatedPie.setInnerText(String.valueOf(event.getId()));
            animatedPie.setPercentage(event.getId());

            // The gallery link is armed only at exactly 100 and then stays for the activity's
            // lifetime.
            if(event.getId()==100) {
                animatedPie.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Intent i = new Intent(LikeDownloader.this, com.galrifen.universal.gallery.GalleryViewPager.class);
                        startActivity(i);
                    }
                });
            }

    };


    /**
     * Inner class so its download listeners can use animatedPie and start the gallery activity.
     * One instance handles one execute call, whose first argument is the page address.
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

            // Construction fails with NullPointerException on a null callback, before any request
            // is made.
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
                // Blocking page fetch on the background thread; a failure here skips the download
                // and sets failed.
                doc = Jsoup.connect(urlString).get();


                System.out.println("ALL Logs "+doc.toString());
                System.out.println("ALL Logs 0001 "+doc.html());
                // getElementById returns null when no element has this id; the next line then
                // throws, the catch sets failed, and the user sees the error toast from
                // onPostExecute.
                Element elem = doc.getElementById("videoPlayer");

                System.out.println("SRC OF "+elem.attr("src"));

                doc.getElementsByTag("source");

                // Exactly one file per page; its name is the current millisecond time followed by
                // "like.mp4", for example "5000like.mp4". The call queues the download and returns
                // without waiting.
                PRDownloader.download(elem.attr("src"), Environment.getExternalStorageDirectory() + "/All Video Downloader", System.currentTimeMillis() + "like"+".mp4")
                        .build()
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(com.downloader.Progress progress) {
                                System.out.println("download progrress "+progress);
                                // Truncating integer percentage: 3,000,000 of 12,000,000 bytes
                                // gives 25, and 999 of 1,000 gives 99.
                                long progrees = (progress.currentBytes * 100 / progress.totalBytes);
                                animatedPie.setInnerText(String.valueOf(progrees));
                                animatedPie.setPercentage(progrees);
                            }
                        })

                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                System.out.println("PR DOWNLOAD COMPLETE");

                                Toast.makeText(LikeDownloader.this, "Download successfully", Toast.LENGTH_LONG).show();
                                animatedPie.setInnerText("Complete");
                                animatedPie.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {


                                        Intent i = new Intent(LikeDownloader.this, GalleryViewPager.class);
                                        startActivity(i);
                                    }
                                });
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                System.out.println("PR DOWNLOAD ERROR "+error.toString());
                                Toast.makeText(LikeDownloader.this, "Error please try again", Toast.LENGTH_LONG).show();
                            }
                        });

            } catch (Exception e){
                // Appending "" guards against a null message, which is logged as the text "null".
                Log.e("Error", e.getMessage() + "");
                Log.e("Error Trace", e.toString()+"");
                failed = true;
            }

            // Always returns null, because the download is only queued here and its outcome
            // arrives through the listeners.
            return null;
        }

        @Override
        protected void onPostExecute(Insta result) {
            super.onPostExecute(result);
            mCallback.onMediaResult(result);
            if (failed) {
                Toast.makeText(LikeDownloader.this, "Error please try again", Toast.LENGTH_LONG).show();
            }
        }


    }


}
