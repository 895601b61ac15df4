package com.fenrazo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备编号, sent with the client's public key.
 * <p>
 * A UUID made from the device's ANDROID_ID. When there is none, a random UUID is made once and
 * kept in the preferences "device_id", so the value stays the same across starts.
 */
public class DeviceIdHelper {

    private static final String PREFS_NAME = "device_id";
    private static final String KEY = "uuid";

    private final Context context;

    public DeviceIdHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public UUID getDeviceId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && !androidId.equals("")) {
            return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY, "");
        if (saved.equals("")) {
            saved = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, saved).commit();
        }
        return UUID.fromString(saved);
    }
}
