// Stand-in for vlayout's VirtualLayoutAdapter (com.alibaba.android.vlayout): an adapter bound to a
// VirtualLayoutManager, whose layout helpers it can read.
package com.alibaba.android.vlayout;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class VirtualLayoutAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected VirtualLayoutManager mLayoutManager;

    public VirtualLayoutAdapter(VirtualLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    public List<LayoutHelper> getLayoutHelpers() {
        return mLayoutManager.getLayoutHelpers();
    }
}
