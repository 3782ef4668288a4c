package com.zenlanix.camera.cutefacemode;

import com.zenlanix.cameraplus.bean.CuteFaceInfo;
import com.zenlanix.cameraplus.bean.CuteGroupInfoForShow;

/**
 * What the sticker pages and filter rows tell the mode when the user picks, clears or downloads an
 * effect.
 */
public interface CuteSelectListener {
    void unSelectedAll();

    /**
     * needStatics is passed through as given.
     */
    void onFilterChanged(boolean needStatics);

    void clearCuteEffect(String modeName, String subPage);

    void onCuteClicked(CuteFaceInfo info);

    void setSelectedFilter(CuteFaceInfo selectedFilter);

    /**
     * Sent when the sticker already applied is tapped again.
     */
    void triggerShutterBtn();

    /**
     * The group holds one copied sticker with its group's id.
     */
    void downloadCute(CuteGroupInfoForShow group);
}
