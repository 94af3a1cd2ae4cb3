/*
 * A singleton holding the last login's JSON in memory; it never holds null, so readers can call
 * optString on it without a null check.
 */
package com.lanrato.riversdk.global.model;

import org.json.JSONObject;

/**
 * The last login's data, kept in memory until logout.
 */
public class GlobalModelManager {
    private static final GlobalModelManager INSTANCE = new GlobalModelManager();

    private JSONObject loginData = new JSONObject();

    public static GlobalModelManager getInstance() {
        return INSTANCE;
    }

    public void setLoginData(JSONObject loginData) {
        // A null argument is stored as an empty object.
        this.loginData = loginData == null ? new JSONObject() : loginData;
    }

    public JSONObject getLoginData() {
        return loginData;
    }

    public void clear() {
        loginData = new JSONObject();
    }
}
