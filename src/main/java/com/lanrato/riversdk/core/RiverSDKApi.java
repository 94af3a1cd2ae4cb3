/*
 * Keeps one facade instance that the game calls for init, login, logout, purchases, store prices,
 * sharing and web pages. Each call becomes a call on the login handler, the purchase manager,
 * UserRequester or the web-view launcher. Results reach the game as an SDKCallback with a status
 * code and a new mutable String map, built by GameCallback or by the login adapter that adds the
 * game's key names. Web pages and the purchase screen get their callbacks through
 * SDKCallbackInstance instead of directly. sqSDKInit must run first, because it sets the
 * application context, the logging and the SDK configuration that later calls read.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.component.signin.PlatformSignIn;
import com.lanrato.riversdk.component.store.StorePurchaseHandler;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.debug.DebugLogSwitch;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SdkContext;
import com.lanrato.riversdk.core.model.UserManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.config.GlobalConfig;
import com.lanrato.riversdk.global.login.base.AnonymousLoginHandler;
import com.lanrato.riversdk.global.login.base.BaseLoginManager;
import com.lanrato.riversdk.global.login.data.LoginDataManager;
import com.lanrato.riversdk.global.login.state.LoginStateManager;
import com.lanrato.riversdk.global.purchase.delivery.GlobalPurchaseManager;
import com.lanrato.riversdk.global.user.UserRequester;
import com.lanrato.riversdk.global.view.LoginChoiceDialog;
import com.lanrato.riversdk.global.webview.launcher.PurchaseWebViewLauncher;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's facade for the game: joins the game's calls to the login, purchase and web parts.
 */
public class RiverSDKApi {
    public static final String TAG = "RiverSDKApi";
    /**
     * The debug log file, created in the app's internal files directory by sqSDKInit and read back
     * by the log upload through LogHelper.getLogFile.
     */
    public static final String LOG_FILE = "riversdk_log.txt";

    /**
     * Created on the first getInstance call and kept for the process, under getInstance's class
     * lock.
     */
    private static RiverSDKApi instance;

    /**
     * One login handler is shared by every login, logout, login-state check and activity result.
     */
    private final AnonymousLoginHandler loginManager = new AnonymousLoginHandler();
    /**
     * Set by sqSDKInit and null until then; sqSDKhasLogin passes it on as it is.
     */
    private Context appContext;

    /**
     * The SDK of the server region; this build serves the "global" one.
     */
    public static synchronized RiverSDKApi getInstance(String region) {
        // The region is only logged. The first call builds the instance, and every later call gets
        // that same instance whatever region it names. This line runs before sqSDKInit turns on
        // the log file, so it reaches only logcat.
        if (instance == null) {
            LogHelper.i(TAG, "getInstance region=" + region);
            instance = new RiverSDKApi();
        }
        return instance;
    }

    /**
     * Loads the settings, turns debug logging on when its switch is on, answers the game with the
     * app's identity and checks the pre-registration.
     */
    public void sqSDKInit(Activity activity, SDKCallback callback) {
        // Saved first, so sqSDKhasLogin can work later without an activity.
        appContext = activity.getApplicationContext();
        // SdkContext must be set up before getConfig below reads the configuration from it.
        SdkContext.getInstance().init(activity);
        GlobalConfig.init();
        // The file is set before the debug switch is read. Until setDebugable(true), LogHelper
        // writes only to logcat, so this method's lines reach the file only when the switch is on.
        LogHelper.setLogFile(new File(activity.getFilesDir(), LOG_FILE));
        LogHelper.setDebugable(new DebugLogSwitch().isEnabled(activity));

        // The answer holds packageName, gid from GAMECODE, pid from PRODUCTID, ptCode from
        // RiverSDK.PublishPlatform and the stored device id, all under status 1.
        DataBundle config = SdkContext.getInstance().getConfig();
        Map<String, String> data = new HashMap<>();
        data.put("packageName", activity.getPackageName());
        data.put("gid", config.getStringData("GAMECODE"));
        data.put("pid", config.getStringData("PRODUCTID"));
        data.put("ptCode", config.getStringData("RiverSDK.PublishPlatform"));
        data.put("device", new DeviceUtils(activity).getDeviceId());
        LogHelper.i(TAG, "sqSDKInit " + data);
        // The game gets its answer before the pre-registration check starts, so the check can't
        // delay or change the init result.
        callback.onResult(1, data);

        GlobalPurchaseManager.checkUserFromGooglePreRegister(activity);
    }

    /**
     * The hooks from here to onNewIntent only write a debug line; onActivityResult is the only one
     * that acts.
     */
    public void onCreate(Activity activity) {
        LogHelper.d(TAG, "onCreate " + activity);
    }

    public void onStart(Activity activity) {
        LogHelper.d(TAG, "onStart " + activity);
    }

    public void onResume(Activity activity) {
        LogHelper.d(TAG, "onResume " + activity);
    }

    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause " + activity);
    }

    public void onStop(Activity activity) {
        LogHelper.d(TAG, "onStop " + activity);
    }

    public void onDestroy(Activity activity) {
        LogHelper.d(TAG, "onDestroy " + activity);
    }

    public void onRestart(Activity activity) {
        LogHelper.d(TAG, "onRestart " + activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        LogHelper.d(TAG, "onNewIntent " + intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The result goes to the shared login handler, the same one that started the login.
        loginManager.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Logs in again with the saved login type (a guest login when none is saved) while auto login
     * is on; after a logout it shows the login screen.
     */
    public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
        // With auto login on, onLoginFinished logs in again from the saved state. Otherwise the
        // player picks a login on the choice dialog. Both paths answer through the same login
        // adapter, so the game gets the same keys either way.
        if (LoginStateManager.getInstance().isAutoLogin(activity)) {
            loginManager.onLoginFinished(activity, loginCallback(activity, callback));
        } else {
            sqSDKPresentLoginView(activity, callback);
        }
    }

    public void sqSDKGuestLogin(Activity activity, SDKCallback callback) {
        // Each direct login passes its UserType and no extra data to doLoginAction, wrapped in the
        // login adapter.
        loginManager.doLoginAction(activity, UserType.ANYNOMOUS_TYPE, null, loginCallback(activity, callback));
    }

    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        loginManager.doLoginAction(activity, UserType.GOOGLE_TYPE, null, loginCallback(activity, callback));
    }

    public void sqSDKFacebookLogin(Activity activity, SDKCallback callback) {
        loginManager.doLoginAction(activity, UserType.FACEBOOK_TYPE, null, loginCallback(activity, callback));
    }

    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
        loginManager.doLoginAction(activity, UserType.TWITTER_TYPE, null, loginCallback(activity, callback));
    }

    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        // The dialog gets the shared handler, so a login it starts runs through the same handler
        // and state as the direct login methods.
        LoginChoiceDialog.show(activity, loginManager, loginCallback(activity, callback));
    }

    /**
     * Records the game server and role for the logged-in user, then asks for the
     * pre-registration reward of that role.
     */
    public void sqSDKReportServerCode(Activity activity, String serverId, String roleId, String roleName) {
        // The report's outcome is only logged; the game gets no callback for it. The reward
        // request below starts right after reportServer returns, not from these callbacks.
        UserRequester.reportServer(activity, serverId, roleId, roleName, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                LogHelper.i(TAG, "server report recorded " + result);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "server report refused: " + msg);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.w(TAG, "server report failed: " + msg);
            }
        });
        // GlobalPurchaseManager puts its gameId and account arguments in the reward's roleName and
        // roleId, so the reward is delivered to this role.
        GlobalPurchaseManager.getGooglePreRegisterReward(activity, roleName, serverId, roleId);
    }

    public boolean sqSDKhasLogin() {
        // Reads the saved login through the application context from sqSDKInit, so it needs init
        // first but no activity.
        return loginManager.hasLocalLogin(appContext);
    }

    public void sqSDKLogout(Activity activity, SDKCallback callback) {
        // The saved login type is read and converted with UserType.toUserType, so logout acts on
        // the way the player last logged in.
        UserType loginType = UserType.toUserType(LoginDataManager.getInstance().getLoginType(activity));
        loginManager.logout(activity, loginType, new GameCallback(callback));
    }

    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        openPage(activity, WebViewUtil.WebType.USER_CENTER, null, callback);
    }

    public void sqSDKTrackGameEvent(String eventName, String key, String value) {
        // Passed straight to the data monitor, with no callback and no check of the arguments.
        RiverDataMonitor.getInstance().trackEvent(eventName, key, value);
    }

    /**
     * The native purchase screen finds the game's callback in SDKCallbackInstance. purchaseType
     * is kept as the purchase's channel source.
     */
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId,
                                   String orderId, String expand, int purchaseType, SDKCallback callback) {
        PurchaseInfo purchaseInfo = new PurchaseInfo(serverId, roleId, roleLevel, roleName, productId, orderId, expand, "0");
        // Stored as text: purchaseType 2 becomes "2".
        purchaseInfo.setChannelSource(String.valueOf(purchaseType));
        // The callback is registered for the purchase screen and also handed to
        // startInAppPurchase. Registering again replaces an earlier PURCHASE callback that no
        // screen has taken.
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.PURCHASE, callback);
        GlobalPurchaseManager.startInAppPurchase(activity, purchaseInfo, callback);
    }

    /**
     * Answers each listed product that the store sells under its id, as JSON of its productId,
     * price, priceMicros and currencyCode; unknown ids are left out. pricecode is the game's code
     * for this request and comes back under "pricecode".
     */
    public void sqSDKRequestGoogleSkuDetail(Activity activity, final int pricecode, List<String> productIds, final SDKCallback callback) {
        // A new store handler is made for each request. Example: pricecode 7 with ids a and b,
        // where the store knows only a, gives status 1 with {pricecode: "7", a: JSON of a}.
        new StorePurchaseHandler().queryProductDetails(activity, productIds, new PurchaseCallback<List<PurchaseProductDetails>>() {
            @Override
            public void onSuccess(List<PurchaseProductDetails> detailsList) {
                Map<String, String> data = new HashMap<>();
                data.put("pricecode", String.valueOf(pricecode));
                try {
                    for (PurchaseProductDetails details : detailsList) {
                        data.put(details.getProductId(), new JSONObject().put("productId", details.getProductId())
                                .put("price", details.getPrice()).put("priceMicros", details.getPriceMicros())
                                .put("currencyCode", details.getCurrencyCode()).toString());
                    }
                } catch (JSONException e) {
                    // A JSON build error drops the whole answer and goes through onFailure below
                    // as status 0 with its message. The return keeps the success answer from also
                    // being sent.
                    onFailure(0, e.getMessage());
                    return;
                }
                callback.onResult(1, data);
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                // Failures reach the game as {msg} under the store's status code.
                new GameCallback(callback).onFailure(statusCode, errorMessage);
            }

            @Override
            public void onError(int statusCode, String errorMessage, Map<String, Object> extInfo) {
                // An error is reported like a failure; extInfo is dropped.
                onFailure(statusCode, errorMessage);
            }

            @Override
            public void onCancel() {
                // A cancel reaches the game as status -1 with msg "cancelled".
                onFailure(-1, "cancelled");
            }
        });
    }

    public void sqSDKPresentOnlineChatView(Activity activity) {
        // With no callback, null is registered, which replaces any WEBVIEW callback no page has
        // taken yet.
        openPage(activity, WebViewUtil.WebType.ONLINE_CHAT, null, null);
    }

    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        openPage(activity, WebViewUtil.WebType.FAQ, null, callback);
    }

    /**
     * Shares the image with the role's name as its text; a missing image fails with a msg.
     */
    public void sqSDKFacebookShare(Activity activity, String shareType, String serverId, String roleId, String roleName, String imagePath,
                                   final SDKCallback callback) {
        // roleName becomes the share text and imagePath the image; shareType, serverId and roleId
        // are only logged.
        LogHelper.i(TAG, "sqSDKFacebookShare shareType=" + shareType + " serverId=" + serverId + " roleId=" + roleId + " image=" + imagePath);
        PlatformSignIn.share(activity, UserType.FACEBOOK_TYPE.name(), imagePath, roleName, new PlatformSignIn.ShareCallback() {
            @Override
            public void onShared(boolean shared, String msg) {
                Map<String, String> data = new HashMap<>();
                data.put("msg", msg);
                // Status is 1 when shared and 0 otherwise; msg is passed along either way.
                callback.onResult(shared ? 1 : 0, data);
            }
        });
    }

    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        Bundle bundle = new Bundle();
        // The URL reaches the page under WebViewUtil.URL_KEY inside a DataBundle.
        bundle.putString(WebViewUtil.URL_KEY, url);
        openPage(activity, WebViewUtil.WebType.LINK, new DataBundle(bundle), callback);
    }

    /**
     * The SDK language code that the SDK's pages use.
     */
    public void sqSDKSetLocalLanguage(Activity activity, int language) {
        LogHelper.i(TAG, "sqSDKSetLocalLanguage " + language);
        // The code is only stored in SdkContext; nothing open is reloaded here.
        SdkContext.getInstance().setLanguage(language);
    }

    public void sqSDKBindPlatform(Activity activity, UserType bindType, SDKCallback callback) {
        // Bind and unbind answer through GameCallback: the server's map on success, {msg} on
        // failure or error.
        UserRequester.bind(activity, bindType, new GameCallback(callback));
    }

    public void sqSDKUnbindPlatform(Activity activity, UserType bindType, SDKCallback callback) {
        UserRequester.unbind(activity, bindType, new GameCallback(callback));
    }

    private void openPage(Activity activity, WebViewUtil.WebType webType, DataBundle dataBundle, ShowViewCallback callback) {
        // Registered before the launch, because the page is started by an Intent and takes its
        // callback from SDKCallbackInstance.
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
        PurchaseWebViewLauncher.open(activity, webType, dataBundle, -1);
    }

    /**
     * A login's result under the game's names (userType, userId, timeStamp, sign, device,
     * gameCode, channelId) beside the server's; a login that asks for complete user info then
     * shows the tip.
     */
    private ResultCallback<Map<String, String>> loginCallback(final Activity activity, SDKCallback callback) {
        return new GameCallback(callback) {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                // The server's keys are kept and the game's names are added as copies. A server
                // key absent from the result makes the game's key null.
                Map<String, String> data = new HashMap<>(result);
                data.put("userType", result.get("USER_TYPE"));
                data.put("userId", result.get("UID"));
                data.put("timeStamp", result.get("TIMESTAMP"));
                data.put("sign", result.get("GAME_TOKEN"));
                // device and gameCode come from this device and the config, not from the server.
                data.put("device", new DeviceUtils(activity).getDeviceId());
                data.put("gameCode", SdkContext.getInstance().getConfig().getStringData("GAMECODE"));
                data.put("channelId", UserManager.getInstance().getLoginChannel());
                // The game hears of the login before the user-info tip is shown.
                callback.onResult(code, data);
                // Only the exact string "1" shows the tip; an absent NEED_COMPLETE shows none.
                if ("1".equals(result.get("NEED_COMPLETE"))) {
                    BaseLoginManager.showUserInfoTipDialog(activity);
                }
            }
        };
    }

    /**
     * Hands a result to the game in a mutable map; a failure or error as its msg.
     */
    private static class GameCallback implements ResultCallback<Map<String, String>> {
        /**
         * Protected so the login adapter's onSuccess can answer the same game callback.
         */
        protected final SDKCallback callback;

        GameCallback(SDKCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(int code, Map<String, String> result) {
            // A new HashMap, so the game gets a mutable map it can add keys to without touching
            // the map passed in.
            callback.onResult(code, new HashMap<>(result));
        }

        @Override
        public void onFailure(int code, String msg) {
            Map<String, String> data = new HashMap<>();
            // Example: onFailure(0, "timeout") hands the game status 0 and {msg: "timeout"}.
            data.put("msg", msg);
            callback.onResult(code, data);
        }

        @Override
        public void onError(int code, String msg) {
            // Errors reach the game the same way as failures and keep their own code.
            onFailure(code, msg);
        }
    }
}
