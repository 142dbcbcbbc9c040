/*
 * Drives GalleryViewPager under Robolectric against files written into the download folder on
 * emulated external storage, and checks both of its tabs. The first test writes four images and
 * one video with mixed modification times. It checks that each Video tab tile opens the right
 * screen, then switches to the SavedImageAll tab and checks its day headers and image rows. It
 * ends by stopping the pager and reading the sticky SimpleEvent it leaves on EventBus. The other
 * tests check that the image scan survives the pager being destroyed first, and that toolbar calls
 * work on unattached fragments.
 */
package com.galrifen.universal.gallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galrifen.universal.LocalServer;
import com.galrifen.universal.helper.SimpleEvent;
import com.rennelia.videodownloader.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The tall screen qualifier lets the grid's five tiles and the list's six rows all be laid out as
 * children at once, which the child counts below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SavedImageAllTest {

    @Test
    public void videoTabShowsEveryFileAndImageTabShowsDaySections() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory() + "/All Video Downloader");
        dir.mkdirs();
        long today = System.currentTimeMillis();
        // 3 * 24 * 3600 is 259200 in int arithmetic, and the 1000L multiplier widens it to
        // 259,200,000 ms. That puts the earlier files on a different calendar day, so they form
        // their own section.
        long earlier = today - 3 * 24 * 3600 * 1000L;
        Set<String> paths = new HashSet<>();
        // Made with the days mixed, so that no listing order of the folder is by date.
        for (String name : new String[]{"2pin.jpg", "1insta.jpg", "4like.jpg", "3tum.jpg", "5fb.mp4"}) {
            File file = new File(dir, name);
            new FileOutputStream(file).close();
            // Only 1insta.jpg and 3tum.jpg get today's time; 2pin.jpg, 4like.jpg and 5fb.mp4 get
            // the earlier one.
            file.setLastModified(name.matches("[13].*") ? today : earlier);
            paths.add(file.getPath());
        }
        // After this, paths holds just the four images, which is exactly what the image tab is
        // expected to open.
        paths.remove(new File(dir, "5fb.mp4").getPath());

        ActivityController<GalleryViewPager> controller = Robolectric.buildActivity(GalleryViewPager.class).setup();
        GalleryViewPager activity = controller.get();
        // The Video tab shows first: a tile per file, a video opens the player, an image the viewer.
        GridView grid = activity.findViewById(R.id.gridview);
        // The tiles arrive after a background scan, so the test waits for all five children
        // instead of reading the grid at once.
        LocalServer.waitFor(() -> grid.getChildCount() == 5);
        List<String> started = new ArrayList<>();
        // Each click starts one activity, which is consumed with getNextStartedActivity so the
        // next click's intent is read fresh.
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).findViewById(R.id.img_rel).performClick();
            started.add(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Sorting removes any dependence on tile order, and the four EditImageActivity names sort
        // before the VideoActivity name.
        java.util.Collections.sort(started);
        String viewer = EditImageActivity.class.getName();
        assertEquals(List.of(viewer, viewer, viewer, viewer, VideoActivity.class.getName()), started);
        // The long press puts the grid into selection mode; its effect is checked through the
        // sticky event once the pager stops.
        grid.getChildAt(0).findViewById(R.id.img_rel).performLongClick();

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        SavedImageAll tab = null;
        // The pager creates the tab fragment itself, so it is found by scanning the fragment
        // manager; if none matches, tab stays null and the next line fails.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SavedImageAll) tab = (SavedImageAll) f;
        }
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        // Six rows are expected: two date headers plus four image rows.
        LocalServer.waitFor(() -> list.getChildCount() == 6);

        List<String> headers = new ArrayList<>();
        List<View> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView title = child.findViewById(R.id.title);
            // Only header rows contain R.id.title, so that view's presence is what splits headers
            // from images.
            if (title != null) headers.add(title.getText().toString());
            else items.add(child);
        }
        // One section a day, newest first.
        assertEquals(List.of(CamScannerUtils.convertDate("" + today), CamScannerUtils.convertDate("" + earlier)), headers);
        assertEquals(4, items.size());

        Set<String> opened = new HashSet<>();
        for (View item : items) {
            // A positive height shows each image row was measured and laid out, not only bound.
            assertTrue(item.findViewById(R.id.galleryImage).getHeight() > 0);
            item.performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(EditImageActivity.class.getName(), intent.getComponent().getClassName());
            // The viewer gets the file path in the "edit_image" extra; collecting into a set
            // ignores row order.
            opened.add(intent.getStringExtra("edit_image"));
        }
        assertEquals(paths, opened);

        // Leaving the pager after the long press takes the hub's gallery out of selection mode.
        controller.pause().stop();
        // The default EventBus is a process-wide singleton, so the sticky event is removed after
        // checking its id to keep it out of later tests.
        assertEquals(1993, EventBus.getDefault().getStickyEvent(SimpleEvent.class).getId());
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void imageTabLeftBeforeItsScanEndsDoesNotCrash() {
        // The scans wait until the pager is gone.
        PausedExecutorService scans = new PausedExecutorService();
        // Background tasks are queued on the paused executor and none runs until runAll.
        ShadowPausedAsyncTask.overrideExecutor(scans);
        // The whole lifecycle through destroy finishes before any scan has begun.
        Robolectric.buildActivity(GalleryViewPager.class).setup().pause().stop().destroy();
        scans.runAll();
        // Idling the main looper delivers the scans' results to the destroyed pager; the test
        // passes if nothing throws.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachTabCanShowItsToolbar() {
        // Neither fragment is attached to an activity, so the test passes only if visibleToolBar
        // copes without one.
        new OwnGallary().visibleToolBar();
        new SavedImageAll().visibleToolBar();
    }
}
