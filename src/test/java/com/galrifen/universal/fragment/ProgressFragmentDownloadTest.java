/*
 * Robolectric tests of the link field on the launcher's download screen, run against a LocalServer
 * that serves pages and files over local HTTP. The go helper types a link, clicks Go and then
 * builds BackgroundRunningService by hand from the intent that Go started, because Robolectric
 * records started services without running them. The tests follow the progress dialog, the list
 * stored under progress_key_pref, the saved file, the sticky SimpleEvent, the notification and the
 * RecyclerView rows. setUp removes the service start that the launcher makes on its own, so that
 * go picks up Go's intent. tearDown closes the server, clears ClipBoardService's downloading
 * listener and removes sticky events, since all of these outlive one test.
 */
package com.galrifen.universal.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.galrifen.universal.LocalServer;
import com.galrifen.universal.gallery.AppPreference;
import com.galrifen.universal.helper.ClipBoardService;
import com.galrifen.universal.helper.DownloadingMediaInfo;
import com.galrifen.universal.helper.SimpleEvent;
import com.galrifen.universal.launcher.MainActivityLauncher;
import com.galrifen.universal.services.BackgroundRunningService;
import com.galrifen.universal.transparent.TransparentActivitySowPrompt;
import com.rennelia.videodownloader.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProgressFragmentDownloadTest {

    /**
     * Robolectric records started services and activities on the application's shadow, which is
     * where the tests read them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private ActivityController<MainActivityLauncher> controller;
    private MainActivityLauncher hub;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Unlike the gallery test, the launcher is built here without the mapper_gallery extra.
        controller = Robolectric.buildActivity(MainActivityLauncher.class).setup();
        hub = controller.get();
        // This must run before any go call. Otherwise go would hand this start to the service
        // instead of the one Go made.
        shadowOf(app).getNextStartedService(); // the hub's own start
    }

    @After
    public void tearDown() {
        server.close();
        ClipBoardService.setDownloadingListener(null);
        EventBus.getDefault().removeAllStickyEvents();
    }

    // Types the link, clicks Go and runs the service with the intent Go started.
    private Dialog go(String url) {
        ((EditText) hub.findViewById(R.id.pasteText)).setText(url);
        hub.findViewById(R.id.go).performClick();
        // The service gets the intent Go started, with flags 0 and start id 1, so it does its work
        // in this test's process.
        Robolectric.buildService(BackgroundRunningService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void goSavesTheLinkStoresAndShowsTheRowAndOpensThePrompt() throws Exception {
        // The file is 40000 bytes long, and the stored row and the saved file must both report
        // that size.
        String video = server.serve("/v.mp4", new byte[40000]);
        server.serve("/t.jpg", new byte[100]);
        // A video page's og:image is its thumbnail, not saved.
        Dialog dialog = go(server.page("/p", "<meta property=\"og:image\" content=\"/t.jpg\">"
                + "<meta property=\"og:video\" content=\"" + video + "\">"));
        // The dialog is shown while the page is read. It must be gone by the time the prompt
        // activity has been started.
        assertTrue(dialog.isShowing());
        LocalServer.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertFalse(dialog.isShowing());

        // The rows the service stored under the same key that the progress list reads.
        List<DownloadingMediaInfo> stored = AppPreference.getList(app, "progress_key_pref", DownloadingMediaInfo.class);
        assertEquals(1, stored.size());
        DownloadingMediaInfo row = stored.get(0);
        File file = new File(row.getDownloadFilePath());
        assertTrue(row.isCompleted());
        // The file is saved in the download folder, named by the row's date plus .mp4, with all
        // 40000 bytes. The t.jpg thumbnail is not saved.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "All Video Downloader"), file.getParentFile());
        assertEquals(row.getDate() + ".mp4", file.getName());
        assertEquals(40000, file.length());
        assertEquals(40000, row.getTotalbitAfterDownload());
        // The progress reached the site screens' pie and the notification.
        assertEquals(100, EventBus.getDefault().getStickyEvent(SimpleEvent.class).getId());
        // Reads the notification posted under id 101 and checks that its progress extra reached
        // 100.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101);
        assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS));

        RecyclerView list = hub.findViewById(R.id.recyclerView);
        // Waits for the progress list to lay out the one stored row.
        LocalServer.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Download completed", ((TextView) list.getChildAt(0).findViewById(R.id.downloadStatus)).getText());

        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivitySowPrompt.class.getName(), prompt.getComponent().getClassName());
        assertNotNull(prompt.getStringExtra("Click on play to see downloaded file"));
        assertEquals("Play", prompt.getStringExtra("Play"));
        assertEquals(file.getPath(), prompt.getStringExtra("mp4path"));
        assertEquals(String.valueOf(row.getDate()), prompt.getStringExtra("mp4path_date"));

        // A <source> video whose server holds it; Home while its page is read.
        try (ServerSocket held = new ServerSocket(0)) {
            dialog = go(server.page("/h", "<video><source src=\"http://127.0.0.1:" + held.getLocalPort() + "/h.mp4\"></video>"));
            // Sends the activity to the background while the page is still being read.
            controller.pause().stop();
            LocalServer.waitFor(() -> !ClipBoardService.getRunningList().isEmpty());
            // accept blocks until the downloader connects to the held port.
            Socket socket = held.accept();
            // Bringing the activity back must not show the dialog again.
            controller.restart().start().resume();
            assertFalse(dialog.isShowing());
            // The refresh keeps the running row, newest first.
            LocalServer.waitFor(() -> list.getChildCount() == 2);
            assertEquals("In-progress", ((TextView) list.getChildAt(0).findViewById(R.id.downloadStatus)).getText());
            // A progress on its way when X is tapped does not bring the row back.
            socket.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 9\r\n\r\nx".getBytes());
            // Gives that progress time to be on its way when the cancel is tapped.
            Thread.sleep(500);
            list.getChildAt(0).findViewById(R.id.cancel).performClick();
            // Runs the progress posted to the main thread. The row count must stay at 1 after it.
            ShadowLooper.idleMainLooper();
            assertEquals(1, list.getAdapter().getItemCount());
            // Closing the socket ends the download that was cut short before the server socket
            // closes.
            socket.close();
        }
    }

    @Test
    public void emptyFieldNoMediaAndDeadLinkSaveNothing() {
        // With the field empty, Go only shows a toast and starts no service.
        hub.findViewById(R.id.go).performClick();
        assertEquals("Empty URL", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // The first link is a page with no media tags. The second is a path the server was never
        // told to serve.
        String[] links = {server.page("/empty", "<title>x</title>"), server.url("/gone")};
        String[] toasts = {"No media found in this link", "Can't read this link"};
        for (int i = 0; i < 2; i++) {
            Dialog dialog = go(links[i]);
            // Each link must close the dialog and end with its own toast.
            LocalServer.waitFor(() -> !dialog.isShowing());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // Nothing was ever saved, so no list exists under the key at all.
        assertNull(AppPreference.getList(app, "progress_key_pref", DownloadingMediaInfo.class));
        // The download folder is not even created when no media is saved.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "All Video Downloader").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
