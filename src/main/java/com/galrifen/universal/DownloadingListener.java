/*
 * Reports per-item download progress, the completed media list, and when to dismiss the progress
 * dialog.
 */
package com.galrifen.universal;

import com.galrifen.universal.helper.DownloadingMediaInfo;

import java.util.List;

public interface DownloadingListener {

    void onComplete(List<DownloadingMediaInfo> downloadedMedia);

    void onProgress(DownloadingMediaInfo downloadingMediaInfo);

    void dismissProgressDialog();
}
