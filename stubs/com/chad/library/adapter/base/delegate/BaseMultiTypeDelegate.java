/*
 * Stand-in for BaseRecyclerViewAdapterHelper's multi-type delegate (the library is not served):
 * maps an item to a view type, and each view type to its layout.
 */
package com.chad.library.adapter.base.delegate;

import android.util.SparseIntArray;

import java.util.List;

public abstract class BaseMultiTypeDelegate<T> {
    private final SparseIntArray layouts;

    public BaseMultiTypeDelegate(SparseIntArray layouts) {
        // Layouts come only from this map; the library's delegate also lets a type and its layout
        // be added later with addItemType.
        this.layouts = layouts;
    }

    /** The view type of the item at position in data. */
    public abstract int getItemType(List<? extends T> data, int position);

    public int getLayoutId(int viewType) {
        int layoutId = layouts.get(viewType, 0);
        if (layoutId == 0) {
            throw new IllegalArgumentException("No layout registered for view type " + viewType);
        }
        return layoutId;
    }
}
