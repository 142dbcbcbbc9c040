package com.galrifen.universal.helper;

/**
 * One row of the download list. Rows are equal by url and start time, so a row read back from
 * JSON still finds its counterpart with indexOf and remove, and two downloads of one link stay
 * two rows.
 */
public class DownloadingMediaInfo {

    private String url;
    /** PRDownloader's id of the running download. */
    private int downloadingId;
    /** Start time in milliseconds. */
    private long date;
    private String downloadFilePath;
    /** Percent done. */
    private int progress;
    private boolean completed;
    private boolean ispause;
    /** Bytes so far and bytes in all while the download runs. */
    private long currentbitService;
    private long totalbitService;
    /** The file's size once done. */
    private long totalbitAfterDownload;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDownloadingId() {
        return downloadingId;
    }

    public void setDownloadingId(int downloadingId) {
        this.downloadingId = downloadingId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isIspause() {
        return ispause;
    }

    public void setIspause(boolean ispause) {
        this.ispause = ispause;
    }

    public long getCurrentbitService() {
        return currentbitService;
    }

    public void setCurrentbitService(long currentbitService) {
        this.currentbitService = currentbitService;
    }

    public long getTotalbitService() {
        return totalbitService;
    }

    public void setTotalbitService(long totalbitService) {
        this.totalbitService = totalbitService;
    }

    public long getTotalbitAfterDownload() {
        return totalbitAfterDownload;
    }

    public void setTotalbitAfterDownload(long totalbitAfterDownload) {
        this.totalbitAfterDownload = totalbitAfterDownload;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadingMediaInfo)) {
            return false;
        }
        DownloadingMediaInfo other = (DownloadingMediaInfo) o;
        return (url != null ? url.equals(other.url) : other.url == null) && date == other.date;
    }

    @Override
    public int hashCode() {
        return (url != null ? url.hashCode() : 0) * 31 + Long.hashCode(date);
    }
}
