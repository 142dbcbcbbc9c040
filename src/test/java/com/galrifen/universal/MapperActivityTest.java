/*
 * Tests how MapperActivity routes the string in the MapperUtils.keyValue extra. Each route must
 * start exactly one activity and finish the router, except the app-launch key, which opens the hub
 * after a delay. Keys for feedback, rating, sharing and ad removal are handed on to
 * SplashActivityV3. The splash then carries out the key's action and opens the hub. The tests
 * follow that chain through the splash and, for the rate key, on into the hub.
 */
package com.galrifen.universal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.galrifen.universal.fragment.SettingFragment;
import com.galrifen.universal.launcher.MainActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.fcm.MapperUtils;

@RunWith(RobolectricTestRunner.class)
public class MapperActivityTest {

    /**
     * A null key leaves the extra off entirely, the same as a plain launch with no key.
     */
    private static Activity start(Class<? extends Activity> type, String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (key != null) {
            intent.putExtra(MapperUtils.keyValue, key);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Routes the key and returns the one activity it started; the router must close itself. */
    private static Intent route(String key) {
        Activity mapper = start(MapperActivity.class, key);
        // The key is the assertion message, so a failure names the key that broke.
        assertTrue(key, mapper.isFinishing());
        Intent next = shadowOf(mapper).getNextStartedActivity();
        // A second pop that returns null proves the router started only one activity.
        assertNull(key, shadowOf(mapper).getNextStartedActivity());
        return next;
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void keysReachTheirTargets() {
        // Keys match ignoring case.
        for (String key : new String[]{MapperUtils.LAUNCH_SPLASH, "no_such_key", null, "LAUNCH_SPLASH"}) {
            // The unknown key, the null key and the upper-case key must all land on the splash.
            Intent next = route(key);
            assertEquals(SplashActivityV3.class.getName(), target(next));
            // On these routes the key is not passed on to the splash, unlike the forwarded keys
            // tested further down.
            assertNull(next.getStringExtra(MapperUtils.keyValue));
        }
        Intent store = route(MapperUtils.gcmMoreApp);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the store URL's prefix is checked, not what follows id=.
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));

        Intent gallery = route(MapperUtils.APP_GALLERY);
        assertEquals(MainActivityLauncher.class.getName(), target(gallery));
        // The hub reads mapper_gallery and shows HomeFragment. It does not read mapper_progress;
        // with no gallery flag it shows ProgressFragment by default.
        assertTrue(gallery.getBooleanExtra("mapper_gallery", false));
        Intent progress = route(MapperUtils.APP_PROGRESS);
        assertEquals(MainActivityLauncher.class.getName(), target(progress));
        assertTrue(progress.getBooleanExtra("mapper_progress", false));
        Intent setting = route(MapperUtils.APP_SETTING);
        assertEquals(SettingFragment.class.getName(), target(setting));
        assertTrue(setting.getBooleanExtra("mapper_setting", false));
    }

    @Test
    public void appLaunchOpensHubAfterTwoSeconds() {
        Activity mapper = start(MapperActivity.class, MapperUtils.gcmAppLaunch);
        // idleFor moves the clock 1900 ms and runs what falls due, and the delayed start is not
        // among it yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(mapper.isFinishing());
        assertNull(shadowOf(mapper).getNextStartedActivity());
        // The extra 100 ms brings the total to 2000 ms, which pins the delay between 1900 and 2000
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(mapper.isFinishing());
        assertEquals(MainActivityLauncher.class.getName(), target(shadowOf(mapper).getNextStartedActivity()));
    }

    @Test
    public void forwardedKeysAreDoneByTheSplash() {
        String[] keys = {MapperUtils.gcmFeedbackApp, MapperUtils.gcmRateApp, MapperUtils.gcmShareApp, MapperUtils.gcmRemoveAds};
        for (String key : keys) {
            Intent forward = route(key);
            assertEquals(SplashActivityV3.class.getName(), target(forward));
            // The key reaches the splash unchanged, so the splash can act on it.
            assertEquals(key, forward.getStringExtra(MapperUtils.keyValue));

            // The splash is built from the forwarded intent and must finish itself once it has
            // started its activities.
            Activity splash = Robolectric.buildActivity(SplashActivityV3.class, forward).setup().get();
            assertTrue(splash.isFinishing());
            // The most recent start comes first: the key's intent goes above the hub.
            Intent last = shadowOf(splash).getNextStartedActivity();
            // The feedback key opens an email draft through a SENDTO intent on "mailto:", and the
            // next pop reaches the hub that was started before it.
            if (key.equals(MapperUtils.gcmFeedbackApp)) {
                assertEquals(Intent.ACTION_SENDTO, last.getAction());
                assertEquals("mailto:", last.getDataString());
                last = shadowOf(splash).getNextStartedActivity();
            } else if (key.equals(MapperUtils.gcmShareApp)) {
                assertEquals(Intent.ACTION_CHOOSER, last.getAction());
                // The chooser carries the real SEND intent in EXTRA_INTENT.
                Intent share = last.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, share.getAction());
                last = shadowOf(splash).getNextStartedActivity();
            }
            // For the rate and remove-ads keys the hub is the only start, so no extra pop is
            // needed to reach it.
            assertEquals(MainActivityLauncher.class.getName(), target(last));
            assertNull(shadowOf(splash).getNextStartedActivity());
            if (key.equals(MapperUtils.gcmRateApp)) {
                // The hub shows the rate dialog, so it stays open above it.
                ShadowAlertDialog.reset();
                // The hub gets the splash's intent, which still holds the rate key, so its
                // onCreate shows the rate dialog through PromptHander.
                Robolectric.buildActivity(MainActivityLauncher.class, last).setup();
                AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(rate.isShowing());
                assertEquals("Enjoying the app? Please rate it.", shadowOf(rate).getMessage().toString());
            }
        }
        // The remove-ads key is the last one in the loop, so its toast is the latest one shown.
        assertEquals("Remove ads purchase is not available; ads stay on.", ShadowToast.getTextOfLatestToast());
    }
}
