package com.zenlanix.camera.cutefacemode;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.mediatek.camera.common.AppUiListener;
import com.mediatek.camera.common.IBingcooGLController;
import com.mediatek.camera.common.app.IApp;
import com.zenlanix.cameraplus.Utils.ConstUtils;
import com.zenlanix.cameraplus.bean.CuteFaceInfo;

/**
 * The cute-face camera mode that CameraActivity creates: its UI (CuteFaceModeUI), the store's
 * hand-overs, and the preview's gestures.
 */
public class CuteFaceMode implements AppUiListener.OnGestureListener {
    private final IApp mApp;
    private final IBingcooGLController mGLController;
    private final CuteFaceModeUI mUI;

    public CuteFaceMode(IApp app, IBingcooGLController glController) {
        mApp = app;
        mGLController = glController;
        // The UI gets this mode back as a listener, e.g. for onBottomPanelShow.
        mUI = new CuteFaceModeUI(app.getActivity(), glController, app, this);
    }

    CuteFaceModeUI getUI() {
        return mUI;
    }

    /** Builds the mode's UI (CuteFaceModeUI.initView) and asks for the sticker/filter lists. */
    public void init() {
        mUI.initView(mApp.getActivity());
        // The UI follows orientation from the start, before any list arrives.
        mApp.registerOnOrientationChangeListener(mUI);
        mUI.requestCuteList();
    }

    /** The mode's root view, which CameraActivity adds to its screen. */
    public View getModeView() {
        return mUI.getModeRootLayout();
    }

    public void resume() {
        mUI.resume();
    }

    public void unInit() {
        mUI.unInit();
    }

    /** Called by CuteFaceModeUI when its bottom panel shows. */
    public void onBottomPanelShow() {
    }

    /** Whether the shutter may fire now. */
    public boolean canTakePhoto() {
        return mUI.isEnable();
    }

    /** Back: true when the mode consumed it (closed a panel). */
    public boolean onBackPressed() {
        return mUI.hideOptionMenu();
    }

    /** Forwarded from CameraActivity.onActivityResult (sticker manager's result, the editor's). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the sticker manager's OK result reloads the list. A cancel or any other request
        // keeps the current one.
        if (requestCode == CuteFaceModeUI.REQUEST_CODE_MANAGE && resultCode == Activity.RESULT_OK) {
            mUI.requestCuteList();
        }
    }

    /** The store's actions com.zenlanix.store.apply / com.zenlanix.store.group, from onCreate and onNewIntent. */
    public void onIntent(Intent intent) {
        if (intent == null) return;
        String mode = intent.getStringExtra(ConstUtils.APPLY_INTENT_KEY_MODE);
        String subPage = intent.getStringExtra(ConstUtils.APPLY_INTENT_KEY_SUB_PAGE);
        String id = intent.getStringExtra(ConstUtils.APPLY_INTENT_KEY_ID);
        // Before the first list arrives the apply waits for it; afterwards it is applied at once.
        boolean loaded = mUI.getAllGroupInfos() != null;
        if (ConstUtils.CAMERA_PREVIEW_ACTION.equals(intent.getAction())) {
            String path = intent.getStringExtra(ConstUtils.APPLY_INTENT_KEY_PATH);
            // Once loaded, a sticker found by mode, sub page and id is selected as a tap would
            // select it. If none matches, the path is applied directly.
            CuteFaceInfo info = loaded ? mUI.getSelectInfo(mode, subPage, id) : null;
            if (info != null) {
                mUI.getSelectedListener().onCuteClicked(info);
            } else if (loaded) {
                mUI.applyCuteFace(mGLController, mode, subPage, path);
            } else {
                // The path and id are kept until the list arrives.
                mUI.setIntentApplyPath(mode, subPage, path, id);
            }
        } else if (ConstUtils.CAMERA_GROUP_ACTION.equals(intent.getAction())) {
            if (loaded) {
                mUI.applyGroupInfo(mode, subPage, id);
            } else {
                mUI.setIntentApplyGroup(mode, subPage, id);
            }
        } else {
            // Any other action opens no panel.
            return;
        }
        // A mode of "Filter", in any case, opens the filter panel. Every other mode opens the
        // sticker panel.
        if ("Filter".equalsIgnoreCase(mode)) {
            mUI.showFilterPanel();
        } else {
            mUI.showCutiePanel();
        }
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // The mode takes no part in this gesture.
        return false;
    }

    @Override
    public boolean onUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A horizontal swipe over the preview moves to the next (left) or last (right) filter.
        if (Math.abs(velocityX) <= Math.abs(velocityY) || !mUI.canSwitchFilter()) {
            return false;
        }
        // A negative velocityX is a swipe toward the left.
        if (velocityX < 0) {
            mUI.scrollLeft();
        } else {
            mUI.scrollRight();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(float x, float y) {
        // Tap coordinates are truncated to whole pixels.
        return mUI.onSingleTapUp((int) x, (int) y);
    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        return false;
    }

    @Override
    public boolean onDoubleTap(float x, float y) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        return false;
    }

    @Override
    public boolean onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        return false;
    }

    @Override
    public boolean onLongPress(float x, float y) {
        return false;
    }
}
