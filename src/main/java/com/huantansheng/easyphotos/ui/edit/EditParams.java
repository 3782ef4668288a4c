/*
 * Mutable holder for one edit setting: a selected index, a progress value, a maximum and a tag.
 */
package com.huantansheng.easyphotos.ui.edit;

public class EditParams {
    private int selectedIndex;
    /**
     * Defaults to 0; the setter does not check it against maxValue or any other range.
     */
    private int progress = 0;
    private int maxValue;
    /**
     * Null until setTag is called.
     */
    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }
}
