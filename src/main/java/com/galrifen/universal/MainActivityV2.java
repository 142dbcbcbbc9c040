/*
 * Home screen that asks for storage write permission, prompts for overlay permission on API 23 and
 * later, and routes taps to the downloader, gallery and settings screens. Launch extras can open
 * one downloader directly: five integer extras are each compared with their own value, 1 to 5, and
 * the first match in fixed order wins, with this screen left underneath. The overlay prompt sends
 * the user to system settings under a request code that onActivityResult checks to decide whether
 * to prompt again.
 */
package com.galrifen.universal;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.rennelia.videodownloader.R;
import com.galrifen.universal.fragment.SettingFragment;
import com.galrifen.universal.gallery.GalleryViewPager;
import com.galrifen.universal.helper.PermissionUtils;
import com.galrifen.universal.instagram.InstagramDownloader;
import com.galrifen.universal.mediadownloader.FaceBookDownloader;
import com.galrifen.universal.mediadownloader.LikeDownloader;
import com.galrifen.universal.mediadownloader.PinterestDownloader;
import com.galrifen.universal.tumblr.TumblrDownloader;
import com.galrifen.universal.youtube.YoutubeDownloader;

public class MainActivityV2 extends AppCompatActivity {
    /**
     * Request code shared by the settings launch in showAlertDialog and the check in
     * onActivityResult; the two uses must stay equal.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // Starts the asynchronous permission request; onCreate carries on before the user answers.
        getPermission();
        // Overlay permission and canDrawOverlays exist only from API 23 (M), so older versions
        // skip the prompt entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showAlertDialog();
        }
        Intent intent = getIntent();
        // Missing extras default to 0, which matches no check. Example: an intent carrying
        // facebook=2 and like=3 opens only FaceBookDownloader, because the facebook test comes
        // first.
        int insta = intent.getIntExtra("insta", 0);
        int facebook = intent.getIntExtra("facebook", 0);
        int like = intent.getIntExtra("like", 0);
        int pinterest = intent.getIntExtra("pinterest", 0);
        int tumblr = intent.getIntExtra("tumblr", 0);
        if (insta == 1) {
            startActivity(new Intent(this, InstagramDownloader.class));
        } else if (facebook == 2) {
            startActivity(new Intent(this, FaceBookDownloader.class));
        } else if (like == 3) {
            startActivity(new Intent(this, LikeDownloader.class));
        } else if (pinterest == 4) {
            startActivity(new Intent(this, PinterestDownloader.class));
        } else if (tumblr == 5) {
            startActivity(new Intent(this, TumblrDownloader.class));
        }
        // Each tile starts its screen on top of this one without finishing it, so Back returns
        // here.
        findViewById(R.id.instagram).setOnClickListener(view -> {
            startActivity(new Intent(this, InstagramDownloader.class));
        });
        findViewById(R.id.youtube).setOnClickListener(view -> {
            startActivity(new Intent(this, YoutubeDownloader.class));
        });
        findViewById(R.id.tumblr).setOnClickListener(view -> {
            startActivity(new Intent(this, TumblrDownloader.class));
        });
        findViewById(R.id.pinterest).setOnClickListener(view -> {
            startActivity(new Intent(this, PinterestDownloader.class));
        });
        findViewById(R.id.like).setOnClickListener(view -> {
            startActivity(new Intent(this, LikeDownloader.class));
        });
        findViewById(R.id.facebook).setOnClickListener(view -> {
            startActivity(new Intent(this, FaceBookDownloader.class));
        });
        findViewById(R.id.gallery).setOnClickListener(view -> {
            startActivity(new Intent(this, GalleryViewPager.class));
        });
        findViewById(R.id.setting).setOnClickListener(view -> {
            startActivity(new Intent(this, SettingFragment.class));
        });
    }


    /**
     * Returns true when write storage is already granted; otherwise requests it with request code
     * 100 and returns false right away.
     */
    public boolean getPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            return false;
        }
        return true;
    }

    private void showAlertDialog() { // FOR SETTING PAGE TO ENABLE THE PERMISSION
        // Not cancelable, so the user must choose settings or cancel; cancel only dismisses, and
        // the prompt reappears only on a later onCreate or a qualifying activity result.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.overlay_permission))
                .setCancelable(false)
                .setMessage(getString(R.string.overlay_permission_msg))
                .setPositiveButton(getString(app.pnd.adshandler.R.string.settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the overlay settings page for this app's package URI and waits for
                        // a result under the shared request code.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                        // About 500 ms after settings is launched, PermissionUtils.showPermission
                        // runs with the same message, posted through a Handler on the current
                        // thread's looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PermissionUtils.showPermission(MainActivityV2.this, getResources().getString(R.string.overlay_permission_msg));
                            }
                        }, 500);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the overlay request is handled: if overlays are still not allowed
        // the prompt is shown again, so the user can loop until granting or cancelling. Other
        // result codes are ignored.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (!Settings.canDrawOverlays(this)) {
                    System.out.println("i m in show setting overlay permission");
                    showAlertDialog();
                } else {
                    System.out.println("i m in show setting overlay permission done");
                }
            }
        }
    }

}
