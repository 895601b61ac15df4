// Stand-in for vlayout's VirtualLayoutManager (com.alibaba.android.vlayout), a RecyclerView layout
// library the build cannot get. A grid layout manager whose rows follow the layout helpers: the
// helpers take the adapter's items in order, each laying its run out spanCount a row.
package com.alibaba.android.vlayout;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class VirtualLayoutManager extends GridLayoutManager {

    private List<LayoutHelper> layoutHelpers = new ArrayList<LayoutHelper>();

    public VirtualLayoutManager(Context context) {
        super(context, 1);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int start = 0;
                for (LayoutHelper helper : layoutHelpers) {
                    if (position < start + helper.getItemCount()) {
                        return getSpanCount() / helper.spanCount();
                    }
                    start += helper.getItemCount();
                }
                return getSpanCount();
            }
        });
    }

    public void setLayoutHelpers(List<LayoutHelper> helpers) {
        this.layoutHelpers = helpers != null ? new ArrayList<LayoutHelper>(helpers) : new ArrayList<LayoutHelper>();
        // The grid has as many columns as every helper's span divides
        int span = 1;
        for (LayoutHelper helper : layoutHelpers) {
            span = lcm(span, helper.spanCount());
        }
        setSpanCount(span);
        getSpanSizeLookup().invalidateSpanIndexCache();
    }

    public List<LayoutHelper> getLayoutHelpers() {
        return layoutHelpers;
    }

    private static int lcm(int a, int b) {
        int x = a, y = b;
        while (y != 0) {
            int t = x % y;
            x = y;
            y = t;
        }
        return a / x * b;
    }

    public static class LayoutParams extends GridLayoutManager.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
