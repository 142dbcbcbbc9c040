/*
 * Exercises BackgroundRunningService by putting text on the system clipboard and watching what it
 * starts. A LocalServer serves fake pages whose og:image tags point at image bytes. With auto
 * download on, copied links are fetched into the download folder and recorded in the
 * "progress_key_pref" list, then announced by a started activity whose extras describe the result.
 * Without auto download, a site link opens MainActivityV2. With downloading disabled, a
 * DownlaodingDisablePrompt dialog appears and nothing is saved. Each test gets a fresh server and
 * service.
 */
package com.galrifen.universal.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Environment;
import android.view.WindowManager;

import com.galrifen.universal.LocalServer;
import com.galrifen.universal.MainActivityV2;
import com.galrifen.universal.completeprompt.DownlaodingDisablePrompt;
import com.galrifen.universal.gallery.AppPreference;
import com.galrifen.universal.services.BackgroundRunningService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipBoardServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreference preference = new AppPreference(app);
    /**
     * Downloads land here, and the tests count its files.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "All Video Downloader");
    private LocalServer server;
    private ServiceController<BackgroundRunningService> service;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Only create is called, and that is enough for later clipboard changes to reach the
        // service.
        service = Robolectric.buildService(BackgroundRunningService.class).create();
    }

    @After
    public void tearDown() {
        server.close();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private void copy(String text) {
        // The clip label is empty; only the text is read.
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", text));
    }

    // Two images: both saved as .jpg, and one prompt for the link's files.
    private String imagesPage() {
        // serve returns the URL of the given bytes, and page returns the URL of the markup, so
        // this page lists 300-byte and 500-byte images.
        return server.page("/p", "<meta property=\"og:image\" content=\"" + server.serve("/a.jpg", new byte[300])
                + "\"><meta property=\"og:image\" content=\"" + server.serve("/b.jpg", new byte[500]) + "\">");
    }

    private Intent waitForPrompt() {
        // Downloads finish off the main thread, so the test polls with peek, which leaves the
        // intent queued, then consumes it with get.
        LocalServer.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void autoDownloadSavesACopiedLink() {
        preference.setKeyAutoDownload(true);
        server.serve("/c.jpg", new byte[100]);
        // The og:image value is the relative "/c.jpg", and the link sits after "see ", so the
        // service must find the URL inside the text and resolve the image against the page.
        copy("see " + server.page("/one", "<meta property=\"og:image\" content=\"/c.jpg\">"));
        Intent prompt = waitForPrompt();
        assertNotNull(prompt.getStringExtra("Click on view to see downloaded file"));
        assertEquals("View", prompt.getStringExtra("View"));
        // The single saved file's path is read from the first stored row and must match the
        // prompt's "jpgpath" extra.
        String path = AppPreference.getList(app, "progress_key_pref", DownloadingMediaInfo.class).get(0).getDownloadFilePath();
        assertEquals(path, prompt.getStringExtra("jpgpath"));

        copy(imagesPage());
        prompt = waitForPrompt();
        assertEquals("View All", prompt.getStringExtra("View All"));
        // Two images on the page give a "downloaded size" of 2 and the "View All" prompt instead
        // of "View".
        assertEquals(2, prompt.getIntExtra("downloaded size", 0));
        List<DownloadingMediaInfo> stored = AppPreference.getList(app, "progress_key_pref", DownloadingMediaInfo.class);
        // Three rows now exist: two new plus the earlier one, which sits at index 2 because new
        // rows go first.
        assertEquals(3, stored.size());
        assertEquals(path, stored.get(2).getDownloadFilePath()); // newest first
        assertEquals(3, dir.list().length);
        for (DownloadingMediaInfo row : stored) {
            // Each stored row's date plus ".jpg" names a file in the folder.
            assertTrue(new File(dir, row.getDate() + ".jpg").exists());
        }
    }

    @Test
    public void withoutAutoDownloadASiteLinkOpensItsScreen() {
        copy("https://www.instagram.com/p/abc/");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivityV2.class.getName(), intent.getComponent().getClassName());
        // The intent carries "insta" = 1 to select the screen in MainActivityV2.
        assertEquals(1, intent.getIntExtra("insta", 0));

        // Other sites and plain text are left alone, and so is all once the service stops.
        copy("https://example.com/x");
        copy("no link");
        service.destroy();
        copy("https://www.instagram.com/p/abc/");
        // Null holds because the earlier intent was consumed, the two ignored copies started
        // nothing, and the destroyed service no longer reacts.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadingOffShowsThePromptAndSavesNothing() {
        // Passing false to setdisableDownload is what makes the prompt appear here.
        preference.setdisableDownload(false);
        preference.setKeyAutoDownload(true);
        copy(imagesPage());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertNotNull(((DownlaodingDisablePrompt) prompt).mclipBoardService);
        // The prompt uses an overlay window type because it is shown from a service rather than an
        // activity.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, prompt.getWindow().getAttributes().type);

        long end = System.currentTimeMillis() + 500;
        // Waiting half a second gives any stray download time to start before checking that
        // neither a folder nor a started activity exists.
        LocalServer.waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(dir.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
