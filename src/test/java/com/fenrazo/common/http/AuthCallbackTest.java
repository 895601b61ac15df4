/*
 * Checks that AuthCallback routes each outcome to its own overridable method. A reply with a
 * non-200 status reaches onFailureMessage with the status reason, and a refused connection reaches
 * onNetworkFailure. Each callback writes a tagged string to a shared queue, and the tests block on
 * that queue because the calls finish on OkHttp's threads.
 */
package com.fenrazo.common.http;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fenrazo.scfcargo.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;

/** Replies that are not 200 and refused connections reach their own callbacks. */
@RunWith(RobolectricTestRunner.class)
public class AuthCallbackTest {

    /**
     * Holds up to four outcomes, and add throws once it is full; each test expects a single entry.
     */
    private final BlockingQueue<String> outcomes = new ArrayBlockingQueue<String>(4);

    private AuthCallback recorder(Activity activity, ApiClient client, String url) {
        // Records each outcome as a tagged string; onRequestStart is left empty so only outcomes
        // land in the queue.
        return new AuthCallback(activity, client, url) {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                outcomes.add("network");
            }

            @Override
            public void onResponse(Call call, String response) {
                outcomes.add("response " + response);
            }

            @Override
            public void onFailureMessage(String message) {
                outcomes.add("failure " + message);
            }
        };
    }

    @Test
    public void notFoundReachesOnFailureMessageWithReason() throws Exception {
        // A fresh backend answers the unknown path with a Not Found status, whose reason phrase is
        // what onFailureMessage receives.
        AppDriver.freshServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiClient client = new ApiClient();
        client.getRequest("/no/such/page", recorder(activity, client, "/no/such/page"));
        // poll returns null after 20 seconds without a callback, which then fails the equality
        // check.
        assertEquals("failure Not Found", outcomes.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void refusedConnectionReachesOnNetworkFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiClient client = new ApiClient();
        // The host is loopback unless the backend.address property names another.
        String host = System.getProperty("backend.address", "127.0.0.1");
        // Port 0 asks the system for a free port; closing the socket right away leaves that port
        // with no listener, so the connect is refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(host));
        socket.close();
        // as getRequest sends it, to a port nothing listens on
        Request request = new Request.Builder().url("http://" + host + ":" + socket.getLocalPort() + "/u/common/config").get().build();
        // Enqueued on the shared OkHttp client with the recorder as the callback; no reply ever
        // arrives, only the connection error.
        ApiClient.client.newCall(request).enqueue(recorder(activity, client, "/u/common/config"));
        assertEquals("network", outcomes.poll(20, TimeUnit.SECONDS));
    }
}
