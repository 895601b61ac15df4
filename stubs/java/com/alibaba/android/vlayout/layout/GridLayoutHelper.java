// Stand-in for vlayout's layout.GridLayoutHelper (com.alibaba.android.vlayout.layout): spanCount items a row.
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

public class GridLayoutHelper extends LayoutHelper {

    private final int spanCount;

    public GridLayoutHelper(int spanCount) {
        this.spanCount = Math.max(spanCount, 1);
    }

    @Override
    protected int spanCount() {
        return spanCount;
    }
}
