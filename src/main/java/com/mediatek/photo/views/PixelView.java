/*
 * Uses this view's on-screen position, sampled every 500 ms, to decide whether the floating ball
 * should be visible. A y of 0 sets the static atScreenTop flag and hides the ball; any other y
 * clears it and shows the ball when overlay drawing is allowed and the "isopen" preference in
 * "CutecamTouch" is true. Sampling pauses while FloatViewManager reports the menu as showing and
 * stops when the view is detached.
 */
package com.mediatek.photo.views;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.zenlanix.cameraplus.Utils.SharedPrefUtils;
import com.mediatek.photo.services.FloatViewManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 *   Description :检测view在屏幕上的位置，据此显示或隐藏浮球
 */

public class PixelView extends View {
    /**
     * Static, so it holds the result of the most recent check by any instance.
     */
    public static boolean atScreenTop;
    private Disposable pollDisposable;
    public PixelView(Context context) {
        super(context);
        startPolling();
    }

    public PixelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        startPolling();
    }

    private void startPolling(){
        // Polls every 500 ms starting immediately, until the view leaves its window.
        pollDisposable=Observable.interval(0,500,TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        pollPosition(aLong);
                    }
                    // Skipped while the menu is up so the ball is not shown alongside it.
                    public void pollPosition(Long l){
                        if(!FloatViewManager.menuShowing){
                            checkPosition();
                        }
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the interval started in the constructor; without this the timer would keep sampling
        // a detached view.
        pollDisposable.dispose();
    }

    private void checkPosition(){
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        if(location[1] ==0){
            atScreenTop=true;
            FloatViewManager.hideBall(getContext());
        }else if(location[1] != 0){
            atScreenTop=false;
            // Settings.canDrawOverlays exists from API 23; below that the overlay permission is
            // granted at install, so only the preference is checked.
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.canDrawOverlays(getContext())){
                    if(SharedPrefUtils.getInstance("CutecamTouch").getBoolean("isopen",false)){
                        FloatViewManager.showBall(getContext());
                    }
                }
            } else {
                if(SharedPrefUtils.getInstance("CutecamTouch").getBoolean("isopen",false)){
                    FloatViewManager.showBall(getContext());
                }
            }
        }
    }

}
