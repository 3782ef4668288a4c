/*
 * Holds the home page answer as page_body, a list of models told apart by their style number. Per
 * the class comment, the style-16 model carries the tab list through pages, and the banner models
 * (15, 7) carry offers. Offer content stays as raw JsonElement items, so whoever reads it decodes
 * each element itself.
 */
package com.zenlanix.cameraplus.bean;

import com.google.gson.JsonElement;

import java.util.List;

/** Answer of strategy/getdata for the home page: tab list (style 16) and banners (15, 7). */
public class HomeDataResponse extends BaseResponse {
    private PageBodyBean page_body;

    public PageBodyBean getPage_body() {
        return page_body;
    }

    public static class PageBodyBean {
        private List<ModelBean> model;

        public List<ModelBean> getModel() {
            return model;
        }

        public static class ModelBean {
            private int style;
            private List<PagesBean> pages;
            private List<OffersBean> offers;

            public int getStyle() {
                return style;
            }

            public List<PagesBean> getPages() {
                return pages;
            }

            public List<OffersBean> getOffers() {
                return offers;
            }

            public static class PagesBean {
                private String pageName;
                private String pageId;
                private String modelMark;
                /**
                 * This is written fully qualified because OffersBean declares its own nested
                 * ImageBean, and inside this file the short name would resolve to that one. This
                 * field uses the shared bean, which also has a name.
                 */
                private com.zenlanix.cameraplus.bean.ImageBean img;

                public String getPageName() {
                    return pageName;
                }

                public String getPageId() {
                    return pageId;
                }

                public String getModelMark() {
                    return modelMark;
                }

                public com.zenlanix.cameraplus.bean.ImageBean getImg() {
                    return img;
                }
            }

            public static class OffersBean {
                private int style;
                private ImageBean img;
                /**
                 * These elements are kept undecoded, unlike DynamicResponse's typed ContentBean
                 * list.
                 */
                private List<JsonElement> content;

                public int getStyle() {
                    return style;
                }

                public ImageBean getImg() {
                    return img;
                }

                public List<JsonElement> getContent() {
                    return content;
                }

                /**
                 * This is narrower than the shared ImageBean, holding only the download address.
                 * Within OffersBean the name hides com.zenlanix.cameraplus.bean.ImageBean.
                 */
                public static class ImageBean {
                    private String downloadurl;

                    public String getDownloadurl() {
                        return downloadurl;
                    }
                }
            }
        }
    }
}
