package com.fenrazo.common.view;

import android.content.res.Resources;

/**
 * 屏幕信息
 */
public class AppUtils {

    // 屏幕宽度(px)
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
}
