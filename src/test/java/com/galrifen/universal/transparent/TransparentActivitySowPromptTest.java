/*
 * Drives the download-complete prompt through each of its controls. Depending on its label and
 * extras, the main button opens a video, an image or the home gallery. The settings icon opens
 * SettingFragment, and cancel only closes the prompt. Each case builds the prompt from an intent,
 * checks the shown text and button label, clicks one view, and then reads which activity that
 * click started.
 */
package com.galrifen.universal.transparent;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.galrifen.universal.fragment.HomeFragment;
import com.galrifen.universal.fragment.SettingFragment;
import com.galrifen.universal.gallery.EditImageActivity;
import com.galrifen.universal.gallery.VideoActivity;
import com.galrifen.universal.launcher.MainActivityLauncher;
import com.rennelia.videodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransparentActivitySowPromptTest {

    // The extras as ClipBoardService.showCompletePrompt puts them: each text under its own key.
    private TransparentActivitySowPrompt prompt(String text, String button, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransparentActivitySowPrompt.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(text, text).putExtra(button, button);
        // Extras come as key and value pairs; an odd count would throw
        // ArrayIndexOutOfBoundsException when the last key has no value.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Only the View All case carries a count, and with 3 the prompt must show "3 Files
        // successfully downloaded".
        if (button.equals("View All")) {
            intent.putExtra("downloaded size", 3);
        }
        return Robolectric.buildActivity(TransparentActivitySowPrompt.class, intent).setup().get();
    }

    /**
     * Returns the next started activity, which is null if the click started none.
     */
    private Intent press(TransparentActivitySowPrompt p, String text, String label, int id) {
        assertEquals(text, ((TextView) p.findViewById(R.id.txt_view_downloading_count)).getText().toString());
        assertEquals(label, ((Button) p.findViewById(R.id.downloading_complete_click_btn)).getText().toString());
        p.findViewById(id).performClick();
        // Every click handled here must finish the prompt, whichever screen it opens.
        assertTrue(p.isFinishing());
        return shadowOf(p).getNextStartedActivity();
    }

    @Test
    public void playOpensVideo() {
        String text = "Click on play to see downloaded file";
        Intent next = press(prompt(text, "Play", "mp4path", "/sdcard/a.mp4", "mp4path_date", "1700000000000"),
                text, "Play", R.id.downloading_complete_click_btn);
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/sdcard/a.mp4", next.getStringExtra("video"));
        // The date goes in and comes out as a string, so the prompt must pass it on unchanged
        // under the key timedate.
        assertEquals("1700000000000", next.getStringExtra("timedate"));
    }

    @Test
    public void viewOpensImage() {
        String text = "Click on view to see downloaded file";
        Intent next = press(prompt(text, "View", "jpgpath", "/sdcard/b.jpg"), text, "View", R.id.downloading_complete_click_btn);
        assertEquals(EditImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/sdcard/b.jpg", next.getStringExtra("edit_image"));
    }

    @Test
    public void viewAllOpensHubGallery() {
        String text = "Files successfully downloaded";
        // The count extra of 3 is put before the text, with one space between them.
        Intent next = press(prompt(text, "View All"), "3 " + text, "View All", R.id.downloading_complete_click_btn);
        assertEquals(MainActivityLauncher.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivityLauncher> hub = Robolectric.buildActivity(MainActivityLauncher.class, next).setup();
        // The hub must open with HomeFragment in its fragment container, not merely start.
        assertTrue(hub.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        hub.pause().stop().destroy(); // HomeFragment leaves EventBus in onStop
    }

    @Test
    public void settingsOpensSettingsAndCancelCloses() {
        String text = "Click on view to see downloaded file";
        Intent next = press(prompt(text, "View", "jpgpath", "/sdcard/b.jpg"), text, "View", R.id.setting_in_complete_prompt);
        // press still checks the View text and label, but it clicks the settings icon instead of
        // the main button.
        assertEquals(SettingFragment.class.getName(), next.getComponent().getClassName());
        // A second prompt is built because the first one has already finished.
        TransparentActivitySowPrompt p = prompt(text, "View", "jpgpath", "/sdcard/b.jpg");
        p.findViewById(R.id.after_download_cancel).performClick();
        assertTrue(p.isFinishing());
        // Cancel must start no activity at all.
        assertNull(shadowOf(p).getNextStartedActivity());
    }
}
