package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A device id made once and kept in the app's preferences, so it stays the same across starts.
 */
public class DeviceUtils {
    private static final String PREFS = "river_device";
    private static final String KEY_DEVICE_ID = "device_id";

    private final Context context;

    public DeviceUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getDeviceId() {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
