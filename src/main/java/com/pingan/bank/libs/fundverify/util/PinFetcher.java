/*
 * Makes a random hex value, keeps the last one in a shared static field, and hands it to a
 * callback posted on the main thread.
 */
package com.pingan.bank.libs.fundverify.util;

import android.content.Context;
import android.os.Handler;

import java.security.SecureRandom;

/**
 * 取一次性随机数（加密密码前使用），结果在主线程回调
 */
public class PinFetcher {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static String lastPin;

    /**
     * @param useCached 为 true 且已取过时沿用上次的随机数，否则生成新的
     */
    public static void fetchPin(Context context, final PinCallback callback, boolean useCached) {
        final String pin;
        // The class lock stops concurrent callers from each replacing lastPin; with useCached,
        // every caller gets the same value until a call without it makes a new one.
        synchronized (PinFetcher.class) {
            if (!useCached || lastPin == null) {
                lastPin = newPin();
            }
            pin = lastPin;
        }
        // The callback is posted even when this runs on the main thread, so it always runs after
        // fetchPin returns.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Both methods are called; the defaults do nothing, so whichever one the caller
                // overrides receives the value.
                callback.onPinReceived(pin);
                callback.onFetched(pin);
            }
        });
    }

    /**
     * 同 fetchPin
     */
    public static void fetch(Context context, PinCallback callback, boolean useCached) {
        fetchPin(context, callback, useCached);
    }

    private static String newPin() {
        // Sixteen random bytes, each written as two lowercase hex digits, give 32 characters.
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * 取到随机数的回调；调用方实现其中一个方法
     */
    public interface PinCallback {
        default void onPinReceived(String pin) {
        }

        default void onFetched(String pin) {
        }
    }
}
