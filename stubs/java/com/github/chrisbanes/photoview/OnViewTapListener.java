// Stand-in for PhotoView's OnViewTapListener (com.github.chrisbanes.photoview).
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    /** x and y are the tap's coordinates in the view. */
    void onViewTap(View view, float x, float y);
}
