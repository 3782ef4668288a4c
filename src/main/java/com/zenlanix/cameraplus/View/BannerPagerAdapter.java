/*
 * Supplies pages for an endlessly swipeable banner ViewPager by folding each pager position onto a
 * list of entries with modulo. Each page is inflated from one shared layout. An entry with an ad
 * request shows an ad already cached for its list index, or else starts a load whose result is
 * cached in a sparse array by that index. Other entries bind an image URL, forward touches to the
 * shared touch listener and report clicks by list index. Listeners should be set before pages are
 * built, since only pages built afterwards pick them up.
 */
package com.zenlanix.cameraplus.View;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenlanix.cameraplus.R;
import com.zenlanix.cameraplus.Utils.ConstUtils;
import com.zenlanix.cameraplus.Utils.LogUtils;
import com.zenlanix.cameraplus.Utils.ad.AdManager;
import com.zenlanix.cameraplus.Utils.ad.MyAdListener;
import com.zenlanix.cameraplus.bean.AdRequestParam;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    public static final String TAG = "BannerPagerAdapter";
    /**
     * Filled by copying the constructor's list, so later changes to the caller's list do not show
     * here.
     */
    private List<BannerViewEntity> items = new ArrayList<>();
    protected Context context;
    protected OnBannerClickListener clickListener;
    /**
     * Attached to banner images and to ad pictures, so touches on them reach the same handler.
     */
    protected View.OnTouchListener touchListener;

    /**
     * Loaded ad objects keyed by real list index rather than pager position, so every page that
     * folds onto the same index reuses one ad.
     */
    private SparseArray<Object> ads = new SparseArray<>();
    /**
     * True while an ad request is in flight; only one load runs at a time, and ad pages built
     * meanwhile start no load of their own.
     */
    private boolean adLoading = false;

    /**
     * The list must be non-null because addAll reads it directly.
     */
    BannerPagerAdapter(Context context, List<BannerViewEntity> list, boolean loop) {
        this.context = context;
        this.items.clear();
        this.items.clear();
        this.items.addAll(list);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The inherited default treats every page as unchanged, so notifyDataSetChanged does not
        // rebuild pages that already exist.
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        // Reporting a huge count lets the banner be swiped endlessly in both directions without
        // reaching an end. An empty list has no pages.
        return items.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page is identified by its inflated root view, which is the object instantiateItem
        // returns.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // getCount() is Integer.MAX_VALUE, so the pager position is folded onto the real list with
        // modulo; for example, with 3 items position 7 shows item 1.
        final int realPos = position % items.size();
        String imageUrl = items.get(realPos).getImageUrl();
        AdRequestParam adRequestParam = items.get(realPos).getAdRequestParam();
        final View itemView = LayoutInflater.from(context).inflate(R.layout.bannerview_item, container, false);
        ViewGroup itemParent = (ViewGroup) itemView.findViewById(R.id.itemParent);
        if (adRequestParam != null) {
            LogUtils.d(TAG, "instantiateItem() called with:position=["+position+"],realPos="+realPos+",ad="+ads.get(realPos));
            // A cached ad is rendered into this page's container straight away, without a new
            // request.
            if (ads.get(realPos) != null) {
                AdManager.getInstance().parsePagerAd(ads.get(realPos), itemParent, context);
                //如果是图片广告，该图片需要能被左右滑动
                View pic = itemParent.findViewById(R.id.native_ad_pic);
                LogUtils.d(TAG, "instantiateItem: pic=" + pic);
                if (pic != null && touchListener != null) {
                    pic.setOnTouchListener(touchListener);
                }
            } else {
                if (!adLoading) {
                    adLoading = true;
                    // The ad loads into this page's container, and the callback caches it under
                    // realPos so later pages for the same index can reuse it.
                    AdManager.getInstance().loadPagerAd(context, itemParent, adRequestParam.getParamList(), new MyAdListener() {
                        @Override
                        public void onAdLoaded(Object ad) {
                            ads.put(realPos, ad);
                            // Clearing the flag after a successful load lets another ad index
                            // start its own load.
                            adLoading = false;
                            View pic = itemParent.findViewById(R.id.native_ad_pic);
                            LogUtils.d(TAG, "instantiateItem: pic=" + pic);
                            if (pic != null && touchListener != null) {
                                pic.setOnTouchListener(touchListener);
                            }
                        }

                        @Override
                        public void onRewarded() {
                        }

                        @Override
                        public void onAdClosed(Object ad) {
                        }

                        @Override
                        public void onLoadFailed(int errorCode) {
                            // Clearing the flag on failure lets the next ad page that is built
                            // retry the load.
                            adLoading = false;
                            int index = ads.indexOfValue(itemView);
                            LogUtils.d(TAG, "onLoadFailed: remove index=" + index);
                            if (index >= 0) {
                                ads.removeAt(index);
                            }
                        }
                    });
                }
            }
        } else {
            ImageView imageView = (ImageView) itemView.findViewById(R.id.banner_image);
            // An empty URL leaves whatever the layout already shows in the image view.
            if (!TextUtils.isEmpty(imageUrl)) {
                ConstUtils.bindImageView(context, imageView, imageUrl, R.drawable.default_1008_600);
            }
            if (touchListener != null) {
                imageView.setOnTouchListener(touchListener);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the list index rather than the pager position, so with 3 items,
                    // position 7 reports 1.
                    clickListener.onBannerClick(realPos);
                }
            });
        }
        // addView rejects a view that already has a parent, so any existing parent is detached
        // first.
        if(itemView.getParent() != null){
            ((ViewGroup) itemView.getParent()).removeView(itemView);
        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the root view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    /**
     * Only pages built after this call get the listener.
     */
    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface OnBannerClickListener {
        void onBannerClick(int position);
    }

    public void setBannerClickListener(OnBannerClickListener listener) {
        this.clickListener = listener;
    }
}
