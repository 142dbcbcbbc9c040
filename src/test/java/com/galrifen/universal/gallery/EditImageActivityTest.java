/*
 * Robolectric tests of EditImageActivity on an empty image file in the download folder, opened
 * through getNewIntent with storage permissions granted. press clicks a button and advances the
 * main looper by one second, so the action that follows the press animation runs. shared, answer
 * and copy read the chooser's stream, click a dialog button and find the one extra file in the
 * folder. The tests cover sharing before and after rotating, delete with its confirmation, and
 * back, which after a rotation saves a rotated copy and asks whether to keep it. tearDown clears
 * sticky events because delete and keep leave a sticky SimpleEvent behind.
 */
package com.galrifen.universal.gallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;


import com.galrifen.universal.helper.SimpleEvent;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest {
    private final File dir = new File(Environment.getExternalStorageDirectory() + "/All Video Downloader");
    private File image;
    private EditImageActivity activity;

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    private void open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before the activity starts, because it reads and writes
        // files in the download folder.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dir.mkdirs();
        // The name has the same time-plus-suffix shape as a downloaded file. Opening the stream
        // creates the file, or empties it if it already exists.
        image = new File(dir, "1700000000000insta.jpg");
        new FileOutputStream(image).close();
        activity = Robolectric.buildActivity(EditImageActivity.class,
                EditImageActivity.getNewIntent(app, false, image.getPath())).setup().get();
    }

    // The buttons act when their press animation ends.
    private void press(int id) {
        activity.findViewById(id).performClick();
        // Runs main-thread tasks due within the next second, which includes the end of the press
        // animation.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private float rotation() {
        return activity.findViewById(R.id.edit_image).getRotation();
    }

    private Uri shared() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private File copy() {
        // Every file except the original is listed, and there must be exactly one. The original is
        // empty, so a non-empty copy shows that image data was written.
        File[] files = dir.listFiles((d, name) -> !name.equals(image.getName()));
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith("insta.jpg"));
        assertTrue(files[0].length() > 0);
        return files[0];
    }

    @Test
    public void rotateTurnsTheImageAndShareThenSendsARotatedCopy() throws Exception {
        open();
        press(R.id.share_button);
        // Before any rotation, share sends the original file itself.
        assertEquals(Uri.parse("file://" + image.getPath()), shared());

        press(R.id.rotate_button);
        // Each press of rotate adds 90 degrees to the view: 90, then 180.
        assertEquals(90f, rotation(), 0f);
        press(R.id.rotate_button);
        assertEquals(180f, rotation(), 0f);

        press(R.id.share_button);
        File copy = copy();
        // After a rotation, share writes a rotated copy, sends that copy and stores its path as
        // the share path, while the original stays.
        assertEquals(Uri.parse("file://" + copy.getPath()), shared());
        assertEquals(copy.getPath(), new AppPreference(activity).getSharepathname());
        assertTrue(image.exists());
    }

    @Test
    public void deleteAsksThenRemovesTheFile() throws Exception {
        open();
        press(R.id.delete_button);
        // The negative answer keeps the file and leaves the screen open.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(image.exists());
        assertFalse(activity.isFinishing());

        press(R.id.delete_button);
        // The positive answer deletes the file, closes the screen and leaves a sticky SimpleEvent
        // with id 123123.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(image.exists());
        assertTrue(activity.isFinishing());
        assertEquals(123123, EventBus.getDefault().getStickyEvent(SimpleEvent.class).getId());
    }

    @Test
    public void backAfterRotatingAsksToKeepTheRotatedCopy() throws Exception {
        open();
        back();
        assertTrue(activity.isFinishing());
        // Back without a rotation closes at once and writes nothing, so only the original is in
        // the folder.
        assertEquals(1, dir.listFiles().length);

        open();
        press(R.id.rotate_button);
        // After a rotation, back writes the copy first and keeps the screen open for the question.
        back();
        assertFalse(activity.isFinishing());
        File copy = copy();
        answer(AlertDialog.BUTTON_NEGATIVE); // "yes": keep it
        assertTrue(copy.exists());
        assertTrue(activity.isFinishing());
        assertEquals(123123, EventBus.getDefault().getStickyEvent(SimpleEvent.class).getId());

        // After a share, back saves a new copy to keep or not; "cancel" closes the screen.
        copy.delete();
        // A fresh screen on a recreated original. The share's copy and the copy written on back
        // get different paths.
        open();
        press(R.id.rotate_button);
        press(R.id.share_button);
        String shared = new AppPreference(activity).getSharepathname();
        back();
        String saved = new AppPreference(activity).getSharepathname();
        assertNotEquals(shared, saved);
        assertTrue(new File(saved).exists());
        // The positive answer closes the screen.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    private void back() {
        // Only a key-down event is sent. That alone is enough to trigger the back handling tested
        // above.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
