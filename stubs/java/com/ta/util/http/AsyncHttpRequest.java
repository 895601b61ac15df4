// Stands in for ThinkAndroid's http client (com.ta.util.http.AsyncHttpRequest), which no registry
// serves: runs one request on the calling thread and reports start, upload progress, reply,
// failure and finish to its AsyncHttpResponseHandler.
package com.ta.util.http;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class AsyncHttpRequest implements Runnable {
    private static final int PROGRESS_CHUNK = 32 * 1024;

    private final AbstractHttpClient client;
    private final HttpContext context;
    private final HttpUriRequest request;
    private final AsyncHttpResponseHandler responseHandler;

    public AsyncHttpRequest(AbstractHttpClient client, HttpContext context, HttpUriRequest request,
                            AsyncHttpResponseHandler responseHandler) {
        this.client = client;
        this.context = context;
        this.request = request;
        this.responseHandler = responseHandler;
    }

    @Override
    public void run() {
        if (responseHandler != null) {
            responseHandler.sendStartMessage();
            if (request instanceof HttpEntityEnclosingRequest) {
                HttpEntityEnclosingRequest enclosing = (HttpEntityEnclosingRequest) request;
                if (enclosing.getEntity() != null) {
                    enclosing.setEntity(new ProgressEntity(enclosing.getEntity()));
                }
            }
        }
        try {
            // Runs once; the library's request retries failed attempts through the client's retry
            // handler.
            HttpResponse response = client.execute(request, context);
            if (responseHandler != null) {
                responseHandler.sendResponseMessage(response);
            }
        } catch (UnknownHostException e) {
            sendFailure(e, "can't resolve host");
        } catch (SocketTimeoutException e) {
            sendFailure(e, "socket time out");
        } catch (ConnectTimeoutException e) {
            sendFailure(e, "socket time out");
        } catch (IOException e) {
            sendFailure(e, e.getMessage());
        } finally {
            if (responseHandler != null) {
                responseHandler.sendFinishMessage();
            }
        }
    }

    private void sendFailure(Throwable error, String content) {
        if (responseHandler != null) {
            responseHandler.sendFailureMessage(error, content);
        }
    }

    /**
     * 上传时报告已写出的字节数
     */
    private class ProgressEntity extends HttpEntityWrapper {
        ProgressEntity(HttpEntity entity) {
            super(entity);
        }

        @Override
        public void writeTo(OutputStream outStream) throws IOException {
            final long total = getContentLength();
            final long start = System.currentTimeMillis();
            wrappedEntity.writeTo(new FilterOutputStream(outStream) {
                private long written;

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    while (len > 0) {
                        int n = Math.min(len, PROGRESS_CHUNK);
                        out.write(b, off, n);
                        off += n;
                        len -= n;
                        written += n;
                        long millis = Math.max(1, System.currentTimeMillis() - start);
                        responseHandler.sendProgressMessage(written, total, written * 1000 / 1024 / millis);
                    }
                }
            });
        }
    }
}
