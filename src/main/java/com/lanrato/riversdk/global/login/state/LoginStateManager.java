/*
 * A singleton over the river_login preferences that stores the server's login data, the account
 * and password, the auto-login switch and a migrate flag, next to the login type LoginDataManager
 * keeps there. saveLoginData also pushes the data into GlobalModelManager, while saveUserInfo
 * pushes the user into UserManager. The saved state and the in-memory state are therefore set by
 * separate calls.
 */
package com.lanrato.riversdk.global.login.state;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SdkContext;
import com.lanrato.riversdk.core.model.UserManager;
import com.lanrato.riversdk.global.login.data.LoginDataManager;
import com.lanrato.riversdk.global.model.GlobalModelManager;

import java.util.UUID;

import org.json.JSONObject;

/**
 * The saved login, in the same preferences as LoginDataManager's login type.
 */
public class LoginStateManager {
    private static final String KEY_LOGIN_DATA = "login_data";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String KEY_MIGRATE_FLAG = "migrate_flag";

    private static final LoginStateManager INSTANCE = new LoginStateManager();

    public static LoginStateManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(LoginDataManager.PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Saves the server's login data and the login type, and turns auto login on.
     */
    public void saveLoginData(Context context, UserType userType, JSONObject data) {
        // String.valueOf turns a null data into the text "null", so hasLoginCache still reports
        // true afterwards.
        prefs(context).edit().putString(KEY_LOGIN_DATA, String.valueOf(data)).putBoolean(KEY_AUTO_LOGIN, true).apply();
        saveLoginType(context, userType);
        // The in-memory copy is replaced as well; GlobalModelManager stores an empty object when
        // data is null.
        GlobalModelManager.getInstance().setLoginData(data);
    }

    public void saveAccount(Context context, String account, String password, UserType userType) {
        // userType is not stored here; the login type is saved only through saveLoginType.
        prefs(context).edit().putString(KEY_ACCOUNT, account).putString(KEY_PASSWORD, password).apply();
    }

    /**
     * Makes the logged-in user known to UserManager.
     */
    public void saveUserInfo(Context context, UserType userType, JSONObject data) {
        // optString gives an empty string for a missing UID or LOGIN_ACCOUNT, so the user is set
        // even from incomplete data.
        UserManager.getInstance().setUser(data.optString("UID"), data.optString("LOGIN_ACCOUNT"));
    }

    public void setMigrateFlag(Context context, boolean migrated) {
        prefs(context).edit().putBoolean(KEY_MIGRATE_FLAG, migrated).apply();
    }

    /**
     * Makes and saves a new login id.
     */
    public String generateLoginId(Context context) {
        String loginId = UUID.randomUUID().toString();
        // Each call makes a new random UUID and hands it to SdkContext to save before returning
        // it.
        SdkContext.getInstance().saveLoginId(context, loginId);
        return loginId;
    }

    public boolean hasLoginCache(Context context) {
        return prefs(context).contains(KEY_LOGIN_DATA);
    }

    public void clearLoginCache(Context context) {
        // The auto-login switch and the login type are not removed, so isAutoLogin keeps its last
        // saved value after a clear.
        prefs(context).edit().remove(KEY_LOGIN_DATA).remove(KEY_ACCOUNT).remove(KEY_PASSWORD).remove(KEY_MIGRATE_FLAG).apply();
    }

    public void setAutoLogin(Context context, boolean autoLogin) {
        prefs(context).edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).apply();
    }

    /**
     * On until a logout turns it off.
     */
    public boolean isAutoLogin(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_LOGIN, true);
    }

    public void saveLoginType(Context context, UserType userType) {
        LoginDataManager.getInstance().setLoginType(context, userType);
    }
}
