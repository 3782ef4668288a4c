/*
 * Full-screen base activity that registers each instance with ActivityHelper when created and
 * removes it when destroyed. A subclass answers requiresStoragePermission to choose whether
 * startup first asks for write-external-storage permission through RxPermissions. init2 then runs
 * either directly or after a grant, while a denial finishes the activity. Subscriptions gathered
 * through addDisposable share one CompositeDisposable that onDestroy clears.
 */
package com.zenlanix.cameraplus.base;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.zenlanix.cameraplus.Utils.ActivityHelper;
import com.zenlanix.cameraplus.Utils.LogUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseActivity extends AppCompatActivity {
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActivityHelper.addToStack(this);
        // When no permission is needed, init2 runs inside onCreate. Otherwise it runs later, once
        // the user answers, so subclass setup may not have happened when onCreate returns.
        if (requiresStoragePermission()) {
            requestStoragePermission();
        } else {
            init2();
        }

    }


    private void requestStoragePermission() {
        new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the subscription lets onDestroy dispose of it if the
                        // activity goes away before the user answers.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean granted) {
                        handlePermissionResult(granted);
                    }

                    public void handlePermissionResult(Boolean granted) {
                        if (!granted) {
                            Log.e("BaseActivity", "onCreate: no permission");
                            // A denial ends the activity without ever calling init2.
                            finish();
                        } else {
                            LogUtils.d("BaseActivity", "onCreate: thread=" + Thread.currentThread().getName());
                            // runOnUiThread runs init2 at once when already on the main thread and
                            // posts it otherwise, so init2 always executes on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    init2();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    
    public abstract boolean requiresStoragePermission();
    
    public abstract void init2();

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.removeFromStack(this);
        this.disposables.clear();
    }

}
