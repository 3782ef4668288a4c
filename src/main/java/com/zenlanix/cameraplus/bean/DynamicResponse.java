/*
 * Holds the dynamic strategy answer as nested beans: an update type plus models, each with a name
 * and a list of offers. Each offer carries a group thumbnail, a picture and its effects.
 */
package com.zenlanix.cameraplus.bean;

import java.util.List;

/** Answer of strategy/dyStrategy: the camera-side list of effects, by model (Filter, Sticker, ...). */
public class DynamicResponse extends BaseResponse {
    private String updateType;
    private List<ModelBean> model;

    public String getUpdateType() {
        return updateType;
    }

    public List<ModelBean> getModel() {
        return model;
    }

    /**
     * Per the class comment, a model's name tells the effect kind, such as Filter or Sticker.
     */
    public static class ModelBean {
        private String name;
        private List<OffersBean> offers;

        public String getName() {
            return name;
        }

        public List<OffersBean> getOffers() {
            return offers;
        }

        /**
         * Here content is typed as ContentBean items, whereas StoreDetailResponse keeps its offer
         * content as raw JsonElement.
         */
        public static class OffersBean {
            private ThumbnailImgBean thumbnailImg;
            private ImageBean img;
            private List<ContentBean> content;

            public ThumbnailImgBean getThumbnailImg() {
                return thumbnailImg;
            }

            public ImageBean getImg() {
                return img;
            }

            public List<ContentBean> getContent() {
                return content;
            }

            /** One effect: the same fields as the store's CuteContent. */
            public static class ContentBean extends CuteContent {
            }
        }
    }
}
