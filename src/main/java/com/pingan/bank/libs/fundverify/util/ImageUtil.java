/*
 * Loads a drawable from the app's assets and returns null instead of throwing when the asset can't
 * be opened.
 */
package com.pingan.bank.libs.fundverify.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片读取
 */
public class ImageUtil {

    /**
     * 读取 assets 下的图片，读取失败返回 null
     */
    public static Drawable loadAssetImage(Context context, String assetPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            return Drawable.createFromStream(in, assetPath);
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed only after decoding has finished, and a failed close is ignored
            // because the result is already built.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
