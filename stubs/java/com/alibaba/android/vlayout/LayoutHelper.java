// Stand-in for vlayout's LayoutHelper (com.alibaba.android.vlayout): lays out a run of itemCount
// consecutive items of a VirtualLayoutManager.
package com.alibaba.android.vlayout;

public abstract class LayoutHelper {

    private int itemCount;

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /** Items per row; each item takes a 1/spanCount share of the width. */
    protected int spanCount() {
        return 1;
    }
}
