/*
 * Settings screen run as an Activity. Two switches mirror flags kept in AppPreference, and five
 * rows open about, feedback, share, more-apps and rating actions, each with a full-screen ad
 * request. Switch positions are read from the preferences before the change listener is attached,
 * so loading them writes nothing back. Every later toggle goes through onCheckedChanged, which
 * tells the switches apart by view id and saves the new state at once.
 */
package com.galrifen.universal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.adshandler.AHandler;
import app.adshandler.PromptHander;
import app.serviceprovider.Utils;
import app.ui.AboutUsActivity;

import com.rennelia.videodownloader.R;
import com.galrifen.universal.BaseActivity;
import com.galrifen.universal.gallery.AppPreference;
import com.galrifen.universal.transparent.TransparentDangerPrompt;

public class SettingFragment extends BaseActivity implements CompoundButton.OnCheckedChangeListener
{
    /**
     * This activity is the change listener for both switches. auto_call_switch drives
     * setKeyAutoDownload and disable_download_switch drives setdisableDownload.
     */
    private Switch auto_call_switch,disable_download_switch;
    private RelativeLayout moreapp,shareapp,rateapp,aboutus,feedback_rel;
    private LinearLayout adsbanner;
    private AppPreference preference;
    private AHandler aHandler;
    private TextView disable_download_text,disable_download_sub_text;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        aHandler = new AHandler();
        preference = new AppPreference(this);
        auto_call_switch = findViewById(R.id.auto_download_switch);
        disable_download_switch = findViewById(R.id.disable_download_switch);

        moreapp = findViewById(R.id.more_app_rel);
        shareapp = findViewById(R.id.share_rel);
        aboutus = findViewById(R.id.about_rel);
        rateapp = findViewById(R.id.rate_rel);
        disable_download_text = findViewById(R.id.disable_download_text);
        feedback_rel = findViewById(R.id.feedback_rel);
        adsbanner = findViewById(R.id.adsbanner);

        // These are set before the listeners below are attached, so the initial values do not
        // trigger onCheckedChanged.
        auto_call_switch.setChecked(preference.getKeyAutoDownload());
        disable_download_switch.setChecked(preference.getdisableDownload());
        auto_call_switch.setOnCheckedChangeListener(this);
        disable_download_switch.setOnCheckedChangeListener(this);
        // The banner comes from a new AHandler, while the aHandler field serves the click
        // handlers.
        adsbanner.addView(new AHandler().getBannerHeader(this));

        if(preference.getdisableDownload())
        {
            disable_download_text.setText(getResources().getString(R.string.disable_download_text));
        }
        else
        {
            disable_download_text.setText(getResources().getString(R.string.disable_download_text));
        }

        aboutus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // About opens first and the ad is requested afterwards, the reverse of the
                // feedback, more-apps and rate rows.
                startActivity(new Intent(SettingFragment.this, AboutUsActivity.class));
                aHandler.showFullAds(SettingFragment.this, false);

            }
        });

        feedback_rel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                aHandler.showFullAds(SettingFragment.this, false);
                // Utils instances are created per click; none is kept in a field.
                new Utils().sendFeedback(SettingFragment.this);
            }
        });

        shareapp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                new Utils().shareUrl(SettingFragment.this);
                aHandler.showFullAds(SettingFragment.this, false);

            }
        });

        moreapp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                aHandler.showFullAds(SettingFragment.this, false);
                new Utils().moreApps(SettingFragment.this);
            }
        });
        rateapp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                aHandler.showFullAds(SettingFragment.this, false);
                new PromptHander().ratee(SettingFragment.this, getResources().getDrawable(R.drawable.app_icon),
                        false);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b)
    {
        // Dispatch is by view id. The switch's own isChecked state is read, which matches the b
        // argument during this callback.
        if(compoundButton.getId() == R.id.auto_download_switch)
        {
            if(auto_call_switch.isChecked())
            {
                preference.setKeyAutoDownload(true);
            }
            else
            {
                preference.setKeyAutoDownload(false);
            }
        }
        else if(compoundButton.getId() == R.id.disable_download_switch)
        {
            // Turning the switch on only saves the flag and sets the label. Turning it off also
            // opens TransparentDangerPrompt. startActivity returns at once, so false is saved
            // before the prompt is shown.
            if(disable_download_switch.isChecked())
            {
                preference.setdisableDownload(true);
                disable_download_text.setText(getResources().getString(R.string.disable_download_text));

            } else
            {
                disable_download_text.setText(getResources().getString(R.string.disable_download_text));
                startActivity(new Intent(SettingFragment.this,TransparentDangerPrompt.class));
                preference.setdisableDownload(false);

            }
        }
    }

}
