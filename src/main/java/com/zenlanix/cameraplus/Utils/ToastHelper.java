/*
 * Shows short toasts with a custom layout through a single reused Toast. The instance is held only
 * weakly, so once nothing else references it, it may be collected; the next getInstance then
 * builds a fresh one with a fresh Toast.
 */
package com.zenlanix.cameraplus.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanix.cameraplus.R;

import java.lang.ref.WeakReference;

public class ToastHelper {
    private static WeakReference<ToastHelper> sReference;

    private Toast mToast = null;
    private TextView mText = null;

    /**
     * The context is only checked for null and is not stored.
     */
    private ToastHelper(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
    }

    public synchronized static ToastHelper getInstance(Context context) {
        ToastHelper instance = sReference == null ? null : sReference.get();
        if (instance == null) {
            instance = new ToastHelper(context);
            sReference = new WeakReference<>(instance);
        }

        return instance;
    }

    public void showToast(Context context, int resId) {
        // The first call inflates the layout with its own context. Later calls reuse that view and
        // only replace the text, so repeated messages go through the same toast.
        if (mToast == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
            mText = (TextView) view.findViewById(R.id.message);
            mText.setText(context.getString(resId));
            mToast = new Toast(context);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setView(view);
        } else {
            mText.setText(context.getString(resId));
        }

        mToast.show();
    }
}
