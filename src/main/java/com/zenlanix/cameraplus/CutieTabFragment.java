/*
 * Hosts a tab strip with a pager of store sub-pages for one page id. Once the view exists, it
 * fetches the store detail on an IO thread and parses the tab list from it on the main thread. It
 * then builds one StoreDetailFragment per tab through TabPagerAdapter. selectTab can be called
 * before or after that data arrives: it stores the requested name, and onNext applies it again
 * once the tabs are known. Selecting a page logs an analytics event named after the tab, and the
 * fetch subscription is disposed on detach.
 */
package com.zenlanix.cameraplus;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanix.cameraplus.Utils.LogUtils;
import com.zenlanix.cameraplus.Utils.ServerApi;
import com.zenlanix.cameraplus.base.BaseFragment;
import com.zenlanix.cameraplus.bean.StoreDetailResponse;
import com.zenlanix.cameraplus.bean.TabBean;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment for cute page,包含了内部的tab结构
 */
@SuppressWarnings("all")
public class CutieTabFragment extends BaseFragment {
    private static final String TAG = "CutieTabFragment";
    static String getLogTag() {
        return TAG;
    }
    private String pageId;
    /**
     * Created in initViews, so it is null until the view is built; selectTab checks for that.
     */
    private IndicatorViewPager tabIndicator;
    /**
     * Replaced wholesale in onNext, and read by the page-change listener to name the analytics
     * event.
     */
    private List<TabBean> tabs = new ArrayList<>();
    private Disposable pageDisposable;
    /**
     * Remembers the last requested tab so the selection can be applied after the tabs load.
     */
    private String selectedPageName;

    public static CutieTabFragment newInstance(String pageName, String pageId) {
        CutieTabFragment fragment = new CutieTabFragment();
        Bundle args = new Bundle();
        args.putString("pageName", pageName);
        args.putString("pageId", pageId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String pageName = getArguments().getString("pageName");
            pageId = getArguments().getString("pageId");
            LogUtils.d(TAG, "onCreate: mPageName=" + pageName + ",mPageId=" + pageId);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.fragment_cute, parent, false);
        initViews(view);
        return view;
    }


    private void initViews(View v) {
        ViewPager pager = (ViewPager) v.findViewById(R.id.cutePager);
        ScrollIndicatorView indicatorView = (ScrollIndicatorView) v.findViewById(R.id.cuteIndicator);
        // Tab text changes colour and size with selection: the first colour and the 16 sp size are
        // for the selected tab, the grey and 14 sp for the others.
        indicatorView.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(Color.parseColor("#FF1A46"), Color.parseColor("#A5A5A5")).setSize(16.0F, 14.0F));

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The bounds check guards against page events arriving before the tab list is
                // filled. Example: a tab named "Pets" logs the event "Pets_click".
                if (tabs.size() > position) {
                    String name = tabs.get(position).getPageName();
                    LogUtils.d(TAG, "onPageSelected: subPage=" + name);
                    AppContext.getAnalytics().logEvent(name + "_click", null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Links the indicator strip to the pager; the adapter is set later, once the tabs have
        // been fetched.
        tabIndicator = new IndicatorViewPager(indicatorView, pager);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.d(TAG, "onViewCreated: ");
        // A fresh request is made every time the view is created.
        Observable.create(new ObservableOnSubscribe<StoreDetailResponse>() {
            @Override
            public void subscribe(ObservableEmitter<StoreDetailResponse> emitter) {
                StoreDetailResponse response = ServerApi.requestStoreDetailSync(pageId);
                // A null response emits nothing, so onNext never runs and the pager stays without
                // tabs.
                if (response != null) {
                    emitter.onNext(response);
                    emitter.onComplete();
                } else {
                    //todo:存在一个问题，request出错后无法再加载了，导致显示界面不正确
                    LogUtils.e(TAG, "subscribe: request cute data error");
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StoreDetailResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDetach can dispose it if the request is still pending.
                        pageDisposable = d;
                    }

                    @Override
                    public void onNext(StoreDetailResponse response) {
                        List<TabBean> tabList = ServerApi.parseCutieTab(response);
                        // A null or empty tab list leaves the existing tabs and adapter unchanged.
                        if (tabList != null && tabList.size() > 0) {
                            LogUtils.d(TAG, "onNext: tabList size=" + tabList.size());
                            tabs.clear();
                            tabs.addAll(tabList);
                            tabIndicator.setPageOffscreenLimit(tabList.size() - 1);//一开始就setup所有层，否则会存在默认那个打开的不是view1的问题。
                            // Uses the child fragment manager because the pages are nested inside
                            // this fragment.
                            tabIndicator.setAdapter(new TabPagerAdapter(getChildFragmentManager(), tabList));
                            // Re-applies any tab requested before the data arrived.
                            selectTab(selectedPageName);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(TAG, "onError: ", e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     *
     * @param pageName 对应data中的pageName
     */
    public void selectTab(String pageName) {
        // Stored before the checks, so a call made while the tabs are still empty takes effect
        // later from onNext.
        selectedPageName = pageName;
        if (pageName != null && tabIndicator != null && tabs.size() > 0) {
            if (pageName.equalsIgnoreCase("Cutie") || pageName.equalsIgnoreCase("Lovely")) {
                //do nth,直接使用当前的index，因为cn和es都增加了Lovely的tab，且在第0位
            } else {
                // Case-insensitive linear search where the first match wins. An unknown name
                // leaves the index at -1 and the current page stays as it is.
                int index = -1;
                for (int i = 0; i < tabs.size(); i++) {
                    if (pageName.equalsIgnoreCase(tabs.get(i).getPageName())){
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    // false switches pages without the smooth-scroll animation.
                    tabIndicator.setCurrentItem(index, false);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtils.d(TAG, "onAttach: context=" + context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.d(TAG, "onDetach: ");
        if (pageDisposable != null) {
            pageDisposable.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy: ");
    }


    private class TabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        /**
         * Holds the list passed to the constructor, which is the tabList from onNext, not the
         * outer tabs field.
         */
        private List<TabBean> tabs;

        TabPagerAdapter(FragmentManager fm, List<TabBean> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            return tabs == null ? 0 : tabs.size();
        }

        @Override
        public View getViewForTab(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled tab view when one is given. The root of tab_main must be a
            // TextView for the cast below.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.tab_main, viewGroup, false);
            }

            TextView textView = (TextView) view;
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            textView.setText(tabs.get(i).getPageName());
            // Applies dp_12 of padding on the left and right only.
            int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_12);
            textView.setPadding(padding, 0, padding, 0);
            return view;
        }

        @Override
        public Fragment getFragmentForPage(int i) {
            LogUtils.d(TAG, "getFragmentForPage: pos=" + i);
            // Each page gets a new StoreDetailFragment built from that tab's name and id.
            return StoreDetailFragment.newInstance(tabs.get(i).getPageName(), tabs.get(i).getPageId(), true);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_UNCHANGED tells the pager that existing pages keep their positions, so a
            // data-set change does not rebuild them.
            return PagerAdapter.POSITION_UNCHANGED;
        }
    }

}
