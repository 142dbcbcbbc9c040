/*
 * Transparent routing activity that reads one string extra and forwards to a screen chosen by it,
 * then closes itself. The value is matched case-insensitively against MapperUtils constants in
 * fixed order. A match either opens its target at once, forwards the value to SplashActivityV3
 * under the same key, or, for gcmAppLaunch, waits before opening the launcher. A missing or
 * unknown value, or any exception, falls back to SplashActivityV3.
 */
package com.galrifen.universal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;

import app.adshandler.AHandler;
import app.campaign.CampaignHandler;
import app.fcm.MapperUtils;
import app.serviceprovider.Utils;

import com.galrifen.universal.fragment.SettingFragment;
import com.galrifen.universal.launcher.MainActivityLauncher;

public class MapperActivity extends Activity {

    /**
     * Starts as a single space but is overwritten in onCreate by the extra, which may be null.
     */
    private String value = " ";
    private AHandler aHandler;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transparent window background so this short-lived screen shows no frame of its own.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        aHandler = new AHandler();
        aHandler.v2CallOnBGLaunch(this);
        intent = getIntent();
        value = intent.getStringExtra(MapperUtils.keyValue);
        System.out.println("0643 key value " + value);
        try {
            if (value != null) {
                // finish comes before startActivity; the new activity still starts, because finish
                // only schedules this one's teardown.
                if (value.equalsIgnoreCase(MapperUtils.LAUNCH_SPLASH)) {
                    finish();
                    startActivity(new Intent(this, SplashActivityV3.class));
                } else if (value.equalsIgnoreCase(MapperUtils.gcmAppLaunch)) {
                    // Campaign setup gets a null argument, then two seconds pass before this
                    // activity closes and the launcher opens; the transparent screen stays up
                    // during that wait.
                    CampaignHandler.getInstance().initCampaign(this, null);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            startActivity(new Intent(MapperActivity.this, MainActivityLauncher.class));
                        }
                    }, 2000);
                } else if (value.equalsIgnoreCase(MapperUtils.gcmMoreApp)) {
                    finish();
                    Utils utils = new Utils();
                    utils.moreApps(this);

                } else if (value.equalsIgnoreCase(MapperUtils.gcmFeedbackApp)) {
                    finish();
                    launchAppWithMapper(MapperUtils.gcmFeedbackApp);
                } else if (value.equalsIgnoreCase(MapperUtils.gcmRateApp)) {
                    finish();
                    launchAppWithMapper(MapperUtils.gcmRateApp);
                } else if (value.equalsIgnoreCase(MapperUtils.gcmShareApp)) {
                    finish();
                    launchAppWithMapper(MapperUtils.gcmShareApp);
                } else if (value.equalsIgnoreCase(MapperUtils.gcmRemoveAds)) {
                    finish();
                    launchAppWithMapper(MapperUtils.gcmRemoveAds);
                } else if (value.equalsIgnoreCase(MapperUtils.APP_GALLERY)) {
                    finish();
                    // Gallery and progress both open MainActivityLauncher and differ only in the
                    // boolean extra they set; settings gets its own flag.
                    startActivity(new Intent(this, MainActivityLauncher.class).putExtra("mapper_gallery", true));
                } else if (value.equalsIgnoreCase(MapperUtils.APP_SETTING)) {
                    finish();
                    startActivity(new Intent(this, SettingFragment.class).putExtra("mapper_setting", true));
                } else if (value.equalsIgnoreCase(MapperUtils.APP_PROGRESS)) {
                    finish();
                    startActivity(new Intent(this, MainActivityLauncher.class).putExtra("mapper_progress", true));
                } else {
                    finish();
                    startActivity(new Intent(this, SplashActivityV3.class));
                }
            } else {
                finish();
                startActivity(new Intent(this, SplashActivityV3.class));
            }
        } catch (Exception e) {
            finish();
            startActivity(new Intent(this, SplashActivityV3.class));
        }
    }

    /**
     * Sends the value to SplashActivityV3 under the same extra key this activity read it from.
     */
    private void launchAppWithMapper(String value) {
        startActivity(new Intent(this, SplashActivityV3.class).putExtra(MapperUtils.keyValue, value));
    }
}
