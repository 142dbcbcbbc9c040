/*
 * Lets the user choose between the auto and manual screens. Each mode has two click targets, a
 * container row and a button, and all four follow the same order: call AHandler.showFullAds with
 * this activity and false, then start AutoMode or ManualMode with an explicit intent. The home
 * icon finishes this screen, and a banner from AHandler fills the adsbanner container.
 */
package com.galrifen.universal.mode;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.adshandler.AHandler;

import com.rennelia.videodownloader.R;

public class ModeActivity extends AppCompatActivity {
    private Button auto_mode_btn, manual_download_btn;
    private ImageView home_icon;
    private LinearLayout manual_mode_click, auto_mode_click, adsbanner;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mode_layout);
        auto_mode_btn = findViewById(R.id.auto_mode_btn);
        manual_download_btn = findViewById(R.id.manual_download_btn);
        home_icon = findViewById(R.id.home_icon);
        manual_mode_click = findViewById(R.id.manual_mode_click);
        auto_mode_click = findViewById(R.id.auto_mode_click);
        adsbanner = findViewById(R.id.adsbanner);

        // The banner is attached once, in onCreate, after all views have been looked up from the
        // inflated layout.
        adsbanner.addView(new AHandler().getBannerHeader(ModeActivity.this));

        home_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Tapping anywhere on the auto row does the same thing as the auto button below, so the
        // whole row acts as one target.
        auto_mode_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad call comes before startActivity. Each tap builds a new AHandler instead
                // of reusing one.
                new AHandler().showFullAds(ModeActivity.this, false);
                Intent intent = new Intent(ModeActivity.this, AutoMode.class);
                startActivity(intent);
            }
        });
        // This is the same flow as the auto row, but it targets ManualMode.
        manual_mode_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(ModeActivity.this, false);
                Intent intent = new Intent(ModeActivity.this, ManualMode.class);
                startActivity(intent);
            }
        });

        // These button handlers duplicate the row handlers, so changing a destination means
        // updating both the row listener and the button listener.
        auto_mode_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(ModeActivity.this, false);
                Intent intent = new Intent(ModeActivity.this, AutoMode.class);
                startActivity(intent);
            }
        });
        manual_download_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(ModeActivity.this, false);
                Intent intent = new Intent(ModeActivity.this, ManualMode.class);
                startActivity(intent);
            }
        });
    }
}
