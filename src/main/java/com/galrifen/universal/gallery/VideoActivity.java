/*
 * Plays one video taken from a uri string extra and offers share, save and delete actions around
 * it, with an ad banner and full-screen ads before sharing or deleting. onCreate reads the extras,
 * builds the views, starts autoplay and wires the buttons; the gallery flag decides whether save
 * or delete is visible. Saving sends a local broadcast and copies the file half a second later
 * into the folder that savedpath computes once and keeps in copypath. Deleting asks for
 * confirmation, removes the file from the media store and from disk, posts a sticky event and
 * closes the screen, as playback completion also does. onNewIntent swaps the intent and recreates,
 * so a new video runs through the same onCreate path.
 */
package com.galrifen.universal.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.adshandler.AHandler;

import com.github.rtoshiro.view.video.FullscreenVideoLayout;
import com.rennelia.videodownloader.R;
import com.galrifen.universal.helper.SimpleEvent;
import com.galrifen.universal.helper.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("ConstantConditions")
public class VideoActivity extends AppCompatActivity {

    private LinearLayout set_videostory, delete_video, bannerads;
    FullscreenVideoLayout videoLayout;
    private RelativeLayout videoControlsView;
    private SeekBar seekBar;
    private ImageButton imgfullscreen, imgplay;
    private TextView textTotal, textElapsed, date;
    private LinearLayout share_video, save_video;
    private FullscreenVideoLayout fullscreenVideoLayout;
    private Uri myUri;
    /**
     * getpathstr is written by savedpath and read by requestMediaScan, so savedpath must set it
     * before each scan request.
     */
    private String getpathstr, copypath, timedate;

    /**
     * file holds the Stories folder chosen by savedpath; path is set in the delete dialog to the
     * file being removed.
     */
    private File file, path, disfile, srcfile;
    /**
     * The pattern gives a short month name, two-digit day, year, two spaces, then 12-hour time
     * with an AM/PM marker.
     */
    private static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
    /**
     * All three flags are filled from intent extras in onCreate; boolean_auto is only printed.
     */
    boolean boolean_videogallery = false, boolean_auto = false, notification_video = false;

    /**
     * Builds the intent read by onCreate; boolean_auto and isVideoNotificaton are not put here, so
     * getBoolean reads them as false.
     */
    public static Intent getNewIntent(Context context, boolean boolean_fromgallery, String time_date, String uri) {
        return new Intent(context, VideoActivity.class).putExtra("boolean_videogallery", boolean_fromgallery).putExtra("timedate", time_date).putExtra("video", uri);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // recreate runs onCreate again, which reads getIntent(), so setIntent must come first or
        // the old video would replay.
        recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent nIntent = getIntent();
        // The video extra must be present, since Uri.parse throws on a null string.
        myUri = Uri.parse(nIntent.getStringExtra("video"));
        // getExtras is non-null once the video extra exists; a missing boolean key reads as false.
        boolean_videogallery = nIntent.getExtras().getBoolean("boolean_videogallery");
        boolean_auto = nIntent.getExtras().getBoolean("boolean_auto");
        System.out.println("my boolean_videogallery auto " + boolean_auto);
        timedate = nIntent.getStringExtra("timedate");
        System.out.println("my date and time " + timedate);

        try {
            notification_video = nIntent.getExtras().getBoolean("isVideoNotificaton");
        } catch (Exception e) {
            /* For blank exception */
        }

        System.out.println("VideoActivity.onCreate " + myUri + " " + timedate);

        // A uri string of "0" closes the screen without building it.
        if (String.valueOf(myUri).equalsIgnoreCase("0")) {
            System.out.println("VideoActivity.onCreate gabDNb" + myUri + " " + timedate);
            finish();
            return;
        }

        setContentView(R.layout.video_layout_new);

        Toolbar toolbar = findViewById(R.id.toolbar_main_video);
        toolbar.setTitle("Video Stroy");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        /* layout declaration */
        date = findViewById(app.pnd.adshandler.R.id.date);
        videoLayout = findViewById(R.id.videoview);
        fullscreenVideoLayout = new FullscreenVideoLayout(this);

        seekBar = findViewById(R.id.vcv_seekbar);
        bannerads = findViewById(R.id.video_banner_ads);
        imgfullscreen = findViewById(R.id.vcv_img_fullscreen);
        imgplay = findViewById(R.id.vcv_img_play);
        textTotal = findViewById(R.id.vcv_txt_total);
        textElapsed = findViewById(R.id.vcv_txt_elapsed);

        share_video = findViewById(R.id.share_video);
        set_videostory = findViewById(R.id.set_status_video);
        save_video = findViewById(R.id.saved_video);
        delete_video = findViewById(R.id.delete_video);

        // The banner view comes from AHandler and is added into the reserved container at the top
        // of the screen.
        bannerads.addView(new AHandler().getBannerHeader(this));
        videoLayout.setActivity(this);
        // Computed once per creation; as a side effect it creates the top folder and requests a
        // media scan.
        copypath = savedpath();


        // From the gallery only delete shows, otherwise only save; INVISIBLE keeps each button's
        // space, so the row layout does not shift.
        if (boolean_videogallery) {
            save_video.setVisibility(View.INVISIBLE);
            delete_video.setVisibility(View.VISIBLE);
        } else {
            save_video.setVisibility(View.VISIBLE);
            delete_video.setVisibility(View.INVISIBLE);
        }

        try {
            // setVideoURI may throw IOException; the failure is only logged and the screen stays
            // open without a video.
            videoLayout.setVideoURI(myUri);
            videoLayout.setShouldAutoplay(true);
        } catch (IOException e) {
            Log.d("VideoActivity", "Hello onCreate catch " + e.getMessage());
            e.printStackTrace();
        }


        share_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoLayout.pause();
                shareImage(VideoActivity.this, Uri.parse("file://" + myUri.toString()));
                new AHandler().showFullAds(VideoActivity.this, false);
            }
        });

        save_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myUri != null && copypath != null) {
                    // The broadcast goes out before the copy starts; new Handler() binds to this
                    // thread's looper, so the copy and its toasts run on the UI thread after 500
                    // ms.
                    sendMessage(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The source keeps its name under copypath, so "/x/clip.mp4" is copied
                            // to "<copypath>/clip.mp4".
                            copyFileOrDirectory(myUri.getPath(), copypath);
                        }
                    }, 500);
                }
            }
        });

        if (timedate != null) {
            // The "timedate" extra is read as a number of epoch milliseconds; a non-numeric
            // string throws NumberFormatException here.
            long l = Long.parseLong(timedate);
            // format accepts the boxed long as epoch milliseconds.
            date.setText(DATEFORMAT.format(l));
        }

        videoLayout.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                System.out.println("on completion done");
                if (notification_video) {
                    System.out.println("on completion done noti");
                }
                // The screen closes when playback ends whether or not it came from a notification.
                finish();
            }
        });

        delete_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("my uri is here delete " + String.valueOf(myUri));
                new AHandler().showFullAds(VideoActivity.this, false);
                // deleteImage pauses playback and only deletes after the user confirms.
                deleteImage();
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("on resume video player");
    }


    /**
     * Copies a file, or a directory tree recursively, into dstDir, keeping the source name. An
     * error is printed and toasted as "Video not saved"; the "Saved Video" toast shows once per
     * call, so a directory copy shows one per file and folder visited.
     */
    public void copyFileOrDirectory(String srcDir, String dstDir) {
        try {
            File src = new File(srcDir);
            // The destination is dstDir plus the source's own name, so the source folder or file
            // is recreated inside dstDir.
            File dst = new File(dstDir, src.getName());
            System.out.println("my video dir " + src + " " + dst);

            if (src.isDirectory()) {

                // list() returns null when the folder cannot be read; files.length then throws and
                // the catch shows "Video not saved".
                String files[] = src.list();
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    String src1 = (new File(src, files[i]).getPath());
                    String dst1 = dst.getPath();
                    // Passing dst as the new parent mirrors the tree one level deeper on each
                    // recursive call.
                    copyFileOrDirectory(src1, dst1);
                    System.out.println("my video dir if " + src1 + " " + dst1);
                }
            } else {
                copyFile(src, dst);
                System.out.println("my video dir else " + src.getPath() + " " + dst.getPath());
            }

            Toast.makeText(VideoActivity.this,"Saved Video", Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(VideoActivity.this, "Video not saved", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates any missing parent folders and the destination file, then copies the whole source
     * from position 0; FileOutputStream truncates an existing destination first. Errors propagate
     * to the caller as IOException.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    private String savedpath() {
        // The folder sits at the root of external storage, with a Stories subfolder inside it.
        File getpathfolder = new File(Environment.getExternalStorageDirectory(), "/WhatsApp Video Story/");

        if (getpathfolder.exists()) {
            file = new File(getpathfolder, "Stories/");
            getpathstr = file.getAbsolutePath();

            // mkdirs on the parent creates only the top folder; Stories itself is created later by
            // copyFile, when it makes the destination file's parent folders.
            file.getParentFile().mkdirs();

            requestMediaScan();

        } else {
            // mkdir creates one level only, which is enough because the external storage root
            // already exists.
            getpathfolder.mkdir();
            file = new File(getpathfolder, "Stories/");
            getpathstr = file.getAbsolutePath();

            System.out.println("my file saved path " + getpathstr);

            requestMediaScan();
        }

        return getpathstr;
    }

    private void requestMediaScan() {
        // Scans the Stories path as video/mp4; when the scan finishes, the resulting uri is
        // rebroadcast with ACTION_MEDIA_SCANNER_SCAN_FILE.
        MediaScannerConnection.scanFile(this,
                new String[]{getpathstr},
                new String[]{"video/mp4"},
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        System.out.println("completed");
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(uri);
                        sendBroadcast(mediaScanIntent);
                    }
                });
    }

    /**
     * Copies sourcefile into the savedfile folder under the same name; the source file is left in
     * place and errors propagate as IOException.
     */
    private void moveFile(File sourcefile, File savedfile) throws IOException {
        File destfile = new File(savedfile, sourcefile.getName());

        FileChannel outChannel = null;
        FileChannel inChannel = null;

        try {
            outChannel = new FileOutputStream(destfile).getChannel();
            inChannel = new FileInputStream(sourcefile).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
            inChannel.close();
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Errors are printed, not thrown; a missing source prints a message, after which
     * FileInputStream throws FileNotFoundException, which is caught and printed.
     */
    public void copyfile(File src, File dst) {
        if (!src.exists()) {
            System.out.println("Source File Not Found!");
        }

        // destination file doesn't exist, create a new one
        if (!dst.exists()) {
            try {
                dst.createNewFile();
                System.out.println("Destination file doesn't exist. Creating one!");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileChannel inputChannel = null;
        FileChannel outputChannel = null;

        try {
            inputChannel = new FileInputStream(src).getChannel();
            outputChannel = new FileOutputStream(dst).getChannel();

            if (outputChannel != null && inputChannel != null)
                outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputChannel != null) {
                try {
                    inputChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outputChannel != null) {
                try {
                    outputChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The broadcast reaches only receivers inside this app that are registered for the
     * "custom-event-name" action, carrying a boolean "message" extra.
     */
    private void sendMessage(Boolean msg) {
        Intent intent = new Intent("custom-event-name");// action
        intent.putExtra("message", msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        System.out.println("12345 send the message ");
    }

    /**
     * Writes the uri's text as bytes in the platform default charset to a fixed path under the
     * external storage root.
     */
    private void writeStoryUri(Uri msguri) throws IOException {
        String extr = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        File holder = new File(extr + "WhatsApp story" + File.separator);
        if (!holder.exists())
            holder.mkdir();

        holder = new File(extr + "WhatsApp story" + File.separator);
        holder.createNewFile();

        OutputStream fos = new FileOutputStream(holder);
        fos.write(msguri.toString().getBytes());
        fos.close();
    }

    /**
     * Sends the video as an attachment together with a store link text; the second setType
     * replaces "text/plain", so the chooser offers video targets.
     */
    public static void shareImage(Activity activity, Uri msguri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Download this cool app from https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, msguri);
        activity.startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    private void deleteImage() {
        videoLayout.pause();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.delete_image));
        builder.setMessage(getResources().getString(R.string.photo_delete_msg))
                .setPositiveButton(getResources().getString(app.pnd.adshandler.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //for deleting image from sdcard
                        path = new File(myUri.getPath());
                        // Removes the media store entry for the path through Utility; its result
                        // is only printed.
                        boolean deleted = Utility.deleteFileFromMediaStore(getContentResolver(), new File(myUri.getPath()));
                        // path was just assigned a new File, so this branch runs every time.
                        if (path != null) {
                            System.out.println("delete here on fun " + deleted);
                            path.delete();
                            Toast.makeText(VideoActivity.this, getResources().getString(R.string.video_deleted), Toast.LENGTH_SHORT).show();
                            // The event is posted sticky, so a subscriber that registers after
                            // this screen closes still receives it.
                            EventBus.getDefault().postSticky(new SimpleEvent(123123L));
                            finish();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Cancelling resumes the playback that deleteImage paused.
                        videoLayout.start();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
