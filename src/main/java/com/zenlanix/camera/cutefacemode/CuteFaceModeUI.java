/*
 * Drives the bottom controls of a camera mode with three panels: beauty sliders, a paged list of
 * "cute" effects, and a horizontal filter list. initView must run before anything that touches
 * views, because every view field stays null until its subscriber binds them. requestCuteList asks
 * CuteDataHandler for data, which comes back through the callback field, is posted to mHandler and
 * rebuilt into tabs, pages and the filter list by refreshList. User picks go through
 * mSelectedListener to CuteDataHandler.applyCuteFace, which reports back through beforeApplyCute
 * and applyCute. Beauty levels are read from Preferences in initConfig, sent to the GL controller
 * on each change, and written back in unInit.
 */
package com.zenlanix.camera.cutefacemode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenlanix.camera.beautyfacemode.SeekBarWithIndicator;
import com.zenlanix.camera.cutefacemode.expandable.FilterGroup;
import com.zenlanix.camera.cutefacemode.expandable.FilterGroupAdapter;
import com.zenlanix.cameraplus.AppContext;
import com.zenlanix.cameraplus.Utils.StoreManager;
import com.zenlanix.cameraplus.Utils.ad.AdManager;
import com.zenlanix.cameraplus.bean.CuteFaceInfo;
import com.zenlanix.cameraplus.bean.CuteGroupInfoForShow;
import com.mediatek.camera.R;
import com.mediatek.camera.StickerManageActivity;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.IBingcooGLController;
import com.mediatek.camera.common.utils.Statistics;
import com.mediatek.camera.common.utils.Preferences;
import com.mediatek.camera.common.widget.RotateImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CuteFaceModeUI implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, IApp.OnOrientationChangeListener {
    /**
     * Request code used when the sticker management screen is started, so its result can be
     * matched in the activity's onActivityResult.
     */
    public static final int REQUEST_CODE_MANAGE = 0;
    private static final LogUtil.Tag TAG = new LogUtil.Tag(CuteFaceModeUI.class.getSimpleName());
    /**
     * Preference keys under which the four beauty levels are saved in unInit and read back in
     * initConfig.
     */
    private static final String KEY_BEAUTY_THIN_FACE = "pref_beauty_thin_face";
    private static final String KEY_BEAUTY_BIG_EYE = "pref_beauty_big_eye";
    private static final String KEY_BEAUTY_SMOOTH_SKIN = "pref_beauty_smooth_skin";
    private static final String KEY_BEAUTY_WHITE_FACE = "pref_beauty_white_face";
    /**
     * The beauty categories are the view ids of their buttons, so onClick can store v.getId()
     * straight into mCurrentBeauty and the switches compare ids.
     */
    private static final int SMOOTH_SKIN = R.id.smoothBtn;
    private static final int THIN_FACE = R.id.thinBtn;
    private static final int BIG_EYE = R.id.eyeBtn;
    private static final int WHITE_FACE = R.id.whiteBtn;
    /**
     * Message codes for mHandler: the first carries a new group list in msg.obj, the second only
     * asks both adapters to redraw.
     */
    private static final int WHAT_REFRESH_CUTE_GROUP_INFO = 0;
    private static final int WHAT_NOTIFY_CUTE_STATUS_CHANGED = 1;
    private int mSmoothLevel;
    private int mThinLevel;
    private int mBigLevel;
    private int mWhiteLevel;
    /**
     * Levels saved while the "original" compare image is held down, so they can be put back on
     * release.
     */
    private int mLastSmoothLevel;
    private int mLastThinLevel;
    private int mLastBigLevel;
    private int mLastWhiteLevel;
    private CuteFaceMode mCuteFaceMode;
    private Activity mContext;
    private RotateImageView mSmallShutter;
    private RotateImageView mBiggerShutter;
    private ViewGroup mModeRootLayout;
    private RotateImageView mSkinBtn;
    private RotateImageView mThinBtn;
    private RotateImageView mEyeBtn;
    private RotateImageView mWhiteBtn;
    private RotateImageView mBeautyIcon;
    private RotateImageView mCuteIcon;
    private RotateImageView mFilterIcon;
    private View mCuteLoadingView;
    private View mFilterLoadingView;
    private ViewGroup mCuteFaceContainer;
    private ViewGroup mFilterContainer;
    private View mDownTakeTip;
    private View mClearView;
    private FilterGroupAdapter mFilterAdapter;
    private ViewGroup mBeautyFaceContainer;
    private SeekBarWithIndicator mSeekBar;
    private View mEnableCover;
    private TextView mFaceFinderFlag;
    private IApp mIApp;
    private ImageView mDefRestoreImg;
    private RecyclerView mFilterRecycler;
    private ImageView mCuteMoreBtn;
    private View mFilterMore;
    private View mManageView;
    private CuteTitleTabView mCuteTitleTab;
    private ViewPager mCuteViewPager;
    private CuteFaceTabAdapter mCuteTabAdapter;
    private CuteDataHandler mCuteDataHandler;
    private ViewGroup mChooseLayout;
    private IBingcooGLController mIZenlanixGLController;
    /**
     * Group list last delivered by CuteDataHandler; null until the first delivery, and the source
     * refreshList builds all tabs and filter groups from.
     */
    private List<CuteGroupInfoForShow> mAllGroupInfos;
    private boolean mShowFaceFinding = false;
    /**
     * Beauty category the seek bar edits; white face is the default until the user taps another
     * category button.
     */
    private int mCurrentBeauty = WHITE_FACE;
    /**
     * Flat list of filters with a local path, in the order of the filter groups, used only by
     * nextFilter and lastFilter for swipe navigation.
     */
    private List<CuteFaceInfo> mFilterList = new ArrayList<>();
    /**
     * Index of the cute page last selected in the ViewPager, updated by onPageSelected.
     */
    private int mCurPagerIndex = 0;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_REFRESH_CUTE_GROUP_INFO:
                    // The list object is kept as is, so later changes to item flags in it are seen
                    // by every holder of the same list.
                    mAllGroupInfos = (List<CuteGroupInfoForShow>) msg.obj;
                    refreshList();
                    break;
                case WHAT_NOTIFY_CUTE_STATUS_CHANGED:
                    if (mCuteTabAdapter != null) {
                        mCuteTabAdapter.notifyDataSetChanged();
                    }
                    if (mFilterAdapter != null) {
                        mFilterAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The current filter and the current cute effect are remembered separately, so reopening one
     * panel can reapply its own choice without touching the other.
     */
    private CuteFaceInfo mSelectedFilter;
    private CuteFaceInfo mSelectedCutie;
    /**
     * Shared listener handed to the tab adapter and each filter adapter; every selection, clear,
     * shutter and download request from the lists comes through here.
     */
    private CuteSelectListener mSelectedListener = new CuteSelectListener() {
        @Override
        public void unSelectedAll() {
            // Clears the selected flag on every item of every group in mAllGroupInfos; with no
            // groups loaded it does nothing.
            if (mAllGroupInfos != null && mAllGroupInfos.size() > 0)
                for (CuteGroupInfoForShow groupInfoForShow : mAllGroupInfos) {
                    for (CuteFaceInfo info : groupInfoForShow.getCuteFaceList()) {
                        info.setSelected(false);
                    }
                }
        }

        @Override
        public void onFilterChanged(boolean needStatics) {
            LogHelper.d(TAG, "onFilterChanged: mSelectedFilter=" + mSelectedFilter);
            if (needStatics && mSelectedFilter != null) {
                Statistics.getInstance(mContext).record(mContext, mSelectedFilter.getName(), 40);
            }
            mFilterAdapter.notifyDataSetChanged();
        }

        @Override
        public void clearCuteEffect(String modeName, String subPage) {
            if ("Filter".equalsIgnoreCase(modeName)) {
                mSelectedFilter = null;
            } else {
                mSelectedCutie = null;
            }
            AppContext.getAnalytics().logEvent("cute_exit_3", null);
            mSelectedListener.unSelectedAll();
            callback.onCuteStatusChanged();

            LogHelper.d(TAG, "clearCuteEffect: applyCuteFace");
            mCuteDataHandler.applyCuteFace(mIZenlanixGLController, modeName, subPage, null);

            hideFinderFaceFlag();
        }

        @Override
        public void onCuteClicked(CuteFaceInfo info) {
            if (info != null) {
                String modeName = info.getPageName();
                String subPage = info.getSubPage();
                String path = info.getPath();
                if ("Filter".equalsIgnoreCase(modeName)) {
                    mSelectedFilter = info;
                } else {
                    mSelectedCutie = info;
                }
                LogHelper.d(TAG, "onCuteClicked: applyCuteFace");

                mCuteDataHandler.applyCuteFace(mIZenlanixGLController, modeName, subPage, path);
            }
        }

        @Override
        public void setSelectedFilter(CuteFaceInfo selectedFilter) {
            mSelectedFilter = selectedFilter;
        }

        @Override
        public void triggerShutterBtn() {
            judgeAndTriggerShutter();
        }

        @Override
        public void downloadCute(CuteGroupInfoForShow group) {
            // Null check lets download requests arrive safely even though the handler is created
            // in the constructor.
            if (mCuteDataHandler != null) {
                mCuteDataHandler.download(group);
            }
        }
    };
    /**
     * Mirrors the enable cover state set by setClickEnable; true at start, so the UI is clickable
     * until told otherwise.
     */
    private boolean isEnable = true;
    private CuteDataHandler.Callback callback = new CuteDataHandler.Callback() {
        @Override
        public void onPrepareGroupList(List<CuteGroupInfoForShow> list) {
            // A null list is dropped, so the previous tabs stay on screen; an empty list still
            // reaches refreshList, which then only hides the loading views.
            if (list == null) {
                return;
            }
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_REFRESH_CUTE_GROUP_INFO;
            msg.obj = list;
            mHandler.sendMessage(msg);
        }

        @Override
        public void applyCute(final String modeName, final String subPage, final String path) {
            // Both callbacks may be called from a worker thread, so the work is moved to the UI
            // thread before views or the GL controller are touched.
            mIApp.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogHelper.d(TAG, "run: callback applyCuteFace");
                    mCuteDataHandler.applyCuteFace(mIZenlanixGLController, modeName, subPage, path);
                }
            });
        }

        @Override
        public void beforeApplyCute(final String type, final String subPage, final String path) {
            LogHelper.d(TAG, "beforeApplyCute() called with: type = [" + type + "], subPage = [" + subPage + "], path = [" + path + "]");
            mIApp.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The face hint is wanted for every type except "Filter" and "PiP" in any
                    // case, null included; the mode switch uses an exact, case-sensitive match, so
                    // only "Filter" selects FILTER_MODE and everything else selects CUTE_MODE.
                    mShowFaceFinding = !"Filter".equalsIgnoreCase(type) && !"PiP".equalsIgnoreCase(type);
                    showFinderFaceFlagIfNecessary();
                    if (type != null && type.equals("Filter")) mMode = MODE.FILTER_MODE;
                    else mMode = MODE.CUTE_MODE;
                }
            });
        }

        @Override
        public void onCuteStatusChanged() {
            // Posted instead of done directly so adapter redraws always happen on the handler's
            // thread.
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_NOTIFY_CUTE_STATUS_CHANGED;
            mHandler.sendMessage(msg);
        }
    };
    private MODE mMode = MODE.NONE;

    /**
     * The data handler gets this UI and the GL controller, and its callback is registered at once
     * so no data delivered later is lost; views are not built here.
     */
    CuteFaceModeUI(Activity context, IBingcooGLController IBingcooGLController, IApp mIApp, CuteFaceMode cuteFaceMode) {
        mContext = context;
        mIZenlanixGLController = IBingcooGLController;
        this.mIApp = mIApp;
        mCuteFaceMode = cuteFaceMode;
        mCuteDataHandler = new CuteDataHandler(context, this, mIZenlanixGLController);
        mCuteDataHandler.setCallback(callback);
    }

    /**
     * The ratio is compared with ==, so the caller's value must equal the double 4.0/3 or 1
     * exactly to get the dark icon set; any other value, for example 16/9, gets the light set.
     */
    void setIconByRatio(double ratio) {
        if (ratio == 4.0 / 3 || ratio == 1) {
            mBeautyIcon.setImageResource(R.drawable.beauty_icon_dark_selector);
            mCuteIcon.setImageResource(R.drawable.cute_icon_dark_normal);
            mFilterIcon.setImageResource(R.drawable.filter_icon_dark_selector);
            mBiggerShutter.setImageResource(R.drawable.shutter_icon_dark);
        } else {
            mBeautyIcon.setImageResource(R.drawable.beauty_icon_light_selector);
            mCuteIcon.setImageResource(R.drawable.cute_icon_light_normal);
            mFilterIcon.setImageResource(R.drawable.filter_icon_light_selector);
            mBiggerShutter.setImageResource(R.drawable.shutter_icon_light);
        }
    }

    List<CuteGroupInfoForShow> getAllGroupInfos() {
        return mAllGroupInfos;
    }

    /**
     * A left swipe moves to the next filter and a right swipe to the previous one.
     */
    void scrollLeft() {
        nextFilter();
    }

    void scrollRight() {
        lastFilter();
    }

    /**
     * With filters [A, B, C]: nothing selected picks A, A goes to B, and C or a selection not in
     * the list clears the filter instead of wrapping. The effect is applied first, then all flags
     * are cleared, the new one flagged, and the change recorded and redrawn.
     */
    private void nextFilter() {
        if (mFilterList == null || mFilterList.size() == 0) return;
        if (mSelectedFilter == null) {
            LogHelper.d(TAG, "scrollLeft: no selected Filter ");
            mSelectedFilter = mFilterList.get(0);
        } else {
            int curIndex = mFilterList.indexOf(mSelectedFilter);
            LogHelper.d(TAG, "scrollLeft: mSelectedFilter exist curIndex=" + curIndex);
            if (curIndex == mFilterList.size() - 1 || curIndex < 0) {
                mSelectedFilter = null;
                mSelectedListener.clearCuteEffect("Filter", null);
                return;
            }
            mSelectedFilter = mFilterList.get(curIndex + 1);
        }
        mSelectedListener.onCuteClicked(mSelectedFilter);
        mSelectedListener.unSelectedAll();
        mSelectedFilter.setSelected(true);
        mSelectedListener.onFilterChanged(true);
    }

    /**
     * Mirror of nextFilter: nothing selected picks the last filter, C goes to B, and A or a
     * selection not in the list (index -1 is caught by <= 0) clears the filter.
     */
    private void lastFilter() {
        if (mFilterList == null || mFilterList.size() == 0) return;
        if (mSelectedFilter == null) {
            LogHelper.d(TAG, "scrollLeft: no selected Filter ");
            mSelectedFilter = mFilterList.get(mFilterList.size() - 1);
        } else {
            int curIndex = mFilterList.indexOf(mSelectedFilter);
            LogHelper.d(TAG, "scrollLeft: mSelectedFilter exist curIndex=" + curIndex);
            if (curIndex <= 0) {
                mSelectedFilter = null;
                mSelectedListener.clearCuteEffect("Filter", null);
                return;
            }
            mSelectedFilter = mFilterList.get(curIndex - 1);
        }
        mSelectedListener.onCuteClicked(mSelectedFilter);
        mSelectedListener.unSelectedAll();
        mSelectedFilter.setSelected(true);
        mSelectedListener.onFilterChanged(true);
    }

    int getCurPagerIndex() {
        return mCurPagerIndex;
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        // Swiping to a page auto-applies its current item only outside filter mode and only when
        // that item has a local path, so remote items that still start with "http" are never
        // applied here.
        @Override
        public void onPageSelected(int position) {
            mCurPagerIndex = position;
            CuteFaceInfo curItem = mCuteTabAdapter.getCurItemInfo(position);
            LogHelper.d(TAG, "onPageSelected: position=" + position + ",mode=" + mMode + ",curItem=" + curItem);
            if (mMode != MODE.FILTER_MODE && curItem != null && curItem.getPath() != null && !curItem.getPath().startsWith("http")) {
                mSelectedListener.unSelectedAll();
                curItem.setSelected(true);
                mSelectedListener.onCuteClicked(curItem);
            }
            // The group lookup and cast sit in a try block; any exception is printed and ignored,
            // so the page change and the effect applied above still stand. The manage button is
            // shown only on the "MY" page.
            try {
                CuteGroupInfoForShow groupInfoForShow = (CuteGroupInfoForShow) mCuteTabAdapter.getCuteGroups().get(position);
                String modeName = groupInfoForShow.getPageName();
                AppContext.getAnalytics().logEvent("cutie_" + modeName + "_click_cpp", null);
                if ("MY".equalsIgnoreCase(modeName)) {
                    mManageView.setVisibility(View.VISIBLE);
                } else {
                    mManageView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        onBeautyChanged(seekBar.getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mSeekBar.setSeeking(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mSeekBar.setSeeking(false);
    }

    void setSelectedFilter(CuteFaceInfo selectedFilter) {
        mSelectedFilter = selectedFilter;
    }

    void showCutiePanel() {
        onClick(mCuteIcon);
    }

    void showFilterPanel() {
        onClick(mFilterIcon);
    }

    /**
     * Only hides the two entry icons; open panels and the applied effects are left as they are.
     */
    void hideCuteAndFilter() {
        mCuteIcon.setVisibility(View.INVISIBLE);
        mFilterIcon.setVisibility(View.INVISIBLE);
    }

    boolean canShowFocus() {
        //未打开美颜、贴纸、滤镜面板才允许对焦
        return mCuteFaceContainer.getVisibility() != View.VISIBLE
                && mBeautyFaceContainer.getVisibility() != View.VISIBLE
                && mFilterContainer.getVisibility() != View.VISIBLE;
    }

    /**
     * Rebuilds both lists from mAllGroupInfos. "Filter" groups go to the filter list, "Sticker"
     * groups are dropped, and every other group, one with a null page name included, becomes a
     * cute tab whose items are also merged into a synthetic "MY" tab. Only the group holding a
     * selected item is enabled; the rest are disabled.
     */
    private void refreshList() {
        LogHelper.d(TAG, "refreshList: +");
        List<CuteGroupInfoForShow> cuteGroups = new ArrayList<>();
        List<CuteGroupInfoForShow> filterGroups = new ArrayList<>();
        CuteGroupInfoForShow myGroup = new CuteGroupInfoForShow();
        myGroup.setPageName("MY");
        Bitmap thumbnail = BitmapFactory.decodeResource(mIApp.getActivity().getResources(), R.drawable.table_my);
        myGroup.setThumbnailEnable(thumbnail);
        // With no data the loading views are still hidden, so the panels do not spin forever; the
        // old adapters stay in place.
        if (mAllGroupInfos == null || mAllGroupInfos.size() == 0) {
            Log.e("refreshList", "refreshList: list=null or list size=0");
            refreshComplete();
            return;
        }
        CuteGroupInfoForShow selectedGroup = getSelectedCuteGroupInfo(mAllGroupInfos);
        LogHelper.d(TAG, "refreshList: selected=" + selectedGroup);
        for (CuteGroupInfoForShow groupInfoForShow : mAllGroupInfos) {
            if (groupInfoForShow == selectedGroup) {
                groupInfoForShow.setEnable(true);
            } else {
                groupInfoForShow.setEnable(false);
            }
            String modeName = groupInfoForShow.getPageName();
            LogHelper.d(TAG, "iterate group: pageName=" + modeName);
            if (modeName != null && modeName.equalsIgnoreCase("Filter")) {
                filterGroups.add(groupInfoForShow);
            } else if (!"Sticker".equalsIgnoreCase(modeName)) {
                myGroup.addCuteFaceInfo(groupInfoForShow.getCuteFaceList());
                cuteGroups.add(groupInfoForShow);
            }
        }

        // "MY" items are split: local ones come first, newest download time first (times 300 and
        // 100 give 300, 100); items with a null or "http" path follow in ascending order number.
        List<CuteFaceInfo> recentCutieList = new ArrayList<>();
        List<CuteFaceInfo> generalList = new ArrayList<>();
        for (CuteFaceInfo cute : myGroup.getCuteFaceList()) {
            if (cute.getPath() != null && !cute.getPath().startsWith("http")) {
                recentCutieList.add(cute);
            } else {
                generalList.add(cute);
            }
        }
        Collections.sort(recentCutieList, new Comparator<CuteFaceInfo>() {
            @Override
            public int compare(CuteFaceInfo o1, CuteFaceInfo o2) {
                return Long.compare(o2.getDownloadTime(), o1.getDownloadTime());
            }
        });

        Collections.sort(generalList, new Comparator<CuteFaceInfo>() {
            @Override
            public int compare(CuteFaceInfo o1, CuteFaceInfo o2) {
                return o1.getOrderNum() - o2.getOrderNum();
            }
        });

        myGroup.getCuteFaceList().clear();
        myGroup.addCuteFaceInfo(recentCutieList);
        myGroup.addCuteFaceInfo(generalList);
        cuteGroups.add(myGroup);

        //根据广告排序接口提供的排序，对cute列表排序
        Collections.sort(cuteGroups, new Comparator<CuteGroupInfoForShow>() {
            @Override
            public int compare(CuteGroupInfoForShow o1, CuteGroupInfoForShow o2) {
                String tab1 = TextUtils.isEmpty(o1.getSubPage()) ? o1.getPageName() : o1.getSubPage();
                String tab2 = TextUtils.isEmpty(o2.getSubPage()) ? o2.getPageName() : o2.getSubPage();
                // Tabs are ordered by the position of their sub page name, or page name when the
                // sub page is empty, in AdManager.RES_SEQ_STR; a name not found gives -1 and sorts
                // before all found names.
                int curTabOrder1 = AdManager.RES_SEQ_STR.indexOf(tab1);
                int curTabOrder2 = AdManager.RES_SEQ_STR.indexOf(tab2);
                LogHelper.d(TAG, "compare: tab1=" + tab1 + ",tab2=" + tab2 + ",tab1Index=" + curTabOrder1 + ",tab2Index=" + curTabOrder2);
                return curTabOrder1 - curTabOrder2;
            }
        });
        // The manage button shows only if the "MY" tab sorted to the front, because the pager
        // starts on page 0.
        if (cuteGroups.size() > 0 && "MY".equalsIgnoreCase(cuteGroups.get(0).getPageName()))
            mManageView.setVisibility(View.VISIBLE);
        else mManageView.setVisibility(View.GONE);

        LogHelper.d(TAG, "refreshList: sort finish filterGroups size=" + filterGroups.size() + ",cuteGroups size=" + cuteGroups.size() + ",mSelectedCutie=" + mSelectedCutie);
        int indexVpCute = -1;
        int subIndex = 0;
        int indexRvFilter = -1;
        // With no selected item anywhere, the first filter group and first cute tab are enabled as
        // defaults.
        if (selectedGroup == null) {
            if (filterGroups.size() > 0)
                filterGroups.get(0).setEnable(true);
            if (cuteGroups.size() > 0)
                cuteGroups.get(0).setEnable(true);
        } else {
            // The selected group is looked for among cute tabs first; if it is a filter group or
            // missing, the tab whose page name matches mSelectedCutie is used, and subIndex
            // becomes the cutie's position in it, or -1 if absent. When the group is found
            // directly, subIndex stays 0.
            indexVpCute = cuteGroups.indexOf(selectedGroup);
            if (indexVpCute < 0 && mSelectedCutie != null)
                for (CuteGroupInfoForShow group : cuteGroups) {
                    String modeName = group.getPageName();
                    if (modeName != null && modeName.equalsIgnoreCase(mSelectedCutie.getPageName())) {
                        indexVpCute = cuteGroups.indexOf(group);
                        subIndex = group.getCuteFaceList().indexOf(mSelectedCutie);
                        mCuteTabAdapter.setSelectedCutieItem(mSelectedCutie);
                        break;
                    }
                }
            if (indexVpCute < 0 && cuteGroups.size() > 0)
                cuteGroups.get(0).setEnable(true);

            indexRvFilter = filterGroups.indexOf(selectedGroup);
            LogHelper.d(TAG, "refreshList: selected filterGroupIndex=" + indexRvFilter);
            if (indexRvFilter < 0 && filterGroups.size() > 0)
                filterGroups.get(0).setEnable(true);
        }

        //刷新展示cute
        mCuteTabAdapter.setCuteGroupInfoForShows(cuteGroups);
        // Setting the adapter again makes the ViewPager rebuild its pages from the new group list,
        // and the title tabs are cleared before being set up so old tabs do not remain.
        mCuteViewPager.setAdapter(mCuteTabAdapter);
        mCuteTitleTab.cleanTitleTabView();
        // Keeps every page alive so switching tabs does not recreate them; with only the "MY" tab
        // the value is 0, which ViewPager raises to its default of 1.
        mCuteViewPager.setOffscreenPageLimit(cuteGroups.size() - 1);
        mCuteTitleTab.setup(cuteGroups, mCuteViewPager);
        if (indexVpCute >= 0) {
            mCuteViewPager.setCurrentItem(indexVpCute);
            if (subIndex >= 0) {
                mCuteTabAdapter.scrollTo(indexVpCute, subIndex);
            }
        }
        //刷新展示filter
        mFilterList.clear();
        List<FilterGroup> fGroups = new ArrayList<>();
        if (filterGroups.size() > 0) {
            for (CuteGroupInfoForShow filterGroup : filterGroups) {
                for (CuteFaceInfo cute : filterGroup.getCuteFaceList()) {
                    String path = cute.getPath();
                    if (!TextUtils.isEmpty(path) && !path.startsWith("http") && !mFilterList.contains(cute)) {
                        mFilterList.add(cute);
                    }
                }
                fGroups.add(new FilterGroup(filterGroup.getSubPage(), filterGroup.getCuteFaceList(), filterGroup));
            }
        }

        // A new adapter is made per refresh, so mFilterAdapter always points at the one on screen
        // and onFilterChanged redraws the right list.
        mFilterAdapter = new FilterGroupAdapter(fGroups, mSelectedListener);
        mFilterRecycler.setAdapter(mFilterAdapter);
        if (indexRvFilter >= 0)
            mFilterRecycler.scrollToPosition(indexRvFilter);
        refreshComplete();
        LogHelper.d(TAG, "refreshList: -");
    }

    /**
     * Called on both the empty and the full path. The small shutter is shown only if the filter
     * panel is open, and the first-use tip only if the cute panel is open, since both waited for
     * loading to end.
     */
    private void refreshComplete() {
        mCuteLoadingView.setVisibility(View.GONE);
        mFilterLoadingView.setVisibility(View.GONE);
        if (mFilterContainer.getVisibility() == View.VISIBLE) {
            mSmallShutter.setVisibility(View.VISIBLE);
        }
        if (mCuteFaceContainer.getVisibility() == View.VISIBLE) {
            showTip();
        }
    }

    CuteSelectListener getSelectedListener() {
        return mSelectedListener;
    }

    /**
     * Returns the first group, in list order, holding a selected item and stores that item's index
     * in its selectedIndex field; returns null when nothing is selected.
     */
    private CuteGroupInfoForShow getSelectedCuteGroupInfo(List<CuteGroupInfoForShow> list) {
        for (CuteGroupInfoForShow groupInfo : list) {
            List<CuteFaceInfo> cuteList = groupInfo.getCuteFaceList();
            for (int i = 0; i < cuteList.size(); i++) {
                CuteFaceInfo cuteInfo = cuteList.get(i);
                if (cuteInfo.isSelected()) {
                    groupInfo.selectedIndex = i;
                    return groupInfo;
                }
            }
        }
        return null;
    }

    public boolean isEnable() {
        return isEnable;
    }

    /**
     * 通过事件拦截覆盖层enableCover控制界面是否可点击。
     *
     * @param enable true设置界面可点击，false设置界面不可点击
     */
    void setClickEnable(boolean enable) {
        isEnable = enable;
        if (isEnable) {
            mEnableCover.setVisibility(View.GONE);
        } else {
            mEnableCover.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onOrientationChanged(int degree) {
        mSkinBtn.setOrientation(degree, true);
        mThinBtn.setOrientation(degree, true);
        mEyeBtn.setOrientation(degree, true);
        mWhiteBtn.setOrientation(degree, true);
        mBeautyIcon.setOrientation(degree, true);
        mCuteIcon.setOrientation(degree, true);
        mFilterIcon.setOrientation(degree, true);
    }

    @SuppressLint("CheckResult")
    public void initView(final Context context) {
        // No scheduler is given, so the emitter, the inflate and the subscriber all run on the
        // calling thread during subscribe, and every view is bound before initView returns.
        Observable.create((ObservableEmitter<Integer> e) -> {
            e.onNext(R.layout.cute_main_layout);
            e.onComplete();
        }).map((Integer id) -> LayoutInflater.from(context).inflate(id, null)).subscribe((View view) -> {
            mModeRootLayout = (ViewGroup) view;
            mDownTakeTip = mModeRootLayout.findViewById(R.id.down_take_tip);
            mCuteLoadingView = mModeRootLayout.findViewById(R.id.cute_loading);
            mFilterLoadingView = mModeRootLayout.findViewById(R.id.filter_loading);
            mCuteFaceContainer = (ViewGroup) mModeRootLayout.findViewById(R.id.cute_container);
            mFilterContainer = (ViewGroup) mModeRootLayout.findViewById(R.id.filter_container);
            mCuteTitleTab = (CuteTitleTabView) mModeRootLayout.findViewById(R.id.cute_tab_layout);
            mCuteViewPager = (ViewPager) mModeRootLayout.findViewById(R.id.cute_list_viewpager);
            mFilterRecycler = (RecyclerView) mModeRootLayout.findViewById(R.id.filter_list_viewpager);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mFilterRecycler.setLayoutManager(linearLayoutManager);
            mCuteMoreBtn = (ImageView) mModeRootLayout.findViewById(R.id.cute_more_icon);
            mClearView = mModeRootLayout.findViewById(R.id.cute_clear);
            mFilterMore = mModeRootLayout.findViewById(R.id.filter_more);
            mModeRootLayout.findViewById(R.id.filter_clear).setOnClickListener(this);
            mManageView = mModeRootLayout.findViewById(R.id.cute_manage);
            mChooseLayout = (ViewGroup) mModeRootLayout.findViewById(R.id.cute_main_choose_layout);
            mCuteIcon = (RotateImageView) mModeRootLayout.findViewById(R.id.cuteIcon);
            mFilterIcon = (RotateImageView) mModeRootLayout.findViewById(R.id.filterIcon);
            mBeautyIcon = (RotateImageView) mModeRootLayout.findViewById(R.id.beautyIcon);
            mEnableCover = mModeRootLayout.findViewById(R.id.enableCover);

            // Inside the lambda, this is the UI object, not the subscriber, so the adapter gets
            // this class.
            mCuteTabAdapter = new CuteFaceTabAdapter(context, this);
            mCuteViewPager.addOnPageChangeListener(mOnPageChangeListener);
            mCuteTabAdapter.setCuteSelectListener(mSelectedListener);
            mCuteViewPager.setAdapter(mCuteTabAdapter);
            mCuteMoreBtn.setOnClickListener(this);
            mClearView.setOnClickListener(this);
            mFilterMore.setOnClickListener(this);
            mManageView.setOnClickListener(this);
            mCuteIcon.setOnClickListener(this);
            mFilterIcon.setOnClickListener(this);
            mBeautyIcon.setOnClickListener(this);

            mBeautyFaceContainer = (ViewGroup) mModeRootLayout.findViewById(R.id.beautyContainer);
            mSeekBar = (SeekBarWithIndicator) mModeRootLayout.findViewById(R.id.beautySeekBar);
            // The listener is set before initConfig, so its setProgress call already flows through
            // onProgressChanged into onBeautyChanged.
            mSeekBar.setOnSeekBarChangeListener(this);
            LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(mContext);
            linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
            mSkinBtn = (RotateImageView) mModeRootLayout.findViewById(R.id.smoothBtn);
            mThinBtn = (RotateImageView) mModeRootLayout.findViewById(R.id.thinBtn);
            mEyeBtn = (RotateImageView) mModeRootLayout.findViewById(R.id.eyeBtn);
            mWhiteBtn = (RotateImageView) mModeRootLayout.findViewById(R.id.whiteBtn);
            mDefRestoreImg = (ImageView) mModeRootLayout.findViewById(R.id.txt_beauty_restore);
            mFaceFinderFlag = (TextView) mModeRootLayout.findViewById(R.id.cute_face_finder_flag);
            mSkinBtn.setOnClickListener(this);
            mThinBtn.setOnClickListener(this);
            mEyeBtn.setOnClickListener(this);
            mWhiteBtn.setOnClickListener(this);

            mSmallShutter = (RotateImageView) mModeRootLayout.findViewById(R.id.small_shutter);
            mBiggerShutter = (RotateImageView) mModeRootLayout.findViewById(R.id.bigger_shutter);
            mSmallShutter.setOnClickListener(this);
            mBiggerShutter.setOnClickListener(this);

            // Must follow the view lookups, as both methods use the seek bar, the category buttons
            // and the compare image.
            initConfig();
            initBeautyCompare();

            LogHelper.d(TAG, "initView: -");
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initBeautyCompare() {
        mDefRestoreImg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Holding the compare image shows the unbeautified face: on press all four levels
                // are saved and set to 0 and the seek bar is locked; on release each level that is
                // still 0 takes its saved value back, e.g. white 5 goes 5 to 0 to 5. Returning
                // true keeps the gesture, so ACTION_UP arrives here.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        AppContext.getAnalytics().logEvent("Original_click_pp", null);
                        mDefRestoreImg.setPressed(true);
                        mSeekBar.setEnabled(false);
                        mLastBigLevel = mBigLevel;
                        mLastSmoothLevel = mSmoothLevel;
                        mLastThinLevel = mThinLevel;
                        mLastWhiteLevel = mWhiteLevel;
                        mBigLevel = 0;
                        mSmoothLevel = 0;
                        mThinLevel = 0;
                        mWhiteLevel = 0;
                        mSeekBar.setProgress(0);
                        mIZenlanixGLController.setFaceLiftParameter(mThinLevel);
                        mIZenlanixGLController.setEyeParameter(mBigLevel);
                        mIZenlanixGLController.setDermabrasionParameter(mSmoothLevel);
                        mIZenlanixGLController.setFaceWhiteningParameter(mWhiteLevel);
                        break;
                    case MotionEvent.ACTION_UP:
                        mDefRestoreImg.setPressed(false);
                        mSeekBar.setEnabled(true);
                        mBigLevel = mBigLevel > 0 ? mBigLevel : mLastBigLevel;
                        mSmoothLevel = mSmoothLevel > 0 ? mSmoothLevel : mLastSmoothLevel;
                        mThinLevel = mThinLevel > 0 ? mThinLevel : mLastThinLevel;
                        mWhiteLevel = mWhiteLevel > 0 ? mWhiteLevel : mLastWhiteLevel;
                        // Restores the seek bar for the active category before all four levels are
                        // sent to the GL controller again.
                        updateSeekBarValue(mCurrentBeauty);
                        mIZenlanixGLController.setFaceLiftParameter(mThinLevel);
                        mIZenlanixGLController.setEyeParameter(mBigLevel);
                        mIZenlanixGLController.setDermabrasionParameter(mSmoothLevel);
                        mIZenlanixGLController.setFaceWhiteningParameter(mWhiteLevel);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    CuteFaceInfo getSelectedCutie() {
        return mSelectedCutie;
    }

    ViewGroup getModeRootLayout() {
        return mModeRootLayout;
    }

    void requestCuteList() {
        mCuteDataHandler.connectToStore();
    }


    /**
     * Stops the data handler first, then saves the four current levels so initConfig finds them
     * next time.
     */
    void unInit() {
        mCuteDataHandler.disconnectToStore();
        mCuteDataHandler.dispose();
        Preferences.getInstance().putInt(KEY_BEAUTY_THIN_FACE, mThinLevel);
        Preferences.getInstance().putInt(KEY_BEAUTY_BIG_EYE, mBigLevel);
        Preferences.getInstance().putInt(KEY_BEAUTY_SMOOTH_SKIN, mSmoothLevel);
        Preferences.getInstance().putInt(KEY_BEAUTY_WHITE_FACE, mWhiteLevel);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.smoothBtn:
            case R.id.thinBtn:
            case R.id.eyeBtn:
            case R.id.whiteBtn:
                // Category buttons act only while the beauty panel is open; otherwise the tap is
                // ignored.
                if (mBeautyFaceContainer.getVisibility() == View.VISIBLE) {
                    mMode = MODE.BEAUTY_MODE;
                    mCurrentBeauty = id;
                    switch (mCurrentBeauty) {
                        default:
                            break;
                        case WHITE_FACE:
                            AppContext.getAnalytics().logEvent("Whitening_click_bpp", null);
                            break;
                        case THIN_FACE:
                            AppContext.getAnalytics().logEvent("Facelift_click_bpp", null);
                            break;
                        case BIG_EYE:
                            AppContext.getAnalytics().logEvent("Enlarge_click_bpp", null);
                            break;
                        case SMOOTH_SKIN:
                            AppContext.getAnalytics().logEvent("Smooth_click_bpp", null);
                            break;
                    }
                    setActivatedBtn(id);
                }
                break;
            case R.id.beautyIcon:
                AppContext.getAnalytics().logEvent("Beauty_click_pp", null);
                // Each panel icon opens its panel only if it is not already open; opening one
                // hides the other two and the choose bar, sets mMode, and tells mCuteFaceMode a
                // bottom panel is showing.
                if (mBeautyFaceContainer.getVisibility() != View.VISIBLE) {
                    mMode = MODE.BEAUTY_MODE;
                    mBeautyFaceContainer.setVisibility(View.VISIBLE);
                    mSmallShutter.setVisibility(View.VISIBLE);
                    mBiggerShutter.setVisibility(View.GONE);
                    mCuteFaceContainer.setVisibility(View.GONE);
                    mFilterContainer.setVisibility(View.GONE);
                    mChooseLayout.setVisibility(View.GONE);
                    AppContext.getAnalytics().setCurrentScreen(mContext, "beauty_photo_page", null);

                    mCuteFaceMode.onBottomPanelShow();
                }
                break;
            case R.id.filterIcon:
                AppContext.getAnalytics().logEvent("Filter_click_pp", null);
                if (mFilterContainer.getVisibility() != View.VISIBLE) {
                    mMode = MODE.FILTER_MODE;
                    mFilterContainer.setVisibility(View.VISIBLE);
                    // While filters are still loading, the small shutter stays hidden;
                    // refreshComplete shows it once loading ends.
                    if (mFilterLoadingView.getVisibility() != View.VISIBLE)
                        mSmallShutter.setVisibility(View.VISIBLE);
                    mBiggerShutter.setVisibility(View.GONE);
                    mBeautyFaceContainer.setVisibility(View.GONE);
                    mCuteFaceContainer.setVisibility(View.GONE);
                    mChooseLayout.setVisibility(View.GONE);
                    // The remembered filter is flagged and applied again, and the list redrawn
                    // without a statistics record, since this is not a new choice.
                    if (mSelectedFilter != null) {
                        mSelectedFilter.setSelected(true);
                        LogHelper.d(TAG, "onClick: filterIcon applyCuteFace");
                        mCuteDataHandler.applyCuteFace(mIZenlanixGLController, mSelectedFilter.getPageName(), mSelectedFilter.getSubPage(), mSelectedFilter.getPath());
                        mSelectedListener.onFilterChanged(false);
                    }
                    mCuteFaceMode.onBottomPanelShow();
                }
                break;
            case R.id.cuteIcon:
                AppContext.getAnalytics().logEvent("cute_click", null);
                if (mCuteFaceContainer.getVisibility() != View.VISIBLE) {
                    mMode = MODE.CUTE_MODE;
                    mCuteFaceContainer.setVisibility(View.VISIBLE);
                    showTip();
                    // The cute panel shows no small shutter; shots come from the big shutter
                    // elsewhere or through triggerShutterBtn.
                    mSmallShutter.setVisibility(View.GONE);
                    mBiggerShutter.setVisibility(View.GONE);
                    mBeautyFaceContainer.setVisibility(View.GONE);
                    mFilterContainer.setVisibility(View.GONE);
                    mChooseLayout.setVisibility(View.GONE);
                    if (mSelectedCutie != null) {
                        mSelectedCutie.setSelected(true);
                        LogHelper.d(TAG, "onClick: cuteIcon applyCuteFace");
                        mCuteDataHandler.applyCuteFace(mIZenlanixGLController, mSelectedCutie.getPageName(), mSelectedCutie.getSubPage(), mSelectedCutie.getPath());
                    }
                    mCuteFaceMode.onBottomPanelShow();
                    AppContext.getAnalytics().setCurrentScreen(mContext, "cutie_photo_page", null);
                }
                break;
            case R.id.small_shutter:
            case R.id.bigger_shutter:
                AppContext.getAnalytics().logEvent("photo_click", null);
                judgeAndTriggerShutter();
                break;
            case R.id.cute_clear:
                // The group under the current title tab is cleared; with a null or empty tab list
                // the click does nothing.
                List<CuteGroupInfoForShow> cuteGroupsr = mCuteTitleTab.getCuteGroupList();
                if (cuteGroupsr != null && cuteGroupsr.size() > 0) {
                    CuteGroupInfoForShow cgi = cuteGroupsr.get(mCuteTitleTab.currIndex);
                    String clearModeName = cgi.getPageName();
                    String subPage = cgi.getSubPage();
                    LogHelper.d(TAG, "click cute clear: clearMode=" + clearModeName);
                    if ("MY".equalsIgnoreCase(clearModeName)) {
                        AppContext.getAnalytics().logEvent("cutie_remove_click_mp", null);
                    } else {
                        AppContext.getAnalytics().logEvent("cutie_remove_click_cpp", null);
                    }
                    mSelectedListener.clearCuteEffect(clearModeName, subPage);
                }
                break;
            case R.id.cute_more_icon:
                List<CuteGroupInfoForShow> cuteGroups = mCuteTitleTab.getCuteGroupList();
                if (cuteGroups != null && cuteGroups.size() > 0) {
                    CuteGroupInfoForShow cgi = cuteGroups.get(mCuteTitleTab.currIndex);
                    String modeName = cgi.getPageName();
                    String subPage = cgi.getSubPage();
                    LogHelper.d(TAG, "click cute more: modeName=" + modeName + ",subPage=" + subPage);
                    if ("MY".equalsIgnoreCase(modeName)) {
                        AppContext.getAnalytics().logEvent("cutie_more_click_mp", null);
                    } else {
                        AppContext.getAnalytics().logEvent("cutie_more_click_cpp", null);
                    }
                    // Opens the store on the page and sub page of the tab being shown.
                    StoreManager.enterStore(mContext, modeName, subPage, false);
                }
                break;
            case R.id.cute_manage:
                AppContext.getAnalytics().logEvent("management_click", null);
                Intent intent = new Intent(mContext, StickerManageActivity.class);
                // Started for a result so the activity gets it back with request code
                // REQUEST_CODE_MANAGE.
                mContext.startActivityForResult(intent, REQUEST_CODE_MANAGE);
                break;
            case R.id.filter_clear:
                AppContext.getAnalytics().logEvent("filter_remove_click", null);
                mSelectedListener.clearCuteEffect("Filter", null);
                break;
            case R.id.filter_more:
                AppContext.getAnalytics().logEvent("filter_more_click_pp", null);
                StoreManager.enterStore(mContext, "Filter", null, false);
                break;
        }
    }

    /**
     * Shows the tip at most once: the stored flag is cleared when shown. While the cute list is
     * still loading the flag is kept, so refreshComplete can try again. The tip stays 5000 ms,
     * then fades over 300 ms and is hidden.
     */
    private void showTip() {
        if (mCuteLoadingView.getVisibility() != View.VISIBLE && Preferences.getInstance().getBoolean("showTip", true)) {
            Preferences.getInstance().putBoolean("showTip", false);
            mDownTakeTip.setVisibility(View.VISIBLE);
            mDownTakeTip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDownTakeTip.animate().alpha(0).setDuration(300).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mDownTakeTip.setVisibility(View.GONE);
                        }
                    });
                }
            }, 5000);
        }
    }

    /**
     * Every shutter path in this class goes through here, so mCuteFaceMode.canTakePhoto can block
     * the shot.
     */
    private void judgeAndTriggerShutter() {
        if (mCuteFaceMode.canTakePhoto()) {
            mIApp.getShutterController().triggerShutter(-1);
        }
    }

    /**
     * The filter panel itself may be open, so swipes still change filters while it shows.
     */
    boolean canSwitchFilter() {
        //未打开美颜和贴纸面板允许切换滤镜效果
        return mBeautyFaceContainer.getVisibility() != View.VISIBLE
                && mCuteFaceContainer.getVisibility() != View.VISIBLE;
    }

    /**
     * Bounds are in screen coordinates and inclusive on all sides, so x and y must be screen
     * coordinates too. A view at left 0, top 1500, 1080 by 400 px covers x 0..1080 and y
     * 1500..1900; a null view gives false.
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        //判断触摸点是否在指定的view范围内
        if (view == null) {
            return false;
        }
        int[] topLeft = new int[2];
        view.getLocationOnScreen(topLeft);
        int left = topLeft[0];
        int top = topLeft[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        return y >= top && y <= bottom && x >= left && x <= right;
    }

    /**
     * Closes only the first open panel in the order cute, filter, beauty, and brings back the big
     * shutter and choose bar; returns false when none was open. mMode is not reset.
     */
    boolean hideOptionMenu() {
        if (mCuteFaceContainer.getVisibility() == View.VISIBLE) {
            //子面板可见，但触摸点不在子面板内
            mCuteFaceContainer.setVisibility(View.GONE);
            mSmallShutter.setVisibility(View.GONE);
            mBiggerShutter.setVisibility(View.VISIBLE);
            mChooseLayout.setVisibility(View.VISIBLE);
            return true;
        } else if (mFilterContainer.getVisibility() == View.VISIBLE) {
            //子面板可见，但触摸点不在子面板内
            mFilterContainer.setVisibility(View.GONE);
            mSmallShutter.setVisibility(View.GONE);
            mBiggerShutter.setVisibility(View.VISIBLE);
            mChooseLayout.setVisibility(View.VISIBLE);
            return true;
        } else if (mBeautyFaceContainer.getVisibility() == View.VISIBLE) {
            //子面板可见，但触摸点不在子面板内
            mBeautyFaceContainer.setVisibility(View.GONE);
            mSmallShutter.setVisibility(View.GONE);
            mBiggerShutter.setVisibility(View.VISIBLE);
            mChooseLayout.setVisibility(View.VISIBLE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The open panel's area is chosen by mMode, the seek bar standing in for the beauty panel. A
     * tap outside it, or any tap when mMode is NONE, first tries to close a panel; only if none
     * closed does touch capture, when enabled in preferences, take a photo. Returns true when the
     * tap was used.
     */
    public boolean onSingleTapUp(int x, int y) {
        LogHelper.d(TAG, "onSingleTapUp: mMode=" + mMode + "position=(" + x + "," + y + ")");
        View panelToClose = null;
        switch (mMode) {
            case CUTE_MODE:
                panelToClose = mCuteFaceContainer;
                break;
            case FILTER_MODE:
                panelToClose = mFilterContainer;
                break;
            case BEAUTY_MODE:
                panelToClose = mSeekBar;
                break;
            default:
                break;
        }
        if (!isTouchPointInView(panelToClose, x, y)) {
            if (hideOptionMenu()) {
                return true;
            }
        }

        if (Preferences.getInstance().getBoolean("key_touch_capture", false)) {
            LogHelper.d(TAG, "onSingleTapUp: isTouchCapture");
            judgeAndTriggerShutter();
            return true;
        }
        return false;
    }

    CuteFaceInfo getSelectInfo(String modeName, String subPage, String path) {
        return mCuteDataHandler.getSelectInfo(modeName, subPage, path);
    }

    /**
     * Stores the level for the active category and sends it to the GL controller; the THIN_FACE
     * case falls into default, which only breaks.
     */
    private void onBeautyChanged(int level) {
        switch (mCurrentBeauty) {
            case WHITE_FACE:
                mWhiteLevel = level;
                mIZenlanixGLController.setFaceWhiteningParameter(level);
                break;
            case BIG_EYE:
                mBigLevel = level;
                mIZenlanixGLController.setEyeParameter(level);
                break;
            case SMOOTH_SKIN:
                mSmoothLevel = level;
                mIZenlanixGLController.setDermabrasionParameter(level);
                break;
            case THIN_FACE:
                mThinLevel = level;
                mIZenlanixGLController.setFaceLiftParameter(level);
            default:
                break;
        }
    }

    /**
     * Defaults are 3 for thin face and big eye and 5 for smooth skin and whitening when nothing is
     * saved; all four are sent to the GL controller before the seek bar is set up.
     */
    private void initConfig() {
        mThinLevel = Preferences.getInstance().getInt(KEY_BEAUTY_THIN_FACE, 3);
        mBigLevel = Preferences.getInstance().getInt(KEY_BEAUTY_BIG_EYE, 3);
        mSmoothLevel = Preferences.getInstance().getInt(KEY_BEAUTY_SMOOTH_SKIN, 5);
        mWhiteLevel = Preferences.getInstance().getInt(KEY_BEAUTY_WHITE_FACE, 5);

        mIZenlanixGLController.setDermabrasionParameter(mSmoothLevel);
        mIZenlanixGLController.setEyeParameter(mBigLevel);
        mIZenlanixGLController.setFaceLiftParameter(mThinLevel);
        mIZenlanixGLController.setFaceWhiteningParameter(mWhiteLevel);

        setActivatedBtn(mCurrentBeauty);
    }

    /**
     * Exactly one button is activated when i is one of the four ids; any other value deactivates
     * all and leaves the seek bar as is.
     */
    private void setActivatedBtn(int i) {
        mEyeBtn.setActivated(BIG_EYE == i);
        mThinBtn.setActivated(THIN_FACE == i);
        mSkinBtn.setActivated(SMOOTH_SKIN == i);
        mWhiteBtn.setActivated(WHITE_FACE == i);
        updateSeekBarValue(i);
    }

    /**
     * setProgress calls back into onProgressChanged when the value changes, which writes the same
     * level back; the GL controller is also set here directly for the case where the progress does
     * not change.
     */
    private void updateSeekBarValue(int i) {
        switch (i) {
            default:
                break;
            case WHITE_FACE:
                mIZenlanixGLController.setFaceWhiteningParameter(mWhiteLevel);
                mSeekBar.setProgress(mWhiteLevel);
                break;
            case BIG_EYE:
                mIZenlanixGLController.setEyeParameter(mBigLevel);
                mSeekBar.setProgress(mBigLevel);
                break;
            case SMOOTH_SKIN:
                mIZenlanixGLController.setDermabrasionParameter(mSmoothLevel);
                mSeekBar.setProgress(mSmoothLevel);
                break;
            case THIN_FACE:
                mIZenlanixGLController.setFaceLiftParameter(mThinLevel);
                mSeekBar.setProgress(mThinLevel);
                break;
        }
    }

    void setIntentApplyPath(String modeName, String subPage, String path, String cuteId) {
        mCuteDataHandler.setIntentApplyCuteInfo(cuteId, modeName, subPage, path);
    }

    void setIntentApplyGroup(String modeName, String subPage, String cuteId) {
        mCuteDataHandler.setIntentApplyGroupName(modeName, subPage, cuteId);
    }

    /**
     * Only logs; no state is restored on resume.
     */
    public void resume() {
        LogHelper.d(TAG, "resume: ");
    }

    /**
     * The parameter shadows the field of the same name, so the controller passed in is the one
     * used.
     */
    void applyCuteFace(IBingcooGLController mIZenlanixGLController, String modeName, String subPage, String path) {
        LogHelper.d(TAG, "applyCuteFace() called with: glController = [" + mIZenlanixGLController + "], mode = [" + modeName + "], subPage = [" + subPage + "], path = [" + path + "]");
        mCuteDataHandler.applyCuteFace(mIZenlanixGLController, modeName, subPage, path);
    }

    void applyGroupInfo(String modeName, String subPage, String cuteId) {
        mCuteDataHandler.applyGroupInfo(modeName, subPage, cuteId);
    }

    /**
     * Posted to mHandler so it runs on the handler's thread whoever calls it; the hint shows only
     * when a face-based effect was applied and a cute effect is selected.
     */
    void showFinderFaceFlagIfNecessary() {
        mHandler.post(() -> {
            if (mShowFaceFinding && (mSelectedCutie != null)) {
                mFaceFinderFlag.setVisibility(View.VISIBLE);
            } else {
                hideFinderFaceFlag();
            }
        });
    }

    /**
     * The null check covers calls made before initView has bound the hint view.
     */
    void hideFinderFaceFlag() {
        mHandler.post(() -> {
            if (mFaceFinderFlag != null)
                mFaceFinderFlag.setVisibility(View.GONE);
        });
    }

    /**
     * Set by the panel icons, the beauty buttons and beforeApplyCute; onSingleTapUp uses it to
     * pick the panel area and onPageSelected to skip auto-apply in filter mode.
     */
    private enum MODE {NONE, CUTE_MODE, BEAUTY_MODE, FILTER_MODE}
}
