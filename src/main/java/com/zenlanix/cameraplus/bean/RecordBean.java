package com.zenlanix.cameraplus.bean;

import java.util.List;

/** Body of service/record: the downloads to record. */
public class RecordBean {
    /**
     * Null until setContentList is called, and there is no getter.
     */
    private List<RecordContent> contentList;

    public void setContentList(List<RecordContent> contentList) {
        this.contentList = contentList;
    }
}
