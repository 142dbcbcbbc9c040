/*
 * Tests the site menu activity. Each menu button must start its site's screen, and an integer
 * extra given at creation must open one site screen. The tests also check the overlay-permission
 * dialog, which sends the user to system settings and comes back. Each activity is built with
 * storage write permission already granted.
 */
package com.galrifen.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.galrifen.universal.fragment.SettingFragment;
import com.galrifen.universal.gallery.GalleryViewPager;
import com.galrifen.universal.instagram.InstagramDownloader;
import com.galrifen.universal.mediadownloader.FaceBookDownloader;
import com.galrifen.universal.mediadownloader.LikeDownloader;
import com.galrifen.universal.mediadownloader.PinterestDownloader;
import com.galrifen.universal.tumblr.TumblrDownloader;
import com.galrifen.universal.youtube.YoutubeDownloader;
import com.rennelia.videodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityV2Test {

    /**
     * The storage write permission is granted before the activity is built, so it is already held
     * when the menu is created.
     */
    private static Activity open(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivityV2.class, intent).setup().get();
    }

    private static Intent menu() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivityV2.class);
    }

    /**
     * This pops the most recent start, so each call sees only what happened since the previous
     * call. It returns null when nothing was started.
     */
    private static String next(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        Activity menu = open(menu());
        // The ids and screens arrays are parallel, so the button at index i must start screens[i].
        // Because each click's start is popped right away, the next click is checked on its own.
        int[] ids = {R.id.instagram, R.id.youtube, R.id.tumblr, R.id.pinterest, R.id.like, R.id.facebook,
                R.id.gallery, R.id.setting};
        Class<?>[] screens = {InstagramDownloader.class, YoutubeDownloader.class, TumblrDownloader.class,
                PinterestDownloader.class, LikeDownloader.class, FaceBookDownloader.class,
                GalleryViewPager.class, SettingFragment.class};
        for (int i = 0; i < ids.length; i++) {
            menu.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), next(menu));
        }
    }

    @Test
    public void intExtraOpensItsSiteScreen() {
        // Each extra key is given the value i + 1, so insta=1, facebook=2, like=3, pinterest=4 and
        // tumblr=5. The menu acts on a key only when it has that exact value.
        String[] extras = {"insta", "facebook", "like", "pinterest", "tumblr"};
        Class<?>[] screens = {InstagramDownloader.class, FaceBookDownloader.class, LikeDownloader.class,
                PinterestDownloader.class, TumblrDownloader.class};
        for (int i = 0; i < extras.length; i++) {
            assertEquals(screens[i].getName(), next(open(menu().putExtra(extras[i], i + 1))));
        }
        // The first match wins; a wrong value opens nothing.
        assertEquals(LikeDownloader.class.getName(), next(open(menu().putExtra("tumblr", 5).putExtra("like", 3))));
        // The facebook key opens its screen only with the value 2 from the loop above, so the
        // value 1 starts no activity.
        assertNull(next(open(menu().putExtra("facebook", 1))));
    }

    @Test
    public void overlayDialogSettingsOpensOverlaySettings() {
        Activity menu = open(menu());
        // The shadow settings report that the overlay permission is missing, so the menu shows
        // this AlertDialog as soon as it is created.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Settings is started for a result, which lets the result handed back further down reach
        // the menu's result callback.
        Intent settings = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The package: data URI points the system overlay screen at this app.
        assertEquals("package:" + menu.getPackageName(), settings.getDataString());
        // The earlier idle only ran tasks that were already due, while this one moves the clock
        // ahead 500 ms so the delayed toast appears.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(menu.getString(R.string.overlay_permission_msg), ShadowToast.getTextOfLatestToast());

        // Back from settings still without the permission, the dialog comes again.
        shadowOf(menu).receiveResult(settings, Activity.RESULT_OK, null);
        // A different dialog instance shows that the menu checked the permission again and opened
        // a new prompt.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());

        // With the permission there is no dialog.
        ShadowDialog.reset();
        // ShadowDialog.reset() cleared the latest dialog, so a null result below means the new
        // menu opened no dialog at all.
        ShadowSettings.setCanDrawOverlays(true);
        open(menu());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
