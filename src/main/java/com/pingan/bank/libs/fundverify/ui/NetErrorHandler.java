/*
 * Turns a failed Volley request into one short toast, choosing the text by the kind of error.
 */
package com.pingan.bank.libs.fundverify.ui;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * 网络请求失败的提示
 */
public class NetErrorHandler {

    public static void handle(Context context, VolleyError error) {
        if (context == null) {
            return;
        }
        String msg;
        // The checks run in this order: timeout, then no connection, then a response with a status
        // code (500 gives 请求失败(500)，请重试), then anything else, including a null error.
        if (error instanceof TimeoutError) {
            msg = "请求超时，请重试";
        } else if (error instanceof NoConnectionError) {
            msg = "网络连接异常";
        } else if (error != null && error.networkResponse != null) {
            msg = "请求失败(" + error.networkResponse.statusCode + ")，请重试";
        } else {
            msg = "请求失败，请重试";
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
