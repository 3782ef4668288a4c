/*
 * Draws a draggable floating ball in an overlay window and turns touches on it into either a drag
 * or a tap that opens the floating menu. The touch listener set in initView tells them apart by
 * press duration: moves after 200 ms reposition the window, while an up within 200 ms picks a
 * screen third and hands off to FloatViewManager. Every up snaps the ball to the left or right
 * edge and restarts a 3-second timer that swaps in the idle drawables, and every down cancels that
 * timer and restores the normal ones. setLayoutParams must be called before the first touch, since
 * the up and move branches write to those params.
 */
package com.mediatek.photo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlanix.cameraplus.AppContext;
import com.mediatek.camera.R;
import com.mediatek.photo.services.FloatViewManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 *   Description :浮球布局view
 */

public class FloatBallView extends LinearLayout {

    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    /**
     * 0 while idle, 5 once a drag has started moving the window; every up resets it to 0.
     */
    private int touchState;

    private int screenWidth;
    private int screenHeight;
    private float downX;
    private float downY;
    /**
     * Half the ball's size in pixels (22 dp), used to center the ball under the finger and to
     * shift the edge-snap threshold.
     */
    private int halfBallSize;
    private boolean dragging;
    /**
     * initView schedules this before the listener exists, so ACTION_DOWN always has a timer to
     * check.
     */
    private Disposable timerDisposable;
    private FrameLayout ballLayout;
    private ImageView ballImage;
    private long pressTime;
    private long[] vibratePattern = new long[]{0, 100};//停顿0ms开始震动,震动100ms

    public FloatBallView(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        initView();
    }

    public FloatBallView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(){
        inflate(getContext(), R.layout.layout_ball, this);
        ballLayout= (FrameLayout) findViewById(R.id.floatball_fl);
        ballImage= (ImageView) findViewById(R.id.floatball_image);
        scheduleIdleFade();
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        touchState = 0;
        halfBallSize = dpToPx(22);
        ballLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        //记录当前时间，判断点击 和 长按
                        if(!timerDisposable.isDisposed()){
                            timerDisposable.dispose();
                        }
                        pressTime=System.currentTimeMillis();
                        ballImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.floatball));
                        ballLayout.setBackground(getContext().getResources().getDrawable(R.drawable.floatballbackground));
                        dragging = true;
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        dragging = false;
                        // The threshold is half the screen minus halfBallSize: on a 1080 px screen
                        // with halfBallSize 66 px (22 dp at density 3), x = 400 is below 474 and
                        // docks left, while x = 500 docks right.
                        if (windowParams.x < screenWidth / 2 - halfBallSize) {
                            // 小球停靠在左边
                            windowParams.x = 0;
                        } else {
                            // 小球停靠在右边
                            windowParams.x = screenWidth;
                        }
                        windowManager.updateViewLayout(FloatBallView.this, windowParams);

                        // A release within 200 ms of the press counts as a tap; longer presses
                        // were drags and only snap.
                        if (Math.abs(System.currentTimeMillis() - pressTime) < 200) {
                            int positionflag;
                            // The menu's placement follows the ball's third of the screen: with
                            // height 1920, y = 700 falls between 640 and 1280 and gives flag 1.
                            if(windowParams.y < screenHeight/3){
                                positionflag = 0;
                            }else if(windowParams.y < screenHeight*2/3){
                                positionflag = 1;
                            }else{
                                positionflag = 2;
                            }
                            showFloatMenu(positionflag);
                            AppContext.getAnalytics().logEvent("touch_click",null);
                        }
                        touchState = 0;
                        scheduleIdleFade();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves in the first 200 ms are ignored, so a quick tap never shifts the
                        // ball.
                        if(Math.abs(System.currentTimeMillis() - pressTime) > 200){
                            if (touchState == 0 || touchState == 5) {
                                // 计算偏移量，刷新视图
                                windowParams.x = (int) (event.getRawX() - halfBallSize);
                                windowParams.y = (int) (event.getRawY() - halfBallSize);
                                windowManager.updateViewLayout(FloatBallView.this, windowParams);
                                touchState = 5;
                            }

                        }
                        break;
                }
                // Consuming the gesture keeps MOVE and UP events coming to this listener.
                return true;
            }
        });
    }

    /**
     * One-shot 3-second timer that delivers on the main thread, where it switches the ball and its
     * background to the floatball_xu drawables; each call replaces timerDisposable.
     */
    private void scheduleIdleFade(){
        timerDisposable= Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        showIdleImage((Long) o);
                    }
                    public void showIdleImage(Long l){
                        ballImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.floatball_xu));
                        ballLayout.setBackground(getContext().getResources().getDrawable(R.drawable.floatballbackground_xu));
                        timerDisposable.dispose();
                    }
                });
    }

    /**
     * Only stores the params for the touch handler; this overload does not pass them on to the
     * View's own layout params.
     */
    public void setLayoutParams(WindowManager.LayoutParams params) {
        windowParams = params;
    }


    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Saves the ball's position in FloatViewManager, then hides the ball before showing the menu;
     * flag is the 0 to 2 screen third from the tap.
     */
    private void showFloatMenu(int flag) {
        FloatViewManager.setPosition(windowParams.x, windowParams.y);
        FloatViewManager.hideBall(getContext());
        FloatViewManager.showMenu(getContext(),flag);

    }
}
