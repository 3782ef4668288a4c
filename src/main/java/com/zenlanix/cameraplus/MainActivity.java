/*
 * Hosts the store's tab pager. It gets its tab list from the launch intent or, when the intent
 * carries none, from a synchronous server request made on an IO thread, then builds one fragment
 * per tab and can jump to a tab named in the intent. init2 reads the extras and calls
 * initListeners, which registers a connectivity receiver and starts loadTabs; loadTabs delivers
 * its result on the main thread to initViewPager, then to dealCuteType or setPager. Pages share
 * one loading overlay through showLoading and hideLoading, which track them in loadingFragments.
 * onNewIntent re-reads the extras and reselects a tab, and onDestroy unregisters the receiver and
 * resets the static fromEdit flag.
 */
package com.zenlanix.cameraplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanix.cameraplus.Utils.ActivityHelper;
import com.zenlanix.cameraplus.Utils.ConstUtils;
import com.zenlanix.cameraplus.Utils.CutieManager;
import com.zenlanix.cameraplus.Utils.LogUtils;
import com.zenlanix.cameraplus.Utils.ServerApi;
import com.zenlanix.cameraplus.Utils.ToastHelper;
import com.zenlanix.cameraplus.Utils.ad.AdManager;
import com.zenlanix.cameraplus.base.BaseActivity;
import com.zenlanix.cameraplus.bean.HomeDataResponse;
import com.zenlanix.cameraplus.bean.TabBean;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "MainActivity";

    private IndicatorViewPager indicatorHelper;
    private String cuteType;
    private String subPage;

    /**
     * Static and public, so it can be read without an instance. It is set from the "from_edit"
     * extra in init2 and in onNewIntent, and reset to false in onDestroy.
     */
    public static boolean fromEdit;

    private TabPagerAdapter pagerAdapter;

    private NetworkChangeReceiver networkReceiver;
    private ImageView noNetworkImage;
    /**
     * Filled on an IO thread by loadTabs when it is empty, and read on the main thread afterward.
     * Its order defines the page indices used by the pager, dealCuteType, setPager and the
     * analytics listener.
     */
    private List<TabBean> tabBeans = new ArrayList<>();
    private View progressLayout;

    /**
     * The overlay stays up while any fragment in this list is visible; see hideLoading.
     */
    private List<Fragment> loadingFragments = new ArrayList<>();  //集合存储需要loading状态框的fragment;

    // Log tag accessor used by the anonymous and inner classes
    static String getLogTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Finishes the activity found under this class name, if one exists and is not already
        // finishing; onNewIntent repeats the same step.
        Activity cameraActivity = ActivityHelper.findActivity("com.mediatek.camera.CameraActivity");

        if (cameraActivity != null && !cameraActivity.isFinishing()) {
            cameraActivity.finish();
        }
    }


    /**
     * True from init2 until the window first gains focus, so the interstitial in
     * onWindowFocusChanged is requested once per init2.
     */
    private boolean firstFocus;


    @Override
    public void init2() {
        setContentView(R.layout.activity_store_main);

        //初始化ad
        AdManager.getInstance().init(this);

        progressLayout = findViewById(R.id.progressLayout);
        // Returning true consumes every touch, so the overlay blocks taps on the views beneath it
        // while it is visible.
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        noNetworkImage = (ImageView) findViewById(R.id.img_no_network);

        Intent callIntent = getIntent();
        cuteType = callIntent.getStringExtra("cute_type");
        subPage = callIntent.getStringExtra("sub_page");
        fromEdit = getIntent().getBooleanExtra("from_edit",false);

        // Tabs passed by the caller replace the current list. Because tabBeans is then non-empty,
        // loadTabs skips the server request.
        ArrayList<TabBean> intentTabBeans = getIntent().getParcelableArrayListExtra("storeTabList");
        if (intentTabBeans != null){
            tabBeans.clear();
            tabBeans.addAll(intentTabBeans);
        }
        LogUtils.d(TAG, "onPermissionGranted: cuteType="+cuteType+",mTabBeanList="+tabBeans);

        firstFocus = true;

        initListeners();
    }

    /**
     * Runs on every focus change, whether gained or lost. Each time, it asks CutieManager to
     * notify its listeners when CutieManager reports that a refresh is needed. The interstitial is
     * posted on the decor view with a 200 ms delay and fires only on the first gain of focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        LogUtils.d(TAG, "onWindowFocusChanged: hasFocus="+hasFocus);
        boolean isNeedRefresh = CutieManager.getInstance(this).isNeedRefresh();
        if (isNeedRefresh){
            CutieManager.getInstance(this).notifyDataChanged();
        }

        if (firstFocus && hasFocus){

            firstFocus = false;

            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {

                    AdManager.getInstance().showInters("XSDDK");

                }
            },200);

        }
    }


    /**
     * Selects the tab whose page name matches cuteType, ignoring case, with "Lovely" treated as
     * "Cutie". For example, with tabs [Hot, Cutie, Festival] and cuteType "lovely", index 1 is
     * selected without animation. If subPage is non-empty, the Cutie fragment is then asked to
     * select that sub tab. Nothing happens before initViewPager has run (indicatorHelper is null),
     * when there are no tabs, or when no name matches.
     */
    private void dealCuteType(String cuteType,String subPage){
        LogUtils.d(TAG, "dealCuteType() called with: cuteType = [" + cuteType + "], subPage = [" + subPage + "]");
        if (cuteType != null && indicatorHelper != null && tabBeans.size() > 0){

            if (cuteType.equalsIgnoreCase("Lovely")){
                cuteType = "Cutie";
            }

            int currentItem = -1;
            for (int i = 0; i < tabBeans.size(); i++) {
                if (cuteType.equalsIgnoreCase(tabBeans.get(i).getPageName())){
                    currentItem = i;
                    break;
                }
            }
            if (currentItem >= 0){
                indicatorHelper.setCurrentItem(currentItem,false);

                if (pagerAdapter != null){

                    // getCutieFragment stays null until getFragmentForPage has built a Cutie page,
                    // and in that case subPage is dropped.
                    if (pagerAdapter.getCutieFragment() != null){
                        if (!TextUtils.isEmpty(subPage)){
                            pagerAdapter.getCutieFragment().selectTab(subPage);
                        }
                    }
                }
            }
        }
    }


    /**
     * For a Cutie banner, pageName names a sub tab inside the Cutie page. Otherwise it names a
     * main tab directly.
     */
    public void bannerCuteType(String pageName, boolean isCutieBanner){
        LogUtils.d(TAG, "bannerCuteType() called with: pageName = [" + pageName + "], isCutie = [" + isCutieBanner + "]");

        if (isCutieBanner){
            dealCuteType("Cutie",pageName);
        }else{
            dealCuteType(pageName,null);
        }

    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Activity cameraActivity = ActivityHelper.findActivity("com.mediatek.camera.CameraActivity");

        if (cameraActivity != null && !cameraActivity.isFinishing()) {
            cameraActivity.finish();
        }

        // setIntent makes getIntent return the new intent, which the fromEdit line below relies
        // on. A new intent without cute_type leaves the current tab unchanged, and storeTabList is
        // not re-read here.
        setIntent(intent);
        cuteType = intent.getStringExtra("cute_type");
        subPage = intent.getStringExtra("sub_page");
        fromEdit = getIntent().getBooleanExtra("from_edit",false);
        LogUtils.d(TAG, "onNewIntent: cuteType="+cuteType);

        if (!TextUtils.isEmpty(cuteType)){
            dealCuteType(cuteType,subPage);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume: ");
        AppContext.getAnalytics().setCurrentScreen(this,"shop_page", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause: ");
    }





    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d(TAG, "onStop: ");


    }

    /**
     * Runs at the end of init2, after the overlay and the no-network image are looked up, because
     * the loadTabs callbacks use both views.
     */
    private void initListeners() {
        AppContext.initDatabase(this);

        findViewById(R.id.ivBack).setOnClickListener(this);
        registerNetworkReceiver();
        loadTabs();
    }




    @Override
    public boolean requiresStoragePermission() {
        return true;
    }


    private void registerNetworkReceiver() {
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    /**
     * The emitter body runs on an IO thread, and the server is queried only when tabBeans is still
     * empty; parseHomeData fills tabBeans in place. The results are observed on the main thread.
     * onSubscribe shows the overlay and hands the subscription to addDisposable.
     */
    private void loadTabs() {
        Observable.create(new ObservableOnSubscribe<List<TabBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<TabBean>> e) {

                // A runtime exception thrown inside this create block is caught by RxJava and
                // delivered to onError instead of onNext.
                if (tabBeans.size() == 0){
                    LogUtils.d(MainActivity.getLogTag(), "requestData: at first mTabBeanList size=0");
                    HomeDataResponse homeData = ServerApi.requestHomeDataSync();
                    ServerApi.parseHomeData(tabBeans, homeData);

                }

                LogUtils.d(MainActivity.getLogTag(), "mTabBeanList size=: " + tabBeans.size());
                e.onNext(tabBeans);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<TabBean>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                        progressLayout.setVisibility(View.VISIBLE);
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(List<TabBean> value) {
                        LogUtils.d(MainActivity.getLogTag(), "onNext: mTabBeanList size=" + tabBeans.size());

                        // A non-empty list builds the pager and then picks the starting tab: a
                        // cute_type extra takes precedence over a tab_info extra. The overlay is
                        // not hidden on this branch; hideLoading is the method that clears it.
                        if (tabBeans.size() > 0) {

                            initViewPager();

                            if (cuteType != null) {
                                dealCuteType(cuteType, subPage);
                            } else {
                                TabBean tabBean = MainActivity.this.getIntent().getParcelableExtra("tab_info");
                                if (tabBean != null) {
                                    setPager(tabBean);
                                }
                            }

                        } else {
                            progressLayout.setVisibility(View.GONE);
                            noNetworkImage.setVisibility(View.VISIBLE);
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(MainActivity.getLogTag(), "onError: error" , e);
                        progressLayout.setVisibility(View.GONE);
                        if (tabBeans.size() == 0) {
                            noNetworkImage.setVisibility(View.VISIBLE);
                        } else {
                            noNetworkImage.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onComplete() {

                        LogUtils.d(MainActivity.getLogTag(), "onCompleted: ");
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ivBack:
                finish();
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtils.d(TAG, "onDestroy");

        // Resetting the static flag keeps a later instance from seeing this instance's "from_edit"
        // value.
        loadingFragments.clear();
        fromEdit = false;

        if (networkReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the exception is caught and only printed.
            try {
                unregisterReceiver(networkReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Ads are released only when ActivityHelper reports that no activities remain.
        if (ActivityHelper.isEmpty()) {
            AdManager.getInstance().release();
        }

    }

    /**
     * Uses the same matching as dealCuteType, but against a TabBean's page name, with neither the
     * "Lovely" alias nor sub tab selection. A null page name matches nothing.
     */
    public void setPager(TabBean tabBean) {
        LogUtils.d(TAG, "setPager: mTabBeanList=" + tabBeans + ",tabBean=" + tabBean);
        if (tabBeans != null && tabBeans.size() > 0 && tabBean != null && indicatorHelper != null) {
            int currentItem = -1;
            for (int i = 0; i < tabBeans.size(); i++) {
                String curName = tabBeans.get(i).getPageName();
                if (tabBean.getPageName() != null && tabBean.getPageName().equalsIgnoreCase(curName)) {

                    currentItem = i;
                    break;
                }
            }
            LogUtils.d(TAG, "setPager: index=" + currentItem);
            if (currentItem >= 0) {
                indicatorHelper.setCurrentItem(currentItem,false);
            }
        }
    }

    /**
     * Creates a new indicatorHelper and pagerAdapter on each call; dealCuteType and setPager
     * depend on these two being set.
     */
    private void initViewPager() {

        LogUtils.d(TAG, "initViewPager: ++");
        final SViewPager viewPager = (SViewPager) findViewById(R.id.mainPager);

        ScrollIndicatorView scrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.mainIndicator);
        // setColor and setSize take the selected tab's value first and the unselected value
        // second.
        scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(Color.parseColor("#EF3457"), Color.parseColor("#444547")).setSize(18.0f, 16.0f));

        indicatorHelper = new IndicatorViewPager(scrollIndicatorView, viewPager);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        indicatorHelper.setAdapter(pagerAdapter);
        viewPager.setCanScroll(true);
        // Keeps every page except the current one alive off screen, so all fragments stay created;
        // for example, 5 tabs give a limit of 4. With one tab the limit is 0, which ViewPager
        // raises to its minimum of 1.
        viewPager.setOffscreenPageLimit(tabBeans.size()-1);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Logs an analytics event named after the selected tab; for example, page "Cutie"
                // logs "main_Cutie_click".
                String model = tabBeans.get(position).getPageName();

                AppContext.getAnalytics().logEvent("main_"+model+"_click",null);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * Maps each tabBeans entry to a tab label and a page fragment. It keeps the Cutie page's
     * fragment so that dealCuteType can forward a sub page to it.
     */
    private class TabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private LayoutInflater inflater;
        private CutieTabFragment cutieFragment;

        CutieTabFragment getCutieFragment() {
            return cutieFragment;
        }

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
            inflater = LayoutInflater.from(MainActivity.this);
        }

        @Override
        public int getCount() {
            return tabBeans.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            TextView tabTextView;
            if (convertView == null) {
                tabTextView = (TextView) inflater.inflate(R.layout.tab_main, container, false);
            } else {
                tabTextView = (TextView) convertView;
            }

            tabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            String pageName = tabBeans.get(position).getPageName();
            // A Festival tab shows CutieManager.REAL_FESTIVAL_NAME when that field is set;
            // otherwise it shows the page name.
            if ("Festival".equalsIgnoreCase(pageName) && CutieManager.REAL_FESTIVAL_NAME != null){
                tabTextView.setText(CutieManager.REAL_FESTIVAL_NAME);
            }else{
                tabTextView.setText(pageName);
            }

            int pl = 0;
            int pr = 0;
            // The first and last tabs get the wider outer padding (dp_20) on their outer side and
            // dp_16 inside. With a single tab the first branch applies, so its right side gets
            // dp_16.
            if (position == 0) {
                pl = getResources().getDimensionPixelSize(R.dimen.dp_20);
                pr = getResources().getDimensionPixelSize(R.dimen.dp_16);
            } else if (position == tabBeans.size() - 1) {
                pl = getResources().getDimensionPixelSize(R.dimen.dp_16);
                pr = getResources().getDimensionPixelSize(R.dimen.dp_20);

            } else {
                pl = getResources().getDimensionPixelSize(R.dimen.dp_16);
                pr = getResources().getDimensionPixelSize(R.dimen.dp_16);
            }
            tabTextView.setPadding(pl, 0, pr, 0);
            return tabTextView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            String pageName = tabBeans.get(position).getPageName();
            String groupId = tabBeans.get(position).getPageId();

            String modelMark = tabBeans.get(position).getModelMark();

            // Checked in this order: a modelMark of "Festival" first, then a page name of "Cutie",
            // otherwise a store detail page. Only the Cutie branch records its fragment for
            // getCutieFragment.
            if ("Festival".equalsIgnoreCase(modelMark)){
                return CutieListFragment.newInstance("Festival", groupId);
            }else if ("Cutie".equalsIgnoreCase(pageName)) {
                cutieFragment = CutieTabFragment.newInstance(pageName, groupId);
                return cutieFragment;
            } else {
                return StoreDetailFragment.newInstance(pageName, groupId, false);
            }
        }

    }

    /**
     * Adds the fragment once, ignoring duplicates; a null argument only shows the overlay.
     * runOnUiThread runs the change at once when called on the UI thread and posts it otherwise.
     */
    public void showLoading(Fragment fragment){
        LogUtils.d("loading_test", "showLoading() called with: fragment = [" + fragment + "]");
        if (fragment != null && !loadingFragments.contains(fragment)){
            loadingFragments.add(fragment);
        }

        if (progressLayout.getVisibility() != View.VISIBLE){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }



    /**
     * Removes the fragment, then hides the overlay only if no remaining registered fragment is
     * visible. For example, with A and B loading and B on screen, hideLoading(A) keeps the overlay
     * up. A null argument just re-runs this check.
     */
    public void hideLoading(Fragment fragment){

        LogUtils.d("loading_test", "removeLoading() called with: fragment = [" + fragment + "]");

        if (fragment != null && loadingFragments.contains(fragment)){
            loadingFragments.remove(fragment);
        }

        if (loadingFragments.size() > 0){

            boolean hasVisible = false;
            for (Fragment loadingFragment : loadingFragments) {
                if (loadingFragment != null && loadingFragment.isVisible()){
                    hasVisible = true;
                }
            }
            if (hasVisible){
                return;
            }
        }

        if (progressLayout.getVisibility() != View.GONE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.GONE);
                }
            });
        }

    }



    /**
     * Registered in registerNetworkReceiver. It only shows a toast when connectivity is lost, and
     * does not reload tabs when connectivity returns.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    boolean isConnected = ConstUtils.isNetworkConnected(context);
                    LogUtils.d(MainActivity.getLogTag(), "onReceive: connected=" + isConnected);

                    if (!isConnected) {
                        ToastHelper.getInstance(MainActivity.this).showToast(MainActivity.this, R.string.network_unavailable);
                    }


                }
            }
        }
    }

}
