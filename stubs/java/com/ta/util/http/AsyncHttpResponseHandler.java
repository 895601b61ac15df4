// Stands in for ThinkAndroid's http client (com.ta.util.http.AsyncHttpResponseHandler), which no
// registry serves: turns a reply into onStart/onSuccess/onFailure/onFinish calls, delivered on the
// main thread through a Handler on the main looper.
package com.ta.util.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class AsyncHttpResponseHandler {
    protected static final int SUCCESS_MESSAGE = 0;
    protected static final int FAILURE_MESSAGE = 1;
    protected static final int START_MESSAGE = 2;
    protected static final int FINISH_MESSAGE = 3;
    protected static final int PROGRESS_MESSAGE = 4;

    private final Handler handler;

    public AsyncHttpResponseHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                AsyncHttpResponseHandler.this.handleMessage(msg);
            }
        };
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error) {
    }

    /**
     * This does not forward to onFailure(Throwable), so a handler that overrides only that method
     * is never told of a failure; the loopj-style handler forwards it.
     */
    public void onFailure(Throwable error, String content) {
    }

    /**
     * 上传进度：已写出字节数、总字节数（未知时为 -1）、速度（KB/s）
     */
    public void onProgress(long bytesWritten, long totalSize, long currentSpeedInKb) {
    }

    protected void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        String content = null;
        try {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                content = EntityUtils.toString(entity, "UTF-8");
            }
        } catch (IOException e) {
            sendFailureMessage(e, null);
            return;
        }
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), content);
        } else {
            sendSuccessMessage(content);
        }
    }

    protected void sendSuccessMessage(String content) {
        sendMessage(obtainMessage(SUCCESS_MESSAGE, content));
    }

    protected void sendFailureMessage(Throwable error, String content) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{error, content}));
    }

    protected void sendStartMessage() {
        sendMessage(obtainMessage(START_MESSAGE, null));
    }

    protected void sendFinishMessage() {
        sendMessage(obtainMessage(FINISH_MESSAGE, null));
    }

    protected void sendProgressMessage(long bytesWritten, long totalSize, long currentSpeedInKb) {
        sendMessage(obtainMessage(PROGRESS_MESSAGE, new long[]{bytesWritten, totalSize, currentSpeedInKb}));
    }

    protected void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    protected Message obtainMessage(int what, Object obj) {
        return Message.obtain(handler, what, obj);
    }

    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case SUCCESS_MESSAGE:
                onSuccess((String) msg.obj);
                break;
            case FAILURE_MESSAGE:
                Object[] failure = (Object[]) msg.obj;
                onFailure((Throwable) failure[0], (String) failure[1]);
                break;
            case START_MESSAGE:
                onStart();
                break;
            case FINISH_MESSAGE:
                onFinish();
                break;
            case PROGRESS_MESSAGE:
                long[] progress = (long[]) msg.obj;
                onProgress(progress[0], progress[1], progress[2]);
                break;
        }
    }
}
