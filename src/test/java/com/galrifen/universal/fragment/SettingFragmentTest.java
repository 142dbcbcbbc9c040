/*
 * Robolectric tests of the SettingFragment screen, which is built with Robolectric.buildActivity,
 * with its settings read back through AppPreference. One test flips both switches across two
 * openings of the screen and checks the stored values. It also checks that only turning
 * disable_download_switch off starts TransparentDangerPrompt. The other test checks what each row
 * starts: AboutUsActivity, a mailto SENDTO, a share chooser, a VIEW link, or a rating dialog.
 */
package com.galrifen.universal.fragment;

import android.content.Intent;
import android.widget.Switch;

import com.galrifen.universal.gallery.AppPreference;
import com.galrifen.universal.transparent.TransparentDangerPrompt;
import com.rennelia.videodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ui.AboutUsActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private SettingFragment open() {
        // Built with an explicit intent naming the class, and run through setup to resume.
        return Robolectric.buildActivity(SettingFragment.class, 
                new Intent(RuntimeEnvironment.getApplication(), SettingFragment.class)).setup().get();
    }

    @Test
    public void switchesShowAndStoreSettings() {
        SettingFragment a = open();
        AppPreference pref = new AppPreference(a);
        Switch auto = a.findViewById(R.id.auto_download_switch);
        Switch down = a.findViewById(R.id.disable_download_switch);
        // The defaults are auto download off and the disable switch on, and opening the screen
        // starts nothing.
        assertFalse(auto.isChecked());
        assertTrue(down.isChecked());
        assertNull(shadowOf(a).getNextStartedActivity());

        auto.performClick();
        assertTrue(pref.getKeyAutoDownload());
        // Turning the disable switch off stores false and also starts the danger prompt.
        down.performClick();
        assertFalse(pref.getdisableDownload());
        Intent prompt = shadowOf(a).getNextStartedActivity();
        assertEquals(TransparentDangerPrompt.class.getName(), prompt.getComponent().getClassName());
        // The prompt is built from the exact intent the screen started. Its button closes it.
        TransparentDangerPrompt p = Robolectric.buildActivity(TransparentDangerPrompt.class, prompt).setup().get();
        p.findViewById(R.id.disable_download_btn).performClick();
        assertTrue(p.isFinishing());

        // A second screen reads the stored values, so both switches show what was changed above.
        SettingFragment again = open();
        assertTrue(((Switch) again.findViewById(R.id.auto_download_switch)).isChecked());
        down = again.findViewById(R.id.disable_download_switch);
        assertFalse(down.isChecked());
        // Turning the switch back on stores true without starting any prompt.
        down.performClick();
        assertTrue(pref.getdisableDownload());
        assertNull(shadowOf(again).getNextStartedActivity());
        ((Switch) again.findViewById(R.id.auto_download_switch)).performClick();
        assertFalse(pref.getKeyAutoDownload());
    }

    @Test
    public void rowsOpenTheirTargets() {
        SettingFragment a = open();
        a.findViewById(R.id.about_rel).performClick();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.feedback_rel).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        a.findViewById(R.id.share_rel).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        a.findViewById(R.id.more_app_rel).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the end of the VIEW link's data is checked, which is the app id query.
        assertTrue(store.getDataString().endsWith("id=com.rennelia.videodownloader"));
        a.findViewById(R.id.rate_rel).performClick();
        // The rate row shows a dialog and starts no activity.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
