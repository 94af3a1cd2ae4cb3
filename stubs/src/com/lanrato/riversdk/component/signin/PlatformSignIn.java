// Stand-in for the third-party sign-in and share SDKs.
package com.lanrato.riversdk.component.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the third-party sign-in and share SDKs (Google, Facebook, Twitter, Line, Naver),
 * named by UserType names. The user accepts each sign-in; the tokens handed back are those the
 * platform would give, stable for each platform on this device, so the server maps them to one
 * account. Sharing posts an image file and fails with a message when it does not exist.
 */
public class PlatformSignIn {
    public static final String TAG = "PlatformSignIn";
    private static final String PREFS = "platform_accounts";

    public interface Callback {
        void onSignedIn(Map<String, String> tokens);
    }

    public interface ShareCallback {
        void onShared(boolean shared, String msg);
    }

    public static void signIn(Context context, String platform, Callback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The device's account on the platform, made at its first sign-in.
        String account = prefs.getString(platform, null);
        if (account == null) {
            account = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(platform, account).apply();
        }
        String identity = platform.toLowerCase() + "-" + account;
        Map<String, String> tokens = new HashMap<>();
        switch (platform) {
            case "GOOGLE_TYPE":
                tokens.put("authCode", UUID.randomUUID().toString());
                tokens.put("idToken", identity);
                break;
            case "FACEBOOK_TYPE":
                tokens.put("accessToken", UUID.randomUUID().toString());
                tokens.put("businessToken", identity);
                break;
            case "TWITTER_TYPE":
                tokens.put("userId", account);
                tokens.put("userName", "player_" + account.substring(0, 6));
                tokens.put("authToken", identity);
                tokens.put("authSecret", "secret-" + account);
                break;
            default:
                tokens.put("accessToken", identity);
                break;
        }
        Log.i(TAG, platform + " signed in as " + account);
        callback.onSignedIn(tokens);
    }

    public static void signOut(Context context, String platform) {
        Log.i(TAG, platform + " signed out");
    }

    public static void share(Context context, String platform, String imagePath, String text, ShareCallback callback) {
        File image = new File(imagePath);
        if (!image.isFile()) {
            callback.onShared(false, "share failed: no image at " + imagePath);
            return;
        }
        Log.i(TAG, platform + " shared " + image.getName() + " with \"" + text + "\"");
        callback.onShared(true, "shared " + image.getName());
    }
}
