/*
 * Signs a string by hashing it together with the running app's package name, so the same source
 * gives a different sign in another app.
 */
package com.pingan.bank.libs.fundverify.util;

import android.content.Context;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 调用签名：MD5(source + 应用包名) 的十六进制小写串
 */
public class SignUtil {

    public static String computeSign(Context context, String source) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The package name is appended before encoding; a null source becomes the text "null"
            // through string concatenation.
            byte[] digest = md.digest((source + context.getPackageName()).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each of the 16 digest bytes gives two lowercase hex digits, 32 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // 算不出签名时不给出任何可匹配的值
            return null;
        }
    }
}
