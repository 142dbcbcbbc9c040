/*
 * Fetches a page and saves each image it lists in its og:image meta tags, filling the shared
 * PieView with download progress. onCreate wires the button and also starts a fetch right away
 * when the clipboard holds a pin.it link. BotExecutor, an AsyncTask, fetches the page with Jsoup
 * and queues one PRDownloader job per matching tag, whose listeners update the pie and toasts.
 * Sticky SimpleEvent posts, received between onStart and onStop, drive the same pie, and reaching
 * 100 or finishing a download makes the pie open the gallery.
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

public class PinterestDownloader extends AppCompatActivity {

    /**
     * Set in onCreate before the clipboard check can start a task, so the task's listeners always
     * find it assigned.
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

        animatedPie = findViewById(R.id.pieView);
        PieAngleAnimation animation = new PieAngleAnimation(animatedPie);
        animation.setDuration(1000); //This is the duration of the animation in millis
        animatedPie.startAnimation(animation);

        // Passed to each BotExecutor as its storage path, yet the images are written under the
        // fixed "All Video Downloader" directory.
        final String saveUrl = Environment.getExternalStorageDirectory() + "/Universal Youtube";


        // Only empty text is refused; anything else starts a new BotExecutor whose empty callback
        // ignores the result.
        analysis.setOnClickListener(v -> {
                    if (urlView.getText().toString().isEmpty()) {
                        Toast.makeText(PinterestDownloader.this, "Empty URL", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Shown until progress or an event overwrites the pie text.
                    animatedPie.setInnerText("fetching...");
                    new BotExecutor(saveUrl, "Demo Media", result -> {
                    }).execute(urlView.getText().toString());
                }
        );

        urlView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (urlView.getText().toString().trim().replace("https://pin.it", "").isEmpty()) {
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
            // Takes the first item of a plain-text primary clip; a pin.it link there is copied
            // into the field.
            ClipData.Item item = pasteData.getItemAt(0);

            if (item.getText().toString().contains("https://pin.it")) {
                urlView.setText(item.getText().toString());
                if (urlView.getText().toString().isEmpty()) {
                    Toast.makeText(PinterestDownloader.this, "Empty URL", Toast.LENGTH_SHORT).show();
                }
                // Unlike the button path, this starts the fetch without a tap, so opening the
                // screen with a pin.it link copied begins the download at once. It runs before
                // onStart registers with EventBus, which does not matter here, because the task's
                // listeners write to the pie directly.
                animatedPie.setInnerText("fetching...");
                new BotExecutor(saveUrl, "Demo Media", result -> {
                }).execute(urlView.getText().toString());

            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering hands the latest sticky SimpleEvent straight to onEvent, so the pie shows
        // the last reported value on start.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // onEvent is silent from here until the next onStart.
        EventBus.getDefault().unregister(this);
        // Removes any stored MessageEvent so later sticky subscribers of that type miss it; a
        // stored SimpleEvent remains and is redelivered on the next onStart.
        MessageEvent stickyEvent = EventBus.getDefault().getStickyEvent(MessageEvent.class);

        // Better check that an event was actually posted before
        if(stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    /**
     * Main-thread, posting-order delivery. The id doubles as the percentage: an id of 30 shows
     * "30" and fills 30 percent of the pie.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SimpleEvent event){

            System.out.println("gasDJas eceedvwdbsv "+event.getId());
            animatedPie.setInnerText(String.valueOf(event.getId()));
            animatedPie.setPercentage(event.getId());

            // Exactly 100 arms the gallery link, which then remains for the rest of the activity.
            if(event.getId()==100) {
                animatedPie.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Intent i = new Intent(PinterestDownloader.this, com.galrifen.universal.gallery.GalleryViewPager.class);
                        startActivity(i);
                    }
                });
            }

    };

    /**
     * Inner class so its listeners can update animatedPie and start the gallery. One instance
     * serves one execute call with the page address as its first argument.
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

            // A null callback throws NullPointerException at construction, before any network
            // access.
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
                // Blocking fetch and parse; any failure lands in the catch and sets failed.
                doc = Jsoup.connect(urlString).get();


                System.out.println("ALL Logs "+doc.toString());
                System.out.println("ALL Logs 0001 "+doc.html());
                Elements meta = doc.getElementsByTag("meta");
                long fileTime = System.currentTimeMillis();
                for(Element ele : meta) {

                    // Matched case-insensitively. With three og:image tags and a start time of
                    // 5000, the files are "5000pin.jpg", "5001pin.jpg" and "5002pin.jpg". A page
                    // without such tags queues nothing and shows no toast.
                    if(ele.attr("property").equalsIgnoreCase("og:image")){

                        // The name is a millisecond time then "pin.jpg", the next millisecond for
                        // each file of the page. The call queues the download and returns without
                        // waiting.
                        PRDownloader.download(ele.attr("content"), Environment.getExternalStorageDirectory()+ "/All Video Downloader", fileTime++ +"pin.jpg")
                                .build()
                                .setOnProgressListener(new OnProgressListener() {
                                    @Override
                                    public void onProgress(com.downloader.Progress progress) {
                                        System.out.println("download progrress "+progress);
                                        // Integer division truncates: 1,500,000 of 6,000,000 bytes
                                        // gives 25.
                                        long progrees = (progress.currentBytes * 100 / progress.totalBytes);
                                        animatedPie.setInnerText(String.valueOf(progrees));
                                        animatedPie.setPercentage(progrees);
                                    }
                                })

                                .start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        System.out.println("PR DOWNLOAD COMPLETE");
                                        animatedPie.setInnerText("complete");
                                        Toast.makeText(PinterestDownloader.this, "Download successfully", Toast.LENGTH_LONG).show();

                                        animatedPie.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {


                                                Intent i = new Intent(PinterestDownloader.this, com.galrifen.universal.gallery.GalleryViewPager.class);
                                                startActivity(i);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(com.downloader.Error error) {
                                        System.out.println("PR DOWNLOAD ERROR "+error.toString());
                                        Toast.makeText(PinterestDownloader.this, "Error please try again", Toast.LENGTH_LONG).show();
                                    }
                                });

                    }
                }
            } catch (Exception e){
                // A null message is logged as "null" because of the appended "".
                Log.e("Error", e.getMessage() + "");
                Log.e("Error Trace", e.toString()+"");
                failed = true;
            }

            // Always null; results come through the download listeners, not through onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Insta result) {
            super.onPostExecute(result);
            mCallback.onMediaResult(result);
            if (failed) {
                Toast.makeText(PinterestDownloader.this, "Error please try again", Toast.LENGTH_LONG).show();
            }
        }


    }


}
