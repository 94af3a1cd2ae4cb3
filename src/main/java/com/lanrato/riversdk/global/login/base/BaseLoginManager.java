/*
 * Turns a login request of a given UserType into a signed HTTP POST to a per-provider endpoint and
 * hands the server's JSON reply back through a ResultCallback. doLoginAction checks the network
 * and dispatches by type; directLogin and the request methods each read GAMECODE, PRODUCTID and
 * SECRETKEY from the shared SdkContext config, build a Bundle with a sign, and post it with a
 * LoginRequest. Each success reply flows into handleLoginSuccess, which on result 1 stores the
 * login through the LoginStateManager singleton and builds a flat string map for the caller, and
 * otherwise goes to handleLoginFailed, where some error codes trigger a guest login or a provider
 * logout and retry. Static dialog helpers and onActivityResult re-show a prompt to complete user
 * info whenever it is closed without a successful submit.
 */
package com.lanrato.riversdk.global.login.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TimestampUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.LoginRequest;
import com.lanrato.riversdk.core.login.base.CoreLoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkContext;
import com.lanrato.riversdk.core.model.UserManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.view.TipDialog;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.global.config.GlobalConfig;
import com.lanrato.riversdk.global.login.state.LoginStateManager;
import com.lanrato.riversdk.global.model.GlobalModelManager;
import com.lanrato.riversdk.global.view.TransparentViewDialog;
import com.lanrato.riversdk.global.webview.launcher.PurchaseWebViewLauncher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Login manager that fills in the server side of the CoreLoginManager flow: CoreLoginManager calls
 * back into the overridden request methods, and this class routes replies and failures back to the
 * caller's ResultCallback.
 */
public class BaseLoginManager extends CoreLoginManager {

    /**
     * Tag for every LogHelper call in this class.
     */
    public static final String LOG_TAG = "GlobalBaseLoginManager";

    /**
     * Event names passed to RiverDataMonitor.trackEvent when the transparent view is shown.
     */
    public static final String TRANSPARENT_VIEW_EVENT = "custom_show_transparent_view";

    /**
     * Bundle keys; only MIGRATE_CODE_KEY and MIGRATE_CODE_PWD_KEY are read here, in
     * migrateCodeLogin.
     */
    public static final String USER_TYPE_KEY = "USERTYPE";

    public static final String FB_LOGIN_BEHAVIOR_KEY = "FB_LOGINBEHAVIOR";

    public static final String LOGIN_USERNAME_KEY = "LOGIN_USERNAME";

    public static final String LOGIN_PWD_KEY = "LOGIN_PWD";

    /**
     *  migrateCode
     */
    public static final String MIGRATE_CODE_KEY = "MIGRATE_CODE";

    /**
     * Read together with MIGRATE_CODE_KEY; its value is sent as the pw field, not signed.
     */
    public static final String MIGRATE_CODE_PWD_KEY = "MIGRATE_CODE_PWD";

    /**
     * Compared with the ERROR_CODE string from a failed TWITTER_TYPE reply; a match logs out and
     * starts that login again.
     */
    public static final String TWITTER_ERROR_CODE = "89";

    /**
     * Compared with ERROR_CODE from a failed FACEBOOK_TYPE reply; a match triggers platformLogout
     * followed by a fresh startLogin.
     */
    public static final String FACEBOOK_ERROR_CODE = "190";

    /**
     * resultCode from the info page that counts as a successful submit in onActivityResult.
     */
    public static final int SUCCESS_RESULT_CODE = 100;

    /**
     * Request code used to open the write-user-info page, so onActivityResult can tell its result
     * apart.
     */
    public static final int WRITE_USER_INFO_REQUEST_CODE = 111;

    /**
     * A resultCode that makes onActivityResult show the tip dialog, whatever the request code.
     */
    public static final int WRITE_USER_INFO_RESULT_CODE = 222;

    /**
     * Tracked when the info page closes with SUCCESS_RESULT_CODE.
     */
    public static final String COMPLETE_USER_INFO_EVENT = "custom_complete_user_info";

    /**
     * Tracked each time showUserInfoTipDialog shows the dialog.
     */
    public static final String USERINFO_TIP_DIALOG_EVENT = "custom_show_userinfo_tip_dialog";

    /**
     * Entry point for all login types. It reports through callback asynchronously for the
     * network-backed types; on no network it calls onError(10001, ...) at once and sends nothing.
     * loginType must not be null, since a switch on a null enum throws NullPointerException.
     */
    @RiverLogger
    public void doLoginAction(final Activity activity, final UserType loginType, DataBundle dataBundle, final ResultCallback<Map<String, String>> callback) {
        LogHelper.d(LOG_TAG, "doLoginAction activity=" + activity + " loginType=" + loginType + " dataBundle=" + dataBundle + " callback=" + callback);

        // The event is tracked before the network check, so it is counted even for attempts that
        // fail offline.
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_login", "execute_login", "");

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            String networkErrorNotice = ResourceUtils.getString(activity, "g1_network_error_notice");
            callback.onError(10001, networkErrorNotice);
        } else {
            // Types not listed here, such as NULL_TYPE, fall to default and the callback is never
            // called.
            switch (loginType) {
                case NORMAL_TYPE: //登录时带了游戏信息
                    // The base onLoginWithBundle is empty, so a NORMAL_TYPE login only calls back
                    // if a subclass overrides it.
                    onLoginWithBundle(activity, dataBundle, callback);
                    break;
                case ANYNOMOUS_TYPE: //游客登录
                    directLogin(activity, callback);
                    break;
                case FACEBOOK_TYPE:
                    // A null dataBundle is replaced by an empty Bundle so startLoginWithData
                    // always receives a non-null Bundle.
                    Bundle bundle = null;
                    if (dataBundle == null) {
                        bundle = new Bundle();
                    } else {
                        bundle = dataBundle.getData();
                    }
                    startLoginWithData(activity, loginType, bundle, callback);
                    break;
                case GOOGLE_TYPE:
                    startLogin(activity, loginType, callback);
                    break;
                case TWITTER_TYPE:
                    startLogin(activity, loginType, callback);
                    break;
                case MIGRATE_CODE:
                    migrateCodeLogin(activity, dataBundle, callback);
                    break;
                case LINE_TYPE:
                    startLogin(activity, loginType, callback);
                    break;
                case NAVER_TYPE:
                    startLogin(activity, loginType, callback);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Guest login keyed by a device-derived login id. The id is created once and saved, so later
     * guest logins reuse the same value and map to the same server account.
     */
    @RiverLogger
    protected void directLogin(final Activity activity, final ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.d(LOG_TAG, "directLogin activity=" + activity + " loginCallback=" + loginCallback);

        // Channel label kept on UserManager for analytics; each login path sets its own label
        // before posting.
        UserManager.getInstance().setLoginChannel("mac");//GA登录渠道
        //1.准备参数
        String timeStamp = TimestampUtils.getCurrentTimestamp();
        String gameCode = SdkContext.getInstance().getConfig().getStringData("GAMECODE");
        String productId = SdkContext.getInstance().getConfig().getStringData("PRODUCTID");
        String secretKey = SdkContext.getInstance().getConfig().getStringData("SECRETKEY");

        String gpId = SdkContext.getInstance().getLoginId();

        // Only when no login id is stored yet is one taken from DeviceUtils and persisted, before
        // it is used in the sign and the request.
        if (JsonUtils.isEmpty(gpId)) {
            DeviceUtils deviceUtils = new DeviceUtils(activity);
            gpId = deviceUtils.getDeviceId();

            SdkContext.getInstance().saveLoginId(activity, gpId);
        }

        // The sign input is the plain concatenation gpId + gameCode + timeStamp + secretKey; for
        // example gpId "abc", gameCode "g1", timeStamp "123" and key "k" give "abcg1123k".
        // Changing the order or the fields changes the value passed to SignUtils.sign.
        String sign = SignUtils.sign(gpId + gameCode + timeStamp + secretKey);

        //2.准备请求参数
        Bundle bundle = new Bundle();
        // The same id goes out as both loginId and gpid.
        bundle.putString("loginId", gpId);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gpid", gpId);
        bundle.putString("gameCode", gameCode);
        // gameCode carries the GAMECODE setting and gameId carries PRODUCTID. The other login
        // requests follow the same mapping.
        bundle.putString("gameId", productId);
        bundle.putString("sign", sign);
        RequestEntity requestEntity = new RequestEntity(bundle);
        //3.执行请求
        String url = GlobalConfig.getBaseUrl() + "direct_login";
        JsonCallback<JSONObject> jsCallback = new JsonCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject result) {
                // Server replies that parse as JSON go to handleLoginSuccess, which still checks
                // the result field before treating it as a login.
                handleLoginSuccess(activity, UserType.ANYNOMOUS_TYPE, result, loginCallback);
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(LOG_TAG, "callbackError error=" + msg);
                // Transport or parse errors are reported with code 10001, the same code used for
                // the offline case.
                loginCallback.onError(10001, msg);
            }
        };
        HttpClient client = HttpClient.getInstance();
        LoginRequest request = new LoginRequest(UserType.ANYNOMOUS_TYPE, jsCallback);
        // The flag passed as true is used for every login post in this class.
        client.post(activity, url, requestEntity, true, request);
    }

    /**
     * 请求服务器facebook登录
     */
    @RiverLogger
    @Override
    protected void requestFacebookLogin(final Activity activity, String fbAccessToken, String businessToken, boolean isRegister,
                                        final ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.d(LOG_TAG, "requestServerForFacebook activity=" + activity + " accessToken=***" + " businessToken=***" + " isAutoLogin=" + (isRegister ? 1 : 0) + " callback=" + loginCallback);

        UserManager.getInstance().setLoginChannel("fb");//GA登录渠道
        //1.准备参数
        String timeStamp = TimestampUtils.getCurrentTimestamp();
        String appId = SdkContext.getInstance().getConfig().getStringData("FACEBOOK_APP_ID");
        String gameCode = SdkContext.getInstance().getConfig().getStringData("GAMECODE");
        String productId = SdkContext.getInstance().getConfig().getStringData("PRODUCTID");
        String secretKey = SdkContext.getInstance().getConfig().getStringData("SECRETKEY");

        // Unlike the other providers, the sign also covers the configured FACEBOOK_APP_ID and the
        // business token, in this order. A null token is concatenated as the text "null", per Java
        // string concatenation. isRegister only reaches the log line.
        String sign = SignUtils.sign(appId + businessToken + fbAccessToken + gameCode + timeStamp + secretKey);
        //2.准备请求参数
        Bundle bundle = new Bundle();
        bundle.putString("accessToken", fbAccessToken);
        bundle.putString("appId", appId);
        bundle.putString("businessToken", businessToken);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);

        bundle.putString("sign", sign);
        RequestEntity requestEntity = new RequestEntity(bundle);
        //3.执行请求
        String url = GlobalConfig.getBaseUrl() + "facebook/sdk_login";
        JsonCallback<JSONObject> jsCallback = new JsonCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject result) {
                handleLoginSuccess(activity, UserType.FACEBOOK_TYPE, result, loginCallback);
            }

            @Override
            public void callbackError(String msg) {
                loginCallback.onError(10001, msg);
            }
        };
        HttpClient client = HttpClient.getInstance();
        LoginRequest request = new LoginRequest(UserType.FACEBOOK_TYPE, jsCallback);
        client.post(activity, url, requestEntity, true, request);
    }

    /**
     * Sends the auth code and id token; isAutoLogin only appears in the log and is not sent.
     */
    @RiverLogger
    @Override
    public void requestGoogleLogin(final Activity activity, String authCode, String idToken, boolean isAutoLogin, final ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.d(LOG_TAG, "requestServerForGoogle activity=" + activity + " authCode=***" + " idToken=***" + " isAutoLogin=" + (isAutoLogin ? 1 : 0) + " callback=" + loginCallback);

        UserManager.getInstance().setLoginChannel("google");//GA登录渠道
        //1.准备参数
        String timeStamp = TimestampUtils.getCurrentTimestamp();
        String gameCode = SdkContext.getInstance().getConfig().getStringData("GAMECODE");
        String productId = SdkContext.getInstance().getConfig().getStringData("PRODUCTID");

        String secretKey = SdkContext.getInstance().getConfig().getStringData("SECRETKEY");

        // authCode comes before idToken in the sign, matching neither the order of the Bundle
        // fields nor anything else; keep both consistent if one changes.
        String sign = SignUtils.sign(authCode + idToken + gameCode + timeStamp + secretKey);

        //2.准备请求参数
        Bundle bundle = new Bundle();
        bundle.putString("code", authCode);
        bundle.putString("idToken", idToken);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);
        bundle.putString("sign", sign);

        RequestEntity requestEntity = new RequestEntity(bundle);

        //3.执行请求
        String url = GlobalConfig.getBaseUrl() + "google/sdk_login";
        JsonCallback<JSONObject> jsCallback = new JsonCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject result) {
                handleLoginSuccess(activity, UserType.GOOGLE_TYPE, result, loginCallback);
            }

            @Override
            public void callbackError(String msg) {
                loginCallback.onError(10001, msg);
            }
        };
        HttpClient client = HttpClient.getInstance();
        LoginRequest request = new LoginRequest(UserType.GOOGLE_TYPE, jsCallback);
        client.post(activity, url, requestEntity, true, request);
    }

    /**
     * userId and userName are logged but not sent; only the token and secret go into the request
     * and the sign.
     */
    @RiverLogger
    @Override
    public void requestTwitterLogin(final Activity activity, String userId, String userName, String authToken, String authSecret, boolean isAutoLogin, final ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.d(LOG_TAG, "requestServerForTwitter activity=" + activity + " userId=" + userId + " userName=" + userName + " token=***" + " secret=***" + " isAutoLogin=" + (isAutoLogin ? 1 : 0) + " callback=" + loginCallback);

        UserManager.getInstance().setLoginChannel("tw");//GA登录渠道
        //1.准备参数
        String timeStamp = TimestampUtils.getCurrentTimestamp();
        String gameCode = SdkContext.getInstance().getConfig().getStringData("GAMECODE");
        String productId = SdkContext.getInstance().getConfig().getStringData("PRODUCTID");

        String secretKey = SdkContext.getInstance().getConfig().getStringData("SECRETKEY");

        // The sign covers authToken then authSecret, followed by the shared gameCode, timeStamp
        // and key tail.
        String sign = SignUtils.sign(authToken + authSecret + gameCode + timeStamp + secretKey);

        //2.准备请求参数
        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("authToken", authToken);
        bundle.putString("authSecret", authSecret);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);
        bundle.putString("sign", sign);
        RequestEntity requestEntity = new RequestEntity(bundle);
        //3.执行请求
        String url = GlobalConfig.getBaseUrl() + "twitter/sdk_login";
        JsonCallback<JSONObject> jsCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleLoginSuccess(activity, UserType.TWITTER_TYPE, result, loginCallback);
            }

            @Override
            public void callbackError(String msg) {
                loginCallback.onError(10001, msg);
            }
        };
        HttpClient client = HttpClient.getInstance();
        LoginRequest request = new LoginRequest(UserType.TWITTER_TYPE, jsCallback);
        client.post(activity, url, requestEntity, true, request);
    }

    /**
     * The token-only flow shared with requestNaverLogin; the two differ only in channel label,
     * endpoint and UserType.
     */
    @RiverLogger
    @Override
    protected void requestLineLogin(final Activity activity, String accessToken, boolean isAutoLogin, final ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.d(LOG_TAG, "requestServerForLine activity=" + activity + " accessToken=***" + " isAutoLogin=" + (isAutoLogin ? 1 : 0) + " callback=" + loginCallback);

        UserManager.getInstance().setLoginChannel("line");//GA登录渠道
        //1.准备参数
        String timeStamp = TimestampUtils.getCurrentTimestamp();
        String gameCode = SdkContext.getInstance().getConfig().getStringData("GAMECODE");
        String productId = SdkContext.getInstance().getConfig().getStringData("PRODUCTID");

        String secretKey = SdkContext.getInstance().getConfig().getStringData("SECRETKEY");

        // The sign is accessToken + gameCode + timeStamp + secretKey.
        String sign = SignUtils.sign(accessToken + gameCode + timeStamp + secretKey);
        //2.准备请求参数
        Bundle bundle = new Bundle();
        bundle.putString("accessToken", accessToken);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);
        bundle.putString("sign", sign);
        RequestEntity requestEntity = new RequestEntity(bundle);
        //3.执行请求
        String url = GlobalConfig.getBaseUrl() + "line/sdk_login";
        JsonCallback<JSONObject> jsCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleLoginSuccess(activity, UserType.LINE_TYPE, result, loginCallback);
            }

            @Override
            public void callbackError(String msg) {
                loginCallback.onError(10001, msg);
            }
        };
        HttpClient client = HttpClient.getInstance();
        LoginRequest request = new LoginRequest(UserType.LINE_TYPE, jsCallback);
        client.post(activity, url, requestEntity, true, request);
    }

    /**
     * Same structure as requestLineLogin with the naver endpoint; isAutoLogin is only logged.
     */
    @RiverLogger
    @Override
    protected void requestNaverLogin(final Activity activity, String accessToken, boolean isAutoLogin, final ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.d(LOG_TAG, "requestServerForNaver activity=" + activity + " accessToken=***" + " isAutoLogin=" + (isAutoLogin ? 1 : 0) + " callback=" + loginCallback);

        UserManager.getInstance().setLoginChannel("naver");//GA登录渠道
        //1.准备参数
        String timeStamp = TimestampUtils.getCurrentTimestamp();
        String gameCode = SdkContext.getInstance().getConfig().getStringData("GAMECODE");
        String productId = SdkContext.getInstance().getConfig().getStringData("PRODUCTID");

        String secretKey = SdkContext.getInstance().getConfig().getStringData("SECRETKEY");

        // Same sign input shape as the line login.
        String sign = SignUtils.sign(accessToken + gameCode + timeStamp + secretKey);
        //2.准备请求参数
        Bundle bundle = new Bundle();
        bundle.putString("accessToken", accessToken);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);
        bundle.putString("sign", sign);
        RequestEntity requestEntity = new RequestEntity(bundle);
        //3.执行请求
        String url = GlobalConfig.getBaseUrl() + "naver/sdk_login";
        JsonCallback<JSONObject> jsCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleLoginSuccess(activity, UserType.NAVER_TYPE, result, loginCallback);
            }

            @Override
            public void callbackError(String msg) {
                loginCallback.onError(10001, msg);
            }
        };
        HttpClient client = HttpClient.getInstance();
        LoginRequest request = new LoginRequest(UserType.NAVER_TYPE, jsCallback);
        client.post(activity, url, requestEntity, true, request);
    }

    /**
     * Login with a migrate code and its password read from dataBundle; dataBundle must not be
     * null, since it is dereferenced without a check.
     */
    @RiverLogger
    protected void migrateCodeLogin(final Activity activity, DataBundle dataBundle, final ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.d(LOG_TAG, "migrateCodeLogin activity=" + activity + " bundle=" + dataBundle + " callback=" + loginCallback);

        String mgCode = dataBundle.getStringData(MIGRATE_CODE_KEY);
        String mgCodePwd = dataBundle.getStringData(MIGRATE_CODE_PWD_KEY);

        UserManager.getInstance().setLoginChannel("migrate_code");//GA登录渠道
        //1.准备参数
        String timeStamp = TimestampUtils.getCurrentTimestamp();
        String gameCode = SdkContext.getInstance().getConfig().getStringData("GAMECODE");
        String productId = SdkContext.getInstance().getConfig().getStringData("PRODUCTID");
        String secretKey = SdkContext.getInstance().getConfig().getStringData("SECRETKEY");
        // Unlike directLogin, a missing login id is produced by LoginStateManager.generateLoginId,
        // and nothing here saves it.
        String gpId = SdkContext.getInstance().getLoginId();
        if (JsonUtils.isEmpty(gpId)) {
            gpId = LoginStateManager.getInstance().generateLoginId(activity);
        }

        // The password is not part of the sign, only the code, login id and the shared tail.
        String sign = SignUtils.sign(mgCode + gpId + gameCode + timeStamp + secretKey);
        //2.准备请求参数
        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("code", mgCode);
        bundle.putString("pw", mgCodePwd);
        bundle.putString("loginId", gpId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);
        bundle.putString("sign", sign);

        RequestEntity requestEntity = new RequestEntity(bundle);
        //3.执行请求
        String url = GlobalConfig.getBaseUrl() + "migrate_code";
        JsonCallback<JSONObject> jsCallback = new JsonCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject result) {
                handleMigrateCodeLoginSuccess(activity, result, loginCallback);
            }

            @Override
            public void callbackError(String msg) {
                loginCallback.onError(10001, msg);
            }
        };
        HttpClient client = HttpClient.getInstance();
        LoginRequest request = new LoginRequest(UserType.MIGRATE_CODE, jsCallback);
        client.post(activity, url, requestEntity, true, request);
    }

    /**
     * Marks the migrate flag before the common success handling, so it is set even if
     * handleLoginSuccess later fails on the reply.
     */
    protected void handleMigrateCodeLoginSuccess(Activity activity, JSONObject result,
            ResultCallback<Map<String, String>> callback) {
        LogHelper.i(LOG_TAG, " handleMgCodeLoginCallbackSucc  result = " + JsonUtils.toJsonString(result));
        if (result != null) {
            // optInt returns 0 when result is missing or not numeric, so only an explicit 1 sets
            // the flag.
            int mgResult = result.optInt("result");
            if (mgResult == 1) {
                LoginStateManager.getInstance().setMigrateFlag(activity, true);
            }
        }
        handleLoginSuccess(activity,UserType.MIGRATE_CODE,result,callback);
    }

    /**
     * Central handler for every parsed server reply. With a null result no callback is called at
     * all.
     */
    protected void handleLoginSuccess(Activity activity, UserType userType, JSONObject result,
            ResultCallback<Map<String, String>> callback) {
        LogHelper.i(LOG_TAG, " handleCallbackSuccess userType = " + userType + " result = "
                + JsonUtils.toJsonString(result));

        if (result != null) {
            // A missing result field reads as 0 and is treated as failure.
            int resultState = result.optInt("result");
            String msg = result.optString("msg");
            JSONObject data = result.optJSONObject("data");
            // On success, the login data, an empty account pair and the user info are stored in
            // this order before the caller's callback runs, so the caller sees the saved state.
            if (resultState == 1) {
                LoginStateManager.getInstance()
                        .saveLoginData(activity.getApplicationContext(), userType, data);
                LoginStateManager.getInstance().saveAccount(activity.getApplicationContext(), "", "", userType);
                LoginStateManager.getInstance()
                        .saveUserInfo(activity.getApplicationContext(), userType, data);//存储登录信息
                //GA 注册SDK注册成功事件
                String firstPlay = data.optString("FIRST_PLAY");
                // optString gives "" for a missing FIRST_PLAY, so the register event is tracked
                // only when the server sends "1".
                if("1".equals(firstPlay)){
                    RiverDataMonitor.getInstance().trackSDKRegister(userType);
                }
                // data must be non-null here, since buildLoginResult reads from it directly.
                buildLoginResult(activity, userType, msg, data, callback);
            } else {
                // isRegister is passed as false, so from this path the login-failed event is
                // tracked, not the register-failed one.
                handleLoginFailed(activity, userType, false, msg, data, callback);
            }
        }
    }

    /**
     * Copies nine fields from data into a flat map and adds USER_TYPE and msg. optString yields ""
     * for any missing key, so every map value is a non-null string.
     */
    protected void buildLoginResult(Activity activity, UserType loginType, String msg, JSONObject data,
            ResultCallback<Map<String, String>> callback) {
        Map<String, String> results = new HashMap<>();
        String uid = data.optString("UID");
        String timestamp = data.optString("TIMESTAMP");
        String loginAccount = data.optString("LOGIN_ACCOUNT");
        String gameToken = data.optString("GAME_TOKEN");
        String loginToken = data.optString("LOGIN_TOKEN");
        String sid = data.optString("SID");
        String pid = data.optString("PID");
        String needComplete = data.optString("NEED_COMPLETE");
        String remark = data.optString("REMARK");

        // USER_TYPE is the enum constant's toString, for example GOOGLE_TYPE.
        results.put("USER_TYPE", loginType.toString());
        results.put("UID", uid);
        results.put("msg", msg);
        results.put("TIMESTAMP", timestamp);
        results.put("LOGIN_ACCOUNT", loginAccount);
        results.put("GAME_TOKEN", gameToken);
        results.put("LOGIN_TOKEN", loginToken);
        results.put("SID", sid);
        results.put("PID", pid);
        results.put("NEED_COMPLETE", needComplete);
        results.put("REMARK", remark);

        // Success is always reported with code 1.
        callback.onSuccess(1, results);
    }

    /**
     * 展示完善信息提示框
     */
    public static void showUserInfoTipDialog(final Activity activity){
        // Shows a two-button prompt asking the user to complete their info. Write opens the info
        // page; Close dismisses the prompt and puts up the transparent view, whose touch brings
        // the prompt back, so the two alternate until Write is chosen.
        final TipDialog dialog = new TipDialog(activity);
        dialog.setTitle(ResourceUtils.getString(activity, "sdk_tip"));
        String content = ResourceUtils.getString(activity, "sdk_require_write_info_text");
        dialog.setMessage(content);
        // The dialog is dismissed after the page is opened; the page's result later comes back
        // through onActivityResult.
        dialog.setPositiveButton(ResourceUtils.getString(activity, "sdk_write"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this,v);
                openWriteUserInfoPage(activity);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(ResourceUtils.getString(activity, "sdk_close"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this,v);
                //关闭界面，需要重新弹出信息框
                dialog.dismiss();
                // Closing does not end the prompt cycle: it hands over to showTransparentView.
                showTransparentView(activity);
            }
        });
        dialog.show();

        // Tracked after show(), once per display of the prompt.
        RiverDataMonitor.getInstance().trackEvent(USERINFO_TIP_DIALOG_EVENT, new HashMap<String, String>());
    }

    /**
     * 打开信息完善页面
     */
    private static void openWriteUserInfoPage(Activity activity) {
        // A null activity is logged and ignored instead of being passed to the launcher.
        if (activity == null) {
            LogHelper.i(LOG_TAG, "openWriteUserInfoPage activity is null!");
            return;
        }
        // WRITE_USER_INFO_REQUEST_CODE lets onActivityResult match this page's result.
        PurchaseWebViewLauncher.open(activity, WebViewUtil.WebType.WRITE_USER_INFO, null, WRITE_USER_INFO_REQUEST_CODE);
    }

    /**
     * 展示透明页面
     */
    private static void showTransparentView(final Activity activity){
        // The transparent dialog waits for a touch; the touch re-opens the tip dialog and then
        // dismisses itself.
        TransparentViewDialog transparentViewDialog = new TransparentViewDialog(activity, new TransparentViewDialog.OnTouchListener() {
            @Override
            public void onTouch(Dialog dialog) {
                showUserInfoTipDialog(activity);
                dialog.dismiss();
            }
        });
        transparentViewDialog.show();
        // Tracked each time the transparent view is shown.
        RiverDataMonitor.getInstance().trackEvent(TRANSPARENT_VIEW_EVENT, new HashMap<String, String>());
    }

    /**
     * login failed callback
     */
    @RiverLogger
    protected void handleLoginFailed(final Activity activity, final UserType loginType, final boolean isRegister, final String msg, JSONObject data, final ResultCallback<Map<String, String>> resultCallback) {
        LogHelper.d(LOG_TAG, "loginFailedCallback activity=" + activity + " type=" + loginType + " isRegister=" + (isRegister ? 1 : 0) + " msg=" + msg + " data=" + data + " callback=" + resultCallback);
        // Register failures and login failures are tracked as separate events, both with code
        // 10002.
        if(isRegister){
            //track register failed event
            RiverDataMonitor.getInstance().trackRegisterFailed(10002, msg);
        }else {
            RiverDataMonitor.getInstance().trackLoginFailed(loginType,10002, msg);
        }

        // With no data, the caller gets onFailure(0, msg) and no error code is looked at.
        if (data != null) {
            String errorCode = data.optString("ERROR_CODE");
            //处理1
            if ("1".equals(errorCode)) {
                // ERROR_CODE "1" switches to guest login only when shouldRetryLogin allows it for
                // this type; otherwise it falls through to the per-provider handling below.
                if (shouldRetryLogin(loginType)) {
                    handleErrorCodeOneLogin(activity, loginType, resultCallback);
                    return;
                }
            }

            //统一处理错误码返回点
            if (loginType == UserType.TWITTER_TYPE) {
                // Only TWITTER_TYPE and FACEBOOK_TYPE have special error handling; all other types
                // end in onFailure(0, msg).
                handleTwitterRequestFailed(activity, errorCode, msg, resultCallback);
            } else if (loginType == UserType.FACEBOOK_TYPE) {
                handleFacebookRequestFailed(activity, errorCode, msg, resultCallback);
            } else {
                resultCallback.onFailure(0, msg);
            }
        } else {
            resultCallback.onFailure(0, msg);
        }
    }

    /**
     * 错误码为1时改用游客登录，并登出第三方平台
     */
    @RiverLogger
    protected void handleErrorCodeOneLogin(final Activity activity, UserType loginType, final ResultCallback<Map<String, String>> loginCallback) {
        // Falls back to a guest login with the same callback, so the caller receives the guest
        // result in place of the original type.
        LogHelper.d(LOG_TAG, "handleLoginErrorCode1 activity=" + activity + " userType=" + loginType + " callback=" + loginCallback);
        // The guest login is started before the platform logout; both run without waiting on each
        // other.
        directLogin(activity, loginCallback);
        // The logout callback ignores all outcomes, so the caller's callback is driven only by the
        // guest login.
        platformLogout(activity, loginType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> result) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    @RiverLogger
    protected void handleFacebookRequestFailed(final Activity activity, String errorCode, String msg, final ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.d(LOG_TAG, "handleFacebookRequestFailed activity=" + activity + " errorCode=" + errorCode + " msg=" + msg + " callback=" + loginCallback);
        // Any other error code goes straight to onFailure(0, msg) with no retry.
        if (FACEBOOK_ERROR_CODE.equals(errorCode)) {
            // platformLogout casts activity back to Activity, which holds here since an Activity
            // is passed.
            platformLogout(activity, UserType.FACEBOOK_TYPE, new ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int code, Map<String, String> result) {
                    // After logout succeeds the FACEBOOK_TYPE login starts again with the original
                    // callback; logout failures and errors are forwarded to that callback as they
                    // are.
                    startLogin(activity, UserType.FACEBOOK_TYPE, loginCallback);
                }

                @Override
                public void onFailure(int code, String msg) {
                    loginCallback.onFailure(code, msg);
                }

                @Override
                public void onError(int code, String msg) {
                    loginCallback.onError(code, msg);
                }
            });
        } else {
            loginCallback.onFailure(0, msg);
        }
    }

    @RiverLogger
    protected void handleTwitterRequestFailed(final Activity activity, String errorCode, String msg, final ResultCallback<Map<String, String>> loginCallback) {
        // For TWITTER_ERROR_CODE, the logout is started with no callback and the new login starts
        // straight after without waiting for it.
        LogHelper.d(LOG_TAG, "handleTwitterRequestFailed activity=" + activity + " errorCode=" + errorCode + " msg=" + msg + " callback=" + loginCallback);
        if (TWITTER_ERROR_CODE.equals(errorCode)) {
            logoutPlatform(activity, UserType.TWITTER_TYPE, null);
            startLogin(activity, UserType.TWITTER_TYPE, loginCallback);
        } else {
            loginCallback.onFailure(0, msg);
        }
    }

    /**
     * True when LoginStateManager holds a cached login for this context.
     */
    public boolean hasLocalLogin(Context context) {
        return LoginStateManager.getInstance().hasLoginCache(context);
    }

    /**
     * Clears the local login state first, then logs out of the provider; resultCallback is only
     * handed to platformLogout.
     */
    @RiverLogger
    public void logout(Context context, UserType loginType, ResultCallback<Map<String, String>> resultCallback) {
        LogHelper.d(LOG_TAG, "logout context=" + context + " userType=" + loginType + " callback=" + resultCallback);
        clearLocalLoginState(context);
        platformLogout(context, loginType, resultCallback);
    }

    /**
     * Handles results from the info page and the result code that re-shows the prompt. super runs
     * first, so CoreLoginManager sees every result before this class does.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(activity, requestCode, resultCode, intent);

        // For the info page, SUCCESS_RESULT_CODE (100) tracks completion; any other code,
        // including a cancel, shows the transparent view and so restarts the prompt cycle.
        if (requestCode == WRITE_USER_INFO_REQUEST_CODE) {
            //完善信息页面关闭回调
            if(resultCode == SUCCESS_RESULT_CODE){//提交成功
                RiverDataMonitor.getInstance().trackEvent(COMPLETE_USER_INFO_EVENT, new HashMap<String, String>());
            }else {//未提交 弹出提示框，重新打开完善信息页面
                showTransparentView(activity);
            }
        } else if (resultCode == WRITE_USER_INFO_RESULT_CODE) {
            // Reached for WRITE_USER_INFO_RESULT_CODE (222) under any request code other than 111.
            showUserInfoTipDialog(activity);
        }
    }

    /**
     * Wipes in-memory and stored login state and turns off auto login, so the next start has no
     * cached session.
     */
    protected void clearLocalLoginState(Context context) {
        UserManager.getInstance().reset();//清理本地保存的登录账号
        GlobalModelManager.getInstance().clear();

        // The cache is cleared before the saved login type is set to NULL_TYPE.
        LoginStateManager.getInstance().clearLoginCache(context);
        LoginStateManager.getInstance().setAutoLogin(context, false);
        LoginStateManager.getInstance().saveLoginType(context, UserType.NULL_TYPE);
    }

    /**
     * context is cast to Activity, so callers must pass an Activity. A different Context throws
     * ClassCastException.
     */
    @RiverLogger
    public void platformLogout(Context context, final UserType loginType, ResultCallback<Map<String, String>> logoutCallback) {
        // For FACEBOOK_TYPE, TWITTER_TYPE and NAVER_TYPE, onSuccess(1, empty map) is sent right
        // after logoutPlatform is started, besides whatever logoutPlatform does with the same
        // callback. GOOGLE_TYPE and LINE_TYPE leave the callback to logoutPlatform alone. Any
        // other type just reports success.
        LogHelper.d(LOG_TAG, "platformLogout context=" + context + " userType=" + loginType + " callback=" + logoutCallback);

        // Always empty; it is only the payload for the success calls below.
        final HashMap<String,String> result = new HashMap<>();
        final Activity activity = (Activity) context;
        // A null loginType throws NullPointerException here.
        switch (loginType) {
            case GOOGLE_TYPE:
                logoutPlatform(activity, UserType.GOOGLE_TYPE, logoutCallback);
                break;
            case FACEBOOK_TYPE:
                logoutPlatform(activity, UserType.FACEBOOK_TYPE, logoutCallback);
                if(logoutCallback != null){
                    logoutCallback.onSuccess(1,result);
                }
                break;
            case TWITTER_TYPE:
                logoutPlatform(activity, UserType.TWITTER_TYPE, logoutCallback);
                if(logoutCallback != null){
                    logoutCallback.onSuccess(1,result);
                }
                break;
            case LINE_TYPE:
                logoutPlatform(activity, UserType.LINE_TYPE, logoutCallback);
                break;
            case NAVER_TYPE:
                logoutPlatform(activity, UserType.NAVER_TYPE, logoutCallback);
                if(logoutCallback != null){
                    logoutCallback.onSuccess(1,result);
                }
                break;
            // Types with no provider session, such as guest or migrate code, report success
            // without any logout call.
            default:
                if(logoutCallback != null){
                    logoutCallback.onSuccess(1, result);
                }
                break;
        }
    }

    /**
     * Empty hooks in this class; none are called from the code here except onLoginWithBundle,
     * reached for NORMAL_TYPE.
     */
    public void onPreLogin(Activity activity) {

    }

    /**
     * Does nothing here, so doLoginAction with NORMAL_TYPE returns without calling callback unless
     * this is overridden.
     */
    public void onLoginWithBundle(Activity activity, DataBundle dataBundle, ResultCallback<Map<String, String>> callback) {

    }

    /**
     * Empty; no caller of it appears in this class.
     */
    public void onLogoutWithBundle(Activity activity, DataBundle dataBundle, ResultCallback<Map<String, String>> callback) {

    }

    /**
     * Empty; no caller of it appears in this class.
     */
    public void onLoginFinished(Activity activity, ResultCallback<Map<String, String>> callback) {

    }
}
