/*
 * Opens VideoActivity through VideoActivity.getNewIntent on a four-byte file in the download
 * folder, in its two modes. Opened from the gallery, the screen shows the date and a delete
 * button, shares the file through a chooser, and deletes it only after the dialog's positive
 * button. Opened from elsewhere, it shows a save button that copies the file into a story folder
 * and keeps the original. Each test calls open first, which fills the video and activity fields.
 * tearDown clears sticky EventBus events.
 */
package com.galrifen.universal.gallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.rennelia.videodownloader.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    // A fixed time in epoch milliseconds.
    private static final long TIME = 12970000L * 131072L;
    private File video;
    private VideoActivity activity;

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    private void open(boolean fromGallery) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory() + "/All Video Downloader");
        dir.mkdirs();
        // The file name starts with the same TIME that is passed to getNewIntent as a string, so
        // the name and the date line share one value.
        video = new File(dir, TIME + "fb.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3, 4});
        // Robolectric's player plays only sources it is told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        activity = Robolectric.buildActivity(VideoActivity.class, VideoActivity.getNewIntent(
                RuntimeEnvironment.getApplication(), fromGallery, Long.toString(TIME), video.getPath())).setup().get();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void fromGalleryShowsDateSharesAndDeletesAfterAsking() throws Exception {
        open(true);
        assertEquals(View.VISIBLE, visibility(R.id.delete_video));
        assertEquals(View.INVISIBLE, visibility(R.id.saved_video));
        // The expected text is formatted here with the same pattern in the test's own locale and
        // time zone, so it matches wherever the test runs.
        assertEquals(new SimpleDateFormat("MMM dd, yyyy  hh:mm a").format(new Date(TIME)),
                ((TextView) activity.findViewById(R.id.date)).getText().toString());

        activity.findViewById(R.id.share_video).performClick();
        // Sharing starts a chooser, and the real ACTION_SEND intent travels inside the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("file://" + video.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.delete_video).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the looper runs any work the dialog posted before the file is checked, so a
        // delete that happened late would still be caught.
        ShadowLooper.idleMainLooper();
        assertTrue(video.exists());

        activity.findViewById(R.id.delete_video).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the positive button deletes; the same click must also toast "Video deleted" and
        // finish the screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(video.exists());
        assertEquals("Video deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void elsewhereShowsSaveWhichCopiesIntoTheStoryFolder() throws Exception {
        open(false);
        assertEquals(View.VISIBLE, visibility(R.id.saved_video));
        assertEquals(View.INVISIBLE, visibility(R.id.delete_video));

        activity.findViewById(R.id.saved_video).performClick();
        // Advancing the main looper by one second lets delayed posts run before the copy is read
        // back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The copy keeps the source's name, under the story folder's Stories subfolder.
        File copy = new File(Environment.getExternalStorageDirectory(), "WhatsApp Video Story/Stories/" + video.getName());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(copy.toPath()));
        // Saving copies rather than moves, so the source must still exist.
        assertTrue(video.exists());
        assertEquals("Saved Video", ShadowToast.getTextOfLatestToast());
    }
}
