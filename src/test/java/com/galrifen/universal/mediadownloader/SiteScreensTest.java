/*
 * Runs each site downloader screen against a LocalServer serving a fake post page and one media
 * body. download types the page URL, taps Download, and waits until pieView reads "Complete" and
 * the folder holds the expected file count per suffix, showing which tags each screen reads. The
 * loop tests run every screen in SCREENS with an empty field and with a missing page. The last
 * test checks which copied links fill the field at start; PinterestDownloader and TumblrDownloader
 * also download at once. JUnit builds a new instance per test, so each test gets its own server
 * from the constructor.
 */
package com.galrifen.universal.mediadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.widget.EditText;

import com.galrifen.universal.LocalServer;
import com.galrifen.universal.instagram.InstagramDownloader;
import com.galrifen.universal.tumblr.TumblrDownloader;
import com.galrifen.universal.youtube.YoutubeDownloader;
import com.rennelia.videodownloader.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SiteScreensTest {

    /**
     * Every file saved by these tests is this 5000-byte body, and saved uses that size to
     * recognise them.
     */
    private static final byte[] BODY = new byte[5000];
    /**
     * The empty-field and failed-fetch tests loop over these screens.
     */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(FaceBookDownloader.class,
            LikeDownloader.class, PinterestDownloader.class, TumblrDownloader.class, YoutubeDownloader.class,
            InstagramDownloader.class);
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private final LocalServer server;

    public SiteScreensTest() throws Exception {
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        // Screens are destroyed before the server closes, so none is left fetching from a closed
        // server or answering later EventBus events.
        opened.forEach(c -> c.pause().stop().destroy());
        EventBus.getDefault().removeAllStickyEvents();
        server.close();
    }

    private Activity open(Class<? extends Activity> screen) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        opened.add(controller);
        return controller.get();
    }

    /** How many saved files named "<millis><suffix>" are wholly in. */
    private static int saved(String suffix) {
        File[] files = new File(Environment.getExternalStorageDirectory(), "All Video Downloader")
                .listFiles((dir, name) -> name.matches("\\d+" + suffix) && new File(dir, name).length() == BODY.length);
        return files == null ? 0 : files.length;
    }

    private static String pie(Activity screen) {
        return ReflectionHelpers.getField(screen.findViewById(R.id.pieView), "innerText");
    }

    /** Types the page's URL, taps Download and waits for "Complete" and one file per suffix given. */
    private void download(Class<? extends Activity> screen, String markup, String... suffixes) {
        String media = server.serve("/media", BODY);
        Activity activity = open(screen);
        ((EditText) activity.findViewById(R.id.edittext)).setText(server.page("/post", markup.replace("M", media)));
        activity.findViewById(R.id.download).performClick();
        assertTrue(pie(activity).startsWith("fetching"));
        // For each suffix, the count must equal how often that suffix appears among the arguments.
        // For Tumblr, "tum\\.mp4" appears twice and "tum\\.jpg" once, so two mp4 files and one jpg
        // are needed.
        LocalServer.waitFor(() -> "Complete".equalsIgnoreCase(pie(activity))
                && Arrays.stream(suffixes).allMatch(s -> saved(s) == Collections.frequency(Arrays.asList(suffixes), s)));
    }

    @Test
    public void facebookSavesOgVideo() {
        // Two og:video tags must give two separate fb.mp4 files.
        download(FaceBookDownloader.class, "<meta property='og:video' content='M'><meta property='og:video' content='M'>",
                "fb\\.mp4", "fb\\.mp4");
    }

    @Test
    public void likeSavesVideoPlayer() {
        download(LikeDownloader.class, "<video id='videoPlayer' src='M'></video>", "like\\.mp4");
    }

    @Test
    public void pinterestSavesOgImage() {
        download(PinterestDownloader.class, "<meta property='og:image' content='M'>", "pin\\.jpg");
    }

    @Test
    public void tumblrSavesSourceAndOgImage() {
        download(TumblrDownloader.class, "<source src='M'><source src='M'><meta property='og:image' content='M'>",
                "tum\\.mp4", "tum\\.mp4", "tum\\.jpg");
    }

    @Test
    public void youtubeSavesOgVideoUrl() {
        // The pattern only requires digits directly followed by .mp4, with no site tag.
        download(YoutubeDownloader.class, "<meta property='og:video:url' content='M'>", "\\.mp4");
    }

    @Test
    public void emptyFieldSaysEmptyUrl() {
        for (Class<? extends Activity> screen : SCREENS) {
            // Clearing toasts keeps a toast from the previous screen from satisfying the check.
            ShadowToast.reset();
            Activity activity = open(screen);
            activity.findViewById(R.id.download).performClick();
            assertEquals(screen.getName(), "Empty URL", ShadowToast.getTextOfLatestToast());
            // An empty pie shows that no download started.
            assertEquals(screen.getName(), "", pie(activity));
        }
    }

    @Test
    public void failedFetchSaysSo() {
        for (Class<? extends Activity> screen : SCREENS) {
            ShadowToast.reset();
            Activity activity = open(screen);
            ((EditText) activity.findViewById(R.id.edittext)).setText(server.url("/missing"));
            activity.findViewById(R.id.download).performClick();
            LocalServer.waitFor(() -> "Error please try again".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    private static void copy(String text) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", text));
    }

    private String field(Class<? extends Activity> screen) {
        return ((EditText) open(screen).findViewById(R.id.edittext)).getText().toString();
    }

    @Test
    public void copiedLinkFillsTheField() {
        copy("see https://www.facebook.com/v/1");
        // FaceBookDownloader copies the whole clip text, "see " included, while LikeDownloader
        // leaves the field empty for a link that is not its own.
        assertEquals("see https://www.facebook.com/v/1", field(FaceBookDownloader.class));
        assertEquals("", field(LikeDownloader.class));
        copy("https://like.video/v/1");
        assertEquals("https://like.video/v/1", field(LikeDownloader.class));
        assertEquals("", field(FaceBookDownloader.class));

        // Pinterest and Tumblr also download the copied link at once.
        String media = server.serve("/media", BODY);
        // The appended query puts the short-link text into the copied URL while the request still
        // reaches the served page.
        copy(server.page("/pin", "<meta property='og:image' content='" + media + "'>") + "?https://pin.it/1");
        Activity pin = open(PinterestDownloader.class);
        LocalServer.waitFor(() -> "Complete".equalsIgnoreCase(pie(pin)) && saved("pin\\.jpg") == 1);
        // The page path contains "tumblr.com/post", so the local URL reads as a post link to the
        // screen.
        String post = server.page("/tumblr.com/post/1", "<meta property='og:image' content='" + media + "'>");
        copy(post);
        Activity tumblr = open(TumblrDownloader.class);
        // The field shows the copied link before the automatic download completes.
        assertEquals(post, ((EditText) tumblr.findViewById(R.id.edittext)).getText().toString());
        LocalServer.waitFor(() -> "Complete".equalsIgnoreCase(pie(tumblr)) && saved("tum\\.jpg") == 1);
    }
}
