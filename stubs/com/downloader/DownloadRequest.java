// Stand-in for PRDownloader's DownloadRequest (not served by any registry): one HTTP(S) download
// on a thread of its own, with its listeners called on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {

    private static final int RUNNING = 0, PAUSED = 1, CANCELLED = 2, ENDED = 3;

    private final String url;
    private final File file;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnProgressListener progressListener;
    private OnDownloadListener downloadListener;
    private int id;
    private int state = RUNNING;
    // A resume starts a new run; an older run that is still winding down sees a newer generation
    // and stops without touching the file or the listeners.
    private int generation;
    private Thread worker;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        downloadListener = listener;
        id = PRDownloader.register(this);
        startRun();
        return id;
    }

    synchronized void pause() {
        if (state == RUNNING) {
            state = PAUSED;
        }
    }

    synchronized void resume() {
        if (state == PAUSED) {
            state = RUNNING;
            startRun();
        }
    }

    synchronized void cancel() {
        if (state == ENDED) {
            return;
        }
        state = CANCELLED;
        file.delete();
    }

    private synchronized void startRun() {
        final Thread previous = worker;
        final int run = ++generation;
        worker = new Thread(() -> {
            if (previous != null) {
                try {
                    previous.join();
                } catch (InterruptedException e) {
                    return;
                }
            }
            download(run);
        }, "PRDownloader-" + id);
        worker.start();
    }

    private synchronized boolean isCurrent(int run) {
        return state == RUNNING && generation == run;
    }

    private void download(int run) {
        Error error = null;
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            // Only a resumed run continues the file that is already there.
            long done = run > 1 ? file.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            // Without 206 the server ignored the Range header, so the file starts again.
            boolean append = done > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            done = append ? done : 0;
            long length = connection.getContentLength();
            long total = length < 0 ? -1 : done + length;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while (isCurrent(run) && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Callers divide by totalBytes, so progress is only sent for a known size.
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final Progress progress = new Progress(done, total);
                        mainHandler.post(() -> {
                            if (progressListener != null) {
                                progressListener.onProgress(progress);
                            }
                        });
                    }
                }
                if (isCurrent(run) && total > 0 && done < total) {
                    throw new IOException("Connection lost at " + done + " of " + total + " bytes");
                }
            }
        } catch (IOException | RuntimeException e) {
            error = new Error(e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        synchronized (this) {
            if (state == CANCELLED) {
                file.delete();
            }
            // A pause keeps the partial file; a cancel or a newer run ends quietly.
            if (!isCurrent(run)) {
                return;
            }
            state = ENDED;
        }
        PRDownloader.finished(id);
        final Error failure = error;
        mainHandler.post(() -> {
            if (downloadListener == null) {
                return;
            }
            if (failure == null) {
                downloadListener.onDownloadComplete();
            } else {
                downloadListener.onError(failure);
            }
        });
    }
}
