/*
 * Shows a centered dialog, 80% of the screen width, holding a delete option and a cancel option.
 * The views are only looked up in onCreate, so both listener setters work only after the dialog
 * has been created, for example after show(). The dialog itself attaches no behaviour: the
 * caller's listeners decide what each tap does, including dismissing.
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

public class DeleteDialog extends Dialog {
    private TextView deleteView;
    private TextView cancelView;

    public DeleteDialog(@NonNull Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER_VERTICAL;
        DisplayMetrics d = getContext().getResources().getDisplayMetrics();
        // For example, a 1080-pixel-wide screen gives an 864-pixel dialog; the height is left
        // unchanged.
        lp.width = (int) (d.widthPixels * 0.8);
        dialogWindow.setAttributes(lp);
        bindViews();
        initEmpty();
    }

    private void bindViews(){
        deleteView = findViewById(R.id.dialog_delete);
        cancelView = findViewById(R.id.dialog_cancle);
    }

    private void initEmpty(){

    }

    /**
     * Requires onCreate to have run; before that deleteView is still null.
     */
    public void setDeleteClickListener(View.OnClickListener listener){
        deleteView.setOnClickListener(listener);
    }

    /**
     * Same precondition as the delete setter; this does not dismiss the dialog on its own.
     */
    public void setCancelClickListener(View.OnClickListener listener){
        cancelView.setOnClickListener(listener);
    }
}
