/*
 * Wraps one shared OkHttp client for the backend. Callers build a form or multipart body here, or
 * a JSON body using jsonType, then call postRequest or getRequest. Those methods prefix baseUrl,
 * attach the current session id as the Authorization header and hand the call to an AuthCallback.
 * Each request method first refreshes the sessionId field from the global user data and calls
 * callback.onRequestStart on the caller's thread. It then builds and enqueues the request on a new
 * thread, so response callbacks arrive on OkHttp's worker threads. logDeprecatedRequest instead
 * goes through the older async client and carries the session id as a sessionId parameter.
 */
package com.fenrazo.common.http;

import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.fenrazo.common.GlobalApplication;
import com.fenrazo.log.Logger;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求封装
 */
public class ApiClient {
    // 请求地址前缀
    protected static String baseUrl = "http://api.freight.example:80";
    // 编码格式
    protected static String charset = "UTF-8";
    // json 请求类型
    public static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

    // 会话id
    private String sessionId = "";
    // 鉴权token
    private String authToken = "";

    // http 客户端
    public static OkHttpClient client;
    // 旧版异步 http 客户端
    private static AsyncHttpClient asyncClient = new AsyncHttpClient();

    /**
     * 初始化
     */
    public ApiClient() {
        // The static client is built by the first ApiClient constructed and reused by every later
        // instance, so these timeouts (read 100 s, write and connect 60 s) apply to all requests
        // made through this class.
        if (client == null) {
            // 初始化 http 客户端
            client = new OkHttpClient.Builder()
                    .readTimeout(100L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .build();
        }
    }

    /**
     * 初始化表单请求参数，参数为空时返回 null
     */
    public RequestBody buildFormBody(Map<String, Object> params) {
        RequestBody formBody = null;
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Each value goes through String.valueOf, so a null value is sent as the text
                // "null" and the number 3 as "3". The log shows the key but only a masked
                // placeholder for any non-empty value.
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
                Logger.log("提交参数key=" + entry.getKey() + " value=" + maskSecret(String.valueOf(entry.getValue())));
            }
            formBody = builder.build();
        }
        return formBody;
    }

    /**
     * 文件上传
     */
    public MultipartBody buildMultipartBody(Map<String, String> params, List<File> files) {
        try {
            // FORM makes the body multipart/form-data; the text parameters are added first, then
            // the files.
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (String key : params.keySet()) {
                    builder.addFormDataPart(key, params.get(key));
                }
            }
            if (files != null) {
                for (File file : files) {
                    // Every file becomes a part named "file" with its own file name and an
                    // image/png content type, whatever its real extension; two files give two
                    // parts with the same name.
                    builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
                }
            }
            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 异步 post 请求
     */
    public void postRequest(final String url, final RequestBody body, final AuthCallback callback) {
        // When no user is logged in or the session id is empty, the field keeps its previous value
        // (initially empty), and that value is what gets sent.
        if (GlobalApplication.getInstance().getUserData() != null &&
                !TextUtils.isEmpty(GlobalApplication.getInstance().getUserData().getSessionId())) {
            sessionId = GlobalApplication.getInstance().getUserData().getSessionId();
        }
        // 执行请求之前 做点什么
        callback.onRequestStart();

        // The thread only builds and enqueues the request; enqueue then runs the callback on
        // OkHttp's own dispatcher thread, not the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // url is a path such as "/u/user/autoLogin" appended directly to baseUrl, with no
                // separator added.
                String reqUrl = baseUrl + url;
                Logger.log("post-网络请求 url:" + reqUrl);
                Logger.log("post-网络请求 sessionId:" + maskSecret(sessionId));
                // The raw session id is the whole Authorization header value, with no scheme
                // prefix. It is read from the field when this thread runs, not when postRequest
                // was called.
                Request request = new Request.Builder().url(reqUrl).post(body).
                        addHeader("Authorization", sessionId).build();
                String auth = request.header("Authorization");
                Logger.log("post-网络请求 Authorization:" + maskSecret(auth));
                // 异步请求 注意线程切换
                client.newCall(request).enqueue(callback);
            }
        }).start();
    }

    /**
     * 异步 get 请求
     */
    public void getRequest(final String url, final AuthCallback callback) {
        if (GlobalApplication.getInstance().getUserData() != null &&
                !TextUtils.isEmpty(GlobalApplication.getInstance().getUserData().getSessionId())) {
            sessionId = GlobalApplication.getInstance().getUserData().getSessionId();
        }
        // 执行请求之前做点什么
        callback.onRequestStart();
        // Same flow as postRequest, but the request has no body.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reqUrl = baseUrl + url;
                Logger.log("get-网络请求 url:" + reqUrl);
                Logger.log("get-网络请求 sessionId:" + maskSecret(sessionId));
                Request request = new Request.Builder().url(reqUrl).get().
                        addHeader("Authorization", sessionId).build();
                // 异步请求 注意线程切换
                client.newCall(request).enqueue(callback);
            }
        }).start();
    }

    /**
     * 请求 mobile/info 信息
     */
    public void fetchMobileInfo(final AuthCallback callback) {
        if (GlobalApplication.getInstance().getUserData() != null &&
                !TextUtils.isEmpty(GlobalApplication.getInstance().getUserData().getSessionId())) {
            sessionId = GlobalApplication.getInstance().getUserData().getSessionId();
        }
        // 执行请求之前做点什么
        callback.onRequestStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses a fixed absolute address instead of baseUrl and sends no Authorization
                // header, so the session id refreshed above is not used by this request.
                String reqUrl = "http://www.freight.example/mobile/info";
                Request request = new Request.Builder().url(reqUrl).get().build();
                // 异步请求 注意线程切换
                client.newCall(request).enqueue(callback);
            }
        }).start();
    }

    /**
     * 旧版提交请求url，经旧异步网络客户端发送，会话id作参数 sessionId
     *
     * @param hand 旧异步网络请求回调
     */
    public void logDeprecatedRequest(AsyncHttpResponseHandler hand, String url, Map<String, Object> params, String method) {
        Logger.log("旧版网络请求 url:" + url);
        if (GlobalApplication.getInstance().getUserData() != null &&
                !TextUtils.isEmpty(GlobalApplication.getInstance().getUserData().getSessionId())) {
            sessionId = GlobalApplication.getInstance().getUserData().getSessionId();
        }
        RequestParams requestParams = new RequestParams();
        // In this path the session id travels as an ordinary request parameter rather than as a
        // header.
        requestParams.put("sessionId", sessionId);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // File values are attached as uploads; anything else is sent as its String.valueOf
                // text.
                if (entry.getValue() instanceof File) {
                    requestParams.put(entry.getKey(), (File) entry.getValue());
                } else {
                    requestParams.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        // Only "post", in any letter case, selects POST; every other value, including null, sends
        // a GET with the parameters.
        if ("post".equalsIgnoreCase(method)) {
            asyncClient.post(baseUrl + url, requestParams, hand);
        } else {
            asyncClient.get(baseUrl + url, requestParams, hand);
        }
    }

    // 日志中隐藏会话凭证
    private static String maskSecret(String value) {
        // Null and empty values pass through unchanged; anything else, whatever its length,
        // becomes six asterisks.
        return TextUtils.isEmpty(value) ? value : "******";
    }

}
