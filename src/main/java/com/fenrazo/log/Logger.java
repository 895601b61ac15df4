package com.fenrazo.log;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

    private static final String TAG = "fenrazo";

    /**
     * Writes one debug line under the app tag. A null text is written as "null".
     */
    public static void log(String text) {
        Log.d(TAG, String.valueOf(text));
    }
}
