/*
 * Runs the camera screen: it wires a GL preview renderer, the device camera, the cute-face mode
 * and the shutter into one activity. The renderer binds to the preview surface and calls back with
 * a SurfaceTexture. openCamera starts the camera only once that texture exists and the activity is
 * resumed, so onResume and onSurfaceTextureCreate may arrive in either order. A shutter press
 * posts takePicture, and the JPEG goes through the renderer on a worker thread. The confirm view's
 * callback then saves, shares or dismisses it, and takingPicture blocks a second capture until the
 * review is dismissed or the camera closes.
 */
package com.mediatek.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.ft.CameraHolder;
import com.ft.PMStatics;
import com.mediatek.camera.common.app.AppController;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.callback.ConfirmCallback;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.preference.CameraPreferences;
import com.mediatek.camera.feature.setting.picturesize.PictureSizeHelper;
import com.mediatek.camera.ui.CameraAppUI;
import com.mediatek.camera.ui.SettingFragment;
import com.sc.ES2Context;
import com.zenlanix.camera.cutefacemode.CuteFaceMode;
import com.zenlanix.cameraplus.Utils.ActivityHelper;
import com.zenlanix.cameraplus.Utils.ad.AdManager;
import com.zenlanix.face.FindFace3;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera: the GL preview (CameraHolder) on the preview surface, the camera opened on the
 * texture the GL side hands back, the cute-face mode, the shutter and the photo review, and the
 * settings page.
 */
public class CameraActivity extends Activity implements IApp, AppController, IApp.ShutterController,
        ES2Context.ES2ContextCb, SurfaceHolder.Callback, Camera.PictureCallback {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(CameraActivity.class.getSimpleName());
    private static final int GESTURE_PRIORITY_MODE = 10;

    /**
     * Copy-on-write lists let a listener be added or removed while a loop over them runs, as the
     * settings page does from its lifecycle callbacks.
     */
    private final List<OnOrientationChangeListener> orientationListeners = new CopyOnWriteArrayList<>();
    private final List<OnBackPressedListener> backPressedListeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler();
    private CameraHolder cameraHolder;
    private CameraAppUI appUi;
    private CuteFaceMode mode;
    private OrientationEventListener orientationEventListener;
    /**
     * Last rounded device orientation in degrees (0, 90, 180 or 270); it stays 0 until the first
     * reading.
     */
    private int orientation;
    private SurfaceTexture previewTexture;
    private Camera camera;
    /**
     * True between onResume and onPause; openCamera refuses to run outside that window.
     */
    private boolean resumed;
    /**
     * Set by takePicture and cleared when the review is dismissed or the camera closes; while it
     * is set, further shutter triggers are dropped.
     */
    private boolean takingPicture;
    /**
     * The processed JPEG under review, which onDownload saves.
     */
    private byte[] photo;
    /**
     * Gallery Uri of photo once it is saved; onShare does nothing while this is null.
     */
    private Uri savedPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.addToStack(this);
        AdManager.getInstance().init(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The picture-size helper reads these statics, so they are filled before any view or mode
        // is built.
        PictureSizeHelper.SCREEN_WIDTH = metrics.widthPixels;
        PictureSizeHelper.SCREEN_HEIGHT = metrics.heightPixels;
        setContentView(R.layout.activity_camera);

        cameraHolder = new CameraHolder(this);
        // Callbacks from the GL context (texture created, draw) come to this activity.
        cameraHolder.es2context.setES2ContextCb(this);
        // The renderer is put into cute-face effect mode before the mode object that drives it is
        // created below.
        cameraHolder.setCurrentMode(PMStatics.EFFECTMODE_CUTEFACE);
        ((SurfaceView) findViewById(R.id.preview_surface)).getHolder().addCallback(this);
        // The renderer hears every orientation change through the same listener list as any other
        // registrant.
        registerOnOrientationChangeListener(cameraHolder::onOrientationChanged);
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int degrees) {
                // Rounds to the nearest quarter turn: 44 gives 89/90*90 = 0, 46 gives 91/90*90 =
                // 90, and 350 gives 395/90*90 = 360, which % 360 folds back to 0.
                int rounded = (degrees + 45) / 90 * 90 % 360;
                // The unknown reading is skipped, and listeners hear only actual changes rather
                // than every sensor tick.
                if (degrees != ORIENTATION_UNKNOWN && rounded != orientation) {
                    orientation = rounded;
                    for (OnOrientationChangeListener listener : orientationListeners) {
                        listener.onOrientationChanged(rounded);
                    }
                }
            }
        };

        appUi = new CameraAppUI(this);
        appUi.onCreate();
        // The mode needs the app UI built first, since its view goes into the bottom bar and its
        // gestures into the UI's gesture manager.
        mode = new CuteFaceMode(this, cameraHolder);
        mode.init();
        appUi.getBottomBarView().addView(mode.getModeView());
        appUi.getGestureManager().register(mode, GESTURE_PRIORITY_MODE);
        findViewById(R.id.setting_icon).setOnClickListener(v -> openSettings());
        appUi.showFilterHint();
        // The launch intent reaches the mode last, after its UI exists, so an intent that names a
        // sticker or filter can select it.
        mode.onIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest intent before the mode reads it.
        setIntent(intent);
        mode.onIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The orientation listener runs only while resumed, matched by disable in onPause.
        orientationEventListener.enable();
        appUi.onResume();
        mode.resume();
        // Opens now only if the GL texture already exists; otherwise onSurfaceTextureCreate opens
        // the camera later.
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        orientationEventListener.disable();
        // Each pause releases the camera and resets takingPicture; the next resume reopens it if a
        // texture is still held.
        closeCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mode.unInit();
        // The GL context is deleted only after the mode, which was built on cameraHolder, is torn
        // down.
        cameraHolder.DeleteContext();
        ActivityHelper.removeFromStack(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mode.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Registered listeners are asked first, newest first because the settings page inserts
        // itself at index 0; the first that returns true consumes Back.
        for (OnBackPressedListener listener : backPressedListeners) {
            if (listener.onBackPressed()) {
                return;
            }
        }
        // The app UI and then the mode get a chance before the default behaviour runs.
        if (appUi.onBackPressed() || mode.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean volumeKey = keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
        // Volume keys act as a shutter when the preference is on, and it defaults to on.
        if (volumeKey && CameraPreferences.getInstance().getBoolean("volume_shutter_key", true)) {
            if (mode.canTakePhoto()) {
                // 0 means no delay.
                triggerShutter(0);
            }
            // The key is consumed even when the mode refuses a photo, so the volume does not
            // change either.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** The settings page over the camera; Back (or its own back icon) pops it. */
    private void openSettings() {
        final SettingFragment fragment = new SettingFragment();
        fragment.onSettingEvent(new SettingFragment.LifecycleCallback() {
            @Override
            public void handleCreate() {
                // Inserted at the front so Back reaches the open settings page before anything
                // else.
                backPressedListeners.add(0, fragment);
            }

            @Override
            public void handleResume() {
            }

            @Override
            public void handlePause() {
            }

            @Override
            public void handleDestroy() {
                // Unregistered when the page is destroyed, so later Back presses reach the camera
                // again.
                backPressedListeners.remove(fragment);
            }
        });
        // When no listener consumes Back, super.onBackPressed pops this back-stack entry.
        getFragmentManager().beginTransaction().replace(R.id.setting_container, fragment)
                .addToBackStack(null).commit();
    }

    // The preview surface: the GL side draws on it.
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Binding the surface makes the GL side create its camera texture, which comes back
        // through onSurfaceTextureCreate.
        cameraHolder.es2context.SurfaceBind(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The renderer is told the new surface size on every change.
        cameraHolder.SurfaceSizeChanged(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open on the old texture until the next texture arrives and
        // onSurfaceTextureCreate moves it.
        cameraHolder.SurfaceDestroy();
        // The GL side releases the camera's texture with the surface and makes a new one on the next bind.
        previewTexture = null;
    }

    /** From the GL thread each time it has made the camera's texture: the camera moves onto it. */
    @Override
    public void onSurfaceTextureCreate(final SurfaceTexture texture) {
        // Posted to the UI thread so camera and previewTexture change on the same thread as the
        // lifecycle methods.
        runOnUiThread(() -> {
            previewTexture = texture;
            // Closing first is needed: openCamera returns at once while a camera is open, and that
            // camera still points at the old texture.
            closeCamera();
            openCamera();
        });
    }

    @Override
    public void onGLDraw(int w, int h) {
    }

    private void openCamera() {
        // Three gates: an open camera is never opened twice, with no texture there is nowhere to
        // draw, and a paused activity must not take the camera.
        if (camera != null || previewTexture == null || !resumed) {
            return;
        }
        // Always camera 0; the "0" passed to onPreviewStarted below matches it.
        camera = Camera.open(0);
        final Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // A failure here is only logged, and the preview still starts.
            camera.setPreviewTexture(previewTexture);
        } catch (IOException e) {
            LogHelper.e(TAG, "setPreviewTexture", e);
        }
        // The renderer learns the preview's dimensions before any frame arrives.
        cameraHolder.PreviewSizeChanged(size.width, size.height);
        // Face tracking: the GL side hands out a buffer, the camera fills it with a frame.
        cameraHolder.SetAddBufferCallback((FindFace3.PreviewCB) camera::addCallbackBuffer);
        // size is captured once per open; each filled buffer reports the preview height and NV21's
        // bits per pixel (12) to the renderer.
        camera.setPreviewCallbackWithBuffer((data, c) ->
                cameraHolder.PreviewIsReady(size.height, ImageFormat.getBitsPerPixel(ImageFormat.NV21)));
        camera.startPreview();
        cameraHolder.onPreviewStarted("0");
    }

    private void closeCamera() {
        if (camera != null) {
            // The frame callback is removed before stopping, so no frame is delivered into a
            // released camera.
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            // Without this reset, a capture cut off by closing would leave the shutter blocked
            // after the next open.
            takingPicture = false;
        }
    }

    // IApp
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public IAppUi getAppUi() {
        return appUi;
    }

    @Override
    public ShutterController getShutterController() {
        return this;
    }

    @Override
    public int getOrientation() {
        // The value last rounded by the orientation listener.
        return orientation;
    }

    @Override
    public void registerOnOrientationChangeListener(OnOrientationChangeListener listener) {
        orientationListeners.add(listener);
    }

    /** delay in ms; the mode passes -1 for at once. */
    @Override
    public void triggerShutter(int delay) {
        // Math.max turns the mode's -1 into 0; even a delay of 0 is posted, so the picture is
        // taken after the current event finishes.
        handler.postDelayed(this::takePicture, Math.max(delay, 0));
    }

    private void takePicture() {
        // Dropped when there is no camera (no texture yet, or paused) and while a previous photo
        // is still under review.
        if (camera == null || takingPicture) {
            return;
        }
        takingPicture = true;
        // The shutter sound follows its preference, which defaults to off.
        camera.enableShutterSound(CameraPreferences.getInstance().getBoolean("shutter_sound_key", false));
        // Slot 1 is the time stamp CameraHolder redraws before each photo; x 0 leaves it out.
        boolean watermark = CameraPreferences.getInstance().getBoolean("water_mark_key", true);
        // The watermark preference defaults to on; when it is off, x is passed as 0.
        cameraHolder.setWatermark(1, null, watermark ? 0.85f : 0, 0.95f, 0.03f, 1);
        // Only the JPEG callback is given; the preview stops with the capture and is restarted in
        // onDismiss.
        camera.takePicture(null, null, this);
    }

    /** processPhoto waits for the GL thread, so it runs on a thread of its own. */
    @Override
    public void onPictureTaken(final byte[] data, Camera c) {
        // The result is handed back to the UI thread, which alone sets photo and shows the confirm
        // view.
        new Thread(() -> {
            final byte[] jpeg = cameraHolder.processPhoto(data);
            // The review bitmap is decoded off the UI thread as well.
            final Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            runOnUiThread(() -> {
                photo = jpeg;
                appUi.showConfirm(bitmap, confirmCallback);
            });
        }, "photo").start();
    }

    private final ConfirmCallback confirmCallback = new ConfirmCallback() {
        @Override
        public void onShare() {
            // Sharing needs the saved Uri, so it does nothing until onDownload has saved the
            // photo.
            if (savedPhoto != null) {
                Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                        .putExtra(Intent.EXTRA_STREAM, savedPhoto);
                // A chooser with no title.
                startActivity(Intent.createChooser(share, null));
            }
        }

        @Override
        public void onDownload() {
            // A failed save leaves savedPhoto null, so a later share does nothing.
            savedPhoto = savePhoto(photo);
        }

        @Override
        public void onConfirm(boolean confirm) {
        }

        @Override
        public void onBackPress() {
        }

        @Override
        public void onDismiss() {
            // Clearing the review state and takingPicture lets the next shutter press through.
            photo = null;
            savedPhoto = null;
            takingPicture = false;
            if (camera != null) {
                // The Android camera stops its preview when it takes a picture, so the preview
                // must be restarted here.
                camera.startPreview();
            }
        }
    };

    /** Into the gallery (MediaStore); null when it could not be written. */
    private Uri savePhoto(byte[] jpeg) {
        ContentValues values = new ContentValues();
        // The name is IMG_ followed by the current time in milliseconds.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The insert creates the gallery row; the JPEG bytes are written into it next.
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = getContentResolver().openOutputStream(uri)) {
            out.write(jpeg);
            return uri;
        } catch (IOException | RuntimeException e) {
            // Any failure, including a runtime error from the resolver, is logged and turned into
            // a null result.
            LogHelper.e(TAG, "savePhoto", e);
            return null;
        }
    }
}
