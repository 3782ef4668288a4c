/*
 * Takes store content from price check through download to launch. calPrice and calGroupPrice
 * treat an item as applicable when its file exists locally with the server's MD5. The click entry
 * points then either launch the item, open a download dialog, or first show a rewarded-ad dialog.
 * Download dialogs fetch thumbnail and effect files through DownloadManager, check the MD5 when
 * done, record rows through StoreManager and the store service, and fill two recommendation slots
 * chosen on an IO thread. The singleton also keeps RecyclerView adapters to refresh, and the
 * screen width from the first getInstance call sizes dialogs and item images.
 */
package com.zenlanix.cameraplus.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlanix.camera.store.ZenlanixStoreService;
import com.zenlanix.cameraplus.AppContext;
import com.zenlanix.cameraplus.FilterDetailsActivity;
import com.zenlanix.cameraplus.MainActivity;
import com.zenlanix.cameraplus.R;
import com.zenlanix.cameraplus.StickerDetailsActivity;
import com.zenlanix.cameraplus.Utils.ad.AdManager;
import com.zenlanix.cameraplus.Utils.download.DownLoadObserver;
import com.zenlanix.cameraplus.Utils.download.DownloadInfo;
import com.zenlanix.cameraplus.Utils.download.DownloadManager;
import com.zenlanix.cameraplus.bean.CuteContent;
import com.zenlanix.cameraplus.bean.DownloadParam;
import com.zenlanix.cameraplus.bean.PriceInfo;
import com.zenlanix.cameraplus.bean.RecommendBean;
import com.zenlanix.cameraplus.database.EffectInfo;
import com.zenlanix.cameraplus.database.EffectInfoDao;
import com.zenlanix.cameraplus.item.GroupItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class CutieManager {
    public static final String PAGE_CUTIE = "Cutie";
    public static final String PAGE_MY = "MY";
    private static final String TAG = CutieManager.class.getSimpleName();
    public static final String PAGE_FILTER = "Filter";
    public static final String PAGE_STICKER = "Sticker";
    public static final String SUB_PAGE_ANIMAL = "Animal";
    public static final String SUB_PAGE_LOVE = "Love";
    public static final String SUB_PAGE_FASHION = "Fashion";
    public static final String SUB_PAGE_FUNNY = "Funny";
    public static final String SUB_PAGE_COOL = "Cool";
    public static final String PAGE_FESTIVAL = "Festival";
    public static final String MODE_NAME_LOVELY = "Lovely";
    /**
     * SKU prefixes are matched with startsWith in getPageName, transformFestival and applyGroup.
     * Every festival prefix begins with gp_99_, so the longer festival prefixes have to be tested
     * before the plain one.
     */
    public static final String CUTIE_ID_PREFIX = "gp_01_";
    public static final String FILTER_ID_PREFIX = "gp_02_";
    public static final String STICKER_ID_PREFIX = "gp_05_";
    public static final String FESTIVAL_PREFIX = "gp_99_";
    public static final String FESTIVAL_FILTER_PREFIX = "gp_99_02";
    private static final String FESTIVAL_STICKER_PREFIX = "gp_99_05";
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static CutieManager sInstance;
    /**
     * Read from the context passed to the first getInstance call only; later calls with other
     * contexts do not update it. Used to size dialogs and item thumbnails.
     */
    private static int mScreenWidth;
    public static String REAL_FESTIVAL_NAME;
    public static final String PAGE_PIP = "PiP";
    private static final String PIP_ID_PREFIX = "gp_04_";
    private static final String FESTIVAL_PIP_PREFIX = "gp_99_04";
    /**
     * Adapters refreshed by notifyDataChanged. The list keeps each adapter referenced until
     * removeAdapter is called, and addAdapter ignores null and adapters already present.
     */
    private List<RecyclerView.Adapter> mAdapterList = new ArrayList<>();
    /**
     * Set by setRefreshFlag and cleared by notifyDataChanged; callers read it through
     * isNeedRefresh to decide whether a refresh is pending.
     */
    private boolean needRefresh = false;
    /**
     * Progress-bar units per URL in single-item downloads: two URLs give a max of 10, and each
     * finished URL accounts for 5.
     */
    public static final int PROGRESS_MULTI = 5;

    /**
     * Synchronized so that concurrent first calls create one instance; the context is only read on
     * that first call, to measure the screen width.
     */
    public static synchronized CutieManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CutieManager();
            mScreenWidth = ConstUtils.getScreenWidth(context);
        }
        return sInstance;
    }

    /**
     * Get page name.
     *
     * @param gpSku gpsku
     */
    public String getPageName(String gpSku) {
        // A null or empty SKU defaults to the Cutie page, as does any SKU that matches none of the
        // prefixes below.
        if (TextUtils.isEmpty(gpSku)) {
            return PAGE_CUTIE;
        } else if (gpSku.startsWith(FILTER_ID_PREFIX)) {
            return PAGE_FILTER;
        } else if (gpSku.startsWith(STICKER_ID_PREFIX)) {
            return PAGE_STICKER;
        } else if (gpSku.startsWith(PIP_ID_PREFIX)) {
            return PAGE_PIP;
        } else if (gpSku.startsWith(CUTIE_ID_PREFIX)) {
            return PAGE_CUTIE;
        } else if (gpSku.startsWith(FESTIVAL_FILTER_PREFIX)) {
            return PAGE_FILTER;
        } else if (gpSku.startsWith(FESTIVAL_STICKER_PREFIX)) {
            return PAGE_STICKER;
        } else if (gpSku.startsWith(FESTIVAL_PIP_PREFIX)) {
            return PAGE_PIP;
        }
        // Reached by unknown SKUs and by a gp_99_ SKU whose next part matches none of the three
        // festival prefixes.
        return PAGE_CUTIE;
    }

    /**
     * Add adapter to cutie manager.
     *
     * @param adapter Adapter
     */
    public void addAdapter(RecyclerView.Adapter adapter) {
        if (adapter != null && !mAdapterList.contains(adapter)) {
            mAdapterList.add(adapter);
        }
    }

    public void removeAdapter(RecyclerView.Adapter adapter) {
        if (adapter != null) {
            mAdapterList.remove(adapter);
        }
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    /**
     * Only sets the flag; nothing is redrawn until notifyDataChanged runs.
     */
    public void setRefreshFlag() {
        needRefresh = true;
    }

    /**
     * Notify item data changed.
     */
    public void notifyDataChanged() {
        // The flag is cleared up front, then every registered adapter is told its whole data set
        // changed, so each one rebinds its visible rows.
        needRefresh = false;
        for (final RecyclerView.Adapter adapter : mAdapterList) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Calculate the group price info.
     *
     * @param groupItem GroupItem
     */
    public PriceInfo calGroupPrice(GroupItem groupItem) {
        // Starts as not applicable and without reward; returned unchanged for a null group or null
        // contents.
        PriceInfo groupPriceInfo = new PriceInfo(false, false);
        if (groupItem == null || groupItem.getGroupContents() == null) {
            return groupPriceInfo;
        }
        // The group is applicable only if every content is applicable, and needs a reward if any
        // content does. An empty contents list leaves canApplyAll true, so an empty group reports
        // applicable. Example: contents [applicable, not applicable with reward] give canApply
        // false and rewardVideo true.
        boolean canApplyAll = true;
        boolean isRewardVideo = false;
        for (final CuteContent content : groupItem.getGroupContents()) {
            // Each calPrice call may delete a content's mismatched file and its database rows, so
            // this loop can change disk and store state.
            PriceInfo priceInfo = calPrice(content);
            boolean canApply = priceInfo.isCanApply();
            canApplyAll = canApplyAll && canApply;
            if (priceInfo.isRewardVideo()) {
                isRewardVideo = true;
            }
        }
        groupPriceInfo.setCanApply(canApplyAll);
        groupPriceInfo.setRewardVideo(isRewardVideo);
        return groupPriceInfo;
    }

    /**
     * Calculate price info.
     *
     * @param cuteContent CuteContent
     */
    public PriceInfo calPrice(CuteContent cuteContent) {
        PriceInfo priceInfo = new PriceInfo(false, false);
        if (cuteContent == null) {
            return priceInfo;
        }
        // The content is looked up in SAVED_PATH under the file name getFileName gives for its
        // download URL, the same name the download code writes to.
        String downUrl = cuteContent.getDownloadUrl();
        String fileName = ConstUtils.getFileName(downUrl);
        File existFile = new File(ConstUtils.SAVED_PATH, fileName);
        String localMd5;
        String downMD5;
        downMD5 = cuteContent.getDownloadMd5();
        // The reward flag comes from incentiveEffect == 1 whether or not the file exists.
        priceInfo.setRewardVideo(cuteContent.getIncentiveEffect() == 1);
        // No file means not applicable. Only an existing file whose MD5 equals the server MD5
        // makes the content applicable, and a null server MD5 counts as a mismatch.
        if (existFile.exists()) {
            localMd5 = ConstUtils.getMd5ByFile(existFile);
            if (downMD5 == null || !downMD5.equals(localMd5)) {
                LogUtils.d(TAG, "canApply: exist MD5 wrong");
                priceInfo.setCanApply(false);
                // A mismatched file is deleted and every EffectInfo row pointing at its absolute
                // path is removed, so the store stops listing an effect whose file is gone.
                // Failures here are logged and the result stays not applicable.
                try {
                    existFile.delete();
                    List<EffectInfo> list = AppContext.getEffectInfoDao().queryBuilder()
                            .where(EffectInfoDao.Properties.UriValue
                                    .eq(existFile.getAbsolutePath()))
                            .build().list();
                    if (list != null && list.size() > 0) {
                        for (final EffectInfo effectInfo : list) {
                            AppContext.getEffectInfoDao().delete(effectInfo);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "canApply: ", e);
                    e.printStackTrace();
                }
            } else {
                priceInfo.setCanApply(true);
            }
        }
        return priceInfo;
    }

    public void setNewHot(ImageView subscript, CuteContent cuteContent) {
        // New takes precedence over hot: a content with both counts nonzero shows only the new
        // badge, and zero for both hides the badge with GONE.
        int newnum = cuteContent.getNewnum();
        boolean isNew = newnum != 0;
        int favournum = cuteContent.getFavournum();
        boolean isHot = favournum != 0;
        if (isNew) {
            subscript.setVisibility(View.VISIBLE);
            subscript.setImageResource(R.drawable.ic_new);
        } else if (isHot) {
            subscript.setVisibility(View.VISIBLE);
            subscript.setImageResource(R.drawable.ic_hot);
        } else {
            subscript.setVisibility(View.GONE);
        }
    }

    /**
     * Show some items.
     *
     * @param parentLayout ViewGroup
     * @param list         List
     * @param items        View[]
     */
    public void showItemSize(View parentLayout, List list, View... items) {
        View[] items1 = items.clone();
        // A null or empty list hides the whole parent. Otherwise the first size items are shown
        // and the rest become INVISIBLE, keeping their layout space so the row does not reflow.
        // Example: a list of 2 with three item views shows items 0 and 1 and leaves item 2
        // invisible.
        if (list == null || list.size() == 0) {
            parentLayout.setVisibility(View.GONE);
        } else {
            parentLayout.setVisibility(View.VISIBLE);
            int size = list.size();
            if (size >= items1.length) {
                for (final View item : items1) {
                    item.setVisibility(View.VISIBLE);
                }
            } else {
                for (int i = 0; i < items1.length; i++) {
                    if (i < size) {
                        items1[i].setVisibility(View.VISIBLE);
                    } else {
                        items1[i].setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Set calculated price info.
     *
     * @param price   ViewGroup
     * @param tvPrice TextView
     * @param content CuteContent
     */
    public boolean setPrice(ViewGroup price, TextView tvPrice, CuteContent content) {
        // Single-content variant: the state comes from calPrice and is drawn by setPriceBtn, whose
        // result tells the caller whether to show the ad icon.
        PriceInfo priceInfo = calPrice(content);
        return setPriceBtn(priceInfo.isCanApply(), price, tvPrice, priceInfo.isRewardVideo());
    }

    /**
     * Draws one of three states: applicable (apply background, white text, no icon, returns
     * false), free download (free background, red text, down arrow, returns false), or download
     * after a rewarded video, which looks the same as free but returns true. Callers use the
     * result to toggle their ad icon.
     */
    private boolean setPriceBtn(boolean canApply, ViewGroup price, TextView tvPrice, boolean isRewardVideo) {
        if (canApply) {
            price.setBackgroundResource(R.drawable.button_apply);
            tvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tvPrice.setTextColor(Color.WHITE);
            tvPrice.setText(R.string.apply);
            return false;
        } else {
            if (!isRewardVideo) {
                price.setBackgroundResource(R.drawable.button_free);
                tvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_free_down_red, 0);
                tvPrice.setTextColor(tvPrice.getContext().getResources().getColor(R.color.red_free));
                tvPrice.setText(R.string.free);
                return false;
            } else {
                price.setBackgroundResource(R.drawable.button_free);
                tvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_free_down_red, 0);
                tvPrice.setTextColor(tvPrice.getContext().getResources().getColor(R.color.red_free));
                tvPrice.setText(R.string.free);
                return true;
            }
        }
    }

    /**
     * Group variant: the state comes from calGroupPrice, so the button shows apply only when every
     * content is present with a matching MD5.
     */
    public boolean setPrice(ViewGroup price, TextView tvPrice, GroupItem groupItem) {
        PriceInfo priceInfo = calGroupPrice(groupItem);
        return setPriceBtn(priceInfo.isCanApply(), price, tvPrice, priceInfo.isRewardVideo());
    }

    /**
     * Fills the two recommendation slots of a download dialog with other contents from the same
     * list. The scan runs on an IO thread because calPrice hashes files, and the slots are bound
     * back on the main thread. An empty page name does nothing.
     */
    @SuppressLint("CheckResult")
    private void recommendSingle(String page, String subPage, boolean isCute, CuteContent curContent,
                                 View popView, DownCallback callback) {
        if (TextUtils.isEmpty(page)) {
            return;
        }
        LogUtils.d(TAG, "recommendSingle: pageName=" + page + ",subPage=" + subPage + ",isCutie=" + isCute
                + ",downContent=" + curContent);
        // The list key is Cutie for cutie content, Festival when the subpage equals Festival
        // ignoring case, and the page name otherwise.
        String allKey;
        if (isCute) {
            allKey = PAGE_CUTIE;
        } else {
            if (subPage != null && subPage.equalsIgnoreCase(PAGE_FESTIVAL)) {
                allKey = PAGE_FESTIVAL;
            } else {
                allKey = page;
            }
        }
        // This list is dereferenced directly, so the chosen key has to be present in the shared
        // content map.
        final List<CuteContent> allContentList = ServerApi.sContentMap.get(allKey);
        final List<CuteContent> downList = new ArrayList<>();
        final List<CuteContent> applyList = new ArrayList<>();
        LogUtils.d(TAG, "recommendSingle: allContentList size=" + allContentList.size());
        final String curSku = curContent.getGpsku();

        LogUtils.d(TAG, "recommendSingle: curSku=" + curSku);

        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // Skips the item being downloaded and sorts the rest into applicable and
            // not-yet-downloaded lists. The scan stops once two not-yet-downloaded items are
            // found, since those are preferred for display.
            for (final CuteContent content : allContentList) {
                final String id = content.getGpsku();
                if (id.equals(curSku)) {
                    continue;
                }
                PriceInfo priceInfo = calPrice(content);
                boolean canApplyItem = priceInfo.isCanApply();
                if (canApplyItem && !applyList.contains(content)) {
                    LogUtils.d(TAG, "recommendSingle: downloaded id=" + id);
                    applyList.add(content);
                } else if (!canApplyItem && !downList.contains(content)) {
                    LogUtils.d(TAG, "recommendSingle: recommend id=" + id);
                    downList.add(content);
                }
                if (downList.size() >= 2) {
                    break;
                }
            }
            // The single true value only signals that the lists are filled; the subscriber ignores
            // it and reads the lists.
            emitter.onNext(true);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    setCuteRecommendView(downList, applyList, popView, page, subPage, callback);
                });
    }

    /**
     * Picks the pair to show: two not-yet-downloaded items if found, else one of them plus one
     * applicable item, else two applicable items. Any other mix leaves both slots empty; for
     * example one downloadable item and no applicable ones gives null and null, and each slot then
     * hides its badge and price.
     */
    private void setCuteRecommendView(List<CuteContent> downList, List<CuteContent> applyList,
                                      View popView, String page, String subPage, DownCallback callback) {
        CuteContent recommend1;
        CuteContent recommend2;
        if (downList.size() >= 2) {
            recommend1 = downList.get(0);
            recommend2 = downList.get(1);
        } else if (downList.size() >= 1 && applyList.size() > 0) {
            recommend1 = downList.get(0);
            recommend2 = applyList.get(0);
        } else {
            if (applyList.size() >= 2) {
                recommend1 = applyList.get(0);
                recommend2 = applyList.get(1);
            } else {
                recommend1 = null;
                recommend2 = null;
            }
        }
        setCuteRecommend1(recommend1, popView, page, subPage, callback);
        setCuteRecommend2(recommend2, popView, page, subPage, callback);
    }

    /**
     * Same choice as setCuteRecommendView for groups. Entries from downList carry the index of the
     * content inside the group that needs downloading. Applicable entries keep index 0 into the
     * GroupItem built for them.
     */
    private void setGroupRecommendView(List<RecommendBean> downList, List<GroupItem> applyList,
                                       View popView, String page, DownCallback callback) {
        GroupItem recommend1;
        GroupItem recommend2;
        int select1 = 0;
        int select2 = 0;
        if (downList.size() >= 2) {
            recommend1 = downList.get(0).getGroupItem();
            recommend2 = downList.get(1).getGroupItem();
            select1 = downList.get(0).getSelectIndex();
            select2 = downList.get(1).getSelectIndex();
        } else if (downList.size() >= 1 && applyList.size() > 0) {
            recommend1 = downList.get(0).getGroupItem();
            select1 = downList.get(0).getSelectIndex();
            recommend2 = applyList.get(0);
        } else {
            if (applyList.size() >= 2) {
                recommend1 = applyList.get(0);
                recommend2 = applyList.get(1);
            } else {
                recommend1 = null;
                recommend2 = null;
            }
        }
        setGroupRecommend1(recommend1, select1, popView, page, callback);
        setGroupRecommend2(recommend2, select2, popView, page, callback);
    }

    /**
     * Group counterpart of recommendSingle: scans every group of the page on an IO thread,
     * skipping contents that belong to the current download, and binds the first two picks on the
     * main thread. It returns early for an empty page name or a missing or empty group list.
     */
    @SuppressLint("CheckResult")
    private void recommendGroup(String page, List<CuteContent> downloadingList,
                                View popView, DownCallback callback) {
        if (TextUtils.isEmpty(page)) {
            return;
        }
        final List<GroupItem> allGroupList = ServerApi.sGroupMap.get(page);

        final List<RecommendBean> downList = new ArrayList<>();
        final List<GroupItem> applyList = new ArrayList<>();
        if (allGroupList == null) {
            LogUtils.e(TAG, "recommendGroup: allGroupList is null");
            return;
        }
        if (allGroupList.size() <= 0) {
            return;
        }
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // SKUs of the contents being downloaded, gathered once so each content is checked by
            // SKU.
            List<String> downloadingIdList = new ArrayList<>();
            for (final CuteContent content : downloadingList) {
                downloadingIdList.add(content.getGpsku());
            }

            for (final GroupItem group : allGroupList) {
                List<CuteContent> groupContents = group.getGroupContents();
                for (final CuteContent content : groupContents) {
                    final String id = content.getGpsku();
                    if (downloadingIdList.contains(id)) {
                        continue;
                    }
                    PriceInfo priceInfo = calPrice(content);
                    boolean canApplyItem = priceInfo.isCanApply();
                    // Applicable contents are wrapped as a GroupItem built from the group and that
                    // content, pending ones as a RecommendBean holding the group and the content's
                    // index. Repeats are skipped through contains, which relies on those beans'
                    // equals.
                    if (canApplyItem) {
                        GroupItem applyItem = new GroupItem(group, content);
                        if (!applyList.contains(applyItem)) {
                            LogUtils.d(TAG, "recommendGroup: already downloaded item=" + applyItem);
                            applyList.add(applyItem);
                        }
                    } else {
                        RecommendBean applyItem = new RecommendBean(group, groupContents.indexOf(content));
                        if (!downList.contains(applyItem)) {
                            LogUtils.d(TAG, "recommendGroup: need download item=" + applyItem);
                            downList.add(applyItem);
                        }
                        // This break only leaves the current group's content loop. The outer loop
                        // still scans later groups, which may add more entries;
                        // setGroupRecommendView uses only the first two.
                        if (downList.size() >= 2) {
                            break;
                        }
                    }
                }
            }
            emitter.onNext(true);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    setGroupRecommendView(downList, applyList, popView, page, callback);
                });
    }

    /**
     * Binds slot 1 of the dialog. A null content hides the badge and makes the price invisible,
     * leaving the thumbnail and click target as they were.
     */
    private void setCuteRecommend1(CuteContent recommendCute, View popView, String page, String subPage,
                                   DownCallback callback) {
        ViewGroup recommend1 = popView.findViewById(R.id.recommend1);
        ImageView cuteThumb = popView.findViewById(R.id.thumb1);
        ImageView subscript = popView.findViewById(R.id.subscript1);
        ViewGroup price1 = popView.findViewById(R.id.price_bg1);
        TextView priceText = popView.findViewById(R.id.tv_price1);
        View adIcon = popView.findViewById(R.id.iv_ad1);
        if (recommendCute == null) {
            subscript.setVisibility(View.GONE);
            price1.setVisibility(View.INVISIBLE);
            return;
        }
        bindRecommendImg(popView.getContext(), cuteThumb,
                recommendCute.getShowpicUrl(), R.drawable.default_312_312);
        setNewHot(subscript, recommendCute);
        boolean needShowAd = setPrice(price1, priceText, recommendCute);
        adIcon.setVisibility(needShowAd ? View.VISIBLE : View.GONE);
        price1.setVisibility(View.VISIBLE);
        // Cutie items can come from different subpages, so the subpage is recomputed from the
        // item's own second type; other pages keep the subpage passed in.
        if (PAGE_CUTIE.equalsIgnoreCase(page)) {
            subPage = PageManager.getInstance().getSubPageNameForType(recommendCute.getSecoudType());
        }

        final String finalSubPage = subPage;

        LogUtils.d(TAG, "setCuteRecommend1: cutieSub=" + finalSubPage);
        // At click time the item's price state is computed again, and the click either applies it,
        // downloads it into this slot, or opens the rewarded-ad dialog.
        ConstUtils.click(recommend1, new Runnable() {
                    @Override
                    public void run() {
                        clickRecommendSingle(recommendCute, page, finalSubPage, popView.getContext(),
                                popView, true, callback);
                    }
                }
        );
    }

    /**
     * Loads a remote picture with a placeholder and no animation. A null view, URL or context does
     * nothing, and any exception from the load is caught and printed.
     */
    public void bindRecommendImg(Context context, ImageView imageView, String picUrl,
                                 int defaultImage) {
        if (imageView == null || picUrl == null || context == null) {
            return;
        }
        try {
            RequestOptions mRequestOptions = new RequestOptions()
                    .placeholder(defaultImage)
                    .dontAnimate();
            Glide.with(context).load(picUrl)
                    .apply(mRequestOptions)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds slot 1 for a group pick. A negative index is clamped to 0, and the index chooses which
     * content of the group supplies the thumbnail, badge, price and click action. The click passes
     * true so a download updates the slot 1 widgets.
     */
    private void setGroupRecommend1(GroupItem recommend1, int select1, View popView, String page, DownCallback callback) {
        select1 = select1 < 0 ? 0 : select1;
        ViewGroup recommendGroup = popView.findViewById(R.id.recommend1);
        ImageView cuteThumb = popView.findViewById(R.id.thumb1);
        ImageView subscript = popView.findViewById(R.id.subscript1);
        ViewGroup price1 = popView.findViewById(R.id.price_bg1);
        TextView priceText = popView.findViewById(R.id.tv_price1);
        View adIcon = popView.findViewById(R.id.iv_ad1);
        if (recommend1 == null) {
            subscript.setVisibility(View.GONE);
            price1.setVisibility(View.INVISIBLE);
            return;
        }
        final CuteContent recommendCute = recommend1.getGroupContents().get(select1);
        bindRecommendImg(popView.getContext(), cuteThumb,
                recommendCute.getShowpicUrl(), R.drawable.default_312_312);
        setNewHot(subscript, recommendCute);
        boolean needShowAd = setPrice(price1, priceText, recommendCute);
        adIcon.setVisibility(needShowAd ? View.VISIBLE : View.GONE);
        price1.setVisibility(View.VISIBLE);
        ConstUtils.click(recommendGroup, new Runnable() {
                    @Override
                    public void run() {
                        clickRecommendGroup(popView.getContext(), recommend1, recommendCute, page,
                                popView, true, callback);
                    }
                }
        );
    }

    /**
     * Slot 2 twin of setGroupRecommend1; it passes false so downloadRecommendGroup updates the
     * slot 2 progress bar and price.
     */
    private void setGroupRecommend2(GroupItem recommend2, int select2, View popView, String page, DownCallback callback) {
        select2 = select2 < 0 ? 0 : select2;
        ViewGroup recommendGroup = popView.findViewById(R.id.recommend2);
        ImageView cuteThumb = popView.findViewById(R.id.thumb2);
        ImageView subscript = popView.findViewById(R.id.subscript2);
        ViewGroup price2 = popView.findViewById(R.id.price_bg2);
        TextView priceText = popView.findViewById(R.id.tv_price2);
        View adIcon = popView.findViewById(R.id.iv_ad2);
        if (recommend2 == null) {
            subscript.setVisibility(View.GONE);
            price2.setVisibility(View.INVISIBLE);
            return;
        }
        final CuteContent recommendCute = recommend2.getGroupContents().get(select2);
        bindRecommendImg(popView.getContext(), cuteThumb,
                recommendCute.getShowpicUrl(), R.drawable.default_312_312);
        setNewHot(subscript, recommendCute);
        boolean needShowAd = setPrice(price2, priceText, recommendCute);
        adIcon.setVisibility(needShowAd ? View.VISIBLE : View.GONE);
        price2.setVisibility(View.VISIBLE);
        ConstUtils.click(recommendGroup, new Runnable() {
                    @Override
                    public void run() {
                        clickRecommendGroup(popView.getContext(), recommend2, recommendCute, page,
                                popView, false, callback);
                    }
                }
        );
    }

    /**
     * Slot 2 twin of setCuteRecommend1, passing false so a download updates the slot 2 widgets.
     */
    private void setCuteRecommend2(CuteContent recommendCute, View popView, String page, String subPage,
                                   DownCallback callback) {
        ViewGroup recommend2 = popView.findViewById(R.id.recommend2);
        ImageView cuteThumb = popView.findViewById(R.id.thumb2);
        ImageView subscript = popView.findViewById(R.id.subscript2);
        ViewGroup price2 = popView.findViewById(R.id.price_bg2);
        TextView priceText = popView.findViewById(R.id.tv_price2);
        View adIcon = popView.findViewById(R.id.iv_ad2);
        if (recommendCute == null) {
            subscript.setVisibility(View.GONE);
            price2.setVisibility(View.INVISIBLE);
            return;
        }
        bindRecommendImg(popView.getContext(), cuteThumb,
                recommendCute.getShowpicUrl(), R.drawable.default_312_312);
        setNewHot(subscript, recommendCute);
        boolean needShowAd = setPrice(price2, priceText, recommendCute);
        adIcon.setVisibility(needShowAd ? View.VISIBLE : View.GONE);
        price2.setVisibility(View.VISIBLE);
        if (PAGE_CUTIE.equalsIgnoreCase(page)) {
            subPage = PageManager.getInstance().getSubPageNameForType(recommendCute.getSecoudType());
        }

        final String finalSubPage = subPage;

        LogUtils.d(TAG, "setCuteRecommend2: cutieSub=" + finalSubPage);
        ConstUtils.click(recommend2, new Runnable() {
                    @Override
                    public void run() {
                        clickRecommendSingle(recommendCute, page, finalSubPage, popView.getContext(),
                                popView, false, callback);
                    }
                }
        );
    }

    /**
     * Opens the modal download dialog for one content and downloads its thumbnail and effect file,
     * in that order. When the download completes the effect file's MD5 is checked before the
     * success path records it. Dismissing the dialog cancels every running download and the ad
     * polling.
     */
    private void downloadSingle(CuteContent cuteContent, Context context, TextView tvPrice,
                                ViewGroup varPriceBg, String pageNameParam, String subPageParam,
                                boolean isCute, DownCallback callback) {
        LogUtils.d(TAG, "downloadSingle() called with: cuteContent = [" + cuteContent + "], pageName = [" +
                pageNameParam + "], subPage = [" + subPageParam + "], isCutie = [" + isCute + "]");
        if (cuteContent == null || context == null) {
            LogUtils.e(TAG, "downloadSingle: some necessary info is null");
            return;
        }
        String pageName = pageNameParam;
        String subPage = subPageParam;
        String pageThumbUrl = null;
        LogUtils.d(TAG, "downloadSingle: pageName=" + pageName + ",subPage=" + subPage);
        // The page thumbnail is saved before the download starts, and its path travels in
        // DownloadParam to the EffectInfo row written on success.
        pageThumbUrl = ConstUtils.savePageThumb(context, pageName, subPage, cuteContent.getSecoudType());
        LogUtils.d(TAG, "downloadSingle: pageThumbPath=" + pageThumbUrl);
        String dataDownUrl = cuteContent.getDownloadUrl();
        // Without a download URL there is nothing to fetch, so no dialog is shown.
        if (dataDownUrl == null) {
            LogUtils.e(TAG, "downloadSingle: downUrl is null");
            return;
        }
        String dataThumbUrl = cuteContent.getThumbnailUrl();
        String dataTitle = cuteContent.getName();
        String gpSuk = cuteContent.getGpsku();
        String downloadMd5 = cuteContent.getDownloadMd5();
        View popView = LayoutInflater.from(context).inflate(R.layout.popwindow_down, null);
        // setCancelable(false) stops the back key and outside taps from closing the dialog; only
        // the back icon and the apply actions dismiss it.
        AlertDialog alertDialog = new AlertDialog.Builder(context).setCancelable(false)
                .setView(popView).create();
        // Recommendation clicks and downloadRecommendSingle receive only this view, and read the
        // dialog back from its tag to dismiss it.
        popView.setTag(alertDialog);
        final AlertDialog mDialog = alertDialog;
        // Runs asynchronously; the slots fill in after the IO scan, independently of the main
        // download below.
        recommendSingle(pageName, subPage, isCute, cuteContent, popView, callback);
        ProgressBar progressBar = popView.findViewById(R.id.progressbar_down);
        TextView tvDownTitle = popView.findViewById(R.id.tv_down_title);
        TextView tvDownResult = popView.findViewById(R.id.tv_successfully);
        TextView tvApply = popView.findViewById(R.id.tv_apply);
        ImageView ivDown = popView.findViewById(R.id.iv_down_icon);
        popView.findViewById(R.id.iv_down_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        tvDownTitle.setText(dataTitle);
        bindRecommendImg(context, ivDown, cuteContent.getShowpicUrl(), R.drawable.default_486_486);
        String cuteFilePath = ConstUtils.SAVED_PATH + ConstUtils.getFileName(cuteContent.getDownloadUrl());
        String cuteThumbPath = ConstUtils.SAVED_PATH + ConstUtils.getFileName(cuteContent.getThumbnailUrl());
        // Thumbnail first, effect file second. The progress math counts finished URLs in this
        // order, and onComplete checks only the effect file.
        final List<String> urlList = new ArrayList<String>();
        urlList.add(dataThumbUrl);
        urlList.add(dataDownUrl);

        ViewGroup flAdPlaceholder = popView.findViewById(R.id.fl_adplaceholder);
        ViewGroup nativeAdPic = popView.findViewById(R.id.native_square_container);

        final DownloadParam.DialogBean dialogBean = new DownloadParam.DialogBean(progressBar,
                tvDownTitle, tvDownResult, ivDown, tvApply);
        DownloadParam downloadParam = new DownloadParam(dialogBean, cuteContent, tvPrice, varPriceBg,
                cuteFilePath, cuteThumbPath, pageName, subPage, pageThumbUrl);
        // Ad polling starts now and retries until each ad shows or the dialog is dismissed.
        final ShowDownAdTask[] adTasks = showDownloadAd(context, flAdPlaceholder, nativeAdPic);

        final List<DownloadInfo> infoList = new ArrayList<>();
        final int urlCount = urlList.size();
        // Example: two URLs give a max of 10.
        progressBar.setMax(urlCount * PROGRESS_MULTI);

        long startTime = System.currentTimeMillis();
        // A non-positive ratio from the content falls back to 1.0.
        float timeDelayRatio = cuteContent.getTimeDelayRatio() > 0 ? cuteContent.getTimeDelayRatio() : 1.0f;
        DownLoadObserver downLoadObserver;
        DownloadManager.getInstance().download(urlList.toArray(new String[urlCount]), true, timeDelayRatio,
                downLoadObserver = new DownLoadObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                    }

                    @Override
                    public void onNext(DownloadInfo downLoadInfo) {
                        super.onNext(downLoadInfo);
                        // Progress is finished URLs times 5 plus the current URL's fraction times
                        // 5. With the thumbnail done (one entry) and the file at 50%, this gives
                        // (1 + 0.5) * 5 = 7 of 10. An event for the URL that has just been
                        // recorded, such as a repeated final event, holds at 5 instead of counting
                        // it twice.
                        float percent = (float) downLoadInfo.getProgress() / (float) downLoadInfo.getTotal();
                        int totalProgress;
                        if (infoList.size() > 0 &&
                                infoList.get(infoList.size() - 1).getUrl().equals(downLoadInfo.getUrl())) {
                            totalProgress = infoList.size() * PROGRESS_MULTI;
                        } else {
                            totalProgress = (int) ((infoList.size() + percent) * PROGRESS_MULTI);
                        }
                        progressBar.setProgress(totalProgress);
                        // A URL counts as finished once progress equals total; contains keeps it
                        // from being recorded twice, relying on DownloadInfo equality.
                        if (downLoadInfo.getProgress() == downLoadInfo.getTotal() && !infoList.contains(downLoadInfo)) {
                            infoList.add(downLoadInfo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtils.d(TAG, "onError: " + e.getMessage());
                        // UI updates are skipped once the dialog has been dismissed.
                        if (mDialog != null && mDialog.isShowing()) {
                            progressBar.setVisibility(View.GONE);
                            tvDownResult.setVisibility(View.VISIBLE);
                            tvDownResult.setText(R.string.download_fail);
                            tvDownResult.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            tvApply.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.d(TAG, "onComplete: cost time=" + (System.currentTimeMillis() - startTime));
                        File mResultFile = new File(cuteFilePath);
                        LogUtils.d(TAG, "onComplete: gp_suk=" + gpSuk + ",md5FromServer=" + downloadMd5);
                        // Only the effect file is checked. A missing file leaves the dialog as it
                        // is, while a null or mismatched MD5 deletes the file and shows the
                        // failure text.
                        if (mResultFile.exists()) {
                            String md5FromFile = ConstUtils.getMd5ByFile(mResultFile);
                            LogUtils.d(TAG, "onComplete: md5FromFile=" + md5FromFile);
                            if (md5FromFile == null || !md5FromFile.equals(downloadMd5)) {
                                mResultFile.delete();
                                if (mDialog != null && mDialog.isShowing()) {
                                    progressBar.setVisibility(View.GONE);
                                    tvDownResult.setVisibility(View.VISIBLE);
                                    tvDownResult.setText(R.string.download_fail);
                                    tvDownResult.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    tvApply.setVisibility(View.GONE);
                                }
                            } else {
                                downSingleSuccess(context, downloadParam, callback, mDialog);
                            }
                        }
                    }
                });
        // On dismissal, by the back icon or after applying, all downloads in DownloadManager are
        // cancelled, including any recommendation download started from this dialog. The two
        // native ads are then preloaded for next time and the ad polling tasks are stopped.
        DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DownloadManager.getInstance().cancelAll();
                AdManager.getInstance().preloadNative(context, "NSDXZZ",
                        2,
                        AdManager.getInstance().getParamByModel("NSDXZZ"));

                AdManager.getInstance().preloadNative(context, "NSDXZX",
                        0,
                        AdManager.getInstance().getParamByModel("NSDXZX"));
                for (ShowDownAdTask task : adTasks) {
                    if (task != null) {
                        task.cancelTask();
                    }
                }
            }
        };
        alertDialog.setOnDismissListener(listener);
        alertDialog.show();
        Window mWindow = alertDialog.getWindow();
        if (mWindow != null) {
            // The width is the screen width minus 20dp on each side, capped at 320dp. If dp2px
            // scales by a density of 3, a 1440px wide screen gives 1440 - 120 = 1320, capped to
            // 960.
            int width = mScreenWidth - ConstUtils.dp2px(context, 20) * 2;
            int max = ConstUtils.dp2px(context, 320);
            width = width < max ? width : max;
            mWindow.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            mWindow.setBackgroundDrawableResource(R.drawable.down_bg);
        }
    }

    /**
     * Starts two polling tasks, one for a native banner and one for a native picture ad, and
     * returns them so the dismiss listener can cancel them. Each runnable reports whether its ad
     * was shown.
     */
    private ShowDownAdTask[] showDownloadAd(Context context, ViewGroup flAdPlaceholder, ViewGroup nativeAdPic) {
        ShowDownAdTask task1 = new ShowDownAdTask(flAdPlaceholder);
        Runnable showBanner = () -> {
            boolean result = AdManager.getInstance().showNativeAd("NSDXZZ", flAdPlaceholder, context);
            task1.setResult(result);
        };
        ShowDownAdTask task2 = new ShowDownAdTask(flAdPlaceholder);
        Runnable showSquare = () -> {
            boolean result = AdManager.getInstance().showNativePic("NSDXZX", nativeAdPic, context);
            task2.setResult(result);
        };
        task1.doTask(showBanner);
        task2.doTask(showSquare);
        return new ShowDownAdTask[]{task1, task2};
    }

    /**
     * Retries one ad-show action every 300 ms, starting at once, until it succeeds or cancelTask
     * is called. Ticks are produced on an IO scheduler and delivered on the main thread, so the
     * action itself runs on the main thread.
     */
    class ShowDownAdTask {
        private Disposable mDisposable;
        private boolean mResult;
        private ViewGroup mContainer;

        ShowDownAdTask(ViewGroup container) {
            mContainer = container;
        }

        /**
         * Called by the show action with its outcome: false keeps polling, true shows the
         * container and disposes the interval.
         */
        public void setResult(boolean result) {
            mResult = result;
            if (result) {
                LogUtils.d(TAG, "setResult show download ad success");
                mContainer.setVisibility(View.VISIBLE);
                cancelTask();
            }
        }

        /**
         * Cancel show ad task.
         */
        void cancelTask() {
            // Disposes only while still active; calling it again, or before doTask, does nothing.
            if (mDisposable != null && !mDisposable.isDisposed()) {
                mDisposable.dispose();
            }
        }

        void doTask(Runnable runnable) {
            // doTask overwrites mDisposable, so cancelTask stops only the interval from the latest
            // call.
            mDisposable = Observable.interval(0, 300, TimeUnit.MILLISECONDS)
                    .filter(aLong -> {
                        return mContainer != null && !mResult;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        runnable.run();
                    });
        }
    }

    /**
     * Downloads a recommended content inside the dialog that is already open, using the progress
     * bar, price button and ad icon of the chosen slot instead of the dialog's main progress. On
     * success the slot becomes an apply button; on failure the slot's price state is restored and
     * a toast is shown.
     */
    private void downloadRecommendSingle(CuteContent cuteContent, Context context, String pageNameParam,
                                         String subPageParam, boolean isRecommend1, View view, DownCallback callback) {
        LogUtils.d(TAG, "downloadRecommendSingle() called with: cuteContent = [" + cuteContent + "], " +
                "pageNameParam = [" + pageNameParam + "], subPageParam = [" + subPageParam + "], " +
                "first = [" + isRecommend1 + "]");
        if (cuteContent == null || context == null) {
            LogUtils.e(TAG, "downloadSingle: some necessary info is null");
            return;
        }
        // Maps the festival page to the content's real page so the recommendation is stored and
        // applied the same way as in clickSingle.
        String[] transform = transformFestival(pageNameParam, subPageParam, cuteContent.getGpsku());
        String pageName = transform[0];
        String subPage = transform[1];
        String pageThumbUrl = null;
        pageThumbUrl = ConstUtils.savePageThumb(context, pageName, subPage, cuteContent.getSecoudType());
        LogUtils.d(TAG, "downloadRecommendSingle: pageThumbPath=" + pageThumbUrl);
        String dataDownUrl = cuteContent.getDownloadUrl();
        if (dataDownUrl == null) {
            LogUtils.e(TAG, "downloadSingle: downUrl is null");
            return;
        }
        String dataThumbUrl = cuteContent.getThumbnailUrl();
        String gpSuk = cuteContent.getGpsku();
        String downloadMd5 = cuteContent.getDownloadMd5();

        ProgressBar progressBar1 = view.findViewById(R.id.recommend_progress1);
        ProgressBar progressBar2 = view.findViewById(R.id.recommend_progress2);
        // The variables named 2 are pointed at the slot 1 widgets when isRecommend1 is true, so
        // the code below works on whichever slot was clicked.
        progressBar2 = isRecommend1 ? progressBar1 : progressBar2;

        ViewGroup price1 = view.findViewById(R.id.price_bg1);
        ViewGroup price2 = view.findViewById(R.id.price_bg2);
        price2 = isRecommend1 ? price1 : price2;

        View adIcon1 = view.findViewById(R.id.iv_ad1);
        View adIcon2 = view.findViewById(R.id.iv_ad2);
        adIcon2 = isRecommend1 ? adIcon1 : adIcon2;

        TextView priceText1 = view.findViewById(R.id.tv_price1);
        TextView priceText2 = view.findViewById(R.id.tv_price2);
        priceText2 = isRecommend1 ? priceText1 : priceText2;

        View recommend1 = view.findViewById(R.id.recommend1);
        View recommend2 = view.findViewById(R.id.recommend2);
        View recommendView = isRecommend1 ? recommend1 : recommend2;

        // The dialog was stored as this view's tag by downloadSingle or downloadGroup; a view
        // without a tag gives null, which the later checks allow for.
        AlertDialog mAlertDialog = (AlertDialog) view.getTag();
        String cuteFilePath = ConstUtils.SAVED_PATH + ConstUtils.getFileName(cuteContent.getDownloadUrl());
        String cuteThumbPath = ConstUtils.SAVED_PATH + ConstUtils.getFileName(cuteContent.getThumbnailUrl());
        final List<String> urlList = new ArrayList<String>();
        urlList.add(dataThumbUrl);
        urlList.add(dataDownUrl);

        final AlertDialog finalMAlertDialog = mAlertDialog;

        // The back icon is rebound so that closing the dialog also cancels this download directly.
        view.findViewById(R.id.iv_down_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalMAlertDialog != null && finalMAlertDialog.isShowing()) {
                    finalMAlertDialog.dismiss();
                }
                DownloadManager.getInstance().cancelAll();
            }
        });

        // No DialogBean: a recommendation's success updates only the slot widgets, not the
        // dialog's main result text.
        DownloadParam downloadParam = new DownloadParam(null, cuteContent, priceText2, price2,
                cuteFilePath, cuteThumbPath, pageName, subPage, pageThumbUrl);

        // During the download the slot shows its progress bar in place of the price button and
        // hides the ad icon.
        progressBar2.setVisibility(View.VISIBLE);
        price2.setVisibility(View.INVISIBLE);
        adIcon2.setVisibility(View.GONE);

        final List<DownloadInfo> infoList = new ArrayList<>();
        int urlCount = urlList.size();
        progressBar2.setMax(urlCount * PROGRESS_MULTI);

        long startTime = System.currentTimeMillis();
        final ProgressBar progressBar = progressBar2;
        final ViewGroup price = price2;
        final TextView tvPrice = priceText2;
        final View adIcon = adIcon2;
        final View recommendV = recommendView;
        DownloadManager.getInstance().download(urlList.toArray(new String[urlCount]), false, 1.0f,
                new DownLoadObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                    }

                    @Override
                    public void onNext(DownloadInfo downLoadInfo) {
                        super.onNext(downLoadInfo);
                        float percent = (float) downLoadInfo.getProgress() / (float) downLoadInfo.getTotal();
                        int totalProgress;
                        // Same progress rule as downloadSingle with a max of 10 for the two URLs:
                        // finished URLs times 5 plus the current fraction times 5.
                        if (infoList.size() > 0) {
                            if (infoList.get(infoList.size() - 1).getUrl().equals(downLoadInfo.getUrl())) {
                                totalProgress = infoList.size() * PROGRESS_MULTI;
                            } else {
                                totalProgress = (int) ((infoList.size() + percent) * PROGRESS_MULTI);
                            }
                        } else {
                            totalProgress = (int) ((infoList.size() + percent) * PROGRESS_MULTI);
                        }
                        LogUtils.d(TAG, "onNext: percent=" + percent + ",totalProgress=" + totalProgress);
                        progressBar.setProgress(totalProgress);
                        if (downLoadInfo.getProgress() == downLoadInfo.getTotal() && !infoList.contains(downLoadInfo)) {
                            infoList.add(downLoadInfo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtils.d(TAG, "onError: " + e.getMessage());
                        if (mAlertDialog != null && mAlertDialog.isShowing()) {
                            progressBar.setVisibility(View.GONE);
                            // The price button is rebuilt from calPrice, which now finds no valid
                            // file, so it returns to the free or reward look and the ad icon
                            // follows.
                            boolean needShowAd = setPrice(price, tvPrice, cuteContent);
                            adIcon.setVisibility(needShowAd ? View.VISIBLE : View.GONE);
                            price.setVisibility(View.VISIBLE);
                            ToastHelper.getInstance(context).showToast(context, R.string.download_fail);
                        }
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.d(TAG, "onComplete: cost time=" + (System.currentTimeMillis() - startTime));
                        File mResultFile = new File(cuteFilePath);
                        LogUtils.d(TAG, "onComplete: gp_suk=" + gpSuk + ",md5FromServer=" + downloadMd5);
                        // As in downloadSingle, only an existing effect file is checked. A
                        // mismatch deletes it and restores the slot, while a match hides the
                        // progress bar and hands over to the success handler.
                        if (mResultFile.exists()) {
                            String md5FromFile = ConstUtils.getMd5ByFile(mResultFile);
                            LogUtils.d(TAG, "onComplete: md5FromFile=" + md5FromFile);
                            if (md5FromFile == null || !md5FromFile.equals(downloadMd5)) {
                                mResultFile.delete();
                                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                                    progressBar.setVisibility(View.GONE);
                                    boolean needShowAd = setPrice(price, tvPrice, cuteContent);
                                    adIcon.setVisibility(needShowAd ? View.VISIBLE : View.GONE);
                                    price.setVisibility(View.VISIBLE);
                                    ToastHelper.getInstance(context).showToast(context, R.string.download_fail);
                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                                downRecommendSingleSuccess(context, recommendV, downloadParam, callback, mAlertDialog);
                            }
                        }
                    }
                });
    }

    /**
     * Downloads the whole group (selectIndex -1 or lower) or one content of it, with progress out
     * of 100 in the modal dialog. Contents are handled in order, each yielding a URL list.
     * Finished effect files are MD5-checked in onNext and sorted into downloaded and error lists,
     * which drive the success or failure UI and the store rows written at the end. The download
     * list must not be empty, since its first content's delay ratio and SKU are read directly.
     */
    public void downloadGroup(Context context, String pageName, GroupItem groupItem, int selectIndex, DownCallback callback) {
        if (groupItem == null || groupItem.getGroupContents() == null) {
            LogUtils.e(TAG, "downloadGroup: groupItem == null || groupItem.getGroupContents() == null");
            return;
        }
        final List<CuteContent> downContentList;
        if (selectIndex <= -1) {
            downContentList = groupItem.getGroupContents();
        } else {
            // A non-negative index has to lie within the group's contents; that single content
            // then becomes the whole download.
            downContentList = Collections.singletonList(groupItem.getGroupContents().get(selectIndex));
        }
        final int downloadCnt = downContentList.size();
        String title = groupItem.getGroupName();
        View popView = LayoutInflater.from(context).inflate(R.layout.popwindow_down, null);
        AlertDialog alertDialog = new AlertDialog.Builder(context).setCancelable(false)
                .setView(popView).create();
        popView.setTag(alertDialog);
        final AlertDialog finalAlertDialog = alertDialog;
        // The contents being downloaded are passed so the recommendations skip them.
        recommendGroup(pageName, downContentList, popView, callback);
        ProgressBar progressBar = popView.findViewById(R.id.progressbar_down);
        TextView tvDownTitle = popView.findViewById(R.id.tv_down_title);
        TextView tvDownResult = popView.findViewById(R.id.tv_successfully);
        TextView tvApply = popView.findViewById(R.id.tv_apply);
        ImageView ivDown = popView.findViewById(R.id.iv_down_icon);
        popView.findViewById(R.id.iv_down_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalAlertDialog != null && finalAlertDialog.isShowing()) {
                    finalAlertDialog.dismiss();
                }
            }
        });

        tvDownTitle.setText(title);
        // A single-content download shows that content's picture; a multi-content one shows the
        // group's picture.
        String showPic = downloadCnt == 1 ? downContentList.get(0).getShowpicUrl() : groupItem.getShowPic();
        bindRecommendImg(context, ivDown, showPic, R.drawable.default_486_486);

        ViewGroup flAdPlaceholder = popView.findViewById(R.id.fl_adplaceholder);
        ViewGroup nativeAdPic = popView.findViewById(R.id.native_square_container);
        DownloadParam.DialogBean dialogBean = new DownloadParam.DialogBean(progressBar,
                tvDownTitle, tvDownResult, ivDown, tvApply);

        final ShowDownAdTask[] adTasks = showDownloadAd(context, flAdPlaceholder, nativeAdPic);
        String groupThumb = groupItem.getGroupThumb();

        // Maps each effect-file URL that is actually queued to its content, so onNext can tell
        // which finished URLs need an MD5 check.
        final Map<String, CuteContent> groupContentMap = new HashMap<>();
        final List<CuteContent> errorContentList = new ArrayList<>();
        final List<CuteContent> downloadedContentList = new ArrayList<>();

        // Progress here is a percentage over the whole group rather than PROGRESS_MULTI units.
        progressBar.setMax(100);
        // Index of the content being mapped, kept in a one-element array so the anonymous
        // functions can change it. fromArray emits synchronously and each item passes map, filter
        // and the flatMap function before the next is mapped, so flatMap reads the index of the
        // same content.
        final int[] groupIndex = {-1};
        // Only the first content's ratio is used for the whole group; a non-positive value falls
        // back to 1.0.
        float firstDelayRatio = downContentList.get(0).getTimeDelayRatio();
        final float timeDelayRatio = firstDelayRatio > 0 ? firstDelayRatio : 1.0f;
        Observer downLoadObserver = null;
        Observable.fromArray(downContentList.toArray(new CuteContent[0]))
                .map(new Function<CuteContent, String[]>() {
                    @Override
                    public String[] apply(CuteContent content) throws Exception {
                        groupIndex[0]++;
                        String dataThumbUrl = content.getThumbnailUrl();
                        String dataDownUrl = content.getDownloadUrl();
                        LogUtils.d(TAG, "downloadGroup: dataThumbUrl=" + dataThumbUrl + "\n" + "dataDownUrl=" + dataDownUrl);
                        File file = new File(ConstUtils.SAVED_PATH, ConstUtils.getFileName(dataDownUrl));
                        String downloadMd5 = content.getDownloadMd5();
                        List<String> needDownUrl = new ArrayList<>();
                        // The group thumbnail is added while no effect file has been queued yet,
                        // so it is fetched with the first content that needs its file and with
                        // every earlier content whose file already matched.
                        if (groupThumb != null && groupContentMap.isEmpty()) {
                            LogUtils.d(TAG, "apply: sContentMap is empty add group thumb url");
                            needDownUrl.add(groupThumb);
                        }
                        needDownUrl.add(dataThumbUrl);
                        // An existing file with a matching MD5 is not fetched again, so only the
                        // thumbnails are downloaded for that content and it stays out of
                        // groupContentMap. A mismatched file is deleted and queued again.
                        if (file.exists()) {
                            String localMd5 = ConstUtils.getMd5ByFile(file);
                            if (localMd5 != null && localMd5.equals(downloadMd5)) {
                                LogUtils.e(TAG, "download: exist url=" + dataDownUrl + ", MD5 matched");
                            } else {
                                boolean mResult = file.delete();
                                LogUtils.e(TAG, "download: exist url=" + dataDownUrl + ",MD5 wrong delete=" + mResult);
                                needDownUrl.add(dataDownUrl);
                                groupContentMap.put(content.getDownloadUrl(), content);
                            }
                        } else {
                            needDownUrl.add(dataDownUrl);
                            groupContentMap.put(content.getDownloadUrl(), content);
                        }
                        return needDownUrl.toArray(new String[0]);
                    }
                })
                .filter(new Predicate<String[]>() {
                    @Override
                    public boolean test(String[] urlArray) {
                        // Passes any array with at least one non-null URL; the content thumbnail
                        // is always in the array, so only null URLs can drop an item.
                        if (urlArray == null) {
                            return false;
                        }
                        for (final String s : urlArray) {
                            if (s != null) {
                                return true;
                            }
                        }
                        return false;
                    }
                })
                .flatMap(new Function<String[], Observable<DownloadInfo>>() {
                    @Override
                    public Observable<DownloadInfo> apply(String[] urlArray) throws Exception {
                        // Each content's URLs become one download observable tagged with the
                        // content count and this content's index, which come back on every
                        // DownloadInfo for the progress math.
                        return DownloadManager.getInstance().getDownloadObv(urlArray, true, timeDelayRatio,
                                downloadCnt, groupIndex[0]);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downLoadObserver = new Observer<DownloadInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtils.d(TAG, "onSubscribe: ");
                    }

                    @Override
                    public void onNext(DownloadInfo downLoadInfo) {
                        int thisContentUrlCnt = downLoadInfo.getDownloadCnt();
                        int urlIndexInContent = downLoadInfo.getUrlIndex();
                        float contentIndexInGroup = downLoadInfo.getGroupIndex();
                        float percent = (float) downLoadInfo.getProgress() / (float) downLoadInfo.getTotal();
                        // Progress = content index / content count + (URL index + fraction) /
                        // (content count * URLs in this content), as a percentage. Example: three
                        // contents, the second (index 1) with three URLs, third URL half done:
                        // (1/3 + 2.5/9) * 100 = 61.
                        int totalProgress = (int) ((contentIndexInGroup / downloadCnt
                                + (urlIndexInContent + percent) / (downloadCnt * thisContentUrlCnt)) * 100);
                        progressBar.setProgress(totalProgress);
                        LogUtils.d(TAG, "onNext: percent=" + percent + ",thisContentUrlCnt=" + thisContentUrlCnt
                                + ",urlIndexInContent=" + urlIndexInContent + ",contentIndexInGroup=" + contentIndexInGroup + ",finalProgress=" + totalProgress);
                        if (downLoadInfo.getProgress() == downLoadInfo.getTotal()) {
                            String url = downLoadInfo.getUrl();
                            LogUtils.d(TAG, "a file downloaded: file url=" + url);
                            // Thumbnail completions are ignored; only queued effect files are
                            // checked, and each content is put in one list, once.
                            if (groupContentMap.containsKey(url)) {
                                final CuteContent content = groupContentMap.get(url);
                                LogUtils.d(TAG, "onNext: downloaded cute content=" + content);
                                if (downloadedContentList.contains(content) || errorContentList.contains(content)) {
                                    return;
                                }
                                File f;
                                String serverMD5;
                                String fileMd5 = null;
                                serverMD5 = content.getDownloadMd5();
                                f = new File(ConstUtils.SAVED_PATH, ConstUtils.getFileName(url));
                                fileMd5 = ConstUtils.getMd5ByFile(f);
                                LogUtils.d(TAG, "onNext: serverMD5=" + serverMD5 + ",fileMD5=" + fileMd5);
                                if (fileMd5 == null || !fileMd5.equals(serverMD5)) {
                                    LogUtils.d(TAG, "onNext: MD5 not match");
                                    if (!errorContentList.contains(content)) {
                                        errorContentList.add(content);
                                    }
                                } else {
                                    LogUtils.d(TAG, "onNext: download success MD5 match");
                                    if (!downloadedContentList.contains(content)) {
                                        downloadedContentList.add(content);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(TAG, "onError: ", e);
                        if (finalAlertDialog != null && finalAlertDialog.isShowing()) {
                            progressBar.setVisibility(View.GONE);
                            tvDownResult.setVisibility(View.VISIBLE);
                            tvApply.setVisibility(View.GONE);
                            tvDownResult.setText(R.string.download_fail);
                            tvDownResult.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                        // Partial results are kept on error: mismatched files are deleted, checked
                        // contents are stored and reported, and the callback fires if anything was
                        // downloaded.
                        deleteMismatchFile(errorContentList);
                        if (downloadedContentList.size() > 0) {
                            insertDataAndNotify(downloadedContentList, groupItem.getGroupContents(), pageName, title, groupThumb);
                        }
                        if (callback != null && downloadedContentList.size() > 0) {
                            callback.onDownloaded();
                        }
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.d(TAG, "onComplete: error=" + errorContentList.size());
                        // Success needs no MD5 errors; the apply button then launches the group
                        // with the SKU of the first content in the download list.
                        if (errorContentList.size() == 0) {
                            String applySku = downContentList.get(0).getGpsku();
                            downGroupSuccess(context, pageName, title, dialogBean, groupItem.getGroupSku(), finalAlertDialog, applySku);
                        } else {
                            if (finalAlertDialog != null && finalAlertDialog.isShowing()) {
                                progressBar.setVisibility(View.GONE);
                                tvApply.setVisibility(View.GONE);
                                tvDownResult.setVisibility(View.VISIBLE);
                                tvDownResult.setText(R.string.download_fail);
                                tvDownResult.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            }
                            deleteMismatchFile(errorContentList);
                        }
                        // Runs on both outcomes, so contents that passed are recorded even when
                        // others failed. Contents whose files already matched before the download
                        // are not in this list and get no new rows.
                        if (downloadedContentList.size() > 0) {
                            insertDataAndNotify(downloadedContentList, groupItem.getGroupContents(), pageName, title, groupThumb);
                        }
                        if (callback != null && downloadedContentList.size() > 0) {
                            callback.onDownloaded();
                        }
                    }
                });
        // Same teardown as in downloadSingle: cancel all downloads, preload the two native ads,
        // stop the ad polling.
        DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DownloadManager.getInstance().cancelAll();
                AdManager.getInstance().preloadNative(context, "NSDXZZ",
                        2,
                        AdManager.getInstance().getParamByModel("NSDXZZ"));

                AdManager.getInstance().preloadNative(context, "NSDXZX",
                        0,
                        AdManager.getInstance().getParamByModel("NSDXZX"));
                for (ShowDownAdTask adTask : adTasks) {
                    if (adTask != null) {
                        adTask.cancelTask();
                    }
                }
            }
        };
        alertDialog.setOnDismissListener(listener);
        alertDialog.show();
        Window mWindow = alertDialog.getWindow();
        if (mWindow != null) {
            int width = mScreenWidth - ConstUtils.dp2px(context, 20) * 2;
            int max = ConstUtils.dp2px(context, 320);
            width = width < max ? width : max;
            mWindow.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            mWindow.setBackgroundDrawableResource(R.drawable.down_bg);
        }
    }

    /**
     * Downloads one content of a recommended group inside the open dialog, using the chosen slot's
     * widgets. It follows the downloadGroup pipeline for a single item, with progress for one
     * content, and on success turns the slot into an apply button for the group.
     */
    private void downloadRecommendGroup(Context context, String pageName, GroupItem groupItem, CuteContent downContent,
                                        View view, boolean isRecommend1, DownCallback callback) {
        if (groupItem == null || groupItem.getGroupContents() == null) {
            LogUtils.e(TAG, "downloadGroup: groupItem == null || groupItem.getGroupContents() == null");
            return;
        }
        if (downContent == null) {
            LogUtils.e(TAG, "downloadGroup: groupItem == null || groupItem.getGroupContents() == null");
            return;
        }

        String title = groupItem.getGroupName();
        ProgressBar progressBar1 = view.findViewById(R.id.recommend_progress1);
        ProgressBar progressBar2 = view.findViewById(R.id.recommend_progress2);
        progressBar2 = isRecommend1 ? progressBar1 : progressBar2;

        ViewGroup price1 = view.findViewById(R.id.price_bg1);
        ViewGroup price2 = view.findViewById(R.id.price_bg2);
        price2 = isRecommend1 ? price1 : price2;

        View adIcon1 = view.findViewById(R.id.iv_ad1);
        View adIcon2 = view.findViewById(R.id.iv_ad2);
        adIcon2 = isRecommend1 ? adIcon1 : adIcon2;

        TextView priceText1 = view.findViewById(R.id.tv_price1);
        TextView priceText2 = view.findViewById(R.id.tv_price2);
        priceText2 = isRecommend1 ? priceText1 : priceText2;

        View recommend1 = view.findViewById(R.id.recommend1);
        View recommend2 = view.findViewById(R.id.recommend2);
        View recommendView = isRecommend1 ? recommend1 : recommend2;

        AlertDialog mAlertDialog = (AlertDialog) view.getTag();
        String groupThumb = groupItem.getGroupThumb();
        Map<String, CuteContent> groupContentMap = new HashMap<>();
        final List<CuteContent> errorContentList = new ArrayList<>();
        final List<CuteContent> downloadedContentList = new ArrayList<>();

        view.findViewById(R.id.iv_down_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
                DownloadManager.getInstance().cancelAll();
            }
        });

        // Starts at -1 and becomes 0 when the single content is mapped.
        final int[] groupContentIndex = {-1};

        progressBar2.setMax(100);
        progressBar2.setVisibility(View.VISIBLE);
        price2.setVisibility(View.INVISIBLE);
        adIcon2.setVisibility(View.GONE);

        final ProgressBar progressBar = progressBar2;
        final ViewGroup price = price2;
        final TextView tvPrice = priceText2;
        final View adIcon = adIcon2;
        final View recommendV = recommendView;

        Observable.just(downContent)
                .map(new Function<CuteContent, String[]>() {
                    @Override
                    public String[] apply(CuteContent content) throws Exception {
                        groupContentIndex[0]++;
                        String dataThumbUrl = content.getThumbnailUrl();
                        String dataDownUrl = content.getDownloadUrl();
                        File file = new File(ConstUtils.SAVED_PATH, ConstUtils.getFileName(dataDownUrl));
                        String downloadMd5 = content.getDownloadMd5();
                        List<String> needDownUrl = new ArrayList<>();
                        if (groupThumb != null && groupContentMap.isEmpty()) {
                            LogUtils.d(TAG, "apply: sContentMap is empty add group thumb url");
                            needDownUrl.add(groupThumb);
                        }
                        needDownUrl.add(dataThumbUrl);
                        if (file.exists()) {
                            String localMd5 = ConstUtils.getMd5ByFile(file);
                            if (localMd5 != null && localMd5.equals(downloadMd5)) {
                                LogUtils.e(TAG, "download: exist url=" + dataDownUrl + ", MD5 matched");
                            } else {
                                boolean mResult = file.delete();
                                LogUtils.e(TAG, "download: exist url=" + dataDownUrl + ",MD5 wrong delete=" + mResult);
                                needDownUrl.add(dataDownUrl);
                                groupContentMap.put(content.getDownloadUrl(), content);
                            }
                        } else {
                            needDownUrl.add(dataDownUrl);
                            groupContentMap.put(content.getDownloadUrl(), content);
                        }
                        return needDownUrl.toArray(new String[0]);
                    }
                })
                .filter(new Predicate<String[]>() {
                    @Override
                    public boolean test(String[] urlArray) {
                        if (urlArray == null) {
                            return false;
                        }
                        for (final String s : urlArray) {
                            if (s != null) {
                                return true;
                            }
                        }
                        return false;
                    }
                })
                .flatMap(new Function<String[], Observable<DownloadInfo>>() {
                    @Override
                    public Observable<DownloadInfo> apply(String[] urlArray) throws Exception {
                        // Passes a content count of 1 and the index just set, so every
                        // DownloadInfo reports group index 0.
                        return DownloadManager.getInstance().getDownloadObv(urlArray, false, 1.0f,
                                1, groupContentIndex[0]);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DownloadInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtils.d(TAG, "onSubscribe: ");
                    }

                    @Override
                    public void onNext(DownloadInfo downLoadInfo) {
                        int thisContentUrlCnt = downLoadInfo.getDownloadCnt();
                        int urlIndexInContent = downLoadInfo.getUrlIndex();
                        float contentIndexInGroup = downLoadInfo.getGroupIndex();
                        float percent = (float) downLoadInfo.getProgress() / (float) downLoadInfo.getTotal();
                        // With one content at index 0 the formula reduces to (URL index +
                        // fraction) / URLs in content. Example: three URLs, the second at 40%: (1
                        // + 0.4) / 3 * 100 = 46.
                        int totalProgress = (int) (((contentIndexInGroup + (urlIndexInContent + percent) / thisContentUrlCnt) / 1) * 100);
                        progressBar.setProgress(totalProgress);
                        if (downLoadInfo.getProgress() == downLoadInfo.getTotal()) {
                            String url = downLoadInfo.getUrl();
                            LogUtils.d(TAG, "a file downloaded: file url=" + url);
                            if (groupContentMap.containsKey(url)) {
                                final CuteContent content = groupContentMap.get(url);
                                LogUtils.d(TAG, "onNext: downloaded cute content=" + content);
                                if (downloadedContentList.contains(content) || errorContentList.contains(content)) {
                                    return;
                                }
                                File f;
                                String serverMD5;
                                String fileMd5 = null;
                                serverMD5 = content.getDownloadMd5();
                                f = new File(ConstUtils.SAVED_PATH, ConstUtils.getFileName(url));
                                fileMd5 = ConstUtils.getMd5ByFile(f);
                                LogUtils.d(TAG, "onNext: serverMD5=" + serverMD5 + ",fileMD5=" + fileMd5);
                                if (fileMd5 == null || !fileMd5.equals(serverMD5)) {
                                    LogUtils.d(TAG, "onNext: MD5 not match");
                                    if (!errorContentList.contains(content)) {
                                        errorContentList.add(content);
                                    }
                                } else {
                                    LogUtils.d(TAG, "onNext: download success MD5 match");
                                    if (!downloadedContentList.contains(content)) {
                                        downloadedContentList.add(content);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(TAG, "onError: ", e);
                        if (mAlertDialog != null && mAlertDialog.isShowing()) {
                            progressBar.setVisibility(View.GONE);
                            // The slot's button is rebuilt from calGroupPrice of the whole
                            // recommended group, not from this content alone.
                            boolean needShowAd = setPrice(price, tvPrice, groupItem);
                            adIcon.setVisibility(needShowAd ? View.VISIBLE : View.GONE);
                            price.setVisibility(View.VISIBLE);
                            ToastHelper.getInstance(context).showToast(context, R.string.download_fail);
                        }
                        deleteMismatchFile(errorContentList);
                        if (downloadedContentList.size() > 0) {
                            insertDataAndNotify(downloadedContentList, groupItem.getGroupContents(), pageName, title, groupThumb);
                        }
                        if (callback != null && downloadedContentList.size() > 0) {
                            callback.onDownloaded();
                        }
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.d(TAG, "onComplete: error=" + errorContentList.size() + ", progress=" + groupContentIndex[0]);
                        progressBar.setProgress(groupContentIndex[0]);
                        // Success sets the slot to the apply look directly and rebinds its click
                        // to launch the group with this content's SKU.
                        if (errorContentList.size() == 0) {
                            progressBar.setVisibility(View.GONE);
                            price.setBackgroundResource(R.drawable.button_apply);
                            price.setVisibility(View.VISIBLE);
                            tvPrice.setText(R.string.apply);
                            tvPrice.setTextColor(Color.WHITE);
                            tvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            final String applySku = downContent.getGpsku();
                            downRecommendGroupSuccess(context, pageName, title, recommendV, groupItem.getGroupSku(), mAlertDialog, applySku);
                        } else {
                            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                                progressBar.setVisibility(View.GONE);
                                boolean needShowAd = setPrice(price, tvPrice, groupItem);
                                adIcon.setVisibility(needShowAd ? View.VISIBLE : View.GONE);
                                price.setVisibility(View.VISIBLE);
                                ToastHelper.getInstance(context).showToast(context, R.string.download_fail);
                            }
                            deleteMismatchFile(errorContentList);
                        }
                        if (downloadedContentList.size() > 0) {
                            insertDataAndNotify(downloadedContentList, groupItem.getGroupContents(), pageName, title, groupThumb);
                        }
                        if (callback != null && downloadedContentList.size() > 0) {
                            callback.onDownloaded();
                        }
                    }
                });
    }


    /**
     * Deletes each listed content's file in SAVED_PATH by its download URL's file name; a missing
     * file only logs false. Store rows are not touched here.
     */
    private void deleteMismatchFile(List<CuteContent> errorList) {
        for (final CuteContent content : errorList) {
            final String downloadUrl = content.getDownloadUrl();
            final File file = new File(ConstUtils.SAVED_PATH, ConstUtils.getFileName(downloadUrl));
            boolean mResult = file.delete();
            LogUtils.d(TAG, "deleteMismatchFile url=" + downloadUrl + ",mResult=" + mResult);
        }
    }

    /**
     * Maps a page or subpage name to a tab icon. Cutie and Lovely turn the subpage type into a
     * subpage name through PageManager and recurse with it, so Love, Fashion, Animal, Funny and
     * Cool pick their own icons. An empty name gives the Love icon and any unmatched name the
     * festival icon; matching is case-sensitive.
     */
    public int getTableThumb(String page, String subPage) {
        if (TextUtils.isEmpty(page)) {
            return R.drawable.table_love;
        }
        switch (page) {
            case PAGE_FILTER:
                return R.drawable.filter_select;
            case PAGE_STICKER:
                return R.drawable.sticker_select;
            case PAGE_CUTIE:
            case MODE_NAME_LOVELY:
                return getTableThumb(PageManager.getInstance().getSubPageNameForType(subPage), subPage);
            case PAGE_PIP:
                return R.drawable.table_pip;
            case SUB_PAGE_LOVE:
                return R.drawable.table_love;
            case SUB_PAGE_FASHION:
                return R.drawable.table_fashion;
            case SUB_PAGE_ANIMAL:
                return R.drawable.table_animal;
            case SUB_PAGE_FUNNY:
                return R.drawable.table_funny;
            case SUB_PAGE_COOL:
                return R.drawable.table_cool;
            default:
                return R.drawable.table_festival;
        }
    }

    /**
     * Called after at least one content has been downloaded and its MD5 checked, so the caller can
     * refresh its views.
     */
    public interface DownCallback {
        void onDownloaded();
    }

    /**
     * Success path for the main dialog: shows the success text and the apply button, turns the
     * caller's price button into apply, notifies the callback, reports the SKU to the server, and
     * writes the EffectInfo row. The apply button launches the effect and closes the dialog.
     */
    private void downSingleSuccess(Context context, DownloadParam dp, DownCallback callback, AlertDialog mAlertDialog) {
        String pageName = dp.getPageName();
        String subPage = dp.getSubPage();
        CuteContent cuteContent = dp.getCuteContent();

        ProgressBar downProgress = dp.getDialogBean().getProgressBar();
        TextView downResult = dp.getDialogBean().getDownResult();
        ViewGroup priceBg = dp.getPriceBg();
        TextView tvPrice = dp.getTvPrice();
        View apply = dp.getDialogBean().getApply();

        String sku = cuteContent.getGpsku();
        LogUtils.d(TAG, "downSingleSuccess: sku=" + sku);

        downProgress.setVisibility(View.GONE);
        downResult.setVisibility(View.VISIBLE);
        downResult.setText(R.string.successfully);
        downResult.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_success, 0, 0, 0);

        apply.setVisibility(View.VISIBLE);
        ConstUtils.click(apply, new Runnable() {
            @Override
            public void run() {
                applyDownloaded(sku, context, dp.getPageName(), dp.getSubPage());
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
            }
        });

        // The list row's price widgets may be null when the download was not started from a row;
        // each is updated only if present.
        if (priceBg != null) {
            priceBg.setBackgroundResource(R.drawable.button_apply);
            priceBg.setVisibility(View.VISIBLE);
        }
        if (tvPrice != null) {
            tvPrice.setText(R.string.apply);
            tvPrice.setTextColor(Color.WHITE);
            tvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        if (callback != null) {
            callback.onDownloaded();
        }
        ServerApi.postContentRecord(Collections.singletonList(sku));

        boolean isFilter = false;
        String filterThumb = null;
        // Filter and Sticker rows are flagged and get a page thumbnail derived from the subpage
        // and second type; other pages store no such thumbnail.
        if (pageName != null && (pageName.equalsIgnoreCase(PAGE_FILTER) || pageName.equalsIgnoreCase(PAGE_STICKER))) {
            isFilter = true;
            filterThumb = ConstUtils.getPageThumbPath(subPage, cuteContent.getSecoudType());
        }
        // The same row is sent to the store service client and then recorded by StoreManager.
        EffectInfo effectInfo = new EffectInfo(null, dp.getPageThumbPath(), pageName, subPage,
                dp.getCuteThumbPath(), dp.getCuteFilePath(),
                sku, cuteContent.getName(), isFilter, filterThumb, System.currentTimeMillis(),
                cuteContent.getIncentiveEffect() == 1);
        LogUtils.d(TAG, "downSingleSuccess: effectInfo=" + effectInfo);
        ZenlanixStoreService.notifyClient(effectInfo);
        StoreManager.downloadSuccess(Collections.singletonList(effectInfo));
    }

    /**
     * Success path for a recommendation slot: the slot's click is rebound to apply this content
     * and close the dialog, and the slot's price becomes apply. The row is written as in
     * downSingleSuccess, except it is never flagged as a filter and has no filter thumbnail.
     */
    private void downRecommendSingleSuccess(Context context, View view, DownloadParam dp, DownCallback callback, AlertDialog mAlertDialog) {
        String pageName = dp.getPageName();
        String subPage = dp.getSubPage();
        CuteContent cuteContent = dp.getCuteContent();

        ViewGroup priceBg = dp.getPriceBg();
        TextView tvPrice = dp.getTvPrice();

        String sku = cuteContent.getGpsku();
        LogUtils.d(TAG, "downSingleSuccess: sku=" + sku);

        ConstUtils.click(view, new Runnable() {
            @Override
            public void run() {
                applyDownloaded(sku, context, pageName, subPage);
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
            }
        });

        if (priceBg != null) {
            priceBg.setBackgroundResource(R.drawable.button_apply);
            priceBg.setVisibility(View.VISIBLE);
        }
        if (tvPrice != null) {
            tvPrice.setText(R.string.apply);
            tvPrice.setTextColor(Color.WHITE);
            tvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        if (callback != null) {
            callback.onDownloaded();
        }
        ServerApi.postContentRecord(Collections.singletonList(sku));
        EffectInfo effectInfo = new EffectInfo(null, dp.getPageThumbPath(), pageName, subPage,
                dp.getCuteThumbPath(), dp.getCuteFilePath(),
                sku, cuteContent.getName(), false, null, System.currentTimeMillis(),
                cuteContent.getIncentiveEffect() == 1);
        ZenlanixStoreService.notifyClient(effectInfo);
        StoreManager.downloadSuccess(Collections.singletonList(effectInfo));
    }

    /**
     * Shows success in the main dialog and binds apply to launch the group with applySku; the
     * store rows are written separately by insertDataAndNotify.
     */
    private void downGroupSuccess(Context context, String pageName, String groupname, DownloadParam.DialogBean dialogBean, String pageThumbPath,
                                  AlertDialog mAlertDialog, String applySku) {
        ProgressBar downProgress = dialogBean.getProgressBar();
        TextView downResult = dialogBean.getDownResult();
        View apply = dialogBean.getApply();

        downProgress.setVisibility(View.GONE);
        downResult.setVisibility(View.VISIBLE);
        downResult.setText(R.string.successfully);
        downResult.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_success, 0, 0, 0);
        apply.setVisibility(View.VISIBLE);
        ConstUtils.click(apply, new Runnable() {
            @Override
            public void run() {
                applyGroup(pageName, context, groupname, applySku);
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Rebinds the recommendation slot so a click launches the group and dismisses the dialog.
     */
    private void downRecommendGroupSuccess(Context context, String pageName, String groupname, View recommendV,
                                           String pageThumbPath, AlertDialog mAlertDialog, String applySku) {
        ConstUtils.click(recommendV, new Runnable() {
            @Override
            public void run() {
                applyGroup(pageName, context, groupname, applySku);
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds store rows for the checked contents of a group and reports their SKUs. Each
     * downloaded row uses local paths for the thumbnail and effect file, and the group thumbnail's
     * local path in both group fields. Callers pass the group's title as subPage.
     */
    private void insertDataAndNotify(List<CuteContent> downloadedList, List<CuteContent> allList, String pageName,
                                     String subPage, String groupThumb) {
        List<EffectInfo> groupList = new ArrayList<>();
        List<String> skuList = new ArrayList<>();
        String groupUrl = null;
        String groupFile = ConstUtils.getFileName(groupThumb);
        // groupUrl stays null when getFileName yields no name for the group thumbnail.
        if (groupFile != null) {
            groupUrl = new File(ConstUtils.SAVED_PATH, groupFile).getAbsolutePath();
        }

        // Set to the current time on the first downloaded item; placeholder timestamps count down
        // from it. Callers only pass a non-empty list, so it is positive by the time placeholders
        // use it.
        long time = -1;
        for (final CuteContent item : downloadedList) {
            if (time <= 0) {
                time = System.currentTimeMillis();
            }
            String sku = item.getGpsku();
            skuList.add(sku);
            String thumbPath = new File(ConstUtils.SAVED_PATH, ConstUtils.getFileName(item.getThumbnailUrl())).getAbsolutePath();
            String uriPath = new File(ConstUtils.SAVED_PATH, ConstUtils.getFileName(item.getDownloadUrl())).getAbsolutePath();
            groupList.add(new EffectInfo(null, groupUrl, pageName, subPage, thumbPath, uriPath,
                    sku, item.getName(), true, groupUrl, System.currentTimeMillis(),
                    item.getIncentiveEffect() == 1));
        }
        ServerApi.postContentRecord(skuList);
        try {
            List<EffectInfo> list = AppContext.getEffectInfoDao().queryBuilder()
                    .where(EffectInfoDao.Properties.TableMode.eq(pageName),
                            EffectInfoDao.Properties.SubPage.eq(subPage))
                    .build().list();
            // Placeholders are added only when the store has no rows for this page and group name.
            // Each has the remote thumbnail URL and a bare scheme as its file path. The time drops
            // by 10 ms for every content in the group, downloaded ones included, so with contents
            // A, B, C and A downloaded at T, B gets T - 20 and C gets T - 30, keeping the group
            // order.
            if (list == null || list.size() == 0) {
                for (final CuteContent content : allList) {
                    time -= 10;
                    String sku = content.getGpsku();
                    if (!skuList.contains(sku)) {
                        groupList.add(new EffectInfo(null, groupUrl, pageName, subPage,
                                content.getThumbnailUrl(), "http://", sku, content.getName(), true, groupUrl,
                                time, content.getIncentiveEffect() == 1));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "insertDataAndNotify: ", e);
            e.printStackTrace();
        }

        // The rows are sent even if the lookup failed, in that case with only the downloaded ones.
        ZenlanixStoreService.notifyClient(groupList);
        StoreManager.downloadSuccess(groupList);
        LogUtils.d(TAG, "insertDataAndNotify: groupList=" + groupList);
    }

    /**
     * Launches a downloaded single effect in the camera. Filter and Sticker pages are handed to
     * applyGroup with the subpage as group name. Otherwise the first EffectInfo row for the SKU
     * supplies the effect path and thumbnail key, and extra rows with the same SKU are deleted.
     * Past the null check, the store activity is finished at the end even when no row exists or
     * the launch failed.
     */
    public void applyDownloaded(String id, Context context, String pageName, String subPage) {
        if (id == null) {
            LogUtils.e(TAG, "applyDownloaded: sku is null");
            return;
        }
        if (pageName != null && (pageName.equalsIgnoreCase(PAGE_FILTER) || pageName.equalsIgnoreCase(PAGE_STICKER))) {
            applyGroup(pageName, context, subPage, id);
            return;
        }
        try {
            List<EffectInfo> list = AppContext.getEffectInfoDao().queryBuilder()
                    .where(EffectInfoDao.Properties.GpSuk.eq(id))
                    .build().list();
            if (list != null && list.size() > 0) {
                EffectInfo clickInfo = list.get(0);
                LogUtils.d(TAG, "applyDownloaded: clickInfo=" + clickInfo);
                if (clickInfo != null) {
                    String filePath = clickInfo.getUriValue();
                    Intent goToCamera = new Intent("com.zenlanix.store.apply");
                    // The camera activity is resolved by class name at run time; if it cannot be
                    // loaded, the exception is logged and nothing is started.
                    Class demonStrClass = Class.forName("com.mediatek.camera.CameraActivity");
                    goToCamera.setClass(context, demonStrClass);
                    goToCamera.putExtra("apply_thumbnail_uri", clickInfo.getUriKey());
                    goToCamera.putExtra("apply_path", filePath);
                    goToCamera.putExtra("apply_mode", pageName);
                    goToCamera.putExtra("apply_id", id);
                    goToCamera.putExtra("apply_sub_page", subPage);
                    context.startActivity(goToCamera);
                }
                // Rows after the first are removed so later lookups by this SKU find one row.
                if (list.size() > 1) {
                    for (int i = 1; i < list.size(); i++) {
                        EffectInfo deleteInfo = list.get(i);
                        AppContext.getEffectInfoDao().delete(deleteInfo);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "applyDownloaded: apply e=" + e.getMessage());
            e.printStackTrace();
        }
        ActivityHelper.finishStore();
    }

    /**
     * Launches a group effect with applySku selected. Stickers go to a picture editor or picker
     * with type 5, other pages to the editor or the camera. The choice depends on
     * MainActivity.fromEdit, which is reset to false once read as true, so only the next apply
     * returns to the editor. An empty page or group name does nothing and does not finish the
     * store.
     */
    public void applyGroup(String pageName, Context context, String groupname, String applySku) {
        if (TextUtils.isEmpty(pageName) || TextUtils.isEmpty(groupname)) {
            LogUtils.e(TAG, "applyGroup: pageName empty||groupName empty");
            return;
        }
        // A festival sticker SKU is treated as a sticker even when the page name is something
        // else.
        if (pageName.equalsIgnoreCase(PAGE_STICKER) || (applySku != null && applySku.startsWith(FESTIVAL_STICKER_PREFIX))) {
            Intent goToStickerCamera = new Intent();
            goToStickerCamera.putExtra("apply_id", applySku);
            goToStickerCamera.putExtra("apply_mode", pageName);
            goToStickerCamera.putExtra("apply_sub_page", groupname);
            if (MainActivity.fromEdit) {
                MainActivity.fromEdit = false;
                try {
                    Class demonStrClass = Class.forName("com.huantansheng.easyphotos.ui.EditPictureActivity");
                    goToStickerCamera.setClass(context, demonStrClass);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Class demonStrClass = Class.forName("com.mediatek.photo.activities.SelectpicturesActivity");
                    goToStickerCamera.setClass(context, demonStrClass);
                } catch (Exception e) {
                    Log.e(TAG, "apply sticker: apply e=" + e.getMessage());
                    e.printStackTrace();
                }
            }
            goToStickerCamera.putExtra("type", 5);
            context.startActivity(goToStickerCamera);
        } else {
            if (MainActivity.fromEdit) {
                MainActivity.fromEdit = false;
                try {
                    Intent goToEdit = new Intent();
                    Class c = Class.forName("com.huantansheng.easyphotos.ui.EditPictureActivity");
                    goToEdit.setClass(context, c);
                    goToEdit.putExtra("apply_sub_page", groupname);
                    goToEdit.putExtra("apply_mode", pageName);
                    goToEdit.putExtra("apply_id", applySku);
                    context.startActivity(goToEdit);
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "apply filter: apply e=" + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                try {
                    Intent goToCamera = new Intent("com.zenlanix.store.group");
                    Class demonStrClass = Class.forName("com.mediatek.camera.CameraActivity");
                    goToCamera.setClass(context, demonStrClass);
                    goToCamera.putExtra("apply_mode", pageName);
                    goToCamera.putExtra("apply_id", applySku);
                    goToCamera.putExtra("apply_sub_page", groupname);
                    context.startActivity(goToCamera);
                } catch (Exception e) {
                    Log.e(TAG, "applyDownloaded: apply e=" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        ActivityHelper.finishStore();
    }

    /**
     * Path-based form of calPrice's file check: true only when the file exists and its MD5 equals
     * a non-null server MD5. A mismatch deletes the file and every EffectInfo row pointing at its
     * absolute path; a null path or missing file returns false with no side effects.
     */
    public boolean canApply(String filePath, String serverMD5) {
        if (filePath == null) {
            return false;
        }
        File existFile = new File(filePath);
        if (existFile.exists()) {
            String localMd5 = ConstUtils.getMd5ByFile(existFile);
            if (serverMD5 != null && serverMD5.equals(localMd5)) {
                return true;
            } else {
                LogUtils.d(TAG, "canApply: exist MD5 wrong");
                try {
                    existFile.delete();
                    List<EffectInfo> list = AppContext.getEffectInfoDao().queryBuilder()
                            .where(EffectInfoDao.Properties.UriValue
                                    .eq(existFile.getAbsolutePath()))
                            .build().list();
                    if (list != null && list.size() > 0) {
                        for (final EffectInfo effectInfo : list) {
                            AppContext.getEffectInfoDao().delete(effectInfo);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "canApply: ", e);
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Opens the filter details screen with the group as an intent extra, which needs GroupItem to
     * be Parcelable or Serializable for putExtra to accept it.
     */
    public void startFilterGroup(Context context, GroupItem groupItem, String pageName) {
        Intent intent = new Intent(context, FilterDetailsActivity.class);
        intent.putExtra("groupItem", groupItem);
        intent.putExtra("pageName", pageName);
        context.startActivity(intent);
    }

    /**
     * Sticker counterpart of startFilterGroup, with the same extras.
     */
    public void startStickerGroup(Context context, GroupItem groupItem, String pageName) {
        LogUtils.d(TAG, "startStickerGroup() called with: context = [" + context + "], groupItem = [" + groupItem
                + "], pageName = [" + pageName + "]");
        Intent intent = new Intent(context, StickerDetailsActivity.class);
        intent.putExtra("groupItem", groupItem);
        intent.putExtra("pageName", pageName);
        context.startActivity(intent);
    }

    // Festival content is mapped back to its original page name
    private String[] transformFestival(String pageNameParam, String subPageParam, String gpSkuParam) {
        // Returns [page, subpage], unchanged unless the page is Festival in any case and a SKU is
        // given. Sticker and filter prefixes are tested before the plain festival prefix, because
        // every festival SKU starts with gp_99_. Example: Festival with a gp_99_02 SKU gives
        // Filter, Festival; gp_99_ followed by anything else gives Cutie, Festival.
        String[] result = new String[2];
        result[0] = pageNameParam;
        result[1] = subPageParam;
        if (pageNameParam != null && pageNameParam.equalsIgnoreCase(PAGE_FESTIVAL) && gpSkuParam != null) {
            if (gpSkuParam.startsWith(FESTIVAL_STICKER_PREFIX)) {
                result[0] = PAGE_STICKER;
                result[1] = PAGE_FESTIVAL;
            } else if (gpSkuParam.startsWith(FESTIVAL_FILTER_PREFIX)) {
                result[0] = PAGE_FILTER;
                result[1] = PAGE_FESTIVAL;
            } else if (gpSkuParam.startsWith(FESTIVAL_PREFIX)) {
                result[0] = PAGE_CUTIE;
                result[1] = PAGE_FESTIVAL;
            }
        }
        return result;
    }

    /**
     * Entry point for tapping one content in a list. Applicable content launches at once.
     * Otherwise a network connection is needed: free content may first show an interstitial and
     * then opens the download dialog, and reward content opens the watch-ad dialog, whose reward
     * starts the same download.
     */
    public void clickSingle(CuteContent cuteContent, String pageNameParam,
                            String subPageParam, boolean isCutie, Context context, TextView tvPrice, ViewGroup varPriceBg,
                            DownCallback callback) {
        if (cuteContent == null) {
            LogUtils.e(TAG, "clickSingle: content == null");
            return;
        }
        LogUtils.d(TAG, "clickSingle: pageName=" + pageNameParam + ",isCutie=" + isCutie + ",subPage=" + subPageParam);
        String gpSku = cuteContent.getGpsku();
        PriceInfo priceInfo = calPrice(cuteContent);
        LogUtils.d(TAG, "clickSingle: priceInfo=" + priceInfo);
        // The price is computed before the festival mapping, which only changes where the content
        // is applied or stored.
        String[] transform = transformFestival(pageNameParam, subPageParam, gpSku);
        String pageName = transform[0];
        String subPage = transform[1];
        LogUtils.d(TAG, "clickSingle: transform pageName=" + pageName + ",subPage=" + subPage);
        if (priceInfo.isCanApply()) {
            applyDownloaded(gpSku, context, pageName, subPage);
        } else {
            if (!ConstUtils.isNetworkConnected(context)) {
                ToastHelper.getInstance(context).showToast(context, R.string.network_unavailable);
                return;
            }
            if (!priceInfo.isRewardVideo()) {
                // nextFloat is in [0, 1), so if SHOW_DOWN_INTER_PRO were 0.3, about three taps in
                // ten would show the interstitial before the dialog.
                float random = new Random().nextFloat();
                LogUtils.d(TAG, "clickSingle: random =" + random);
                boolean isShowInter = random <= AdManager.SHOW_DOWN_INTER_PRO;
                if (isShowInter) {
                    AdManager.getInstance().showInters("XSDXZ");
                }
                downloadSingle(cuteContent, context, tvPrice, varPriceBg, pageName, subPage, isCutie, callback);
            } else {
                // The callback is created before the dialog views exist, so it reads them through
                // this holder, filled once showDownPayPop returns; until then its null checks make
                // it skip the views.
                View[] result = new View[2];
                View[] res = showDownPayPop(context, cuteContent.getShowpicUrl(),
                        cuteContent.getName(), cuteContent.getGpsku(), new PayDownCallback() {
                            @Override
                            public void onRewarded() {
                                LogUtils.d(TAG, "onRewarded: ");
                                AlertDialog alertDialog;
                                // The watch button carries the pay dialog as its tag; the dialog
                                // is dismissed before the download dialog opens.
                                if (result[1] != null && result[1].getTag() != null
                                        && result[1].getTag() instanceof AlertDialog) {
                                    alertDialog = (AlertDialog) result[1].getTag();
                                    alertDialog.dismiss();
                                }
                                downloadSingle(cuteContent, context, tvPrice, varPriceBg, pageName, subPage, isCutie, callback);
                            }

                            @Override
                            public void onRetryFailed() {
                                LogUtils.e(TAG, "onRetryFailed: ");
                            }

                            @Override
                            public void hideShowLoadingProgress(boolean show) {
                                if (result[0] != null) {
                                    result[0].setVisibility(show ? View.VISIBLE : View.GONE);
                                }
                            }
                        });
                result[0] = res[0];
                result[1] = res[1];
            }
        }
    }

    /**
     * Shows the modal dialog that offers a rewarded video before the download, and returns the
     * loading overlay and the watch button, in that order. The watch button holds the dialog in
     * its tag so the reward callback can dismiss it. Dismissing the dialog removes the reward
     * callback registered for the model.
     */
    private View[] showDownPayPop(Context context, String showPic, String name, String sku, PayDownCallback callback) {
        View popView = LayoutInflater.from(context).inflate(R.layout.download_pay_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setCancelable(false).setView(popView).create();
        ImageView showPicV = popView.findViewById(R.id.cuteShowPic);
        ConstUtils.bindImageView(context, showPicV, showPic, R.drawable.default_486_486);
        TextView cuteTitle = popView.findViewById(R.id.cuteName);
        cuteTitle.setText(name);
        View btnWatch = popView.findViewById(R.id.btnWatchAd);
        btnWatch.setTag(alertDialog);
        View btnCancel = popView.findViewById(R.id.btnCancel);
        View progressLayout = popView.findViewById(R.id.progressLayout);
        // The loading overlay consumes every touch, blocking the buttons beneath it while it is
        // visible.
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ConstUtils.click(btnWatch, new Runnable() {
            @Override
            public void run() {
                AppContext.getAnalytics().logEvent("watch_click", null);
                // The network is checked again at tap time, since it may have dropped after the
                // item was tapped.
                if (!ConstUtils.isNetworkConnected(context)) {
                    ToastHelper.getInstance(context).showToast(context, R.string.network_unavailable);
                    return;
                }
                AdManager.getInstance().showReward(context, "VSDFF", callback);
            }
        });
        ConstUtils.click(btnCancel, new Runnable() {
            @Override
            public void run() {
                AppContext.getAnalytics().logEvent("cancel_click", null);
                alertDialog.dismiss();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AdManager.getInstance().removeModelCallback("VSDFF");
            }
        });
        alertDialog.show();
        Window mWindow = alertDialog.getWindow();
        if (mWindow != null) {
            // The width is the screen minus 30dp on each side, capped at 298dp, and the picture
            // height is set to that width so the picture is square.
            int width = mScreenWidth - ConstUtils.dp2px(context, 30) * 2;
            int max = ConstUtils.dp2px(context, 298);
            LogUtils.d(TAG, "showDownPayPop: w1=" + width
                    + ",w2=" + max);
            width = width < max ? width : max;
            mWindow.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            showPicV.getLayoutParams().height = width;
            mWindow.setBackgroundDrawableResource(R.drawable.down_bg);
        }
        return new View[]{progressLayout, btnWatch};
    }

    /**
     * Click handler for a single-content recommendation slot. An applicable item launches and
     * closes the download dialog read from the view's tag; otherwise the download runs inside the
     * slot, after the rewarded ad if the item needs one. No interstitial is shown on this path.
     */
    private void clickRecommendSingle(CuteContent cuteContent, String page, String subPage, Context context,
                                      View popView, boolean isRecommend1, DownCallback callback) {
        if (cuteContent == null) {
            LogUtils.e(TAG, "clickSingle: content == null");
            return;
        }
        String id = cuteContent.getGpsku();

        PriceInfo priceInfo = calPrice(cuteContent);
        if (priceInfo.isCanApply()) {
            // applyDownloaded finishes the store; the download dialog is dismissed here as well.
            applyDownloaded(id, context, page, subPage);
            if (popView != null && popView.getTag() != null && popView.getTag() instanceof AlertDialog) {
                AlertDialog alertDialog = (AlertDialog) popView.getTag();
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        } else {
            if (!ConstUtils.isNetworkConnected(context)) {
                ToastHelper.getInstance(context).showToast(context, R.string.network_unavailable);
                return;
            }
            if (!priceInfo.isRewardVideo()) {
                downloadRecommendSingle(cuteContent, context, page, subPage, isRecommend1, popView, callback);
            } else {
                View[] result = new View[2];
                View[] res = showDownPayPop(context, cuteContent.getShowpicUrl(), cuteContent.getName(),
                        cuteContent.getGpsku(), new PayDownCallback() {
                            @Override
                            public void onRewarded() {
                                LogUtils.d(TAG, "onRewarded: ");
                                AlertDialog alertDialog;
                                if (result[1] != null && result[1].getTag() != null
                                        && result[1].getTag() instanceof AlertDialog) {
                                    alertDialog = (AlertDialog) result[1].getTag();
                                    alertDialog.dismiss();
                                }
                                downloadRecommendSingle(cuteContent, context, page, subPage, isRecommend1, popView, callback);
                            }

                            @Override
                            public void onRetryFailed() {
                                LogUtils.e(TAG, "onRetryFailed: ");
                            }

                            @Override
                            public void hideShowLoadingProgress(boolean show) {
                                if (result[0] != null) {
                                    result[0].setVisibility(show ? View.VISIBLE : View.GONE);
                                }
                            }
                        });
                result[0] = res[0];
                result[1] = res[1];
            }
        }
    }

    /**
     * Group counterpart of clickRecommendSingle. The price is judged from the one selected
     * content, while the reward dialog shows the group's picture, name and SKU.
     */
    private void clickRecommendGroup(Context context, GroupItem recommendGroup, CuteContent recommendCute,
                                     String page, View popView, boolean isRecommend1, DownCallback callback) {
        if (recommendGroup == null || recommendGroup.getGroupContents() == null || recommendCute == null) {
            Log.e(TAG, "clickGroup: groupItem == null || groupItem.getGroupContents() == null");
            return;
        }
        PriceInfo priceInfo = calPrice(recommendCute);
        if (priceInfo.isCanApply()) {
            final String groupname = recommendGroup.getGroupName();
            // Applying goes through applyGroup with the group name, so even a single recommended
            // content is launched as part of its group.
            applyGroup(page, context, groupname, recommendCute.getGpsku());
            if (popView != null && popView.getTag() != null && popView.getTag() instanceof AlertDialog) {
                AlertDialog alertDialog = (AlertDialog) popView.getTag();
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        } else {
            if (!ConstUtils.isNetworkConnected(context)) {
                ToastHelper.getInstance(context).showToast(context, R.string.network_unavailable);
                return;
            }

            if (!priceInfo.isRewardVideo()) {
                downloadRecommendGroup(context, page, recommendGroup, recommendCute,
                        popView, isRecommend1, callback);
            } else {
                View[] result = new View[2];
                View[] res = showDownPayPop(context, recommendGroup.getShowPic(),
                        recommendGroup.getGroupName(), recommendGroup.getGroupSku(), new PayDownCallback() {
                            @Override
                            public void onRewarded() {
                                LogUtils.d(TAG, "onRewarded: ");
                                AlertDialog alertDialog;
                                if (result[1] != null && result[1].getTag() != null
                                        && result[1].getTag() instanceof AlertDialog) {
                                    alertDialog = (AlertDialog) result[1].getTag();
                                    alertDialog.dismiss();
                                }
                                downloadRecommendGroup(context, page, recommendGroup, recommendCute,
                                        popView, isRecommend1, callback);
                            }

                            @Override
                            public void onRetryFailed() {
                                LogUtils.e(TAG, "onRetryFailed: ");
                            }

                            @Override
                            public void hideShowLoadingProgress(boolean show) {
                                if (result[0] != null) {
                                    result[0].setVisibility(show ? View.VISIBLE : View.GONE);
                                }
                            }
                        });
                result[0] = res[0];
                result[1] = res[1];
            }
        }
    }


    /**
     * Entry point for tapping a group or one of its contents. A negative selectIndex judges the
     * whole group and applies with the first content's SKU; an index judges and applies just that
     * content. Downloads follow clickSingle's interstitial and reward rules and open downloadGroup
     * with the same index.
     */
    public void clickGroup(Context context, GroupItem groupItem,
                           int selectIndex, String pageName, DownCallback callback) {
        if (groupItem == null || groupItem.getGroupContents() == null) {
            LogUtils.e(TAG, "clickGroup: groupItem == null || groupItem.getGroupContents() == null");
            return;
        }
        PriceInfo priceInfo;
        if (selectIndex < 0) {
            priceInfo = calGroupPrice(groupItem);
        } else {
            // A non-negative index has to lie within the contents list.
            priceInfo = calPrice(groupItem.getGroupContents().get(selectIndex));
        }
        if (priceInfo.isCanApply()) {
            final String groupname = groupItem.getGroupName();
            String applySku;
            applySku = selectIndex < 0 ? (groupItem.getGroupContents().get(0)).getGpsku() :
                    (groupItem.getGroupContents().get(selectIndex)).getGpsku();
            applyGroup(pageName, context, groupname, applySku);
        } else {
            if (!ConstUtils.isNetworkConnected(context)) {
                ToastHelper.getInstance(context).showToast(context, R.string.network_unavailable);
                return;
            }
            if (!priceInfo.isRewardVideo()) {
                float random = new Random().nextFloat();
                LogUtils.d(TAG, "clickGroup: random =" + random);
                boolean isShowInter = random <= AdManager.SHOW_DOWN_INTER_PRO;
                if (isShowInter) {
                    AdManager.getInstance().showInters("XSDXZ");
                }
                downloadGroup(context, pageName, groupItem, selectIndex, callback);
            } else {
                View[] result = new View[2];
                View[] res = showDownPayPop(context, groupItem.getShowPic(),
                        groupItem.getGroupName(), groupItem.getGroupSku(), new PayDownCallback() {
                            @Override
                            public void onRewarded() {
                                LogUtils.d(TAG, "onRewarded: ");
                                AlertDialog alertDialog;
                                if (result[1] != null && result[1].getTag() != null
                                        && result[1].getTag() instanceof AlertDialog) {
                                    alertDialog = (AlertDialog) result[1].getTag();
                                    alertDialog.dismiss();
                                }
                                downloadGroup(context, pageName, groupItem, selectIndex, callback);
                            }

                            @Override
                            public void onRetryFailed() {
                                LogUtils.e(TAG, "onRetryFailed: ");
                            }

                            @Override
                            public void hideShowLoadingProgress(boolean show) {
                                if (result[0] != null) {
                                    result[0].setVisibility(show ? View.VISIBLE : View.GONE);
                                }
                            }
                        });
                result[0] = res[0];
                result[1] = res[1];
            }
        }
    }

    /**
     * Reward-flow hooks passed to AdManager.showReward: onRewarded starts the download,
     * onRetryFailed only logs in this class, and hideShowLoadingProgress toggles the pay dialog's
     * loading overlay.
     */
    public interface PayDownCallback {
        void onRewarded();
        void onRetryFailed();
        void hideShowLoadingProgress(boolean show);
    }

    /**
     * Sizes an item image for a row of 1, 2 or 3 columns from the stored screen width, then loads
     * it with a matching placeholder; any other itemSize throws IllegalArgumentException. Widths
     * subtract columns + 1 card gaps and the badge padding. Heights keep fixed aspect ratios, and
     * the 3-column case is square.
     */
    public void setItemPic(ImageView imageView, String picUrl, Context context, int itemSize) {
        int badgePadding = context.getResources().getDimensionPixelSize(R.dimen.new_hot_padding);
        int cardPadding = context.getResources().getDimensionPixelSize(R.dimen.item_space);
        int width = 0;
        int height = 0;
        int defaultImage = 0;
        switch (itemSize) {
            case 1:
                width = mScreenWidth - cardPadding * 2 - badgePadding;
                // The height is width * 180 / 321 in integer division.
                height = width * 180 / 321;
                defaultImage = R.drawable.default_1008_540;
                break;
            case 2:
                // Example: a 1080px screen with 24px card spacing and 8px badge padding gives
                // (1080 - 72) / 2 - 8 = 496 wide and 496 * 133 / 147 = 448 tall, in integer
                // division.
                width = (mScreenWidth - cardPadding * 3) / 2 - badgePadding;
                height = width * 133 / 147;
                defaultImage = R.drawable.default_486_261;
                break;
            case 3:
                width = (mScreenWidth - cardPadding * 4) / 3 - badgePadding;
                height = width;
                defaultImage = R.drawable.default_312_312;
                break;
            default:
                throw new IllegalArgumentException("only support 1 2 3");
        }
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        imageView.setLayoutParams(layoutParams);
        ConstUtils.bindImageView(context, imageView, picUrl, defaultImage);
    }
}
