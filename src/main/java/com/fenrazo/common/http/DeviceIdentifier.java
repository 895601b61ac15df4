/*
 * Supplies the device id sent as simCardNo when AuthCallback logs in again automatically. With
 * READ_PHONE_STATE granted, it returns the telephony subscriber id. Without the permission, or
 * when that id is null, it returns a random id made once and kept under "simNo" in the shared
 * preferences file, so later calls return the same value.
 */
package com.fenrazo.common.http;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.util.Date;
import java.util.Random;

/**
 * 设备信息
 */
public class DeviceIdentifier {
    private static DeviceIdentifier instance = null;
    private TelephonyManager telephonyManager;
    private Context context;

    /**
     * synchronized so two threads cannot both create the instance; the first caller's context
     * decides, and only its application context is kept.
     */
    public synchronized static DeviceIdentifier getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceIdentifier(context.getApplicationContext());
        }
        return instance;
    }

    public DeviceIdentifier(Context context) {
        this.context = context;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 获取设备标识：无权限或取不到时使用本地保存的随机编号
     */
    public String getDeviceId() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            SharedPreferences prefs = context.getSharedPreferences("fenrazoBindingCode", Activity.MODE_PRIVATE);
            String simNo = prefs.getString("simNo", "");
            if ("".equals(simNo)) {
                Random rand = new Random();
                // A random long in decimal, possibly with a minus sign, is followed by the
                // millisecond clock. For example, "-1234567890123456789" plus a 13-digit time
                // gives 33 characters, trimmed to the last 20: the final 7 random digits and the
                // whole timestamp. "42" plus 13 digits is kept whole.
                simNo = "" + rand.nextLong() + (new Date()).getTime();
                if (simNo.length() >= 20) {
                    simNo = simNo.substring(simNo.length() - 20, simNo.length());
                }
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("simNo", simNo);
                edit.commit();
            }
            return simNo;
        }
        // With the permission granted and a non-null subscriber id, the stored id is not used, so
        // the value sent can differ depending on whether the permission is granted.
        String simNo = telephonyManager.getSubscriberId();
        if (simNo == null) {// 取不到时使用本地保存的编号
            SharedPreferences prefs = context.getSharedPreferences("fenrazoBindingCode", Activity.MODE_PRIVATE);
            simNo = prefs.getString("simNo", "");

            if ("".equals(simNo)) {
                Random rand = new Random();
                simNo = "" + rand.nextLong() + (new Date()).getTime();
                if (simNo.length() >= 20) {
                    simNo = simNo.substring(simNo.length() - 20, simNo.length());
                }
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("simNo", simNo);
                edit.commit();
            }
        }

        return simNo;
    }
}
