/*
 * Covers the app's start path and the MainActivityLauncher hub. SplashActivityV3, opened from the
 * package's launch intent, must finish and start exactly one hub, which shows ProgressFragment and
 * starts BackgroundRunningService. Intent extras choose which fragment fills
 * R.id.fragment_container. Back presses first leave gallery selection mode, then open an exit
 * dialog: its positive button opens the app's store page, and its negative button finishes. Every
 * hub is built through hub, so tearDown can destroy each one and clear sticky events.
 */
package com.galrifen.universal.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.galrifen.universal.SplashActivityV3;
import com.galrifen.universal.fragment.HomeFragment;
import com.galrifen.universal.fragment.ProgressFragment;
import com.galrifen.universal.services.BackgroundRunningService;
import com.rennelia.videodownloader.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityLauncherTest {

    /**
     * Each hub's controller is kept so tearDown can take it through destroy.
     */
    private final List<ActivityController<MainActivityLauncher>> hubs = new ArrayList<>();

    @After
    public void tearDown() {
        // HomeFragment leaves EventBus in onStop; a hub left running would answer other tests' events.
        for (ActivityController<MainActivityLauncher> hub : hubs) {
            hub.pause().stop().destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    private MainActivityLauncher hub(Intent intent) {
        hubs.add(Robolectric.buildActivity(MainActivityLauncher.class, intent).setup());
        return hubs.get(hubs.size() - 1).get();
    }

    static Object shown(MainActivityLauncher hub) {
        // This is whatever fragment currently fills the container, or null if there is none.
        return hub.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void launcherStartReachesHubWithDownloads() {
        Context app = RuntimeEnvironment.getApplication();
        // This is the same launch intent the package manager gives a home screen, so the test
        // starts the app as a user would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivityV3 splash = Robolectric.buildActivity(SplashActivityV3.class, launch).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivityLauncher.class.getName(), next.getComponent().getClassName());
        // A second null read shows the splash started only the one hub.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The hub is built from the splash's own intent, so it sees whatever extras the splash
        // set.
        MainActivityLauncher hub = hub(next);
        assertTrue(shown(hub) instanceof ProgressFragment);
        assertEquals(BackgroundRunningService.class.getName(),
                shadowOf(hub).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void extrasPickFragment() {
        for (String extra : new String[]{"mapper_gallery", "boolean_auto_bg", "mapper_progress"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityLauncher.class)
                    .putExtra(extra, true);
            MainActivityLauncher hub = hub(intent);
            // Only "mapper_progress" selects ProgressFragment; the other two extras select
            // HomeFragment. The extra's name is the failure message.
            assertEquals(extra, extra.equals("mapper_progress") ? ProgressFragment.class : HomeFragment.class,
                    shown(hub).getClass());
        }
    }

    @Test
    public void backLeavesSelectionThenShowsExitPrompt() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "All Video Downloader");
        dir.mkdirs();
        // One empty file gives the gallery grid exactly one tile.
        new FileOutputStream(new File(dir, "1700000000000insta.jpg")).close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityLauncher.class)
                .putExtra("mapper_gallery", true);
        MainActivityLauncher hub = hub(intent);
        GridView grid = hub.findViewById(R.id.gridview);
        View bar = hub.findViewById(R.id.long_del_share);
        com.galrifen.universal.LocalServer.waitFor(() -> grid.getChildCount() == 1);

        // The long press enters selection mode, and idling the main looper runs any posted work
        // before the bar is checked.
        grid.getChildAt(0).findViewById(R.id.img_rel).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The first back press only closes selection mode; it must not open the exit prompt.
        hub.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());
        // Back from another screen, HomeFragment replays the last sticky SimpleEvent.
        hubs.get(0).pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(hub.isFinishing());

        // With selection mode gone, back now opens the exit prompt.
        hub.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Want to exit from app?", shadowOf(prompt).getMessage().toString());
        // The positive button opens the store page with ACTION_VIEW and leaves the hub running.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + hub.getPackageName(),
                store.getDataString());
        assertFalse(hub.isFinishing());

        hub.onBackPressed();
        // A third back press and the negative button are what finish the hub.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hub.isFinishing());
    }
}
