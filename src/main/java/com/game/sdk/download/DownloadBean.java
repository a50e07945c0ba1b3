package com.game.sdk.download;

/**
 * One download started through DownloadM: its DownloadManager id, its url, the last progress
 * read and whether it has completed.
 */
public class DownloadBean {

    private long downloadId;
    private String url;
    /**
     * The downloaded fraction as DownloadM formats it ("0.45"), "" while the size is unknown.
     */
    private String progress = "";
    private boolean done = false;

    public DownloadBean(long downloadId, String url) {
        this.downloadId = downloadId;
        this.url = url;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * 下载完成
     */
    public void setDone() {
        this.done = true;
    }
}
