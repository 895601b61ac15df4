package com.fenrazo.common.http;

import android.text.TextUtils;

import b.aa;
import b.ab;
import b.q;
import b.v;
import b.w;
import b.x;

import com.fenrazo.common.GlobalApplication;
import com.fenrazo.log.Logger;
import com.ta.util.http.AsyncHttpResponseHandler;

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
    public static final v jsonType = v.b("application/json; charset=utf-8");

    // 会话id
    private String sessionId = "";
    // 鉴权token
    private String authToken = "";

    // http 客户端
    public static x client;

    /**
     * 初始化
     */
    public ApiClient() {
        if (client == null) {
            // 初始化 http 客户端
            client = new x.a_2()
                    .b(100L, TimeUnit.SECONDS)
                    .c(60L, TimeUnit.SECONDS)
                    .a(60L, TimeUnit.SECONDS)
                    .a();
        }
    }

    /**
     * 初始化表单请求参数，参数为空时返回 null
     */
    public ab buildFormBody(Map<String, Object> params) {
        ab formBody = null;
        q.a_2 builder = new q.a_2();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.a(entry.getKey(), String.valueOf(entry.getValue()));
                Logger.log("提交参数key=" + entry.getKey() + " value=" + entry.getValue());
            }
            formBody = builder.a();
        }
        return formBody;
    }

    /**
     * 文件上传
     */
    public w buildMultipartBody(Map<String, String> params, List<File> files) {
        try {
            w.a_2 builder = new w.a_2().a(w.b_4);
            if (params != null) {
                for (String key : params.keySet()) {
                    builder.a(key, params.get(key));
                }
            }
            if (files != null) {
                for (File file : files) {
                    builder.a("file", file.getName(), ab.a(v.b("image/png"), file));
                }
            }
            return builder.a();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 异步 post 请求
     */
    public void postRequest(final String url, final ab body, final AuthCallback callback) {
        if (GlobalApplication.getInstance().getUserData() != null &&
                GlobalApplication.getInstance().getUserData().getSessionId() != "") {
            sessionId = GlobalApplication.getInstance().getUserData().getSessionId();
        }
        // 执行请求之前 做点什么
        callback.onRequestStart();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String reqUrl = baseUrl + url;
                Logger.log("post-网络请求 url:" + reqUrl);
                Logger.log("post-网络请求 sessionId:" + maskSecret(sessionId));
                aa request = new aa.a_2().a(reqUrl).a(body).
                        b("Authorization", sessionId).b();
                String auth = request.a("Authorization");
                Logger.log("post-网络请求 Authorization:" + maskSecret(auth));
                // 异步请求 注意线程切换
                client.a(request).a(callback);
            }
        }).start();
    }

    /**
     * 异步 get 请求
     */
    public void getRequest(final String url, final AuthCallback callback) {
        if (GlobalApplication.getInstance().getUserData() != null &&
                GlobalApplication.getInstance().getUserData().getSessionId() != "") {
            sessionId = GlobalApplication.getInstance().getUserData().getSessionId();
        }
        // 执行请求之前做点什么
        callback.onRequestStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reqUrl = baseUrl + url;
                Logger.log("get-网络请求 url:" + reqUrl);
                Logger.log("get-网络请求 sessionId:" + maskSecret(sessionId));
                aa request = new aa.a_2().a(reqUrl).a().
                        b("Authorization", sessionId).b();
                // 异步请求 注意线程切换
                client.a(request).a(callback);
            }
        }).start();
    }

    /**
     * 请求 mobile/info 信息
     */
    public void fetchMobileInfo(final AuthCallback callback) {
        if (GlobalApplication.getInstance().getUserData() != null &&
                GlobalApplication.getInstance().getUserData().getSessionId() != "") {
            sessionId = GlobalApplication.getInstance().getUserData().getSessionId();
        }
        // 执行请求之前做点什么
        callback.onRequestStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reqUrl = "http://www.freight.example/mobile/info";
                aa request = new aa.a_2().a(reqUrl).a().b();
                // 异步请求 注意线程切换
                client.a(request).a(callback);
            }
        }).start();
    }

    /**
     * 旧版提交请求url 不再使用
     *
     * @param hand 旧异步网络请求回调
     */
    public void logDeprecatedRequest(AsyncHttpResponseHandler hand, String url, Map<String, Object> params, String method) {
        Logger.log("旧版网络请求（已注释） url:" + url);
    }

    // 日志中隐藏会话凭证
    private static String maskSecret(String value) {
        return TextUtils.isEmpty(value) ? value : "******";
    }

}
