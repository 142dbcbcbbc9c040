/*
 * Takes a page URL typed by the user, fetches that page in a background task, and downloads every
 * video link the page declares in an og:video:url meta tag. A click on the download button checks
 * the text field and starts a BotExecutor. The executor parses the HTML with Jsoup, appends each
 * link to a list held by the activity, and hands that link to PRDownloader. PRDownloader's
 * progress and completion listeners then drive the pie view and the toasts. When the scan ends,
 * onPostExecute passes the task result to the callback and shows an error toast if fetching or
 * parsing threw.
 */
package com.galrifen.universal.youtube;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import com.downloader.Progress;
import com.rennelia.videodownloader.R;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Activity that holds the URL field, the download button and the progress pie, and starts one
 * BotExecutor per valid click.
 */
public class YoutubeDownloader extends AppCompatActivity
{


    private PieView animatedPie;
    /**
     * Shared by every task this activity starts and never cleared, so it keeps growing with each
     * click and each link found.
     */
    private ArrayList<String> getyoutubepos;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloader_activity);
        final EditText edittext = findViewById(R.id.edittext);
        final Button download = findViewById(R.id.download);
        TextView caption = findViewById(R.id.caption);
        ImageView thumb = findViewById(R.id.thumb);
        // Built once in onCreate and passed to every task created by the click listener.
        final String storagePath= Environment.getExternalStorageDirectory()+"/Universal Youtube";

         animatedPie = findViewById(R.id.pieView);
        PieAngleAnimation animation = new PieAngleAnimation(animatedPie);
        animation.setDuration(1000); //This is the duration of the animation in millis
        animatedPie.startAnimation(animation);

        // Created before the listener is attached, so no task can see it as null.
        getyoutubepos = new ArrayList<>();
        download.setOnClickListener(v -> {
            if (edittext.getText().toString().isEmpty()) {
                Toast.makeText(YoutubeDownloader.this, "Empty URL", Toast.LENGTH_SHORT).show();
                return;
            }
            // Each click starts a new task. The pie shows "fetching..." before it, so a download
            // that ends before the page scan returns still leaves "Complete".
            animatedPie.setInnerText("fetching...");
            // The callback does nothing with its result, but it must be supplied because the
            // constructor rejects null.
            new BotExecutor(storagePath, "Demo Youtube",
                    result -> {
                    }).execute(edittext.getText().toString());
        });
    }

    /**
     * Takes the page URL as input and yields an Insta result. Downloads are started from inside
     * the page scan instead of from the result.
     */
    public class BotExecutor extends AsyncTask<String, String, Insta> {

        private String storagePath;
        private String fileNamePrefix;

        private BotCallBack mCallback;
        /**
         * Set only by the catch block and read in onPostExecute, which runs after doInBackground
         * returns.
         */
        private boolean failed;

        /*****constants****/
        private static final String YOUTUBE_PREFIX = "https://youtu.be/";
        private static final String INSTA_PREFIX = "https://www.instagram.com/p/.";
        private boolean type;

        /**********************************************************************
         * Constructor
         * @param storagePath
         * @param fileNamePrefix
         * @param callback
         *********************************************************************/
        public BotExecutor(String storagePath, String fileNamePrefix, BotCallBack callback) {
            this.storagePath = storagePath;
            this.fileNamePrefix = fileNamePrefix;
            // Checking here makes a missing callback fail when the task is built, not later in
            // onPostExecute.
            if(callback ==null)
            {
                throw new NullPointerException("must implement BotCallBack interface in your view");
            }
            mCallback = callback;
        }

        @Override
        protected Insta doInBackground(String... postUrl) {
            Insta result = null;
            // Only the first argument is read, and any extra URLs are ignored.
            String mediaUrl = postUrl[0];
            System.out.println("my media is here "+mediaUrl);
            try {
                //download process
                Document document = Jsoup.connect(mediaUrl).get();
                System.out.println("ALL Logs "+document.toString());
                System.out.println("ALL Logs 0001 "+document.html());
                Elements links = document.getElementsByTag("meta");
                // The postfix increment below gives each download in one scan its own name. If
                // this reads T, the first link saves as T.mp4 and the second as (T+1).mp4.
                long fileTime = System.currentTimeMillis();
                for (Element link : links) {
                    System.out.println("Meta data  "+link.attr("og:video:url"));
                    // The property attribute is compared case-insensitively, so "OG:VIDEO:URL"
                    // matches as well.
                    if(link.attr("property").equalsIgnoreCase("og:video:url")) {
                        System.out.println("Download LINK youtude " + link.attr("content"));
                        System.out.println("Download LINK youtude arraylist " + getyoutubepos.size());
                        getyoutubepos.add(link.attr("content"));
                        System.out.println("Download LINK youtude arraylist after add data " + getyoutubepos.get(0));
                        // Takes the last element, which is the link just added. start() queues the
                        // download and returns at once, so the loop and the task go on without
                        // waiting.
                        PRDownloader.download(getyoutubepos.get(getyoutubepos.size() - 1), Environment.getExternalStorageDirectory()+"/All Video Downloader",
                                fileTime++ +".mp4")
                                .build()
                                .setOnProgressListener(new OnProgressListener() {
                                    @Override
                                    public void onProgress(Progress progress) {
                                        System.out.println("download progrress "+progress);
                                        // The percentage comes from integer math and is truncated.
                                        // For example, 250 of 1000 bytes gives 25, and 999 of 1000
                                        // gives 99.
                                        long per = (progress.currentBytes*100)/progress.totalBytes;
                                        animatedPie.setInnerText(String.valueOf(per));
                                        animatedPie.setPercentage(per);
                                    }
                                })
                                .start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        System.out.println("PR DOWNLOAD COMPLETE");
                                        // Each link has its own listener, so with several links
                                        // every finished download sets "Complete" again.
                                        animatedPie.setInnerText("Complete");
                                        Toast.makeText(YoutubeDownloader.this, "Download successfully", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onError(com.downloader.Error error) {
                                        System.out.println("PR DOWNLOAD ERROR "+error);
                                        Toast.makeText(YoutubeDownloader.this, "Error please try again", Toast.LENGTH_LONG).show();
                                    }
                                });

                    }
                }

            } catch (Exception e) {
                Log.e("Error", e.getMessage() + "");
                Log.e("Error Trace", e.toString()+"");
                failed = true;
            }
            // No path shown assigns result, so this returns null.
            return result;
        }

        @Override
        protected void onPostExecute(Insta result) {
            super.onPostExecute(result);
            // The callback always runs before the failure check, so it is called even when the
            // scan threw.
            mCallback.onMediaResult(result);
            if (failed) {
                Toast.makeText(YoutubeDownloader.this, "Error please try again", Toast.LENGTH_LONG).show();
            }
        }
    }



}
