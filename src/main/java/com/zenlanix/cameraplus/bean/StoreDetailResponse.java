/*
 * Holds one store page's answer as page_body, a list of models, each a row with a style and a
 * name. A model can link to other pages, each with a name, id, mark and picture, and can list
 * offers. An offer carries its style, image type, group thumbnail, picture and raw JSON content,
 * which whoever reads it must decode.
 */
package com.zenlanix.cameraplus.bean;

import com.google.gson.JsonElement;

import java.util.List;

/** Answer of strategy/getdata for one store page: its models (rows) and their offers. */
public class StoreDetailResponse extends BaseResponse {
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
            private String name;
            private List<PagesBean> pages;
            private List<OffersBean> offers;

            public int getStyle() {
                return style;
            }

            public String getName() {
                return name;
            }

            public List<PagesBean> getPages() {
                return pages;
            }

            public List<OffersBean> getOffers() {
                return offers;
            }

            /**
             * This has the same fields as HomeDataResponse's PagesBean, but the two are separate
             * classes and not interchangeable.
             */
            public static class PagesBean {
                private String pageName;
                private String pageId;
                private String modelMark;
                private ImageBean img;

                public String getPageName() {
                    return pageName;
                }

                public String getPageId() {
                    return pageId;
                }

                public String getModelMark() {
                    return modelMark;
                }

                public ImageBean getImg() {
                    return img;
                }
            }

            public static class OffersBean {
                private int style;
                /**
                 * Only this answer's offers carry image_type and thumbnailImg; the home data's
                 * offers have neither.
                 */
                private int image_type;
                private ThumbnailImgBean thumbnailImg;
                private ImageBean img;
                /**
                 * Kept as JsonElement rather than a typed bean, unlike DynamicResponse's
                 * ContentBean list.
                 */
                private List<JsonElement> content;

                public int getStyle() {
                    return style;
                }

                public int getImage_type() {
                    return image_type;
                }

                public ThumbnailImgBean getThumbnailImg() {
                    return thumbnailImg;
                }

                public ImageBean getImg() {
                    return img;
                }

                public List<JsonElement> getContent() {
                    return content;
                }
            }
        }
    }
}
