// Stand-in for PRDownloader's OnProgressListener (not served by any registry): bytes so far.
package com.downloader;

public interface OnProgressListener {

    void onProgress(Progress progress);
}
