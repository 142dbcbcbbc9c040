/*
 * Robolectric tests of the gallery grid that the launcher shows when started with the
 * mapper_gallery extra. Each test first writes empty files into the download folder with save,
 * whose names join a millisecond time to a site suffix, and then builds the activity with open.
 * open waits until the adapter and the GridView both hold the expected number of rows. The tests
 * then drive rows, the filter popup, the share chooser and the delete confirmation through small
 * helpers, and read back the adapter's list, visible texts and stored preferences. tearDown ends
 * the activity and clears sticky EventBus events so that one test's state does not reach the next.
 */
package com.galrifen.universal.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galrifen.universal.LocalServer;
import com.galrifen.universal.gallery.AppPreference;
import com.galrifen.universal.launcher.MainActivityLauncher;
import com.rennelia.videodownloader.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The tall screen lets every row of these small galleries be laid out at once. waitRows and row
 * rely on that, because a GridView only has child views for the rows on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class HomeFragmentTest {
    /**
     * These four fields are set by open. Every test must call open, or tearDown would find
     * controller null.
     */
    private ActivityController<MainActivityLauncher> controller;
    private MainActivityLauncher activity;
    private HomeFragment home;
    private GridView grid;

    @After
    public void tearDown() {
        // Runs the activity through pause, stop and destroy in the order the lifecycle requires,
        // so the next test starts from a fresh activity.
        controller.pause().stop().destroy();
        // The default EventBus is a process-wide singleton that outlives the activity, so sticky
        // events posted during a test would otherwise still be there in the next one.
        EventBus.getDefault().removeAllStickyEvents();
    }

    // Saves like the downloaders do; a larger age gives an older lastModified.
    private static File save(String site, int minutesAgo) throws Exception {
        // This is the folder under external storage that the download test also checks for saved
        // files.
        File dir = new File(Environment.getExternalStorageDirectory() + "/All Video Downloader");
        dir.mkdirs();
        // The multiplication is done in long, so large ages cannot overflow int. For example,
        // minutesAgo 4 gives the base minus 240000 ms, which is older than minutesAgo 1 at the
        // base minus 60000 ms.
        long time = 1700000000000L - minutesAgo * 60000L;
        // The name is the time immediately followed by the site suffix, with no separator.
        File file = new File(dir, time + site);
        // Opening and closing the stream at once leaves an empty file.
        new FileOutputStream(file).close();
        // The time is set after the file is written, because the write itself stamps the current
        // time.
        file.setLastModified(time);
        return file;
    }

    private void open(int count) {
        // setup runs the activity through create, start and resume. The extra makes the launcher
        // put a HomeFragment in fragment_container, which the cast below depends on.
        controller = Robolectric.buildActivity(MainActivityLauncher.class,
                new Intent().putExtra("mapper_gallery", true)).setup();
        activity = controller.get();
        home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        grid = activity.findViewById(R.id.gridview);
        // Waits instead of asserting at once, since the adapter and the grid may not be filled
        // when setup returns.
        waitRows(count);
    }

    private void waitRows(int count) {
        // Polls until all three conditions hold together: the adapter exists, it reports count
        // items, and the grid has count child views. A count of 0 is met by an adapter that exists
        // but is empty.
        LocalServer.waitFor(() -> home.adapterList != null && home.adapterList.getCount() == count
                && grid.getChildCount() == count);
    }

    private View row(int position, int id) {
        // getChildAt indexes the visible children. These equal adapter positions only while the
        // grid is unscrolled and fully on screen.
        return grid.getChildAt(position).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void menu(int item) {
        // Takes the most recently shown popup, so this must follow directly after the click that
        // opened it.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Fires the menu item by id as a tap would, with no flags.
        popup.getMenu().performIdentifierAction(item, 0);
    }

    private Intent shared(String action) {
        // Sharing starts a chooser whose EXTRA_INTENT holds the real send intent.
        // getNextStartedActivity removes the intent it returns, so each share can be read only
        // once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, send.getAction());
        return send;
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, such as the delete and the refresh that
        // follows it, before the test checks files and rows.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsNewestFirstAndFilterKeepsItsOwnFiles() throws Exception {
        // The ages are given out of order (4, 1, 3, 5, 2), so the expected order below can only
        // come from sorting by lastModified and not from creation order.
        File pin = save("pin.jpg", 4);
        File insta = save("insta.jpg", 1);
        File fb = save("fb.mp4", 3);
        File instaVideo = save("insta.mp4", 5);
        File like = save("like.mp4", 2);
        open(5);

        // Sorted by age 1, 2, 3, 4, 5, the files come out as insta, like, fb, pin and instaVideo.
        File[] newestFirst = {insta, like, fb, pin, instaVideo};
        String[] names = {"Insta_img", "Like_vid", "Facebook_vid", "Pinterest_img", "Insta_vid"};
        for (int i = 0; i < 5; i++) {
            assertEquals(newestFirst[i].getPath(), home.adapterList.mGalleryList.get(i).getPath());
            assertEquals(names[i], ((TextView) row(i, R.id.video_name)).getText().toString());
        }
        assertEquals("Total : 5", text(R.id.total_count));

        // Opens the filter popup. menu then picks the item from that latest popup.
        activity.findViewById(R.id.linear_filter).performClick();
        menu(R.id.action_only_from_insta);
        waitRows(2);
        for (int i = 0; i < 2; i++) {
            // Both the image and the video with the insta suffix stay in the list, while the other
            // three files drop out.
            assertTrue(home.adapterList.mGalleryList.get(i).getPath().matches(".*insta\\.(jpg|mp4)"));
        }
        assertEquals("Total : 2", text(R.id.total_count));
        assertEquals("From instagram only", text(R.id.filter_text));
        // The chosen filter is also persisted under the name only_instagram.
        assertEquals("only_instagram", new AppPreference(activity).getFilterName());
    }

    @Test
    public void emptyFolderShowsTheEmptyState() {
        // No file is saved, so open waits for an adapter that exists with zero items. The screen
        // must then show the no-data text and hide the filter bar.
        open(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_nodata).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_filter).getVisibility());
        assertEquals("Total : 0", text(R.id.total_count));
    }

    @Test
    public void longPressSelectsThenShareAndDeleteTheSelectedFiles() throws Exception {
        File a = save("fb.mp4", 1);
        File b = save("tum.jpg", 2);
        File c = save("like.jpg", 3);
        // A filter stored earlier is not what the gallery shows on opening, nor after a delete.
        new AppPreference(RuntimeEnvironment.getApplication()).setFilterName("only_facebook");
        open(3);

        // A long press on row 1 turns on selection mode, so every row shows its checkbox. Row 1
        // itself (file b) is neither shared nor deleted below, so the press does not select it
        // here.
        row(1, R.id.img_rel).performLongClick();
        LocalServer.waitFor(() -> row(0, R.id.checkbox).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.long_del_share).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_filter).getVisibility());
        // Checking rows 0 and 2 selects a and c.
        row(0, R.id.checkbox).performClick();
        row(2, R.id.checkbox).performClick();

        activity.findViewById(R.id.share_video).performClick();
        List<Uri> streams = shared(Intent.ACTION_SEND_MULTIPLE).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The expected order puts c, the older file at row 2, before a, even though a was checked
        // first.
        assertEquals(Uri.parse("file://" + c.getPath()), streams.get(0));
        assertEquals(Uri.parse("file://" + a.getPath()), streams.get(1));
        assertEquals(2, streams.size());

        activity.findViewById(R.id.delete_video).performClick();
        confirm();
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertFalse(c.exists());
        // Only b is left. The stored only_facebook filter would have kept only a, which is now
        // gone, so this row count also shows that the filter was not applied.
        waitRows(1);
        assertEquals("Total : 1", text(R.id.total_count));
    }

    @Test
    public void fileMenuSharesOrDeletesItAndTapOpensTheViewer() throws Exception {
        File video = save("fb.mp4", 1);
        File image = save("pin.jpg", 2);
        open(2);

        // Row 1 is the image, because it is two minutes older than the video at row 0. A
        // single-file share sends ACTION_SEND with a file URI.
        row(1, R.id.three_dot_image).performClick();
        menu(R.id.action_share);
        assertEquals(Uri.parse("file://" + image.getPath()), shared(Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM));
        row(0, R.id.three_dot_image).performClick();
        menu(R.id.action_share);
        assertEquals("video/*", shared(Intent.ACTION_SEND).getType());

        // A tap on the video opens VideoActivity with the path in the video extra and
        // boolean_videogallery set to true. A tap on the image opens EditImageActivity with the
        // path in edit_image.
        row(0, R.id.img_rel).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.galrifen.universal.gallery.VideoActivity", viewer.getComponent().getClassName());
        assertEquals(video.getPath(), viewer.getStringExtra("video"));
        assertTrue(viewer.getBooleanExtra("boolean_videogallery", false));
        row(1, R.id.img_rel).performClick();
        viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.galrifen.universal.gallery.EditImageActivity", viewer.getComponent().getClassName());
        assertEquals(image.getPath(), viewer.getStringExtra("edit_image"));

        row(0, R.id.three_dot_image).performClick();
        // Deleting from the row menu also goes through the confirmation dialog, and then shows a
        // toast.
        menu(R.id.action_delete);
        confirm();
        assertFalse(video.exists());
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        waitRows(1);
        // After the refresh the image is the only entry and now sits at position 0.
        assertEquals(image.getPath(), home.adapterList.mGalleryList.get(0).getPath());
    }
}
