package com.fenrazo.picker.listener;

import android.view.View;

/**
 * 选项选择器确认回调，参数为各级选中的位置
 */
public interface OnOptionsSelectListener {

    /**
     * @param options1 第一级选中位置
     * @param options2 第二级选中位置
     * @param options3 第三级选中位置（两级选择时为 0）
     * @param v        确定按钮
     */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
