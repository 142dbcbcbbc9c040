/*
 * Checks that the Setting screen's auto-download switch starts off, that each toggle is written to
 * AppPreference, and that a reopened screen shows the stored value.
 */
package com.galrifen.universal.setting;

import android.content.Intent;
import android.widget.Switch;

import com.galrifen.universal.gallery.AppPreference;
import com.rennelia.videodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Builds a new Setting activity on each call, so the switch's state comes from what was stored
     * and not from an earlier view.
     */
    private Switch open() {
        return Robolectric.buildActivity(Setting.class, new Intent(RuntimeEnvironment.getApplication(), Setting.class))
                .setup().get().findViewById(R.id.auto_download_switch);
    }

    @Test
    public void autoDownloadSwitchIsStored() {
        AppPreference pref = new AppPreference(RuntimeEnvironment.getApplication());
        Switch auto = open();
        // Robolectric gives each test empty preferences, so this checks the default, which must be
        // off.
        assertFalse(auto.isChecked());
        auto.performClick();
        assertTrue(pref.getKeyAutoDownload());
        auto = open();
        assertTrue(auto.isChecked());
        auto.performClick();
        assertFalse(pref.getKeyAutoDownload());
    }
}
