/*
 * Content observer whose every change notification sets the static EditConstants.isEdited flag to
 * true.
 */
package com.huantansheng.easyphotos.sticker;

import android.database.ContentObserver;
import android.os.Handler;

import com.huantansheng.easyphotos.ui.edit.EditConstants;

public class MediaChangeObserver extends ContentObserver {
    public MediaChangeObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Set whatever selfChange is; nothing in this class resets it.
        EditConstants.isEdited = true;
    }
}
