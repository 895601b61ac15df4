/*
 * Converts dp to pixels using the context's display density.
 */
package com.pingan.bank.libs.fundverify.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtil {

    /**
     * dp 转 px
     */
    public static int dp(Context context, int dp) {
        // Adding 0.5 rounds the result: 5 dp at density 1.5 is 7.5, so 8 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
