/*
 * Tests the InstagramDownloader screen with a LocalServer serving fake post pages.
 * savesVideoElseImage types each post URL, taps Download, and follows the pieView's innerText from
 * "fetching..." to "Complete". It then checks the one saved file's name and bytes, and that
 * tapping the pie opens GalleryViewPager. The second test checks the clipboard read at start: an
 * unrelated link leaves the field empty, so Download toasts "Empty URL", while a post link fills
 * the field.
 */
package com.galrifen.universal.instagram;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.galrifen.universal.LocalServer;
import com.galrifen.universal.gallery.GalleryViewPager;
import com.rennelia.videodownloader.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InstagramDownloaderTest {

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * The clipboard is set before setup because the screen reads it as it starts; null leaves the
     * clipboard as it is.
     */
    private static InstagramDownloader open(String copied) {
        if (copied != null) {
            ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("link", copied));
        }
        return Robolectric.buildActivity(InstagramDownloader.class).setup().get();
    }

    @Test
    public void savesVideoElseImage() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "All Video Downloader");
        byte[] video = new byte[50000], image = new byte[3000];
        // Different fill bytes let the byte comparison tell a saved video from a saved image.
        Arrays.fill(video, (byte) 7);
        Arrays.fill(image, (byte) 9);
        try (LocalServer server = new LocalServer()) {
            String v = server.serve("/v.mp4", video), i = server.serve("/i.jpg", image);
            // A post with a video saves the video only.
            String[][] cases = {
                    {server.page("/p/vid", "<meta property=\"og:image\" content=\"" + i + "\">"
                            + "<meta property=\"og:video\" content=\"" + v + "\">"), "insta.mp4"},
                    {server.page("/p/img", "<meta property=\"og:image\" content=\"" + i + "\">"), "insta.jpg"}};
            for (String[] c : cases) {
                // The folder is emptied before each case so listFiles sees only that case's file;
                // it may not exist before the first download.
                for (File f : dir.exists() ? dir.listFiles() : new File[0]) {
                    f.delete();
                }
                InstagramDownloader screen = open(null);
                View pie = screen.findViewById(R.id.pieView);
                ((EditText) screen.findViewById(R.id.edittext)).setText(c[0]);
                screen.findViewById(R.id.download).performClick();
                // "fetching..." must already be shown right after the click, before the background
                // fetch completes.
                assertEquals("fetching...", ReflectionHelpers.getField(pie, "innerText"));
                LocalServer.waitFor(() -> "Complete".equals(ReflectionHelpers.getField(pie, "innerText")));

                File[] saved = dir.listFiles();
                assertEquals(1, saved.length);
                // The name must be exactly 13 digits followed by the case's suffix; the actual
                // name is the failure message.
                assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{13}" + c[1]));
                // In the video case the video bytes are saved even though that page also has an
                // og:image tag.
                assertArrayEquals(c[1].endsWith("mp4") ? video : image, Files.readAllBytes(saved[0].toPath()));
                assertEquals("Download successfully", ShadowToast.getTextOfLatestToast());
                // Once complete, tapping the pie opens the gallery pager.
                pie.performClick();
                assertEquals(GalleryViewPager.class.getName(),
                        shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void copiedLinkFillsFieldAndEmptyFieldSaysEmptyUrl() {
        InstagramDownloader other = open("https://example.com/p/1");
        EditText field = other.findViewById(R.id.edittext);
        assertEquals("", field.getText().toString());
        other.findViewById(R.id.download).performClick();
        assertEquals("Empty URL", ShadowToast.getTextOfLatestToast());

        String link = "https://www.instagram.com/p/abc/";
        EditText filled = open(link).findViewById(R.id.edittext);
        assertEquals(link, filled.getText().toString());
    }
}
