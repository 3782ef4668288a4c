package com.zenlanix.cameraplus.bean;

/** What a tap on an item does: apply the downloaded file, or download (after a reward video). */
public class PriceInfo {
    /**
     * True means the file is already downloaded, so a tap applies it.
     */
    private boolean canApply;
    /**
     * Read when canApply is false: a reward video plays before the download.
     */
    private boolean rewardVideo;

    public PriceInfo(boolean canApply, boolean rewardVideo) {
        this.canApply = canApply;
        this.rewardVideo = rewardVideo;
    }

    public boolean isCanApply() {
        return canApply;
    }

    public void setCanApply(boolean canApply) {
        this.canApply = canApply;
    }

    public boolean isRewardVideo() {
        return rewardVideo;
    }

    public void setRewardVideo(boolean rewardVideo) {
        this.rewardVideo = rewardVideo;
    }

    @Override
    public String toString() {
        return "PriceInfo{canApply=" + canApply + ", rewardVideo=" + rewardVideo + "}";
    }
}
