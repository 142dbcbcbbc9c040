package com.galrifen.universal.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import app.adshandler.PromptHander;
import app.fcm.MapperUtils;

import com.rennelia.videodownloader.R;
import com.galrifen.universal.BaseActivity;
import com.galrifen.universal.MainActivityV2;
import com.galrifen.universal.fragment.HomeFragment;
import com.galrifen.universal.fragment.ProgressFragment;
import com.galrifen.universal.helper.SimpleEvent;
import com.galrifen.universal.mode.ModeActivity;
import com.galrifen.universal.services.BackgroundRunningService;

import org.greenrobot.eventbus.EventBus;

/**
 * The hub: hosts ProgressFragment (downloads) or HomeFragment (gallery) in one container, and
 * opens the site menu and the modes help.
 */
public class MainActivityLauncher extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // No link: this only starts the service, in the foreground from Android 8.0.
        BackgroundRunningService.startDownloadingLink(this, null, false);

        // On a re-creation the fragment manager restores the fragment that was showing.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            boolean gallery = intent.getBooleanExtra("mapper_gallery", false)
                    || intent.getBooleanExtra("boolean_auto_bg", false);
            if (gallery) {
                addFragment(new HomeFragment(), false, R.id.fragment_container);
            } else {
                addFragment(new ProgressFragment(), false, R.id.fragment_container);
            }
            // The rate key from SplashActivityV3: the dialog stays above the hub until answered.
            if (MapperUtils.gcmRateApp.equalsIgnoreCase(intent.getStringExtra(MapperUtils.keyValue))) {
                new PromptHander().ratee(this, getResources().getDrawable(R.drawable.app_icon), false);
            }
        }

        findViewById(R.id.launcher_downloads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new ProgressFragment(), R.id.fragment_container);
            }
        });
        findViewById(R.id.launcher_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new HomeFragment(), R.id.fragment_container);
            }
        });
        findViewById(R.id.launcher_sites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivityLauncher.this, MainActivityV2.class));
            }
        });
        findViewById(R.id.launcher_modes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivityLauncher.this, ModeActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The gallery's delete/share bar shows only in selection mode; HomeFragment leaves that
        // mode on SimpleEvent 1993. It is posted sticky so that it replaces the sticky 199371 that
        // HomeFragment replays on each start.
        View selectionBar = findViewById(R.id.long_del_share);
        if (selectionBar != null && selectionBar.getVisibility() == View.VISIBLE) {
            EventBus.getDefault().postSticky(new SimpleEvent(1993));
        } else {
            showExitPrompt(this);
        }
    }
}
