/*
 * Robolectric tests of the launcher's progress list, whose rows come from DownloadingMediaInfo
 * entries stored under progress_key_pref. open saves the given rows, starts the launcher with a
 * plain intent and waits until the RecyclerView shows one child per row. view and text then reach
 * into a row by adapter position. The tests cover order and size text, opening the player or the
 * image viewer, the prompt for a missing file, Picasso thread reuse, a row with no path, and live
 * PRDownloader downloads. Those downloads are fed in through ProgressFragment.onProgress against a
 * local HttpServer that holds its answer until released. Each test must call open so that hub is
 * set for tearDown.
 */
package com.galrifen.universal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.galrifen.universal.LocalServer;
import com.galrifen.universal.gallery.AppPreference;
import com.galrifen.universal.gallery.EditImageActivity;
import com.galrifen.universal.gallery.VideoActivity;
import com.galrifen.universal.helper.DownloadingMediaInfo;
import com.galrifen.universal.launcher.MainActivityLauncher;
import com.rennelia.videodownloader.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ProgressFragmentTest {

    /**
     * The same preference key that the download service writes and the list reads.
     */
    private static final String KEY = "progress_key_pref";
    private final File dir = new File(Environment.getExternalStorageDirectory(), "All Video Downloader");
    private ActivityController<MainActivityLauncher> hub;
    private RecyclerView list;

    @After
    public void tearDown() {
        hub.pause().stop().destroy();
    }

    /**
     * The date decides the order: a larger date is newer and is listed first.
     */
    private static DownloadingMediaInfo row(String url, long date, File file, boolean completed) {
        DownloadingMediaInfo row = new DownloadingMediaInfo();
        row.setUrl(url);
        row.setDate(date);
        row.setDownloadFilePath(file.getPath());
        row.setCompleted(completed);
        return row;
    }

    /** Stores the rows, opens the hub as it is started and waits for the list to show them. */
    private Activity open(DownloadingMediaInfo... rows) {
        // The rows are stored before the activity is built, so the first refresh already finds
        // them.
        AppPreference.saveList(RuntimeEnvironment.getApplication(), KEY, Arrays.asList(rows));
        hub = Robolectric.buildActivity(MainActivityLauncher.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivityLauncher.class)).setup();
        list = hub.get().findViewById(R.id.recyclerView);
        // With no rows this waits for an empty list.
        LocalServer.waitFor(() -> list.getChildCount() == rows.length);
        return hub.get();
    }

    private View view(int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out. These
        // lists are short enough that all of their rows are laid out.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String text(int position, int id) {
        return ((TextView) view(position, id)).getText().toString();
    }

    @Test
    public void refreshShowsStoredRowsNewestFirstWithSize() throws Exception {
        // Of the two rows, the one with date 2 is newer, so recent is expected at position 0.
        DownloadingMediaInfo old = row("old", 1, new File(dir, "1fb.mp4"), true);
        old.setTotalbitAfterDownload(1536);
        DownloadingMediaInfo recent = row("recent", 2, new File(dir, "2pin.jpg"), true);
        recent.setCurrentbitService(512);
        recent.setTotalbitService(2048);
        open(old, recent);
        assertEquals("recent", text(0, R.id.linkname));
        // Sizes are shown in steps of 1024: 512 stays as 512 B, and 2048 becomes 2.0 KB.
        assertEquals("512 B/2.0 KB", text(0, R.id.linksize));
        assertEquals("old", text(1, R.id.linkname));
        // A completed row shows its total after download on both sides: 1536 / 1024 = 1.5 KB.
        assertEquals("1.5 KB/1.5 KB", text(1, R.id.linksize));
        assertEquals("Download completed", text(1, R.id.downloadStatus));
    }

    @Test
    public void videoRowPlaysAndImageRowOpensViewer() throws Exception {
        // The files are given content so that they exist. A missing file would bring up the prompt
        // tested next instead of the viewer.
        dir.mkdirs();
        File video = new File(dir, "2fb.mp4");
        File image = new File(dir, "1pin.jpg");
        Files.write(video.toPath(), new byte[10]);
        Files.write(image.toPath(), new byte[10]);
        Activity activity = open(row("v", 2, video, true), row("i", 1, image, true));

        // Row 0 is the video, with date 2. Tapping its body plays it, while the image row opens
        // through its own view button.
        view(0, R.id.linear_data).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getStringExtra("video"));
        view(1, R.id.btn_view_image).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(image.getPath(), viewer.getStringExtra("edit_image"));
    }

    @Test
    public void missingFileAsksAndYesRemovesTheRow() {
        // One link saved twice: "Yes" on the older row removes that row alone.
        Activity activity = open(row("link", 1, new File(dir, "1fb.mp4"), true), row("link", 0, new File(dir, "0fb.mp4"), true));
        // Row 1 is the older entry with date 0.
        view(1, R.id.linear_data).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.not_exists_files),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<DownloadingMediaInfo> stored = AppPreference.getList(activity, KEY, DownloadingMediaInfo.class);
        assertEquals(1, stored.size());
        // Only the row with date 1 remains. The removal picked the tapped row even though both
        // rows share the same url.
        assertEquals(1, stored.get(0).getDate());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void rowsShareOnePicasso() {
        // Threads from earlier tests in the same JVM may already exist, so only the increase is
        // checked. Two rows adding at most one dispatcher show that they share one Picasso.
        long before = picassoThreads();
        open(row("a", 2, new File(dir, "2fb.mp4"), true), row("b", 1, new File(dir, "1fb.mp4"), true));
        assertTrue(picassoThreads() - before <= 1);
    }

    private static long picassoThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    @Test
    public void rowWithNoPathAsksInsteadOfCrashing() {
        // The directory only fills the path argument. The path is set to null on the next line,
        // and the tap must then bring up a dialog instead of throwing.
        DownloadingMediaInfo waiting = row("waiting", 1, dir, false);
        waiting.setDownloadFilePath(null);
        open(waiting);
        view(0, R.id.linear_data).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    /** A download whose server answers only once released; counts its requests. */
    @Test
    public void runningRowPausesResumesAndCancels() throws Exception {
        // Holds every answer until the test counts it down.
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a new request be handled while earlier ones are still blocked on the
        // latch.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/a")) {
                // Only requests for /a are counted. That download is paused and resumed, so it
                // must ask twice.
                requests.incrementAndGet();
            }
            try {
                release.await();
            } catch (InterruptedException e) {
                // If interrupted, the handler returns without answering.
                return;
            }
            // Sends exactly 100 bytes, with a matching declared length.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write(new byte[100]);
            exchange.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // open with no rows waits for an empty list and leaves rows to come only through
            // onProgress.
            Activity activity = open();
            ProgressFragment fragment = (ProgressFragment) ((MainActivityLauncher) activity)
                    .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            boolean[] done = new boolean[1];
            // b.mp4 is written with 1 byte so that the test can see the cancel delete it.
            File cancelled = new File(dir, "b.mp4");
            dir.mkdirs();
            Files.write(cancelled.toPath(), new byte[1]);
            // a is pushed last, so it is shown at position 0 and b at position 1. The pause on row
            // 0 and the cancel on row 1 below rely on this.
            for (String name : new String[] {"b", "a"}) {
                DownloadingMediaInfo running = row(host + "/" + name, 0, new File(dir, name + ".mp4"), false);
                // The row keeps the id PRDownloader returns, which is what the row's pause, resume
                // and cancel act on.
                running.setDownloadingId(PRDownloader.download(running.getUrl(), dir.getPath(), name + ".mp4")
                        .build().start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                // Either download finishing would set this. b is cancelled before
                                // any answer is released, so in practice it marks a.
                                done[0] = true;
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                            }
                        }));
                // Feeds each running row to the fragment in the same way the service's progress
                // would.
                fragment.onProgress(running);
            }
            LocalServer.waitFor(() -> list.getChildCount() == 2);

            View pause = view(0, R.id.imagepause);
            // The first click pauses a and switches to the active drawable. The second click
            // resumes it and switches back.
            pause.performClick();
            assertEquals(R.drawable.pause_download_active, shadowOf(pause.getBackground()).getCreatedFromResId());
            pause.performClick();
            assertEquals(R.drawable.pause_download, shadowOf(pause.getBackground()).getCreatedFromResId());

            // Cancelling b deletes its file and removes its row, leaving only a.
            view(1, R.id.cancel).performClick();
            assertFalse(cancelled.exists());
            assertEquals(1, list.getAdapter().getItemCount());

            // The resumed download asks again and completes.
            release.countDown();
            LocalServer.waitFor(() -> done[0]);
            // The two requests to /a are the first one and the one after resume. a.mp4 then holds
            // all 100 bytes.
            assertEquals(2, requests.get());
            assertEquals(100, new File(dir, "a.mp4").length());
        } finally {
            // Releasing again in finally lets blocked handler threads finish if the test failed
            // before the first release.
            release.countDown();
            server.stop(0);
        }
    }
}
