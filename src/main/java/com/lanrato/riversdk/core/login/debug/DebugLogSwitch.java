package com.lanrato.riversdk.core.login.debug;

import android.content.Context;

/**
 * The debug-log switch, kept in the app's preferences so that it holds across starts.
 */
public class DebugLogSwitch {
    private static final String PREFS = "river_debug";
    private static final String KEY_ENABLED = "enabled";

    public void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public boolean isEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false);
    }
}
