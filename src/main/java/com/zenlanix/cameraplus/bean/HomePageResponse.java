package com.zenlanix.cameraplus.bean;

import java.util.List;

/** Answer of strategy/getpages: the store's pages; the first one holds the home data. */
public class HomePageResponse extends BaseResponse {
    /**
     * Order matters, because the first page's id is the one for the home data.
     */
    private List<PageBean> page;

    public List<PageBean> getPage() {
        return page;
    }

    public static class PageBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
