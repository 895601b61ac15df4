/*
 * Keeps one process-wide Volley queue and the cookie setup for the SDK's HTTP calls. init must run
 * before addToQueue or getRequestQueue, which throw IllegalStateException while the queue is
 * missing; cancelAll just returns in that case. Every request carries one fixed tag, so
 * cancelAll(null) can drop them all. setupCookies empties the shared store and the WebView cookies
 * and installs the store as the default java.net cookie handler.
 */
package com.pingan.bank.libs.http;

import android.content.Context;
import android.webkit.CookieSyncManager;

import com.pingan.bank.libs.http.cookie.AcceptAllCookiePolicy;
import com.pingan.bank.libs.http.cookie.PersistentCookieStore;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;

public class HttpManager {
    private static String sessionId;
    private static RequestQueue requestQueue;
    private static PersistentCookieStore cookieStore = new PersistentCookieStore();

    private static String pubKeyPrimary = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100b6487a5433c2279719bfcc911e1e536eae1b4a8d56179e31e0796f268e9f81aafb24e4047895f91009ec75daf9083056f9ae7de97901278cab0e48ae8b1d5504bc46d7cbe4c38915c649392790135fe2639a071d79789d177f6e93dab46ff41634adcc6427176333d81002f621f65785caa4a23bcb716b69a58d3dfb52a27e68165c95d70ea084f3da84f3c0bb405709700498013f925affc816680e20cdb3f9aa09b0b8b43e11700d04f16b48970eddffc818de69b017fb4df8393c99730f6078162435ef635147d7d7956202084403665c7c163e25b43dc6e7a5f7fb3ee5de2d15036660178fcebc36e547c2ba98debf399b19d7b3841dc437dd5d35fcefbb0203010001";
    private static String pubKeySecondary = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100c2c897528ba381f378a2737501e8694a80c7700cd06f9176f9a9a6bb7dfefd7f74874a7cfe28c85826f01329622be7b964b9b07d400e5b2518b1e25020b49a6cce05ca197ddfe0c3636aad2d4f48f7431157292d5d6d578ee5b3dcb6bc885826f8683022137129e673735c39ef89b86ef98cc30f7d24659dc37f4bd8ff8455f473ada8900109fc44616648b564969ddbea397fcdd91d82bd2c48fdebafdbccb086fd057da80a6dc34e3426ee4cefcf39cf72a3cddd82ac484bccf8d4d3d89a52706b564322b7ccd2c26f9c0f5ba08c4ceaae70c460032a50c47227eb03322bb4a3afcfcd191156b1ad6c68d398a075408dc361cee580901feffc4a8c53b112eb0203010001";
    private static boolean initialized;

    private static HashMap<String, String> headers = new HashMap<String, String>();

    /**
     * Creates the shared request queue once; FundVerifyActivity calls it when the SDK starts.
     */
    public static void init(Context context) {
        if (!initialized) {
            // The application context is used so the queue does not keep a reference to the
            // activity that called init.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            initialized = true;
        }
    }

    public static RequestQueue getRequestQueue() {
        if (requestQueue != null) {
            return requestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public static void setupCookies(Context context) {
        // 清除当前内存中的cookies
        cookieStore.removeAll();
        // 清除当前保存的 - 确保SessionId被删除
        sessionId = "";

        // Every cookie is accepted through AcceptAllCookiePolicy, and the in-memory store becomes
        // the default handler for java.net connections.
        CookiePolicy cookiePolicy = new AcceptAllCookiePolicy();
        CookieManager manager = new CookieManager(cookieStore, cookiePolicy);
        CookieHandler.setDefault(manager);

        // createInstance has to come before getInstance, which throws otherwise. removeAllCookie
        // then clears the WebView's cookies as well.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        android.webkit.CookieManager currentCookieManager = android.webkit.CookieManager.getInstance();

        currentCookieManager.removeAllCookie();
    }

    /**
     * 把请求加入队列
     *
     * @param request
     */
    public static <T> void addToQueue(Request<T> request) {
        String tag = "PingAn-Volley";
        // All requests share this tag; cancelAll with a null tag depends on it matching the same
        // literal.
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    /**
     * 取消队列中的请求
     *
     * @param tag
     */
    public static void cancelAll(Object tag) {
        if (requestQueue == null) {
            return;
        }
        if (tag != null) {
            getRequestQueue().cancelAll(tag);
        } else {
            getRequestQueue().cancelAll("PingAn-Volley");
        }
    }

}
