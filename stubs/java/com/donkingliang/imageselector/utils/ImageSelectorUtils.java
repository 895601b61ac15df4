// Stand-in for donkingliang ImageSelector's utils.ImageSelectorUtils (com.donkingliang.imageselector),
// an image picker the build cannot get. openPhoto starts ImageSelectorActivity, which lets the user
// pick images in the system picker; the paths come back to onActivityResult in SELECT_RESULT.
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelectorUtils {

    /** Result extra: ArrayList<String> of the picked images' file paths. */
    public static final String SELECT_RESULT = "select_result";

    public static void openPhoto(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), requestCode);
    }
}
