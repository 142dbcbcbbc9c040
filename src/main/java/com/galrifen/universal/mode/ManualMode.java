/*
 * Shows the manual_layout screen with a banner view from AHandler placed in its adsbanner
 * container, and closes itself when the home icon is tapped.
 */
package com.galrifen.universal.mode;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.adshandler.AHandler;

import com.rennelia.videodownloader.R;

public class ManualMode extends AppCompatActivity {
    private ImageView home_icon;
    private LinearLayout adsbanner;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_layout);
        home_icon = findViewById(R.id.home_icon);
        adsbanner = findViewById(R.id.adsbanner);
        // This step must follow setContentView and the lookups above, since adsbanner is null
        // before the layout is inflated.
        adsbanner.addView(new AHandler().getBannerHeader(ManualMode.this));
        home_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // finish returns the user to the activity that launched this screen, such as
                    // ModeActivity.
                    finish();
            }
        });
    }
}
