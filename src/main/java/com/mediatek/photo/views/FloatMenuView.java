/*
 * Shows the expanded floating menu, placed by the screen third the ball was tapped in, and
 * launches one of five activities from its buttons. Each button logs an analytics event, starts
 * its activity in a new task and then calls dismissMenu, which brings the ball back, removes the
 * menu and unregisters the home-key receiver registered in initView. The back key, a home-key
 * press and a tap on the surrounding frame also dismiss the menu, while a tap on the panel itself
 * is absorbed.
 */
package com.mediatek.photo.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlanix.cameraplus.AppContext;
import com.zenlanix.cameraplus.MainActivity;
import com.huantansheng.easyphotos.ui.PuzzleSelectorActivity;
import com.huantansheng.easyphotos.ui.widget.PressedTextView;
import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.R;
import com.mediatek.photo.activities.SelectpicturesActivity;
import com.mediatek.photo.services.FloatViewManager;

/**
 *   Description :浮球点击展开布局
 */

public class FloatMenuView extends LinearLayout {
    @BindView(R.id.float_shop)
    PressedTextView floatShop;
    @BindView(R.id.float_collage)
    PressedTextView floatCollage;
    @BindView(R.id.float_camera)
    PressedTextView floatCamera;
    @BindView(R.id.float_album)
    PressedTextView floatAlbum;
    @BindView(R.id.float_edit)
    PressedTextView floatEdit;
    @BindView(R.id.floatc_Rl)
    RelativeLayout floatcRl;
    @BindView(R.id.floatc_Fl)
    FrameLayout floatcFl;
    /**
     * 0 means top, 1 center, anything else bottom; the attribute-set constructor leaves it at 0,
     * so that path always uses the top placement.
     */
    private int menuPosition;
    /**
     * Closes the menu when the system sends ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey";
     * broadcasts with other reasons, or none, are ignored.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        final String reasonExtraKey = "reason";
        final String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()
                    .equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonExtraKey);
                if (reason != null && reason.equals(homeKeyValue)) {
                    dismissMenu();
                }
            }
        }
    };

    public FloatMenuView(Context context, int flag) {
        super(context);
        menuPosition = flag;
        initView();
    }

    public FloatMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_cutecam, this);
        ButterKnife.bind(this);
        // The cast requires floatcRl to sit directly inside a FrameLayout in the inflated layout,
        // or it throws ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) floatcRl.getLayoutParams();
        if (menuPosition == 0) {
            // Gravity constants are separate bits, so + combines them like |; the top and bottom
            // placements add a 60 dp margin from that edge.
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL + Gravity.TOP;
            layoutParams.setMargins(0, dpToPx(60), 0, 0);
        } else  if (menuPosition == 1) {
            layoutParams.gravity = Gravity.CENTER;
        }else {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL + Gravity.BOTTOM;
            layoutParams.setMargins(0, 0, 0, dpToPx(60));
        }
        floatcRl.setLayoutParams(layoutParams);
        // Registered on every construction; dismissMenu is the only place it is unregistered.
        registerHomeReceiver();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // dispatchKeyEvent runs for both the down and the up of the back key, so dismissMenu can
        // run twice; the second unregister throws and is caught there.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismissMenu();
        }
        return super.dispatchKeyEvent(event);
    }

    private void registerHomeReceiver() {
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getContext().registerReceiver(homeKeyReceiver, homeFilter);
    }

    @OnClick({R.id.float_shop, R.id.float_collage, R.id.float_camera, R.id.float_album, R.id.float_edit, R.id.floatc_Rl,R.id.floatc_Fl})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.float_shop:
                AppContext.getAnalytics().logEvent("shop_click", null);
                // Only this launch is wrapped, so a failure to start it is printed and the menu is
                // still dismissed.
                try {
                    intent = new Intent(getContext(), MainActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that
                    // is not an Activity; each launch below sets it for the same reason.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissMenu();
                break;
            case R.id.float_collage:
                AppContext.getAnalytics().logEvent("collage_click", null);
                intent = new Intent(getContext(), PuzzleSelectorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("realPosition", 0);
                getContext().startActivity(intent);
                dismissMenu();
                break;
            case R.id.float_camera:
                AppContext.getAnalytics().logEvent("camera_click", null);
                intent = new Intent(getContext(), CameraActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                dismissMenu();
                break;
            case R.id.float_album:
                AppContext.getAnalytics().logEvent("album_click", null);
                intent = new Intent(getContext(), SelectpicturesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", 3);
                getContext().startActivity(intent);
                dismissMenu();
                break;
            case R.id.float_edit:
                AppContext.getAnalytics().logEvent("Edit_click_fw", null);
                intent = new Intent(getContext(), SelectpicturesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", 1);
                getContext().startActivity(intent);
                dismissMenu();
                break;
            // Taps on the menu panel are consumed and do nothing, so they do not close the menu.
            case R.id.floatc_Rl:
                break;
            // A tap on the surrounding frame, outside the panel, closes the menu.
            case R.id.floatc_Fl:
                dismissMenu();
                break;

        }
    }

    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Shows the ball before hiding the menu, then unregisters homeKeyReceiver; the catch absorbs
     * the IllegalArgumentException Android throws when the receiver is no longer registered.
     */
    private void dismissMenu() {
        FloatViewManager.showBall(getContext());
        FloatViewManager.hideMenu(getContext());
        if (homeKeyReceiver != null) {
            try {
                getContext().unregisterReceiver(homeKeyReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
