/*
 * Parcelable form of the ad settings returned by the server: a mark string and a list of ListBean
 * groups. Each group has a resourceNum, a modelName and a list of SdkListBean entries describing
 * one SDK source with ids, supplier and resource type. Nesting is three levels deep. Each level
 * writes its own fields and hands its list to Parcel.writeList, which stores every element with
 * its class name. The Parcel constructors mirror the write order field by field and read each list
 * back into a freshly allocated ArrayList, using the element class's loader.
 */
package com.zenlanix.cameraplus.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器返回的广告参数,包含了sdk和 广告ID之类的
 */

public class AdSdkResponse implements Parcelable {
    private String mark;
    private List<ListBean> list;

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mark);
        // Unlike writeTypedList, writeList tags each element with its type and class name, so the
        // matching readList needs a class loader to rebuild ListBean.
        dest.writeList(this.list);
    }

    public AdSdkResponse() {
    }

    protected AdSdkResponse(Parcel in) {
        this.mark = in.readString();
        // The list is created before readList fills it, so after unparceling the field is an
        // ArrayList rather than null, even when a null list was written.
        this.list = new ArrayList<ListBean>();
        // ListBean's class loader lets Parcel resolve the class name stored with each element.
        in.readList(this.list, ListBean.class.getClassLoader());
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AdSdkResponse> CREATOR = new Parcelable.Creator<AdSdkResponse>() {
        @Override
        public AdSdkResponse createFromParcel(Parcel source) {
            return new AdSdkResponse(source);
        }

        @Override
        public AdSdkResponse[] newArray(int size) {
            return new AdSdkResponse[size];
        }
    };

    /**
     * A group pairing resourceNum and modelName with its own list of SdkListBean entries.
     */
    public static class ListBean implements Parcelable {
        private int resourceNum;
        private String modelName;
        private List<SdkListBean> sdkList;

        public int getResourceNum() {
            return resourceNum;
        }

        public void setResourceNum(int resourceNum) {
            this.resourceNum = resourceNum;
        }

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public List<SdkListBean> getSdkList() {
            return sdkList;
        }

        public void setSdkList(List<SdkListBean> sdkList) {
            this.sdkList = sdkList;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the ListBean Parcel constructor: resourceNum, modelName,
            // then the list.
            dest.writeInt(this.resourceNum);
            dest.writeString(this.modelName);
            dest.writeList(this.sdkList);
        }

        public ListBean() {
        }

        protected ListBean(Parcel in) {
            this.resourceNum = in.readInt();
            this.modelName = in.readString();
            // Same pattern as the outer level: allocate first, then readList with SdkListBean's
            // loader.
            this.sdkList = new ArrayList<SdkListBean>();
            in.readList(this.sdkList, SdkListBean.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<ListBean> CREATOR = new Parcelable.Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel source) {
                return new ListBean(source);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };

        /**
         * Innermost entry. All its fields are flat values, so it parcels without nested lists.
         */
        public static class SdkListBean implements Parcelable {
            private int id;
            private String name;
            private String appId;
            private String sdkid;
            private String ggId;
            private String supplier;
            private String sdkResourceType;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getAppId() {
                return appId;
            }

            public void setAppId(String appId) {
                this.appId = appId;
            }

            public String getSdkid() {
                return sdkid;
            }

            public void setSdkid(String sdkid) {
                this.sdkid = sdkid;
            }

            public String getGgId() {
                return ggId;
            }

            public void setGgId(String ggId) {
                this.ggId = ggId;
            }

            public String getSupplier() {
                return supplier;
            }

            public void setSupplier(String supplier) {
                this.supplier = supplier;
            }

            public String getSdkResourceType() {
                return sdkResourceType;
            }

            public void setSdkResourceType(String sdkResourceType) {
                this.sdkResourceType = sdkResourceType;
            }


            @Override
            public void writeToParcel(Parcel dest, int flags) {
        
                // id goes first as an int, followed by six strings. The Parcel constructor reads
                // the strings by position, so swapping two here would silently exchange their
                // values.
                dest.writeInt(this.id);
                dest.writeString(this.name);
                dest.writeString(this.appId);
                dest.writeString(this.sdkid);
                dest.writeString(this.ggId);
                dest.writeString(this.supplier);
                dest.writeString(this.sdkResourceType);
            }

            public SdkListBean() {
            }

            /**
             * Must read in writeToParcel's order. A missing or extra read shifts every later
             * field.
             */
            protected SdkListBean(Parcel in) {
        
                this.id = in.readInt();
                this.name = in.readString();
                this.appId = in.readString();
                this.sdkid = in.readString();
                this.ggId = in.readString();
                this.supplier = in.readString();
                this.sdkResourceType = in.readString();
            }

            public static final Parcelable.Creator<SdkListBean> CREATOR = new Parcelable.Creator<SdkListBean>() {
                @Override
                public SdkListBean createFromParcel(Parcel source) {
                    return new SdkListBean(source);
                }

                @Override
                public SdkListBean[] newArray(int size) {
                    return new SdkListBean[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }
        }
    }
}
