/*
 * Shows a centered notice, 80% of the screen width, with a single OK button. The button is bound
 * in onCreate, so its listener can only be attached after the dialog has been created. The
 * caller's listener decides what a tap does.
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

public class NoPictureDialog extends Dialog {

    private TextView okView;

    public NoPictureDialog(@NonNull Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nopicture);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER_VERTICAL;
        DisplayMetrics d = getContext().getResources().getDisplayMetrics();
        // On a 720-pixel-wide screen this gives a 576-pixel dialog, for example.
        lp.width = (int) (d.widthPixels * 0.8);
        dialogWindow.setAttributes(lp);
        bindViews();
        initEmpty();
    }

    private void bindViews(){
        okView = findViewById(R.id.dialog_ok);
    }

    private void initEmpty(){

    }

    /**
     * okView is assigned in onCreate, so calling this earlier fails on a null view.
     */
    public void setOkClickListener(View.OnClickListener listener){
        okView.setOnClickListener(listener);
    }
}
