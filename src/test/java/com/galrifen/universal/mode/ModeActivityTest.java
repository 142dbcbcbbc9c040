/*
 * Checks, under Robolectric, that each of ModeActivity's four controls starts its matching screen
 * (AutoMode or ManualMode), that the home icon finishes that screen, and that only ModeActivity's
 * own home icon finishes it.
 */
package com.galrifen.universal.mode;

import android.app.Activity;
import android.content.Intent;

import com.rennelia.videodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModeActivityTest {

    @Test
    public void controlsOpenModesAndHomeIconsClose() {
        ModeActivity mode = Robolectric.buildActivity(ModeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModeActivity.class)).setup().get();
        // ids and targets are parallel arrays: the control at index i must open targets[i], with
        // two controls leading to each screen.
        int[] ids = {R.id.auto_mode_click, R.id.auto_mode_btn, R.id.manual_mode_click, R.id.manual_download_btn};
        Class<?>[] targets = {AutoMode.class, AutoMode.class, ManualMode.class, ManualMode.class};
        for (int i = 0; i < ids.length; i++) {
            mode.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the recorded start it returns, so each pass sees only
            // the intent from its own click.
            Intent next = shadowOf(mode).getNextStartedActivity();
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            // The screen is built from the very intent that was started, so it gets whatever
            // extras ModeActivity put in it.
            Activity screen = Robolectric.buildActivity(targets[i].asSubclass(Activity.class), next).setup().get();
            screen.findViewById(R.id.home_icon).performClick();
            assertTrue(screen.isFinishing());
        }
        // Closing the four child screens must leave ModeActivity open.
        assertFalse(mode.isFinishing());
        mode.findViewById(R.id.home_icon).performClick();
        assertTrue(mode.isFinishing());
    }
}
