/*
 * Holds the SDK's process-wide state in one shared instance: the application context, the settings
 * loaded from a properties file in assets, the saved login id and the current language code. init
 * fills the context, settings and login id. Until it runs, the context is null and the settings
 * are empty.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read from one properties file in the app's assets, and the saved login id.
 * getConfig, getGameData and getSharedData all give the same settings.
 */
public class SdkContext {
    public static final String TAG = "SdkContext";
    public static final String CONFIG_FILE = "riversdk_config.properties";
    private static final String PREFS = "river_sdk";
    private static final String KEY_LOGIN_ID = "login_id";

    private static final SdkContext INSTANCE = new SdkContext();

    private Context context;
    /**
     * Starts as an empty DataBundle, so reads before init give null or their defaults instead of
     * throwing.
     */
    private DataBundle config = new DataBundle(null);
    private String loginId;
    /**
     * Held only in memory, so it goes back to 2 on each start until setLanguage is called.
     */
    private int language = 2;

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    public static SdkContext get() {
        return getInstance();
    }

    public void init(Context context) {
        // Keeps the application context, which outlives any Activity that may have been passed in.
        this.context = context.getApplicationContext();
        Bundle bundle = new Bundle();
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            properties.load(in);
        } catch (IOException e) {
            // A missing or unreadable file is only logged. The settings then stay empty, and init
            // still goes on to load the login id.
            LogHelper.e(TAG, "can't read " + CONFIG_FILE + ": " + e);
        }
        for (String key : properties.stringPropertyNames()) {
            // Values are trimmed, so trailing spaces in the file don't spoil matches such as
            // "true" in getBoolData.
            bundle.putString(key, properties.getProperty(key).trim());
        }
        config = new DataBundle(bundle);
        // Restores the id saved by an earlier saveLoginId, or null if none was saved.
        loginId = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LOGIN_ID, null);
    }

    public Context getContext() {
        return context;
    }

    public DataBundle getConfig() {
        return config;
    }

    public DataBundle getGameData() {
        return config;
    }

    public DataBundle getSharedData() {
        return config;
    }

    public String getLoginId() {
        return loginId;
    }

    public void saveLoginId(Context context, String loginId) {
        // The field changes at once, while apply writes the preference in the background.
        this.loginId = loginId;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LOGIN_ID, loginId).apply();
    }

    /**
     * The SDK language code that the SDK's pages are shown in (2 is English).
     */
    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }
}
