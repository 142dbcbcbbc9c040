/*
 * Lets the user paste or type an Instagram post link and saves that post's media. onCreate wires
 * the views and fills the field from the clipboard, but nothing downloads until the button is
 * tapped. Each tap runs a BotExecutor, which reads the page off the main thread, picks the media
 * and queues a PRDownloader download whose callbacks drive the pie. While the screen is started,
 * it is also registered with EventBus, and SimpleEvent percents posted elsewhere land in the same
 * pie. So animatedPie is state shared by two writers, the executor's callbacks and onEvent.
 */
package com.galrifen.universal.instagram;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Screen that reads an Instagram post URL and saves its og:video, or else its og:image, under
 * "All Video Downloader", showing progress in the pie view.
 */
public class InstagramDownloader extends AppCompatActivity {

    /**
     * Set in onCreate, before onStart registers for events and before any tap can start a
     * download, so both writers find it set.
     */
    private PieView animatedPie;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the findViewById calls below, which search this layout.
        setContentView(R.layout.downloader_activity);


        final EditText urlView = findViewById(R.id.edittext);
        final Button analysis = findViewById(R.id.download);
        final TextView mediaCap = findViewById(R.id.caption);
        final ImageView thumbImage = findViewById(R.id.thumb);

        final String saveUrl = Environment.getExternalStorageDirectory() + "/Universal Youtube";

        animatedPie = findViewById(R.id.pieView);
        PieAngleAnimation animation = new PieAngleAnimation(animatedPie);
        animation.setDuration(1000); //This is the duration of the animation in millis
        animatedPie.startAnimation(animation);


        // Each tap builds a new BotExecutor, so taps while one is running start more downloads.
        // The constructor throws on a null callback, so an empty lambda is passed.
        analysis.setOnClickListener(v -> {
            if (urlView.getText().toString().isEmpty()) {
                Toast.makeText(InstagramDownloader.this, "Empty URL", Toast.LENGTH_SHORT).show();
                return;
            }
            // Stays until a progress callback or event replaces it; a page that can't be read
            // leaves this text and only shows a toast.
            animatedPie.setInnerText("fetching...");
            new BotExecutor(saveUrl, "Demo Media", result -> {
            }).execute(urlView.getText().toString());
        });

        urlView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (urlView.getText().toString().trim().replace("https://www.instagram.com", "").isEmpty()) {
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
            // Reached only when a plain-text clip exists, so item 0 is there; getText is null for
            // items that carry no text.
            ClipData.Item item = pasteData.getItemAt(0);

            // Only fills the field; the download waits for a tap.
            if (item.getText() != null && item.getText().toString().contains("instagram.com")) {
                // A substring test, so a whole sentence that mentions the link goes into the field
                // as it is.
                urlView.setText(item.getText().toString());
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onEvent is sticky, so registering here delivers the last SimpleEvent posted, e.g. a
        // percent from ClipBoardService, as soon as the screen starts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the register in onStart, so a stopped screen gets no events.
        EventBus.getDefault().unregister(this);
        // Only the sticky MessageEvent is removed here. A sticky SimpleEvent stays and is
        // delivered again at the next onStart.
        MessageEvent stickyEvent = EventBus.getDefault().getStickyEvent(MessageEvent.class);

        // Better check that an event was actually posted before
        if(stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    /**
     * The id is shown as a percentage; exactly 100 makes the pie open the gallery.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SimpleEvent event){

            // The bare number, e.g. 42, with no percent sign.
            animatedPie.setInnerText(String.valueOf(event.getId()));
            animatedPie.setPercentage(event.getId());

            if(event.getId()==100) {
                // Nothing clears this listener, so the pie keeps opening the gallery even after
                // later events with lower values.
                animatedPie.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(InstagramDownloader.this, GalleryViewPager.class);
                        startActivity(i);
                    }
                });
            }

    };


    /**
     * Inner class holding this activity. Its result is always null, so the callback always gets
     * null.
     */
    public class BotExecutor extends AsyncTask<String, String, Insta> {
        private String storagePath;
        private String fileNamePrefix;
        private BotCallBack mCallback;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the write visible
         * to the main thread.
         */
        private boolean failed;

        // Callback attached with the client Activity
        public BotExecutor(String path, String filePrefix, BotCallBack clientContext) {

            this.storagePath = path;
            this.fileNamePrefix = filePrefix;

            // Fails at construction, so onPostExecute can call mCallback without a check.
            if (clientContext == null) {
                throw new NullPointerException("must implement BotCallBack interface in your view");
            }
            mCallback = clientContext;
        }


        @Override
        protected Insta doInBackground(String... params) {
            // Only the first argument is read; the click handler passes exactly one.
            String urlString = params[0];

            System.out.println("my media is here "+urlString);

            try {
                // Blocking HTTP GET and parse, which is why this runs in doInBackground. A
                // malformed URL or an HTTP or I/O error throws and ends in the catch.
                Document doc = Jsoup.connect(urlString).get();

                String videoUrl = null;
                String imageUrl = null;
                Elements meta = doc.getElementsByTag("meta");
                for(Element ele : meta) {
                    // The first og:video and the first og:image of the page.
                    if (videoUrl == null && ele.attr("property").equalsIgnoreCase("og:video")) {
                        // attr gives "" for a missing content, and that still counts as found. A
                        // later og:video is then skipped, the isEmpty check below passes over "",
                        // and the image is used.
                        videoUrl = ele.attr("content");
                    } else if (imageUrl == null && ele.attr("property").equalsIgnoreCase("og:image")) {
                        imageUrl = ele.attr("content");
                    }
                }

                // A post with a video saves the video only; otherwise its image.
                if (videoUrl != null && !videoUrl.isEmpty()) {
                    // Same name pattern as ClipBoardService's Instagram files: the current
                    // milliseconds plus "insta", e.g. 1234567890123insta.mp4.
                    download(videoUrl, System.currentTimeMillis() + "insta.mp4");
                } else if (imageUrl != null && !imageUrl.isEmpty()) {
                    download(imageUrl, System.currentTimeMillis() + "insta.jpg");
                }
            } catch (Exception e){
                // Adding "" turns a null message into the text "null".
                Log.e("Error", e.getMessage() + "");
                Log.e("Error Trace", e.toString()+"");
                // Set only when the page can't be read. Download errors arrive later through
                // onError, because download returns before the file is fetched.
                failed = true;
            }

            return null;
        }

        /**
         * Queues the download into "All Video Downloader" and returns without waiting.
         */
        private void download(String mediaUrl, String fileName) {
            System.out.println("Download LINK instagram "+mediaUrl);
            // Saves into the same folder as ClipBoardService. The id PRDownloader returns is not
            // kept.
            PRDownloader.download(mediaUrl, Environment.getExternalStorageDirectory()+ "/All Video Downloader", fileName)
                    .build()
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(com.downloader.Progress progress) {
                            // Integer division truncates: 512000 of 1024000 bytes gives 50, and
                            // 1023 of 1024 gives 99.
                            long progrees = (progress.currentBytes * 100 / progress.totalBytes);
                            animatedPie.setInnerText(String.valueOf(progrees));
                            animatedPie.setPercentage(progrees);
                        }
                    })

                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            System.out.println("PR DOWNLOAD COMPLETE");
                            // From here on, tapping the pie opens the gallery, the same as an
                            // event carrying 100.
                            animatedPie.setInnerText("Complete");
                            Toast.makeText(InstagramDownloader.this, "Download successfully", Toast.LENGTH_LONG).show();

                            animatedPie.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(InstagramDownloader.this, GalleryViewPager.class);
                                    startActivity(i);
                                }
                            });
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            System.out.println("PR DOWNLOAD ERROR "+error);
                            // The pie keeps the last percent it showed.
                            Toast.makeText(InstagramDownloader.this, "Error please try again", Toast.LENGTH_LONG).show();
                        }
                    });
        }

        @Override
        protected void onPostExecute(Insta result) {
            super.onPostExecute(result);
            // Runs on the main thread, with result always null. The callback runs before the
            // failure toast.
            mCallback.onMediaResult(result);
            if (failed) {
                Toast.makeText(InstagramDownloader.this, "Error please try again", Toast.LENGTH_LONG).show();
            }
        }


    }


}
