/*
 * Each overridden mutator records the size, delegates to ArrayList, then calls notifySize, which
 * reports old and new sizes only when they differ. ArrayList mutators not overridden here, such as
 * add at an index or retainAll, report nothing.
 */
package com.zenlanix.camera.cutefacemode;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list that tells its listener when its size changes (add, remove, addAll, removeAll, clear).
 */
public class MyCuteList<T> extends ArrayList<T> {
    public interface ListSizeListener {
        void onListSizeChanged(int lastSize, int curSize);
    }

    private ListSizeListener mSizeListener;

    /**
     * Holds one listener; a later call replaces it, and null turns reports off.
     */
    public void setSizeListener(ListSizeListener sizeListener) {
        mSizeListener = sizeListener;
    }

    private void notifySize(int lastSize) {
        // The size check filters calls that change nothing: removing an absent element or adding
        // an empty collection fires no event.
        if (mSizeListener != null && lastSize != size()) {
            mSizeListener.onListSizeChanged(lastSize, size());
        }
    }

    @Override
    public boolean add(T t) {
        int lastSize = size();
        boolean ret = super.add(t);
        notifySize(lastSize);
        return ret;
    }

    @Override
    public boolean remove(Object o) {
        int lastSize = size();
        boolean ret = super.remove(o);
        notifySize(lastSize);
        return ret;
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        int lastSize = size();
        // One event for the whole batch: adding 3 items to a list of 2 reports (2, 5), not three
        // steps.
        boolean ret = super.addAll(c);
        notifySize(lastSize);
        return ret;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        int lastSize = size();
        boolean ret = super.removeAll(c);
        notifySize(lastSize);
        return ret;
    }

    @Override
    public void clear() {
        int lastSize = size();
        // Clearing an empty list reports nothing.
        super.clear();
        notifySize(lastSize);
    }
}
