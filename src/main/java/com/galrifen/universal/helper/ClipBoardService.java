package com.galrifen.universal.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.galrifen.universal.DownloadingListener;
import com.galrifen.universal.MainActivityV2;
import com.galrifen.universal.app_notification.AppNotification;
import com.galrifen.universal.completeprompt.DownlaodingDisablePrompt;
import com.galrifen.universal.gallery.AppPreference;
import com.galrifen.universal.transparent.TransparentActivitySowPrompt;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The download engine behind BackgroundRunningService: reacts to copied links, reads a link's page
 * with Jsoup, saves its media with PRDownloader and reports progress to the download list. Static
 * state is only touched on the main thread.
 */
public class ClipBoardService implements ClipboardManager.OnPrimaryClipChangedListener {

    private static final String TAG = "ClipBoardService";
    private static final String PREF_KEY = "progress_key_pref";
    private static final Pattern LINK = Pattern.compile("https?://\\S+", Pattern.CASE_INSENSITIVE);
    // File-name suffix of each site, and the int extra that makes MainActivityV2 open its screen
    // (value = index + 1).
    private static final String[] SUFFIXES = {"insta", "fb", "like", "pin", "tum"};
    private static final String[] EXTRAS = {"insta", "facebook", "like", "pinterest", "tumblr"};
    // Hosts of each site; a name ending in "." matches any host that holds it.
    private static final String[][] HOSTS = {{"instagram.com"}, {"facebook.com", "fb.watch"},
            {"likee.", "like.video"}, {"pinterest.", "pin.it"}, {"tumblr.com"}};

    private static DownloadingListener listener;
    private static final List<DownloadingMediaInfo> runningList = new ArrayList<>();
    // The files of each link; the link's completion prompt opens once none of them runs.
    private static final List<List<DownloadingMediaInfo>> linkFiles = new ArrayList<>();
    private static long lastDate;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AppNotification appNotification = new AppNotification();

    public ClipBoardService(Context context) {
        this.context = context;
    }

    public static void setDownloadingListener(DownloadingListener downloadingListener) {
        listener = downloadingListener;
    }

    // The row the user removed leaves the running list (its download was already cancelled).
    public static void removeDownloadingItem(Context context, DownloadingMediaInfo mediaInfo) {
        runningList.remove(mediaInfo);
        finishLinks(context);
    }

    // The downloads still running or paused, for the download list's refresh.
    public static List<DownloadingMediaInfo> getRunningList() {
        return new ArrayList<>(runningList);
    }

    public void register() {
        clipboard().addPrimaryClipChangedListener(this);
    }

    public void unregister() {
        clipboard().removePrimaryClipChangedListener(this);
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void onPrimaryClipChanged() {
        ClipData clip = clipboard().getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            handleLink(clip.getItemAt(0).coerceToText(context).toString(), false);
        }
    }

    /**
     * A typed link is downloaded at once. A copied text is only acted on when it holds an http(s)
     * link: downloading off shows the prompt, auto download saves it, else the site screen opens.
     */
    public void handleLink(String text, boolean typed) {
        Matcher matcher = LINK.matcher(text);
        boolean hasLink = matcher.find();
        if (typed) {
            download(hasLink ? matcher.group() : text.trim());
            return;
        }
        if (!hasLink) {
            return;
        }
        AppPreference preference = new AppPreference(context);
        if (!preference.getdisableDownload()) {
            showDisablePrompt();
        } else if (preference.getKeyAutoDownload()) {
            download(matcher.group());
        } else {
            openSiteScreen(matcher.group());
        }
    }

    private void showDisablePrompt() {
        DownlaodingDisablePrompt prompt = new DownlaodingDisablePrompt(context);
        prompt.mclipBoardService = this;
        Window window = prompt.getWindow();
        if (window != null) {
            window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE);
        }
        try {
            prompt.show();
        } catch (WindowManager.BadTokenException e) {
            // No permission to draw over other apps.
            Log.e(TAG, "Can't show the prompt over other apps", e);
        }
    }

    private void openSiteScreen(String url) {
        int site = site(url);
        if (site >= 0) {
            Intent intent = new Intent(context, MainActivityV2.class);
            intent.putExtra(EXTRAS[site], site + 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Index of the link's site in SUFFIXES, by its host, or -1 for other sites.
     */
    private static int site(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return -1;
        }
        host = host.toLowerCase(Locale.ROOT);
        for (int i = 0; i < HOSTS.length; i++) {
            for (String name : HOSTS[i]) {
                if (name.endsWith(".") ? host.contains(name) : host.equals(name) || host.endsWith("." + name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void download(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Boolean> media = null;
                try {
                    media = findMedia(Jsoup.connect(url).get());
                } catch (Exception e) {
                    // I/O and HTTP errors, and a malformed URL.
                    Log.e(TAG, "Can't read " + url, e);
                }
                final Map<String, Boolean> found = media;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPageRead(url, found);
                    }
                });
            }
        }).start();
    }

    /**
     * The site screens' rules: videos from #videoPlayer's src, each <source> src and the og:video
     * and og:video:url tags; og:image only when the page has no video (a video page's og:image is
     * its thumbnail). Maps each media URL to true for a video.
     */
    private static Map<String, Boolean> findMedia(Document doc) {
        Map<String, Boolean> videos = new LinkedHashMap<>();
        Map<String, Boolean> images = new LinkedHashMap<>();
        Element player = doc.getElementById("videoPlayer");
        if (player != null) {
            addMedia(videos, player, "src", true);
        }
        for (Element source : doc.getElementsByTag("source")) {
            addMedia(videos, source, "src", true);
        }
        for (Element meta : doc.getElementsByTag("meta")) {
            String property = meta.attr("property").toLowerCase(Locale.ROOT);
            if (property.equals("og:video") || property.equals("og:video:url")) {
                addMedia(videos, meta, "content", true);
            } else if (property.equals("og:image")) {
                addMedia(images, meta, "content", false);
            }
        }
        return videos.isEmpty() ? images : videos;
    }

    private static void addMedia(Map<String, Boolean> media, Element element, String attr, boolean video) {
        String url = element.absUrl(attr);
        if (url.isEmpty()) {
            url = element.attr(attr).trim();
        }
        if (!url.isEmpty() && !media.containsKey(url)) {
            media.put(url, video);
        }
    }

    private void onPageRead(String url, Map<String, Boolean> media) {
        if (listener != null) {
            listener.dismissProgressDialog();
        }
        if (media == null || media.isEmpty()) {
            Toast.makeText(context, media == null ? "Can't read this link" : "No media found in this link",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String dir = Environment.getExternalStorageDirectory() + "/All Video Downloader";
        int site = site(url);
        String suffix = site >= 0 ? SUFFIXES[site] : "";
        List<DownloadingMediaInfo> files = new ArrayList<>();
        linkFiles.add(files);
        for (Map.Entry<String, Boolean> entry : media.entrySet()) {
            // Distinct start times keep the names of one page's files apart.
            lastDate = Math.max(System.currentTimeMillis(), lastDate + 1);
            String fileName = lastDate + suffix + (entry.getValue() ? ".mp4" : ".jpg");
            DownloadingMediaInfo info = new DownloadingMediaInfo();
            info.setUrl(entry.getKey());
            info.setDate(lastDate);
            info.setDownloadFilePath(dir + "/" + fileName);
            files.add(info);
            runningList.add(info);
            startFile(info, dir, fileName);
        }
    }

    private void startFile(final DownloadingMediaInfo info, String dir, String fileName) {
        int id = PRDownloader.download(info.getUrl(), dir, fileName)
                .build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // A cancelled download may still send a progress that was on its way.
                        if (!runningList.contains(info)) {
                            return;
                        }
                        int percent = progress.totalBytes > 0
                                ? (int) (progress.currentBytes * 100 / progress.totalBytes) : 0;
                        info.setCurrentbitService(progress.currentBytes);
                        info.setTotalbitService(progress.totalBytes);
                        info.setProgress(percent);
                        if (listener != null) {
                            listener.onProgress(info);
                        }
                        appNotification.updateProgressNotification(context, percent);
                        EventBus.getDefault().postSticky(new SimpleEvent(percent));
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        onFileDone(info, true);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        Log.e(TAG, "Download failed " + info.getUrl() + " " + error);
                        Toast.makeText(context, "Error please try again", Toast.LENGTH_LONG).show();
                        onFileDone(info, false);
                    }
                });
        info.setDownloadingId(id);
        if (listener != null) {
            listener.onProgress(info);
        }
    }

    /**
     * A saved file goes first in the stored list; the listener then gets the stored list plus the
     * downloads still running.
     */
    private void onFileDone(DownloadingMediaInfo info, boolean saved) {
        runningList.remove(info);
        List<DownloadingMediaInfo> stored = AppPreference.getList(context, PREF_KEY, DownloadingMediaInfo.class);
        if (stored == null) {
            stored = new ArrayList<>();
        }
        if (saved) {
            info.setCompleted(true);
            info.setProgress(100);
            info.setTotalbitAfterDownload(new File(info.getDownloadFilePath()).length());
            stored.add(0, info);
            AppPreference.saveList(context, PREF_KEY, stored);
        }
        List<DownloadingMediaInfo> all = new ArrayList<>(runningList);
        all.addAll(stored);
        if (listener != null) {
            listener.onComplete(all);
        }
        finishLinks(context);
    }

    // Opens the completion prompt of each link none of whose files still runs.
    private static void finishLinks(Context context) {
        for (Iterator<List<DownloadingMediaInfo>> it = linkFiles.iterator(); it.hasNext(); ) {
            List<DownloadingMediaInfo> files = it.next();
            List<DownloadingMediaInfo> saved = new ArrayList<>();
            boolean running = false;
            for (DownloadingMediaInfo info : files) {
                running |= runningList.contains(info);
                if (info.isCompleted()) {
                    saved.add(info);
                }
            }
            if (!running) {
                it.remove();
                if (!saved.isEmpty()) {
                    showCompletePrompt(context, saved);
                }
            }
        }
    }

    // TransparentActivitySowPrompt reads each text under a key equal to the text itself.
    private static void showCompletePrompt(Context context, List<DownloadingMediaInfo> saved) {
        Intent intent = new Intent(context, TransparentActivitySowPrompt.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DownloadingMediaInfo first = saved.get(0);
        if (saved.size() > 1) {
            intent.putExtra("Files successfully downloaded", "Files successfully downloaded");
            intent.putExtra("View All", "View All");
            intent.putExtra("downloaded size", saved.size());
        } else if (first.getDownloadFilePath().endsWith(".mp4")) {
            intent.putExtra("Click on play to see downloaded file", "Click on play to see downloaded file");
            intent.putExtra("Play", "Play");
            intent.putExtra("mp4path", first.getDownloadFilePath());
            intent.putExtra("mp4path_date", String.valueOf(first.getDate()));
        } else {
            intent.putExtra("Click on view to see downloaded file", "Click on view to see downloaded file");
            intent.putExtra("View", "View");
            intent.putExtra("jpgpath", first.getDownloadFilePath());
        }
        context.startActivity(intent);
    }
}
