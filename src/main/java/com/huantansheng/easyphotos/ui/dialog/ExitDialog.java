/*
 * Shows a centered exit confirmation, 80% of the screen width, with confirm and cancel text views.
 * Both views are looked up in onCreate, so the caller must create the dialog before setting
 * listeners. Which action each tap triggers, dismissing included, is left entirely to those
 * listeners.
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

public class ExitDialog extends Dialog {

    private TextView confirmView;
    private TextView cancelView;

    public ExitDialog(@NonNull Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER_VERTICAL;
        DisplayMetrics d = getContext().getResources().getDisplayMetrics();
        // A 1080-pixel screen width gives an 864-pixel dialog width, for example.
        lp.width = (int) (d.widthPixels * 0.8);
        dialogWindow.setAttributes(lp);
        bindViews();
        initEmpty();
    }

    private void bindViews(){
        confirmView = findViewById(R.id.dialog_exit);
        cancelView = findViewById(R.id.dialog_cancle);
    }

    private void initEmpty(){

    }

    /**
     * confirmView is only non-null after onCreate, so call this once the dialog has been shown.
     */
    public void setConfirmClickListener(View.OnClickListener listener){
        confirmView.setOnClickListener(listener);
    }

    /**
     * Works only after onCreate; any dismissing must be done by the supplied listener.
     */
    public void setCancelClickListener(View.OnClickListener listener){
        cancelView.setOnClickListener(listener);
    }
}
