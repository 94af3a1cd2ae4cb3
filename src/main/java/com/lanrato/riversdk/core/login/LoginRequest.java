/*
 * Wraps a JSON callback for one login. Each answer or error is logged with the login's user type
 * and then passed unchanged to the wrapped callback.
 */
package com.lanrato.riversdk.core.login;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONObject;

/**
 * One login request: hands the server's answer on to the given callback.
 */
public class LoginRequest extends JsonCallback<JSONObject> {
    public static final String TAG = "LoginRequest";

    /**
     * Used only to label the log lines.
     */
    private final UserType userType;
    private final JsonCallback<JSONObject> callback;

    public LoginRequest(UserType userType, JsonCallback<JSONObject> callback) {
        this.userType = userType;
        this.callback = callback;
    }

    @Override
    public void callbackSuccess(JSONObject result) {
        LogHelper.d(TAG, "login answered userType=" + userType);
        callback.callbackSuccess(result);
    }

    @Override
    public void callbackError(String msg) {
        // A failure goes to the warning log with its message before the wrapped callback hears it.
        LogHelper.w(TAG, "login failed userType=" + userType + " msg=" + msg);
        callback.callbackError(msg);
    }
}
