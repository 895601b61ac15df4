package com.fenrazo.picker.listener;

import android.view.View;

/**
 * 选择器上“新增港口”按钮的点击回调；回调前选择器已关闭
 */
public interface OnAddPortListener {

    void onAddPort(View v);
}
