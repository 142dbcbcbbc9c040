package com.galrifen.universal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import app.adshandler.AHandler;
import app.fcm.MapperUtils;
import app.serviceprovider.Utils;

import com.galrifen.universal.launcher.MainActivityLauncher;

/**
 * The launcher entry: no screen of its own. It opens MainActivityLauncher, does the action of the
 * key MapperActivity forwards (feedback, share, remove ads; rate is the hub's) and finishes.
 */
public class SplashActivityV3 extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String value = getIntent().getStringExtra(MapperUtils.keyValue);

        // The hub goes first, so the key's intent is shown above it. The rate dialog would close
        // with this screen, so the hub gets the key and shows it.
        startActivity(new Intent(this, MainActivityLauncher.class).putExtra(MapperUtils.keyValue, value));
        if (value != null) {
            if (value.equalsIgnoreCase(MapperUtils.gcmFeedbackApp)) {
                new Utils().sendFeedback(this);
            } else if (value.equalsIgnoreCase(MapperUtils.gcmShareApp)) {
                new Utils().shareUrl(this);
            } else if (value.equalsIgnoreCase(MapperUtils.gcmRemoveAds)) {
                new AHandler().doInAppBilling(this);
            }
        }
        finish();
    }
}
