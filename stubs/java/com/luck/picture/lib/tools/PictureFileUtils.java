// Stand-in for PictureSelector v2's tools.PictureFileUtils (com.luck.picture.lib.tools): the
// picker's files. Copies of picked content go to the external cache folder, cropped and
// compressed images to the internal one; the two delete methods empty those folders.
package com.luck.picture.lib.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PictureFileUtils {

    private static final String FOLDER = "picture_cache";
    private static final int MAX_SIDE = 2048;

    private PictureFileUtils() {
    }

    public static void deleteCacheDirFile(Context context) {
        deleteFiles(new File(context.getCacheDir(), FOLDER));
    }

    public static void deleteExternalCacheDirFile(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir != null) deleteFiles(new File(dir, FOLDER));
    }

    private static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isFile()) f.delete();
        }
    }

    private static File newFile(File base, String prefix, String suffix) {
        File dir = new File(base, FOLDER);
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + "_" + (int) (Math.random() * 10000) + suffix);
    }

    /** A file path for a picked uri: file: uris as they are, content: uris copied into the cache. */
    public static String toFilePath(Context context, Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File out = newFile(base, "IMG_", "image/png".equals(context.getContentResolver().getType(uri)) ? ".png" : ".jpg");
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) return null;
            os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            out.delete();
            return null;
        } finally {
            close(in);
            close(os);
        }
    }

    /** Crops the image at its centre to aspectX:aspectY (the whole image when no ratio is given). */
    public static String crop(Context context, String path, int aspectX, int aspectY, boolean png) {
        // Unlike the real picker, which opens a crop screen where the user sets the frame, this
        // crop has no screen and always cuts the centre of the image.
        Bitmap source = decode(path);
        if (source == null) return null;
        int w = source.getWidth();
        int h = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) w * aspectY > (long) h * aspectX) {
                w = (int) ((long) h * aspectX / aspectY);
            } else {
                h = (int) ((long) w * aspectY / aspectX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2,
                Math.max(w, 1), Math.max(h, 1));
        File out = newFile(context.getCacheDir(), "CROP_", png ? ".png" : ".jpg");
        return write(cropped, out, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90);
    }

    /** A JPEG copy of the image at lower quality. */
    public static String compress(Context context, String path) {
        Bitmap source = decode(path);
        if (source == null) return null;
        File out = newFile(context.getCacheDir(), "COMPRESS_", ".jpg");
        return write(source, out, Bitmap.CompressFormat.JPEG, 60);
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static String write(Bitmap bitmap, File out, Bitmap.CompressFormat format, int quality) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            bitmap.compress(format, quality, os);
            return out.getAbsolutePath();
        } catch (IOException e) {
            out.delete();
            return null;
        } finally {
            close(os);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
