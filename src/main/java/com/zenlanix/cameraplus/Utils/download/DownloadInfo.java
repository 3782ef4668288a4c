/*
 * Mutable record of one URL's download, filled in by DownloadManager. It holds the expected byte
 * total, the bytes written so far, the local file name, the URL's position in its batch and the
 * settings used to pace progress. The same instance is emitted again after each buffer, so its
 * progress keeps changing after emission.
 */
package com.zenlanix.cameraplus.Utils.download;

public class DownloadInfo {
    /**
     * Stored in total when the length request fails or the server reports a length of 0;
     * DownloadSubscribe rejects any total of 0 or less before fetching.
     */
    public static final long TOTAL_ERROR = -1;//获取进度失败

    private long total;
    private long progress;
    private String url;
    private String fileName;

    /**
     * Comes from List.indexOf over the whole batch, so a repeated URL gets its first position.
     * Pacing adds it to the current file's fraction to get overall progress.
     */
    private int urlIndex;
    private int downloadCnt;
    private boolean controlTime;//是否需要控制时间
    private long downStartTime;//开始下载时间
    private float timeDelayRatio;//延时比例
    private int groupIndex;
    /**
     * Defaults to 1; the download divides its minimum time by this count and treats values below 1
     * as 1.
     */
    private int groupChildCnt=1;

    public DownloadInfo(String url) {
        this.url = url;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public int getUrlIndex() {
        return urlIndex;
    }

    public void setUrlIndex(int urlIndex) {
        this.urlIndex = urlIndex;
    }

    public int getDownloadCnt() {
        return downloadCnt;
    }

    public void setDownloadCnt(int downloadCnt) {
        this.downloadCnt = downloadCnt;
    }

    public long getDownStartTime() {
        return downStartTime;
    }

    public void setDownStartTime(long downStartTime) {
        this.downStartTime = downStartTime;
    }

    public boolean isControlTime() {
        return controlTime;
    }

    public void setControlTime(boolean controlTime) {
        this.controlTime = controlTime;
    }

    public float getTimeDelayRatio() {
        return timeDelayRatio;
    }

    public void setTimeDelayRatio(float timeDelayRatio) {
        this.timeDelayRatio = timeDelayRatio;
    }

    public int getGroupChildCnt() {
        return groupChildCnt;
    }

    public void setGroupChildCnt(int groupChildCnt) {
        this.groupChildCnt = groupChildCnt;
    }
}
