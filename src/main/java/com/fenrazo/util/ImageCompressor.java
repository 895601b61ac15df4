package com.fenrazo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenrazo.common.GlobalApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 * <p>
 * Files are written to the folder fenrazo/img in the app's external files dir (the internal
 * one when there is no external storage); the screens delete them from there when done.
 */
public class ImageCompressor {

    // 压缩后的最大边长
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * Scales the picture at path down to at most 1280 px on its longer side and saves it as JPEG.
     * Returns the new file's path, or null when the picture cannot be read or written.
     */
    public static String compressImage(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (longer / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > MAX_SIDE) {
            float ratio = (float) MAX_SIDE / side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        String target = save(bitmap, Bitmap.CompressFormat.JPEG, QUALITY, ".jpg");
        bitmap.recycle();
        return target;
    }

    /**
     * Saves the bitmap as PNG and returns the file's path, or null when it cannot be written.
     */
    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return save(bitmap, Bitmap.CompressFormat.PNG, 100, ".png");
    }

    private static String save(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String suffix) {
        File baseDir = GlobalApplication.getInstance().getExternalFilesDir(null);
        if (baseDir == null) {
            baseDir = GlobalApplication.getInstance().getFilesDir();
        }
        File dir = new File(baseDir, "fenrazo/img");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, System.currentTimeMillis() + suffix);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, quality, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
