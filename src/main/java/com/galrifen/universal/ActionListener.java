/*
 * Per-item download actions (remove, view, play, pause, resume), each keyed by the item's list
 * position.
 */
package com.galrifen.universal;

public interface ActionListener {
    public void onRemoveDownload(int position);

    public void onViewDownload(int position);

    public void onPlayDownload(int position);

    public void onPauseDownload(int position);

    public void onResumeDownload(int position);
}
