/*
 * Runs requests of the older async client to completion on the calling thread and returns the body
 * text. sendRequest runs the request directly instead of handing it off. The shared
 * responseHandler processes its messages at once instead of posting them, so onSuccess or
 * onFailure has stored the text in the response field before get or post returns. Because that
 * field and statusCode belong to the instance, one instance serves one request at a time.
 * request() adds the current sessionId and chooses GET or POST.
 */
package com.fenrazo.common.http;

import android.content.Context;
import android.os.Message;

import com.fenrazo.common.GlobalApplication;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpRequest;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 同步网络请求
 */
public class SyncHttpClient extends AsyncHttpClient {

    private int statusCode;

    protected String response;

    // 请求地址前缀
    protected static String baseUrl = "http://api.freight.example:80";

    // 编码格式
    protected static String charset = "UTF-8";
    /**
     * 同步请求的响应处理，在当前线程处理消息
     */
    protected AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

        @Override
        protected void sendResponseMessage(HttpResponse response) {
            // The status code is recorded before the base class turns the response into success or
            // failure messages.
            SyncHttpClient.this.statusCode = response.getStatusLine().getStatusCode();
            super.sendResponseMessage(response);
        }

        @Override
        protected void sendMessage(Message msg) {
            // Handling the message inline rather than queueing it is what makes the result
            // available as soon as the request's run returns.
            handleMessage(msg);// 尽可能不要开新线程
        }

        // 请求成功消息缓冲
        @Override
        public void onSuccess(String content) {
            SyncHttpClient.this.response = content;
        }

        // 请求失败消息缓冲
        @Override
        public void onFailure(Throwable error, String content) {
            // On failure, the stored text is whatever getErrorMessage returns for the error and
            // content.
            SyncHttpClient.this.response = SyncHttpClient.this.getErrorMessage(error, content);
        }
    };

    // 使用当前线程发送请求
    @Override
    protected void sendRequest(DefaultHttpClient client,
                               org.apache.http.protocol.HttpContext localContext,
                               HttpUriRequest uriRequest,
                               String contentType,
                               AsyncHttpResponseHandler responseHandler,
                               Context context) {
        // Calling run() directly executes the whole request on the current thread.
        new AsyncHttpRequest(client, localContext, uriRequest, responseHandler).run();
    }

    public String getAbsoluteUrl(String relativeUrl) {
        return baseUrl + relativeUrl;
    }

    /**
     * 同步 get 请求
     *
     * @param url    链接
     * @param params 参数
     */
    private String getSync(String url, RequestParams params) {
        this.get(getAbsoluteUrl(url), params, responseHandler);
        // Returns what the handler stored; this holds only because the request ran to completion
        // inside get.
        return response;
    }

    /**
     * 同步 post 请求
     *
     * @param url    链接
     * @param params 参数
     */
    private String postSync(String url, RequestParams params) {
        this.post(getAbsoluteUrl(url), params, responseHandler);
        return response;
    }

    /**
     * 同步网络请求
     *
     * @param url 连接
     * @param map 参数
     */
    public String request(String url, Map<String, Object> map, String method) {
        RequestParams params = new RequestParams();

        if (map == null) {
            map = new HashMap<String, Object>();
        }
        // The caller's map is changed in place: sessionId is added or replaced with the current
        // user's session id, or an empty string when no application instance exists.
        map.put("sessionId", GlobalApplication.getInstance() != null ? GlobalApplication.getInstance().getUserData().getSessionId() : "");
        // put all parameters
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object objVal = entry.getValue();
                try {
                    // File values are uploaded from their absolute path; other values, including
                    // null, are sent as String.valueOf text.
                    if (objVal instanceof File) {
                        params.put(entry.getKey(), ((File) entry.getValue()).getAbsoluteFile());
                    } else {
                        params.put(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If any parameter cannot be added, the request is not sent and the error text
                    // is returned instead.
                    response = getErrorMessage(e, null);
                    return response;
                }
            }
        }

        // Only "get", in any letter case, selects GET; every other method string sends a POST.
        if (method.equalsIgnoreCase("get")) {
            getSync(url, params);
        } else {
            postSync(url, params);
        }
        return response;
    }

    /**
     * 请求失败时的消息内容，当前返回空字符串
     *
     * @param error   异常对象
     * @param content 请求失败消息内容
     * @return String 错误信息字符串
     */
    public String getErrorMessage(Throwable error, String content) {
        return "";
    }
}
