package com.huantansheng.easyphotos.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView used as a pressable menu entry.
 */
public class PressedTextView extends TextView {

    /**
     * Only the layout-inflation constructor is provided.
     */
    public PressedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
