// Stands in for ThinkAndroid's http client (com.ta.util.http.AsyncHttpClient), which no registry
// serves: sends GET/POST requests with Apache HttpClient 4.5 on a background thread and hands the
// reply to an AsyncHttpResponseHandler.
package com.ta.util.http;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public class AsyncHttpClient {
    private static final int DEFAULT_TIMEOUT = 10 * 1000;

    private final DefaultHttpClient httpClient;
    private final HttpContext httpContext;

    public AsyncHttpClient() {
        // Unlike the library's client, no gzip handling, User-Agent or retry handler is set.
        httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
        httpContext = new SyncBasicHttpContext(new BasicHttpContext());
        setTimeout(DEFAULT_TIMEOUT);
    }

    /**
     * 连接与读取超时（毫秒）
     */
    public void setTimeout(int timeout) {
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
    }

    public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        String fullUrl = url;
        if (params != null) {
            String query = params.getParamString();
            if (query.length() > 0) {
                fullUrl = url + (url.contains("?") ? "&" : "?") + query;
            }
        }
        sendRequest(httpClient, httpContext, new HttpGet(fullUrl), null, responseHandler, null);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpPost post = new HttpPost(url);
        if (params != null) {
            post.setEntity(params.getEntity());
        }
        sendRequest(httpClient, httpContext, post, null, responseHandler, null);
    }

    /**
     * 在后台线程发送请求
     */
    protected void sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                               String contentType, AsyncHttpResponseHandler responseHandler, Context context) {
        if (contentType != null) {
            uriRequest.addHeader("Content-Type", contentType);
        }
        // The Context is ignored and each request gets its own thread; the library submits
        // requests to a shared pool and records them by Context for cancelRequests.
        new Thread(new AsyncHttpRequest(client, httpContext, uriRequest, responseHandler)).start();
    }
}
