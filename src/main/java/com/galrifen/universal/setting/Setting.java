/*
 * Settings screen with one switch that mirrors the auto-download flag in AppPreference. The stored
 * value is loaded into the switch on create and written back on each toggle.
 */
package com.galrifen.universal.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.rennelia.videodownloader.R;
import com.galrifen.universal.gallery.AppPreference;

public class Setting extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private Switch auto_call_switch;
    private AppPreference preference;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        preference = new AppPreference(this);

        auto_call_switch = findViewById(R.id.auto_download_switch);
        // The stored value is set before the listener is attached, so loading it does not trigger
        // a write back to preferences.
        auto_call_switch.setChecked(preference.getKeyAutoDownload());
        auto_call_switch.setOnCheckedChangeListener(this);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the auto-download switch is handled. A change from any other view using this
        // listener is ignored.
        if(buttonView.getId() == R.id.auto_download_switch) {
            if (auto_call_switch.isChecked()) {
                preference.setKeyAutoDownload(true);
            } else {
                preference.setKeyAutoDownload(false);
            }
        }
    }
}
