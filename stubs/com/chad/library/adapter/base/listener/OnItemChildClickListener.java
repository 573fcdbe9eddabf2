/*
 * Stand-in for BaseRecyclerViewAdapterHelper's child-click callback (the library is not served).
 */
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemChildClickListener {
    /** position is the data position, header rows not counted. */
    void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
}
