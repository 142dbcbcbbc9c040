/*
 * Downloads the media of a Tumblr post. A URL typed into the field is handed to a BotExecutor, as
 * is a plain-text clipboard entry containing "tumblr.com/post" found at creation. The task fetches
 * the page with Jsoup off the main thread and queues a PRDownloader download for each source src
 * as an mp4 and each og:image meta as a jpg, under "All Video Downloader" in external storage.
 * Every download reports its percentage to the single PieView, and on completion a tap on the pie
 * opens GalleryViewPager. Between onStart and onStop the activity is also registered on EventBus,
 * where sticky SimpleEvents drive the same pie.
 */
package com.galrifen.universal.tumblr;

import android.content.ClipData;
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

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TumblrDownloader extends AppCompatActivity {

    /**
     * Shared by the click handlers, the EventBus handler and every download listener, so the pie
     * shows whichever of them updated it last.
     */
    private PieView animatedPie;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloader_activity);
        final EditText edittext = findViewById(R.id.edittext);

        Button send = findViewById(R.id.download);
        final TextView caption = findViewById(R.id.caption);
        final ImageView thumbView = findViewById(R.id.thumb);

        // Passed to each BotExecutor together with a fixed file name prefix.
        final String STORAGE_PATH = Environment.getExternalStorageDirectory() + "/"
                + "Universal Youtube";
        animatedPie = findViewById(R.id.pieView);
        PieAngleAnimation animation1 = new PieAngleAnimation(animatedPie);
        animation1.setDuration(1000);//This is the duration of the animation in millis
        animatedPie.startAnimation(animation1);
        TumblrDownloader downloader=TumblrDownloader.this;

        send.setOnClickListener(v -> {


            // Only a completely empty field is rejected here; unlike the Enter key check below,
            // spaces are not trimmed.
            if (edittext.getText().toString().isEmpty()) {
                Toast.makeText(downloader, "Empty URL", Toast.LENGTH_SHORT).show();
                return;
            }

            animatedPie.setInnerText("fetching...");
            // A new task is created on each tap, since an AsyncTask instance can run only once.
            // The empty lambda satisfies the constructor's non-null callback check.
            new BotExecutor(STORAGE_PATH, "Sample Youtube", insta -> { }).execute(edittext.getText().toString());
        });


        edittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {


                    // The Enter key only validates and never starts a fetch. The text is trimmed
                    // and then stripped of "tumblr.com/post"; if nothing remains, a toast reports
                    // it. For example, " tumblr.com/post " becomes "tumblr.com/post" and then "".
                    if (edittext.getText().toString().trim().replace("tumblr.com/post", "").isEmpty()) {
                        Toast.makeText(getApplicationContext(), "URL not valid.", Toast.LENGTH_SHORT).show();
                    }
                    // Every Enter key-down is consumed, valid or not, so the field never receives
                    // it.
                    return true;
                }
                return false;
            }
        });
        android.content.ClipboardManager clipbd = (android.content.ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        // At creation, a plain-text clipboard entry containing "tumblr.com/post" is copied into
        // the field and fetched at once, without a tap.
        if (clipbd.hasPrimaryClip()) {
            // The clip's description is checked for plain text before the clip itself is read, and
            // only its first item is used.
            if (clipbd.getPrimaryClipDescription().hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                // This gets the item from the clipboard as <b>ClipData</b>.
                ClipData.Item item = clipbd.getPrimaryClip().getItemAt(0);

                if (item.getText().toString().contains("tumblr.com/post")) {

                    edittext.setText(item.getText().toString());


                    if (edittext.getText().toString().isEmpty()) {
                        Toast.makeText(TumblrDownloader.this, "Empty URL", Toast.LENGTH_SHORT).show();
                    }

                    animatedPie.setInnerText("fetching...");
                    new BotExecutor(STORAGE_PATH, "Sample Youtube", insta -> { }).execute(edittext.getText().toString());

                }


            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registering delivers the latest sticky SimpleEvent to onEvent, so the pie can show
        // progress posted before this screen started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register call in onStart, so no events reach the activity while it is
        // stopped.
        EventBus.getDefault().unregister(this);
        // Remove sticky event
        MessageEvent stickyEvent = EventBus.getDefault().getStickyEvent(MessageEvent.class);
        // Only a sticky MessageEvent is cleared here.
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    /**
     * Runs on the main thread in posting order. The event id is used as the pie's percentage, and
     * only when it equals exactly 100 does the pie become a link to the gallery.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SimpleEvent event) {
        System.out.println("gasDJas eceedvwdbsv " + event.getId());

        animatedPie.setInnerText(String.valueOf(event.getId()));

        final long progress = event.getId();

        animatedPie.setPercentage(progress);
        if (event.getId() == 100) {
            animatedPie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(TumblrDownloader.this, GalleryViewPager.class);
                    startActivity(i);

                }
            });
        }


    }

    /**
     * A non-static inner class, so its listeners can reach animatedPie and start activities from
     * this screen. The Insta result is only passed through to the callback.
     */
    public class BotExecutor extends AsyncTask<String, String, Insta> {

        private static final String YOUTUBE_PREFIX = "https://youtu.be/";
        private static final String INSTA_PREFIX = "https://www.instagram.com/p/.";

        private BotCallBack mCallback;
        private boolean failed;
        private String storagePath, fileNamePrefix;
        private boolean type;


        /**
         * Throws NullPointerException when no callback is given, so mCallback is never null when
         * onPostExecute calls it.
         */
        public BotExecutor(final String mStoragePath, final String fileNamePrefix, BotCallBack mCallback) {
            this.storagePath = mStoragePath;
            this.fileNamePrefix = fileNamePrefix;
            if (mCallback != null) this.mCallback = mCallback;
            else
                throw new NullPointerException("must implement BotCallBack interface in your view");
        }


        @Override
        protected Insta doInBackground(final String... params) {

            // Only the first argument is used; every execute call in this activity passes one URL.
            String url = params[0];

            System.out.println("my media is here " + url);
            try {

                // A blocking HTTP GET and HTML parse, which is why this runs in doInBackground.
                // Any network or parse error jumps to the catch and skips all downloads.
                Document doc = Jsoup.connect(url).get();

                System.out.println("ALL Logs " + doc.toString());

                System.out.println("ALL Logs 0001 " + doc.html());

                // The meta tags are collected now but handled after all source elements, so video
                // downloads are queued before image downloads.
                final Elements property = doc.getElementsByTag("meta");

                Elements explanations = doc.select("source");
                Set<String> value = new HashSet<>();
                // One counter names every file of this page. With a start of 1000 and two sources,
                // the videos become 1000tum.mp4 and 1001tum.mp4, and the first og:image becomes
                // 1002tum.jpg.
                long fileTime = System.currentTimeMillis();
                for (final Element headline : explanations) {

                    final String text = headline.attr("src");
                    System.out.println("sdfvhds " + text);
                    if (text != null) {
                        // Saves to "/All Video Downloader" as "<millis>tum.mp4". Each file of the
                        // page takes the next millisecond, so several sources get distinct names.
                        PRDownloader.download(text, Environment.getExternalStorageDirectory() + "/All Video Downloader",
                                fileTime++ + "tum.mp4")
                                .build()
                                .setOnProgressListener(new OnProgressListener() {
                                    @Override
                                    public void onProgress(com.downloader.Progress progress) {
                                        System.out.println("download progrress " + progress);
                                        // An integer percentage in long arithmetic, multiplied
                                        // before dividing so it is not truncated to 0. For
                                        // example, 512 of 2048 bytes gives 51200 / 2048 = 25.
                                        final long progressPresentage = (progress.currentBytes * 100) / progress.totalBytes;

                                        animatedPie.setInnerText(String.valueOf(progressPresentage));

                                        animatedPie.setPercentage(progressPresentage);

                                    }
                                })
                                .start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        System.out.println("PR DOWNLOAD COMPLETE");
                                        animatedPie.setInnerText("Complete");


                                        // Completion only turns the pie into a gallery link; it
                                        // opens nothing by itself.
                                        animatedPie.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                Intent i = new Intent(TumblrDownloader.this, GalleryViewPager.class);
                                                startActivity(i);

                                            }
                                        });


                                    }

                                    @Override
                                    public void onError(com.downloader.Error error) {
                                        // Video download errors are only logged, while image
                                        // errors below also show a toast.
                                        System.out.println("PR DOWNLOAD ERROR " + error);
                                    }
                                });
                    }
                }


                for (final Element headline : property) {

                    System.out.println("Meta data  " + headline.attr("og:image"));
                    // Matches the property attribute case-insensitively; the element's content
                    // attribute holds the image URL downloaded below.
                    if (headline.attr("property").equalsIgnoreCase("og:image")) {

                        PRDownloader.download(headline.attr("content"), Environment.getExternalStorageDirectory() + "/All Video Downloader",
                                fileTime++ + "tum.jpg")
                                .build()
                                .setOnProgressListener(new OnProgressListener() {
                                    @Override
                                    public void onProgress(com.downloader.Progress progress) {
                                        System.out.println("download progrress " + progress);
                                        final long progressPresentage = (progress.currentBytes * 100) / progress.totalBytes;

                                        animatedPie.setInnerText(String.valueOf(progressPresentage));

                                        animatedPie.setPercentage(progressPresentage);

                                    }
                                })
                                .start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        System.out.println("PR DOWNLOAD COMPLETE");
                                        animatedPie.setInnerText("Complete");
                                        // Shown once per completed image, so a page with several
                                        // og:image tags shows several toasts.
                                        Toast.makeText(TumblrDownloader.this, "Download successfully", Toast.LENGTH_LONG).show();


                                        animatedPie.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                Intent i = new Intent(TumblrDownloader.this, GalleryViewPager.class);
                                                startActivity(i);

                                            }
                                        });

                                    }

                                    @Override
                                    public void onError(com.downloader.Error error) {
                                        Toast.makeText(TumblrDownloader.this, "Error please try again", Toast.LENGTH_LONG).show();

                                        System.out.println("PR DOWNLOAD ERROR " + error);
                                    }

                                });


                    }
                }

            } catch (Exception e) {
                // Any failure while fetching or parsing ends up here; onPostExecute then says so.
                Log.e("Error", e.getMessage() + "");
                Log.e("Error Trace", "" + e.toString());
                // Set on the worker thread and read by onPostExecute on the main thread after this
                // method returns. It covers only fetching and parsing; download failures arrive
                // later through onError.
                failed = true;
            }

            // Every path returns null, so the callback always receives a null Insta.
            return null;
        }


        @Override
        protected void onPostExecute(Insta insta) {
            super.onPostExecute(insta);
            // The callback runs before the failure toast; both callbacks passed in by this
            // activity are empty lambdas.
            mCallback.onMediaResult(insta);
            if (failed) {
                Toast.makeText(TumblrDownloader.this, "Error please try again", Toast.LENGTH_LONG).show();
            }

        }
    }
}
