package com.fenrazo.util;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.fenrazo.common.GlobalApplication;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 界面工具
 */
public class ViewUtils {

    /**
     * The activity in front (the last one resumed), or null when none is open.
     */
    public static Activity getCurrentActivity() {
        return GlobalApplication.getInstance().getCurrentActivity();
    }

    /**
     * True while one of the app's activities is visible.
     */
    public static boolean isAppInForeground() {
        return GlobalApplication.getInstance().isAppInForeground();
    }

    /**
     * True for a non-empty string of digits only, e.g. "12345678"; signs and dots are not digits.
     */
    public static boolean isNumeric(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rounds half up to scale decimals, so 42600.00001 with 3 gives 42600.0.
     */
    public static double roundTo(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The text with every occurrence of each keyword coloured; null or empty keywords are
     * skipped.
     */
    public static SpannableString highlightKeywords(int color, String text, String[] keywords) {
        SpannableString spannable = new SpannableString(text);
        if (keywords == null) {
            return spannable;
        }
        for (String keyword : keywords) {
            if (keyword == null || keyword.length() == 0) {
                continue;
            }
            int start = text.indexOf(keyword);
            while (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(color), start, start + keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(keyword, start + keyword.length());
            }
        }
        return spannable;
    }
}
