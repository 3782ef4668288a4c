/*
 * Shows a centered dialog, 80% of the screen width, with three options: wallpaper, lock screen,
 * and a third bound to the dialog_wl view. The caller can hide the last two with setExtraVisible.
 * All three views are looked up in onCreate, so every setter must be called after the dialog has
 * been created. The caller's listeners decide what each option does.
 */
package com.huantansheng.easyphotos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.huantansheng.easyphotos.R;

public class SetWallpaperDialog extends Dialog {

    private TextView wallpaperView;
    private TextView lockScreenView;
    private TextView wlView;

    public SetWallpaperDialog(@NonNull Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setpictureto);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER_VERTICAL;
        DisplayMetrics d = getContext().getResources().getDisplayMetrics();
        // For example, a 1080-pixel-wide screen gives an 864-pixel dialog.
        lp.width = (int) (d.widthPixels * 0.8);
        dialogWindow.setAttributes(lp);
        bindViews();
        initEmpty();
    }

    private void bindViews(){
        wallpaperView = findViewById(R.id.dialog_wallpaper);
        lockScreenView = findViewById(R.id.dialog_lock_screen);
        wlView = findViewById(R.id.dialog_wl);
    }

    /**
     * Shows or hides the lock-screen and third options together, leaving the wallpaper option
     * always visible. GONE removes them from the layout, so the dialog shrinks. It needs the views
     * bound in onCreate.
     */
    public void setExtraVisible(boolean visible){
        if (visible){
            lockScreenView.setVisibility(View.VISIBLE);
            wlView.setVisibility(View.VISIBLE);
        }else {
            lockScreenView.setVisibility(View.GONE);
            wlView.setVisibility(View.GONE);
        }
    }

    private void initEmpty(){

    }

    /**
     * Requires onCreate to have run, as do the two setters below.
     */
    public void setWallpaperClickListener(View.OnClickListener listener){
        wallpaperView.setOnClickListener(listener);
    }

    /**
     * Has no visible effect while setExtraVisible(false) keeps the view hidden.
     */
    public void setLockScreenClickListener(View.OnClickListener listener){
        lockScreenView.setOnClickListener(listener);
    }

    public void setWlClickListener(View.OnClickListener listener){
        wlView.setOnClickListener(listener);
    }
}
