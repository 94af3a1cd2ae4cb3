/*
 * Sends the logged-in user's server report and platform bind or unbind requests to the SDK server
 * as signed form posts, and turns the JSON answer into a string map for a ResultCallback.
 * reportServer posts directly. bind and unbind first check the type against BINDABLE_TYPES, sign
 * in with that platform through PlatformSignIn, and post the tokens it returns. post adds the
 * user, game and time fields and a sign, then posts to GlobalConfig's base url plus the path. A
 * result of 1 gives onSuccess(1, data), any other result gives onFailure(0, msg), and a transport
 * error gives onError(10001, msg).
 */
package com.lanrato.riversdk.global.user;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TimestampUtils;
import com.lanrato.riversdk.component.signin.PlatformSignIn;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkContext;
import com.lanrato.riversdk.core.model.UserManager;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.global.config.GlobalConfig;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The logged-in user's requests besides login: the server report, bind and unbind. Each is signed
 * over userId, its own fields, gameCode, timeStamp and the secret key, joined with no separators.
 */
public class UserRequester {
    public static final String TAG = "UserRequester";

    /**
     * Only these five platforms can be bound or unbound; guest, migrate code, NULL_TYPE and any
     * other type are refused.
     */
    private static final EnumSet<UserType> BINDABLE_TYPES = EnumSet.of(UserType.GOOGLE_TYPE, UserType.FACEBOOK_TYPE,
            UserType.TWITTER_TYPE, UserType.LINE_TYPE, UserType.NAVER_TYPE);

    /**
     * Records the game server and role of the logged-in user; signed over serverId and roleId.
     */
    public static void reportServer(Activity activity, String serverId, String roleId, String roleName, ResultCallback<Map<String, String>> callback) {
        Bundle bundle = new Bundle();
        bundle.putString("serverId", serverId);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        // For serverId "s1" and roleId "r1" the signed part is "s1r1"; roleName is sent but is not
        // signed.
        post(activity, "role/report", bundle, serverId + roleId, callback);
    }

    public static void bind(Activity activity, UserType bindType, ResultCallback<Map<String, String>> callback) {
        signInAndPost(activity, "account/bind", bindType, callback);
    }

    public static void unbind(Activity activity, UserType bindType, ResultCallback<Map<String, String>> callback) {
        signInAndPost(activity, "account/unbind", bindType, callback);
    }

    /**
     * Signs in with the platform and posts its tokens with bindType, signed over bindType. A type
     * that is no third-party platform is refused without a request.
     */
    private static void signInAndPost(final Activity activity, final String path, final UserType bindType, final ResultCallback<Map<String, String>> callback) {
        if (!BINDABLE_TYPES.contains(bindType)) {
            // Refused with code 0 before any sign-in or request, e.g. "can't bind or unbind
            // NULL_TYPE".
            callback.onFailure(0, "can't bind or unbind " + bindType);
            return;
        }
        // The request is posted from inside onSignedIn, so nothing goes to the server until the
        // platform sign-in has answered.
        PlatformSignIn.signIn(activity, bindType.name(), new PlatformSignIn.Callback() {
            @Override
            public void onSignedIn(Map<String, String> tokens) {
                Bundle bundle = new Bundle();
                // Every token key goes into the form as it is; bindType is written after the
                // tokens, so it replaces a token with the same key.
                for (Map.Entry<String, String> token : tokens.entrySet()) {
                    bundle.putString(token.getKey(), token.getValue());
                }
                bundle.putString("bindType", bindType.name());
                post(activity, path, bundle, bindType.name(), callback);
            }
        });
    }

    /**
     * Writes into the caller's bundle. The sign input is userId + signedFields + gameCode +
     * timeStamp + SECRETKEY with no separators, e.g. "u1" + "s1r1" + "g" + "t" + key gives
     * sign("u1s1r1gt" + key). The timestamp is read once, so the value sent matches the value
     * signed.
     */
    private static void post(Activity activity, final String path, Bundle bundle, String signedFields, final ResultCallback<Map<String, String>> callback) {
        DataBundle config = SdkContext.getInstance().getConfig();
        String timeStamp = TimestampUtils.getTimestamp();
        String userId = UserManager.getInstance().getUserId();
        String gameCode = config.getStringData("GAMECODE");
        bundle.putString("userId", userId);
        bundle.putString("loginAccount", UserManager.getInstance().getLoginAccount());
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", config.getStringData("PRODUCTID"));
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", SignUtils.sign(userId + signedFields + gameCode + timeStamp + config.getStringData("SECRETKEY")));
        HttpClient.getInstance().post(activity, GlobalConfig.getBaseUrl() + path, new RequestEntity(bundle), false, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, path + " answer " + result);
                String msg = result.optString("msg");
                // optInt gives 0 for a missing or non-numeric result, so such an answer also fails
                // with code 0 and the server's msg.
                if (result.optInt("result") != 1) {
                    callback.onFailure(0, msg);
                    return;
                }
                Map<String, String> data = new HashMap<>();
                JSONObject resultData = result.optJSONObject("data");
                // Every field of data is turned into a string; an answer without data gives a map
                // holding only msg.
                if (resultData != null) {
                    Iterator<String> keys = resultData.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        data.put(key, resultData.optString(key));
                    }
                }
                // msg is put last, so it replaces a data field that is also named msg.
                data.put("msg", msg);
                callback.onSuccess(1, data);
            }

            @Override
            public void callbackError(String msg) {
                // Network or parse errors reach the caller as code 10001 with the client's
                // message.
                callback.onError(10001, msg);
            }
        });
    }
}
