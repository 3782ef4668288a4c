/*
 * Shows a horizontally paged banner that advances by itself, with a row of dot indicators.
 * setLoopData copies the entities and builds one dot per entry. It then installs a
 * BannerPagerAdapter on the inflated ViewPager, jumps to a start page and starts the timer. An
 * RxJava interval delivered on the main thread bumps currentPosition and moves the pager.
 * onPageSelected writes the landed page back into currentPosition and recolors the dots. Touches,
 * visibility changes and window attach/detach stop and restart the timer through the shared
 * disposable field.
 */
package com.zenlanix.cameraplus.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenlanix.cameraplus.R;
import com.zenlanix.cameraplus.Utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BannerView extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnTouchListener {

    private static final String TAG = BannerView.class.getSimpleName();

    static String getLogTag() {
        return TAG;
    }


    protected ViewPager viewPager;
    private View defaultImage;
    protected LinearLayout indicatorLayout;
    protected LinearLayout indicatorContainer;

    protected int currentPosition;
    /**
     * Seconds between automatic page advances, read from the rate attribute with a default of 3.
     * It is only read when initView builds the timer, so changing it later has no effect until
     * initView runs again.
     */
    protected int rate;
    protected BannerPagerAdapter adapter;
    protected List<BannerViewEntity> entities = new ArrayList<>();
    protected OnItemClickListener itemClickListener;

    private Observable<Long> timerObservable;
    /**
     * Handle of the current timer subscription, stored by timerObserver.onSubscribe and disposed
     * by stopAutoScroll.
     */
    private Disposable disposable;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BannerView);
        rate = typedArray.getInteger(R.styleable.BannerView_rate, 3);
        typedArray.recycle();
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.banner_view_layout, this, true);
        viewPager = (ViewPager) findViewById(R.id.bannerView);
        defaultImage = findViewById(R.id.img_def);
        indicatorLayout = (LinearLayout) findViewById(R.id.linear_circler);
        viewPager.addOnPageChangeListener(this);
        viewPager.setOnTouchListener(this);
        // Initial delay and period are both rate seconds, so the first advance comes one full
        // interval after start. Ticks are produced on the io scheduler but handled on the main
        // thread, where the ViewPager may be touched. Each subscribe starts a fresh interval.
        timerObservable = Observable.interval(rate, rate, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void setLoopData(List<BannerViewEntity> entities, boolean loop, boolean needLargeView) {
        if (entities == null) return;

        // The cast requires the indicator row's parent in banner_view_layout to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams idcLayoutParams = (RelativeLayout.LayoutParams) indicatorLayout.getLayoutParams();
        if (needLargeView) {
            idcLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.banner_margin_1);
        } else {
            idcLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.banner_margin_2);
        }
        indicatorLayout.setLayoutParams(idcLayoutParams);

        // indicatorContainer is null until a call with at least one entity has run, so a first
        // call has nothing to clear.
        if (indicatorContainer != null) {
            indicatorContainer.removeAllViews();
        }
        // The view keeps its own list, so later changes to the caller's list do not alter the
        // pager data.
        this.entities.clear();
        this.entities.addAll(entities);
        int size = entities.size();
        for (int i = 0; i < size; i++) {
            ImageView indicatorImg = new ImageView(getContext());
            indicatorImg.setImageResource(R.drawable.banner_circle_def);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_5);
            // The container is assigned only inside the loop, so with an empty list it keeps its
            // old value (null on a first call) and the null check below skips the dot selection.
            indicatorContainer = indicatorLayout;
            indicatorImg.setLayoutParams(lp);
            indicatorContainer.addView(indicatorImg);
        }
        defaultImage.setVisibility(GONE);
        adapter = new BannerPagerAdapter(getContext(), this.entities, loop);
        adapter.setTouchListener(this);
        adapter.setBannerClickListener(new BannerPagerAdapter.OnBannerClickListener() {
            @Override
            public void onBannerClick(int position) {
                if (itemClickListener!=null){
                    itemClickListener.onItemClick(position);
                }
            }
        });
        viewPager.setAdapter(adapter);
        ImageView imageView = indicatorContainer == null ? null : (ImageView) indicatorContainer.getChildAt(0);
        if (imageView != null) {
            imageView.setImageResource(R.drawable.banner_circle_sel);
        }
        // start far from position 0 so the pager can be scrolled in both directions
        currentPosition = this.entities.size() * 2147483;
        LogUtils.d(TAG, "setLoopData: Integer.MAX_VALUE=" + Integer.MAX_VALUE + ",mCurrentPos=" + currentPosition + ",size=" + this.entities.size());
        viewPager.setCurrentItem(currentPosition);
        // startAutoScroll does nothing when there are fewer than two entities.
        startAutoScroll();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            View childAt = indicatorContainer.getChildAt(i);
            if (childAt instanceof ImageView) {
                ImageView indicatorImg = (ImageView) childAt;
                // position % entities.size() maps the large pager index back to an entry. For
                // example, with 3 entities page 6442450 gives 1, so the second dot is highlighted
                // and the others are reset.
                if (i == position % entities.size()) {
                    indicatorImg.setImageResource(R.drawable.banner_circle_sel);
                } else {
                    indicatorImg.setImageResource(R.drawable.banner_circle_def);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    Observer<Long> timerObserver = new Observer<Long>() {

        @Override
        public void onSubscribe(Disposable d) {
            disposable = d;
        }

        @Override
        public void onNext(Long times) {
            // This advances from the shared field rather than the pager's current item, relying on
            // onPageSelected to keep it in step after manual swipes.
            currentPosition++;
            viewPager.setCurrentItem(currentPosition);
        }

        @Override
        public void onError(Throwable e) {
            LogUtils.e(getLogTag(), "onError: ", e);
        }

        @Override
        public void onComplete() {

        }
    };

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        LogUtils.d(TAG, "onVisibilityChanged: visibility=" + visibility);
        // Before setLoopData has set an adapter there is nothing to scroll, so visibility changes
        // are ignored.
        if (adapter != null) {
            if (visibility == VISIBLE) {
                startAutoScroll();
            } else {
                stopAutoScroll();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter != null) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping before the superclass detaches ends the timer, so it no longer drives a pager
        // that has left the window.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    /**
     * Pauses auto-scroll while a finger is down or moving and resumes it on release or cancel.
     * Returning false leaves the event for the pager to handle as a swipe. The same listener is
     * also handed to the adapter.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        LogUtils.d(TAG, "onTouch: motionEvent=" + motionEvent);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                stopAutoScroll();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoScroll();
                break;
        }
        return false;
    }

    protected void startAutoScroll() {
        // Disposing first means repeated calls from touch, visibility and attach callbacks restart
        // the countdown instead of stacking timers. A single entry never auto-scrolls.
        stopAutoScroll();
        if (entities != null && entities.size() > 1) {
            timerObservable.subscribe(timerObserver);
        }
    }

    public void stopAutoScroll() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The adapter's callback reads this field at click time, so the listener may be set before or
     * after setLoopData. Clicks are dropped while it is null.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
