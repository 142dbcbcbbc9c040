/*
 * Shows a transparent prompt after a download, filling one text view and one button from extras of
 * the launching intent. onCreate tests three cases in turn: a single video, a single image, and a
 * count of files. Each matching case overwrites the text and the click listener set by an earlier
 * one, so the last match wins, and the button does nothing if no case matches. The settings icon
 * and the cancel label are wired in every case. onNewIntent swaps in the new intent and recreates
 * the activity, so the same onCreate logic runs again on the new extras.
 */
package com.galrifen.universal.transparent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.adshandler.AHandler;

import com.rennelia.videodownloader.R;
import com.galrifen.universal.fragment.SettingFragment;
import com.galrifen.universal.gallery.EditImageActivity;
import com.galrifen.universal.gallery.VideoActivity;
import com.galrifen.universal.launcher.MainActivityLauncher;

public class TransparentActivitySowPrompt extends Activity {
    private Button downloading_complete_click_btn;
    private TextView txt_view_downloading_count;
    private TextView after_download_cancel;
    private ImageView setting_in_complete_prompt;
    /**
     * Number of downloaded files, read from the "downloaded size" extra.
     */
    private int size;
    private String downloadedMedia;
    private String downloadedMedia_mp4_btn_txt;
    private String downloadedMedia_jpg_btn_txt;
    private String downloadedMedia_btn;
    private String downloadedMedia_mp4_txt;
    private String downloadedMedia_jpg_txt;
    private String open_url_mp4;
    private String open_url_jpg;
    private String createdDate;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before recreate; otherwise getIntent in the rebuilt onCreate would
        // still return the first intent and show stale extras.
        setIntent(intent);
        recreate();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.after_downloading_prompt);

        downloading_complete_click_btn = findViewById(R.id.downloading_complete_click_btn);
        txt_view_downloading_count = findViewById(R.id.txt_view_downloading_count);
        after_download_cancel = findViewById(R.id.after_download_cancel);
        setting_in_complete_prompt = findViewById(R.id.setting_in_complete_prompt);

        Intent intent = getIntent();
        Log.d("TransparentActivitySowt", "Hello onCreateafasDF ");
        if (intent != null) {
            // Each extra key here is the same text the checks below compare its value with. A case
            // only fires when the sender stored exactly that text under that key, so a differing
            // or missing value leaves that case off.
            downloadedMedia_mp4_txt = intent.getStringExtra("Click on play to see downloaded file");
            downloadedMedia_jpg_txt = intent.getStringExtra("Click on view to see downloaded file");
            downloadedMedia = intent.getStringExtra("Files successfully downloaded");
            downloadedMedia_mp4_btn_txt = intent.getStringExtra("Play");
            downloadedMedia_jpg_btn_txt = intent.getStringExtra("View");
            downloadedMedia_btn = intent.getStringExtra("View All");
            open_url_mp4 = intent.getStringExtra("mp4path");
            open_url_jpg = intent.getStringExtra("jpgpath");
            createdDate = intent.getStringExtra("mp4path_date");
            // Defaults to 0 when the extra is missing, which keeps the count case below from
            // firing.
            size = intent.getIntExtra("downloaded size", 0);
            // The video case also needs a creation date, which is passed on to VideoActivity
            // together with the file path.
            if (downloadedMedia_mp4_btn_txt != null && downloadedMedia_mp4_txt != null && open_url_mp4 != null && createdDate != null && downloadedMedia_mp4_txt.equals("Click on play to see downloaded file")) {

                txt_view_downloading_count.setText(downloadedMedia_mp4_txt);
                downloading_complete_click_btn.setText(downloadedMedia_mp4_btn_txt);
                downloading_complete_click_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        startActivity(VideoActivity.getNewIntent(TransparentActivitySowPrompt.this, true, createdDate, open_url_mp4));
                    }
                });
            }
            // Checked after the video case, so when both match, the image text and listener
            // replace the video ones.
            if (downloadedMedia_jpg_btn_txt != null && downloadedMedia_jpg_txt != null && open_url_jpg != null && downloadedMedia_jpg_txt.equals("Click on view to see downloaded file")) {
                txt_view_downloading_count.setText(downloadedMedia_jpg_txt);
                downloading_complete_click_btn.setText(downloadedMedia_jpg_btn_txt);
                downloading_complete_click_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        startActivity(EditImageActivity.getNewIntent(TransparentActivitySowPrompt.this, true, open_url_jpg));
                    }
                });
            }

            // Checked last, so it overrides either single-file case. With size 3 the text reads "3
            // Files successfully downloaded" and the button leads to the launcher.
            if (downloadedMedia_btn != null && downloadedMedia != null && downloadedMedia.equals("Files successfully downloaded") && size > 0) {
                txt_view_downloading_count.setText(size + " " + downloadedMedia);
                downloading_complete_click_btn.setText(downloadedMedia_btn);
                downloading_complete_click_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AHandler().v2CallOnBGLaunch(TransparentActivitySowPrompt.this);
                        Intent intent = new Intent(getApplicationContext(), MainActivityLauncher.class);
                        // CLEAR_TASK combined with NEW_TASK clears the activities of the existing
                        // task, so the launcher starts as the root of a fresh task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("boolean_auto_bg", true);
                        startActivity(intent);
                        finish();
                        Log.d("AfterCompleteShowPrompt", "Hello onCreate 004 MULTIVDASV");
                    }
                });
            }
        }
        setting_in_complete_prompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AHandler().v2CallOnBGLaunch(TransparentActivitySowPrompt.this);
                Intent intent = new Intent(TransparentActivitySowPrompt.this, SettingFragment.class);
                // Uses the same flags as the View All path, so the current task is cleared before
                // the settings screen opens.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("trans setting key", true);

                startActivity(intent);
                finish();
            }
        });

        after_download_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the prompt; nothing else is started.
                finish();
            }
        });
    }
}
