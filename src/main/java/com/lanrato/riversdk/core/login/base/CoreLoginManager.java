/*
 * Runs a third-party sign-in through PlatformSignIn under the login type's enum name, then picks
 * by type which server login gets that platform's tokens. Subclasses supply those server logins
 * through the abstract methods. The result or failure reaches the caller's ResultCallback from
 * there, or at once with code 0 when the type has no case in the switch. Sign-out also goes
 * through PlatformSignIn, but only the Google and Line types answer a logout callback here.
 */
package com.lanrato.riversdk.core.login.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.signin.PlatformSignIn;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in with a third-party platform and hands its tokens to the matching server login.
 */
public abstract class CoreLoginManager {
    public static final String TAG = "CoreLoginManager";

    public void startLogin(Activity activity, UserType loginType, ResultCallback<Map<String, String>> callback) {
        // Without options, an empty Bundle is passed.
        startLoginWithData(activity, loginType, new Bundle(), callback);
    }

    /**
     * As startLogin; data holds the platform's sign-in options.
     */
    public void startLoginWithData(final Activity activity, final UserType loginType, Bundle data, final ResultCallback<Map<String, String>> callback) {
        // data is only written to this log line. signIn gets just the type name, such as
        // "GOOGLE_TYPE".
        LogHelper.d(TAG, "startLogin loginType=" + loginType + " data=" + data);
        PlatformSignIn.signIn(activity, loginType.name(), new PlatformSignIn.Callback() {
            @Override
            public void onSignedIn(Map<String, String> tokens) {
                // The token keys differ by platform, and a key the sign-in didn't return is passed
                // on as null. Each server login gets false as its boolean flag.
                switch (loginType) {
                    case GOOGLE_TYPE:
                        requestGoogleLogin(activity, tokens.get("authCode"), tokens.get("idToken"), false, callback);
                        break;
                    case FACEBOOK_TYPE:
                        requestFacebookLogin(activity, tokens.get("accessToken"), tokens.get("businessToken"), false, callback);
                        break;
                    case TWITTER_TYPE:
                        requestTwitterLogin(activity, tokens.get("userId"), tokens.get("userName"), tokens.get("authToken"), tokens.get("authSecret"), false, callback);
                        break;
                    case LINE_TYPE:
                        requestLineLogin(activity, tokens.get("accessToken"), false, callback);
                        break;
                    case NAVER_TYPE:
                        requestNaverLogin(activity, tokens.get("accessToken"), false, callback);
                        break;
                    default:
                        // Any other type, ANYNOMOUS_TYPE among them, fails with code 0, and only
                        // after the sign-in has answered.
                        callback.onFailure(0, "no platform sign-in for " + loginType);
                        break;
                }
            }
        });
    }

    /**
     * Signs out of the type's platform. Google and Line answer the callback once signed out; the
     * other platforms sign out at once and their callers answer for them.
     */
    public void logoutPlatform(Activity activity, UserType loginType, ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "logoutPlatform loginType=" + loginType);
        PlatformSignIn.signOut(activity, loginType.name());
        // A null callback is allowed. For Facebook, Twitter, Naver and every other type, nothing
        // is answered here.
        if (callback != null && (loginType == UserType.GOOGLE_TYPE || loginType == UserType.LINE_TYPE)) {
            callback.onSuccess(1, new HashMap<String, String>());
        }
    }

    /**
     * A failed guest login must not fall back to a guest login again.
     */
    public boolean shouldRetryLogin(UserType loginType) {
        // Every other type returns true; GOOGLE_TYPE, for example, may retry.
        return loginType != UserType.ANYNOMOUS_TYPE;
    }

    /**
     * The platforms answer sign-in through callbacks, so a result here is only logged.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // Nothing is forwarded, so the result has no effect here.
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    /**
     * Called by startLoginWithData with isRegister false; the Google, Twitter, Line and Naver
     * logins below get isAutoLogin false the same way.
     */
    protected abstract void requestFacebookLogin(Activity activity, String fbAccessToken, String businessToken, boolean isRegister,
                                                 ResultCallback<Map<String, String>> loginCallback);

    protected abstract void requestGoogleLogin(Activity activity, String authCode, String idToken, boolean isAutoLogin,
                                               ResultCallback<Map<String, String>> loginCallback);

    protected abstract void requestTwitterLogin(Activity activity, String userId, String userName, String authToken, String authSecret,
                                                boolean isAutoLogin, ResultCallback<Map<String, String>> loginCallback);

    protected abstract void requestLineLogin(Activity activity, String accessToken, boolean isAutoLogin,
                                             ResultCallback<Map<String, String>> loginCallback);

    protected abstract void requestNaverLogin(Activity activity, String accessToken, boolean isAutoLogin,
                                              ResultCallback<Map<String, String>> loginCallback);
}
