// Stand-in for PictureSelector v2 (com.luck.picture.lib), an image picker the build cannot get.
// openGallery(..)...forResult(code) opens the system picker; obtainMultipleResult(data) turns its
// result into LocalMedia with a real file path, cropped (to the aspect ratio asked for) and
// compressed when the pick asked for it.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    Activity getActivity() {
        return activity;
    }

    /** The files picked with the last forResult; empty when nothing was picked. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<LocalMedia>();
        PictureSelectionConfig config = PictureSelectionConfig.getInstance();
        Context context = config.appContext;
        if (data == null || context == null) return result;
        List<Uri> uris = new ArrayList<Uri>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        boolean png = ".png".equalsIgnoreCase(config.suffixType);
        for (Uri uri : uris) {
            if (result.size() >= config.maxSelectNum) break;
            String path = PictureFileUtils.toFilePath(context, uri);
            if (path == null) continue;
            LocalMedia media = new LocalMedia(path);
            String source = path;
            if (config.enableCrop) {
                String cutPath = PictureFileUtils.crop(context, path, config.aspectRatioX, config.aspectRatioY, png);
                if (cutPath != null) {
                    media.setCut(true);
                    media.setCutPath(cutPath);
                    source = cutPath;
                }
            }
            if (config.isCompress) {
                String compressPath = PictureFileUtils.compress(context, source);
                if (compressPath != null) {
                    media.setCompressed(true);
                    media.setCompressPath(compressPath);
                }
            }
            result.add(media);
        }
        return result;
    }
}
