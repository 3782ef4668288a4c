package com.zenlanix.camera.cutefacemode;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.mediatek.camera.common.AppUiListener;
import com.mediatek.camera.common.IBingcooGLController;
import com.mediatek.camera.common.app.IApp;

/**
 * CONTRACT SKELETON (lead): the cute-face camera mode that CameraActivity creates. The cute-mode
 * developer fills the bodies; the camera-activity developer calls only these members.
 */
public class CuteFaceMode implements AppUiListener.OnGestureListener {

    public CuteFaceMode(IApp app, IBingcooGLController glController) {
    }

    /** Builds the mode's UI (CuteFaceModeUI.initView) and asks for the sticker/filter lists. */
    public void init() {
    }

    /** The mode's root view, which CameraActivity adds to its screen. */
    public View getModeView() {
        return null;
    }

    public void resume() {
    }

    public void unInit() {
    }

    /** Called by CuteFaceModeUI when its bottom panel shows. */
    public void onBottomPanelShow() {
    }

    /** Whether the shutter may fire now. */
    public boolean canTakePhoto() {
        return true;
    }

    /** Back: true when the mode consumed it (closed a panel). */
    public boolean onBackPressed() {
        return false;
    }

    /** Forwarded from CameraActivity.onActivityResult (sticker manager's result, the editor's). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The store's actions com.zenlanix.store.apply / com.zenlanix.store.group, from onCreate and onNewIntent. */
    public void onIntent(Intent intent) {
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(float x, float y) {
        return false;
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
