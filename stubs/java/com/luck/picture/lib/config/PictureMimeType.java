// Stand-in for PictureSelector v2's config.PictureMimeType (com.luck.picture.lib.config).
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static final String PNG = ".png";

    private static final int TYPE_IMAGE = 1;

    private PictureMimeType() {
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }

    static boolean isImage(int mimeType) {
        return mimeType == TYPE_IMAGE;
    }
}
