// Stand-in for PictureSelector v2's config.PictureSelectionConfig (com.luck.picture.lib.config):
// the options of the current pick, kept until its result is read.
package com.luck.picture.lib.config;

import android.content.Context;

public final class PictureSelectionConfig {

    private static PictureSelectionConfig instance = new PictureSelectionConfig();

    /** Application context of the screen that started the pick (for its cache folders). */
    public Context appContext;
    public int mimeType;
    public int themeStyleId;
    public int maxSelectNum = 9;
    public int imageSpanCount = 4;
    public int selectionMode = PictureConfig.MULTIPLE;
    public boolean enablePreview;
    public boolean isCamera;
    public String suffixType = ".jpg";
    public boolean zoomAnim;
    public float sizeMultiplier = 1f;
    public String outputCameraPath;
    public boolean enableCrop;
    public boolean isCompress;
    public int aspectRatioX;
    public int aspectRatioY;
    public boolean freeStyleCropEnabled;
    public boolean circleDimmedLayer;
    public boolean showCropFrame;
    public boolean showCropGrid;
    public boolean openClickSound;
    public boolean rotateEnabled;
    public boolean scaleEnabled;

    private PictureSelectionConfig() {
    }

    public static PictureSelectionConfig getInstance() {
        return instance;
    }

    /** Starts a new pick with default options. */
    public static PictureSelectionConfig getCleanInstance() {
        instance = new PictureSelectionConfig();
        return instance;
    }

    /** The content type the system picker is asked for. */
    public String intentType() {
        return PictureMimeType.isImage(mimeType) ? "image/*" : "*/*";
    }
}
