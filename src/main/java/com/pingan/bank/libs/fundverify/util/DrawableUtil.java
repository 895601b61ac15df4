/*
 * Builds the rounded-rectangle backgrounds of the verification pages; each public method passes
 * its fill and border colours to create.
 */
package com.pingan.bank.libs.fundverify.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * 核实页面的圆角背景
 */
public class DrawableUtil {

    /**
     * 页面根布局：白底圆角
     */
    public static GradientDrawable getRootBackground(Context context) {
        return create(context, 0xFFFFFFFF, 0xFFDDDDDD);
    }

    /**
     * 主按钮：橙色
     */
    public static GradientDrawable getButtonBackground(Context context) {
        return create(context, 0xFFF26B21, 0xFFF26B21);
    }

    /**
     * 次要按钮和面板：浅灰底灰边
     */
    public static GradientDrawable getPanelBackground(Context context) {
        return create(context, 0xFFF7F7F7, 0xFFCCCCCC);
    }

    /**
     * 不可点的按钮：灰色
     */
    public static GradientDrawable getDisabledButtonBackground(Context context) {
        return create(context, 0xFFCCCCCC, 0xFFCCCCCC);
    }

    private static GradientDrawable create(Context context, int fillColor, int strokeColor) {
        // A new drawable is made on each call, so one view's changes to it never reach another
        // view.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        // The radius is 5 dp converted to pixels, so it scales with density, while the stroke
        // width stays at 1 raw pixel.
        drawable.setCornerRadius(DisplayUtil.dp(context, 5));
        drawable.setStroke(1, strokeColor);
        return drawable;
    }
}
