package com.fenrazo.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限分组, each the array requested together for one use.
 */
public class PermissionCodes {

    // 手机状态
    public static final String[] PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};
    // 存储卡
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // 定位系统
    public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    // 摄像头
    public static final String[] CAMERA = {Manifest.permission.CAMERA};

    /**
     * The permissions of the list not granted yet, in the order given; empty when all are.
     */
    public static String[] getUngrantedPermissions(Context context, String... permissions) {
        List<String> ungranted = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                ungranted.add(permission);
            }
        }
        return ungranted.toArray(new String[ungranted.size()]);
    }
}
