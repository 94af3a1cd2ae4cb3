/*
 * A singleton that reads and writes the last login type in the river_login preferences, a file
 * LoginStateManager shares by using the same PREFS name.
 */
package com.lanrato.riversdk.global.login.data;

import android.content.Context;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * The saved login type, kept as UserType.toString() in the login preferences.
 */
public class LoginDataManager {
    public static final String PREFS = "river_login";
    private static final String KEY_LOGIN_TYPE = "login_type";

    private static final LoginDataManager INSTANCE = new LoginDataManager();

    public static LoginDataManager getInstance() {
        return INSTANCE;
    }

    public String getLoginType(Context context) {
        // Returns an empty string, not null, when no login type was saved.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LOGIN_TYPE, "");
    }

    public void setLoginType(Context context, UserType userType) {
        // apply writes asynchronously; userType must not be null, since toString is called on it.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LOGIN_TYPE, userType.toString()).apply();
    }
}
