/*
 * Runs the global-build purchase flow. It picks between a native purchase view and a payment web
 * view, and asks the game server for order ids. It also sends signed store receipts to the server
 * for delivery and checks or claims a Google Play pre-registration reward. Order requests go from
 * a store-specific method that signs fields into requestServerGetOrderId, which merges them with
 * the purchase details and posts them. Delivery entities carry their target address under "url",
 * which postDeliverRequest strips off before posting. State is shared through the SdkContext and
 * UserManager singletons and the GlobalPurchaseRecordDao instance.
 */
package com.lanrato.riversdk.global.purchase.delivery;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TimestampUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.constant.PlatformConstants;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkContext;
import com.lanrato.riversdk.core.model.UserManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.dao.PurchaseRecordDao;
import com.lanrato.riversdk.core.purchase.manager.BasePurchaseManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.global.config.GlobalConfig;
import com.lanrato.riversdk.global.order.OrderRequester;
import com.lanrato.riversdk.global.purchase.dao.GlobalPurchaseRecordDao;
import com.lanrato.riversdk.global.purchase.verify.GooglePlayVerifier;
import com.lanrato.riversdk.global.webview.launcher.PaymentWebViewLauncher;

import java.util.Map;

import org.json.JSONObject;

/**
 * Only static members are declared here, so it is never instantiated for its own state.
 * beforePurchase, launchPurchaseView, notifyPurchaseFailure and reportPurchaseError are not
 * declared in this class and resolve through BasePurchaseManager.
 */
public class GlobalPurchaseManager extends BasePurchaseManager {
    /**
     * Log tag passed to every LogHelper call in this class; its text does not match the class
     * name.
     */
    public static final String TAG = "GlobalPurchaseManagerImpl";

    /**
     * Runs beforePurchase first, then picks a branch from two checks. If the record dao reports
     * the Play Store as unavailable and the stored publish platform is in PUBLISH_PLATFORMS, it
     * requests an order, tracks the purchase as "google" and opens the native purchase view. Every
     * other combination opens the payment web view. Only the web-view branch hands callback on, so
     * only it can report a close to the caller.
     */
    @RiverLogger
    public static void startInAppPurchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback) {
        beforePurchase(activity, purchaseInfo);

        PurchaseRecordDao purchaseRecordDao = GlobalPurchaseRecordDao.getInstance();
        String publishPlatform = SdkContext.getInstance().getSharedData().getStringData("RiverSDK.PublishPlatform");
        // Example: with the store reported available the first operand is false, so the else
        // branch runs whatever the platform is. With the store unavailable but the platform
        // missing from the list, the else branch runs as well.
        if (!purchaseRecordDao.isPlayStoreAvailable(activity) && PlatformConstants.PUBLISH_PLATFORMS.contains(publishPlatform)) {
            requestGlobalOrder(activity, purchaseInfo);
            RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google");
            showPurchaseView(activity, purchaseInfo);
        } else {
            LogHelper.i(TAG,"sqSDKInAppPurchase googlePlay:" + publishPlatform);
            // The web view is launched before the order request. The order result only updates the
            // dao's order status and never touches the view or callback.
            showPaymentWebView(activity, purchaseInfo, callback);
            requestGlobalOrder(activity, purchaseInfo);
        }
    }

    /**
     * Registers a WEBVIEW-type ShowViewCallback before launching the page, so the listener is
     * already in place when the view can be dismissed. Showing the view does nothing. Closing it
     * reports a purchase failure with code 10007 and a localized message through
     * notifyPurchaseFailure.
     */
    @RiverLogger
    private static void showPaymentWebView(final Activity activity, PurchaseInfo purchaseInfo, final SDKCallback callback) {
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.WEBVIEW, new ShowViewCallback() {
            @Override
            public void onViewShow() {
            }

            @Override
            public void onViewDismiss() {
                notifyPurchaseFailure(10007, ResourceUtils.getString(activity, "r1_thrid_payment_close"), callback);
            }
        });

        PaymentWebViewLauncher.launch(activity, purchaseInfo);
    }

    /**
     * Asks the server for an order and records only a boolean outcome in the dao against the
     * activity. Success stores true and the returned JSON is not read. Both failure and error
     * store false. Only the error path also reports the purchase error, with the code and message
     * it received.
     */
    @RiverLogger
    public static void requestGlobalOrder(final Activity activity, final PurchaseInfo purchaseInfo) {
        OrderRequester.request(activity, purchaseInfo, new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(int what, JSONObject result) {
                GlobalPurchaseRecordDao.getInstance().setOrderStatus(activity,true);
            }

            @Override
            public void onFailure(int what, String msg) {
                GlobalPurchaseRecordDao.getInstance().setOrderStatus(activity,false);
            }

            @Override
            public void onError(int what, String errorMsg) {
                GlobalPurchaseRecordDao.getInstance().setOrderStatus(activity,false);
                reportPurchaseError(purchaseInfo, what, errorMsg);
            }
        });
    }

    /**
     * The purchase view is named by a fully qualified class-name string. Moving or renaming that
     * class needs this literal changed too, because the compiler cannot check it.
     */
    @RiverLogger
    public static void showPurchaseView(Activity activity, PurchaseInfo purchaseInfo) {
        launchPurchaseView(activity, "com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView", purchaseInfo);
    }
    /**
     * Builds a signed OneStore order request and delegates the posting to requestServerGetOrderId,
     * which reports to callback. The price sent is the product's micros string, and the currency
     * comes from the same product details. Unlike the Google Play variant, it also adds the
     * configured OneStore app id to the extras.
     */
    public static void requestOneStoreOrder(Activity activity, PurchaseInfo purchaseInfo,
                                            PurchaseProductDetails productDetails, ResultCallback<String> callback){
        final String localCurrency = productDetails.getCurrencyCode();
        final String localMoney = productDetails.getPriceMicros();

        String timeStamp = TimestampUtils.getTimestamp();
        //ARGUMENTS
        String secretKey = SdkContext.getInstance().getGameData().getStringData("SECRETKEY");
        String userId = UserManager.getInstance().getLoginAccount();
        String gameId = SdkContext.getInstance().getGameData().getStringData("PRODUCTID");
        String appId = SdkContext.getInstance().getGameData().getStringData("ONESTORE_APPID");
        // The server presumably rebuilds this exact concatenation, so the field order must not
        // change. The order is secret key, game id, server id, login account, product id, cp order
        // id, money, currency, timestamp. Java string concatenation turns any null field into the
        // text "null" rather than failing.
        String signString =
                secretKey + gameId + purchaseInfo.getServerId() + userId + purchaseInfo.getProductId() + purchaseInfo.getCpOrderId() +
                        localMoney + localCurrency + timeStamp;

        // The same timeStamp value goes into both the signature and the extras, so the two always
        // match within one request.
        String sign = SignUtils.sign(signString);
        Bundle extras = new Bundle();
        extras.putString("sign", sign);
        extras.putString("timeStamp", timeStamp);
        extras.putString("appId",appId);

        requestServerGetOrderId(activity, GlobalConfig.getBaseUrl() + "one_store/submit", extras, purchaseInfo, productDetails, callback);

    }

    /**
     * Uses the same signature fields and order as the OneStore request but posts to the
     * google_play submit path with no app id. Here userId holds the login account, while
     * requestServerGetOrderId sends the user id and login account under separate keys.
     */
    public static void requestGooglePlayOrder(Activity activity, PurchaseInfo purchaseInfo
            , PurchaseProductDetails productDetails, ResultCallback<String> callback) {

        final String localCurrency = productDetails.getCurrencyCode();
        final String localMoney = productDetails.getPriceMicros();

        String timeStamp = TimestampUtils.getTimestamp();
        //ARGUMENTS
        String secretKey = SdkContext.getInstance().getGameData().getStringData("SECRETKEY");
        String userId = UserManager.getInstance().getLoginAccount();
        String gameId = SdkContext.getInstance().getGameData().getStringData("PRODUCTID");
        String signString =
                secretKey + gameId + purchaseInfo.getServerId() + userId + purchaseInfo.getProductId() + purchaseInfo.getCpOrderId() +
                        localMoney + localCurrency + timeStamp;

        String sign = SignUtils.sign(signString);
        Bundle extras = new Bundle();
        extras.putString("timeStamp", timeStamp);
        extras.putString("sign", sign);

        requestServerGetOrderId(activity, GlobalConfig.getBaseUrl() + "google_play/submit"
                , extras, purchaseInfo, productDetails, callback);
    }


    /**
     * Resolves the pre-register product id from shared data, falling back to a string resource. It
     * stops when neither gives a value or when the dao already records a claimed reward. Otherwise
     * it verifies the product through Google Play with the caller's ids. Only success writes the
     * dao flag, so failure, error or cancel leave it unset and a later call tries again.
     */
    @RiverLogger
    public static void getGooglePreRegisterReward(final Activity activity, String gameId, String serverId, String account) {
        String productId = SdkContext.getInstance().getSharedData().getStringData("RiverSDK.PreRegisterId");
        if (TextUtils.isEmpty(productId)) {
            productId = ResourceUtils.getString(activity, "gp_pre_register_product_id");
        }

        // An empty shared value and an empty resource together mean no pre-register product is
        // configured, and nothing happens.
        if (TextUtils.isEmpty(productId)) return;

        LogHelper.i(TAG, "getGooglePreRegisterRewardIfNeed productId=" + productId);

        // 查看本地是否有记录，已领过就直接返回
        PurchaseRecordDao purchaseRecordDao = GlobalPurchaseRecordDao.getInstance();
        if (purchaseRecordDao.hasPreRegisterReward(activity)) {
            LogHelper.i(TAG, "you had get the pre-register reward. id=" + productId);
            return;
        }

        // serverId, account, gameId and the resolved productId come from the caller or the lookup
        // above; every other argument is a fixed literal.
        PurchaseInfo purchaseInfo = new PurchaseInfo(serverId, account, "1", gameId, productId, "", "", "1");

        // 先设置 Google Play Api Key
        PlatformInfo.setGoogleApiKey(SdkContext.getInstance().getGameData().getStringData("GOOGLE_API_KEY"));
        // A new verifier is created on each call, and the Google API key is set just before it so
        // that verification sees the current configured key.
        GooglePlayVerifier googlePlayVerifier = new GooglePlayVerifier();
        googlePlayVerifier.verify(activity, PlatformInfo.Platform.GOOGLEPLAY, purchaseInfo, new PurchaseCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                LogHelper.i(TAG, "getPreRegisterReward onSuccess");
                GlobalPurchaseRecordDao.getInstance().setPreRegisterReward(activity);
            }

            @Override
            public void onFailure(int what, String errorTips) {
                String msg = "[ code = " + what + " ] " + errorTips;
                LogHelper.w(TAG, "getPreRegisterReward onFailure msg = " + msg);
            }

            @Override
            public void onError(int what, String errorTips, Map<String, Object> extra) {
                String msg = "[ code = " + what + " ] " + errorTips;
                LogHelper.w(TAG, "getPreRegisterReward onError msg = " + msg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "getPreRegisterReward onCancel");
            }
        });

    }

    /**
     * 通过 Google Play 查询用户是否预注册过，并记录结果
     */
    public static void checkUserFromGooglePreRegister(Context context) {
        // Only the application context reaches the asynchronous verify call, so the pending
        // callback does not hold the caller's context. The resource lookup still uses the context
        // as passed.
        final Context appContext = context.getApplicationContext();
        String productId = SdkContext.getInstance().getSharedData().getStringData("RiverSDK.PreRegisterId");
        if (TextUtils.isEmpty(productId)) {
            productId = ResourceUtils.getString(context, "gp_pre_register_product_id");
        }
        if (TextUtils.isEmpty(productId)) return;

        LogHelper.i(TAG, "checkUserFromGooglePreRegister productId=" + productId);
        // This check uses the UserManager flag, while getGooglePreRegisterReward checks the dao.
        // The two methods keep separate records of the reward.
        if (UserManager.getInstance().isPreRegisterRewarded()) return;

        // Only the product id is set, because this check needs no server, role or order details.
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setProductId(productId);

        PlatformInfo.setGoogleApiKey(SdkContext.getInstance().getGameData().getStringData("GOOGLE_API_KEY"));
        GooglePlayVerifier googlePlayVerifier = new GooglePlayVerifier();
        googlePlayVerifier.verify(appContext, PlatformInfo.Platform.GOOGLEPLAY, purchaseInfo, new PurchaseCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                LogHelper.i(TAG, "checkUserFromGooglePreRegister onSuccess");
                // A null or empty result bundle counts as "not pre-registered" and clears the flag
                // instead of setting it.
                if (result == null || result.size() == 0) {
                    LogHelper.i(TAG, "checkUserFromGooglePreRegister success, but not found preRegisterId!!!");
                    UserManager.getInstance().setPreRegisterRewarded(false);
                    return;
                }

                // The tracking event fires only when the flag moves from false to true, so a
                // repeated success does not track the reward twice.
                if (!UserManager.getInstance().isPreRegisterRewarded()) {
                    RiverDataMonitor.getInstance().trackEvent("custom_pre_register_reward", "from_pre_register", "");
                }

                UserManager.getInstance().setPreRegisterRewarded(true);
            }

            // Failure, cancel and error all reset the flag to false, so only a non-empty
            // successful result leaves it true.
            @Override
            public void onFailure(int what, String errorTips) {
                String msg = "[ code = " + what + " ] " + errorTips;
                LogHelper.w(TAG, "checkUserFromGooglePreRegister onFailure msg = " + msg);
                UserManager.getInstance().setPreRegisterRewarded(false);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "checkUserFromGooglePreRegister onCancel");
                UserManager.getInstance().setPreRegisterRewarded(false);
            }

            @Override
            public void onError(int what, String errorTips, Map<String, Object> extra) {
                String msg = "[ code = " + what + " ] " + errorTips;
                LogHelper.w(TAG, "checkUserFromGooglePreRegister onFailure msg = " + msg);
                UserManager.getInstance().setPreRegisterRewarded(false);
            }
        });

    }

    /**
     * Builds the order-request body from the purchase, the user, the local price and the game ids.
     * It posts the body to url and reports the order id through callback. The extras are merged
     * last, so any extras key with the same name replaces the value set here.
     */
    @RiverLogger
    private static void requestServerGetOrderId(Activity activity, String url, Bundle extras, final PurchaseInfo purchaseInfo,
                                  PurchaseProductDetails productDetails, final ResultCallback<String> callback) {
        final String localCurrency = productDetails.getCurrencyCode();
        final String localMoney = productDetails.getPriceMicros();

        //ARGUMENTS
        String userId = UserManager.getInstance().getUserId();
        // Both the internal user id and the login account are sent, under the keys "userId" and
        // "loginAccount".
        String userAccount = UserManager.getInstance().getLoginAccount();
        String gameId = SdkContext.getInstance().getGameData().getStringData("PRODUCTID");
        String gameCode = SdkContext.getInstance().getGameData().getStringData("GAMECODE");

        Bundle bundle = new Bundle();
        bundle.putString("productId", purchaseInfo.getProductId());
        bundle.putString("serverId", purchaseInfo.getServerId());
        bundle.putString("roleId", purchaseInfo.getRoleId());
        bundle.putString("roleName", purchaseInfo.getRoleName());
        bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
        bundle.putString("remark", purchaseInfo.getRemark());
        bundle.putString("channelSource", purchaseInfo.getChannelSource());
        bundle.putString("loginAccount", userAccount);
        bundle.putString("userId", userId);
        bundle.putString("localMoney", localMoney);
        bundle.putString("localCurrency", localCurrency);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        if (extras != null) {
            bundle.putAll(extras);
        }

        RequestEntity entity = new RequestEntity(bundle);
        HttpClient.getInstance().post(activity, url ,entity,  false, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG,"requestServerGetOrderId callbackSuccess result:" + JsonUtils.toJson(jsonObject));
                // A body with result 1 yields data.orderId with what=1. Any other result yields
                // onFailure(0, msg). A null body reaches no callback at all.
                if (jsonObject != null) {
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    if (result == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // optString returns an empty string when orderId is absent, so a success
                        // without an id passes "" to the caller.
                        String orderId = data.optString("orderId");
                        callback.onSuccess(1, orderId);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }

            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG,"requestServerGetOrderId callbackError error:" + msg);
                // Transport-level errors are always reported as code 10001 with the client's
                // message.
                callback.onError(10001, msg);
            }
        });
    }
    /**
     * @param purchaseData 需要传递参数
     *                     getOriginPurchaseData()
     *                     getSignature()
     *                     getDeveloperPayload()
     */
    public static void requestServerDeliver(Activity activity, PurchaseInfo purchaseInfo, final StorePurchaseData purchaseData, final ResultCallback<StorePurchaseData> callback) {
        // Builds the Google Play delivery entity, which may include the role fields from
        // purchaseInfo, then hands it to the shared post routine.
        LogHelper.d(TAG,"requestServerDeliver purchase:" + purchaseData);
        RequestEntity entity = buildDeliverEntity(purchaseInfo, purchaseData);
        postDeliverRequest(activity, entity, purchaseData, callback);

    }

    /**
     * OneStore delivery needs no PurchaseInfo; every field comes from the store purchase data and
     * the game configuration.
     */
    public static void requestServerDeliverForOne(Activity activity, final StorePurchaseData purchaseData, final ResultCallback<StorePurchaseData> callback) {
        LogHelper.d(TAG,"requestServerDeliverForOne purchaseData:" + purchaseData);
        RequestEntity entity = buildOneStoreDeliverEntity(purchaseData);
        postDeliverRequest(activity, entity, purchaseData, callback);

    }

    /**
     * Marks the request with retry "0" and then removes the "url" entry, which becomes the post
     * target. The remove has to happen before posting so the address is not also sent as a body
     * parameter.
     */
    @RiverLogger
    private static void postDeliverRequest(Activity activity, RequestEntity entity, final StorePurchaseData purchaseData, final ResultCallback<StorePurchaseData> callback) {
        entity.put("retry", "0");
        String url = entity.remove("url");
        HttpClient.getInstance().post(activity, url, entity, false, new JsonCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG,"requestServerDeliver callbackSuccess result:" + JsonUtils.toJson(jsonObject));
                if (jsonObject != null) {
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    // On success the caller is notified first, and then the amount in the
                    // response's data object is tracked. Any other result returns onFailure(0,
                    // msg), and a null body produces no callback.
                    if (result == 1) { // 成功
                        callback.onSuccess(1, purchaseData);
                        trackDollars(jsonObject.optJSONObject("data"));
                    } else {
                        callback.onFailure(0, msg);
                    }
                }

            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG,"requestServerDeliver callbackError error:" + msg);
                // The error path skips the callback when it is null and otherwise reports code
                // 10001.
                if (callback != null) {
                    callback.onError(10001, msg);
                }
            }
        });
    }

    /**
     * Reads "money" as a string and tracks it as a float. For example, "4.99" is tracked as 4.99f.
     * A missing or empty value is skipped, and a value that does not parse is caught and printed
     * without being tracked.
     */
    private static void trackDollars(JSONObject jsonObject) {
        if (jsonObject != null) {
            String dollars = jsonObject.optString("money");
            LogHelper.i(TAG, "purchase dollars=" + dollars);
            if (!TextUtils.isEmpty(dollars)) {
                try {
                    RiverDataMonitor.getInstance().trackNDollars(Float.valueOf(dollars));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Signs the secret key, the original purchase data, the store signature, the developer payload
     * and the timestamp, in that order. The developer payload is sent as "orderId". A null
     * purchaseInfo leaves out the reward flag, user id, server id and role fields, and sends only
     * the receipt and login account.
     */
    public static RequestEntity buildDeliverEntity(PurchaseInfo purchaseInfo, StorePurchaseData purchaseData) {
        String url = GlobalConfig.getBaseUrl() + "google_play/callback";
        String timeStamp = TimestampUtils.getTimestamp();
        //ARGUMENTS
        String secretKey = SdkContext.getInstance().getGameData().getStringData("SECRETKEY");
        String loginAccount = UserManager.getInstance().getLoginAccount();

        String signString =
                secretKey + purchaseData.getOriginPurchaseData() + purchaseData.getSignature() + purchaseData.getDeveloperPayload() + timeStamp;

        String sign = SignUtils.sign(signString);
        Bundle extras = new Bundle();
        extras.putString("timeStamp", timeStamp);
        extras.putString("sign", sign);
        extras.putString("purchaseData", purchaseData.getOriginPurchaseData());
        extras.putString("dataSignature", purchaseData.getSignature());
        extras.putString("orderId", purchaseData.getDeveloperPayload());
        extras.putString("loginAccount", loginAccount);
        if (purchaseInfo != null) {
            String userId = UserManager.getInstance().getUserId();
            extras.putString("isReward", purchaseInfo.isReward());
            extras.putString("userId", userId);
            extras.putString("serverId", purchaseInfo.getServerId());
            extras.putString("roleName", purchaseInfo.getRoleName());
            extras.putString("roleId", purchaseInfo.getRoleId());
        }
        return buildEntity(url, extras, purchaseData);
    }
    /**
     * Posts to the one_store callback_v5 path. It uses the same signature order as Google Play
     * delivery but sends the original purchase data under "txid" and adds the OneStore app id. It
     * carries no login account or role fields.
     */
    public static RequestEntity buildOneStoreDeliverEntity(StorePurchaseData purchaseData) {
        String url = GlobalConfig.getBaseUrl() + "one_store/callback_v5";
        String timeStamp = TimestampUtils.getTimestamp();
        //ARGUMENTS
        String secretKey = SdkContext.getInstance().getGameData().getStringData("SECRETKEY");
        String appId = SdkContext.getInstance().getGameData().getStringData("ONESTORE_APPID");

        String signString =
                secretKey + purchaseData.getOriginPurchaseData() + purchaseData.getSignature() + purchaseData.getDeveloperPayload() + timeStamp;

        String sign = SignUtils.sign(signString);
        Bundle extras = new Bundle();
        extras.putString("timeStamp", timeStamp);
        extras.putString("sign", sign);
        extras.putString("appId",appId);
        extras.putString("txid", purchaseData.getOriginPurchaseData());
        extras.putString("dataSignature", purchaseData.getSignature());
        extras.putString("orderId", purchaseData.getDeveloperPayload());
        return buildEntity(url, extras, purchaseData);
    }

    /**
     * Builds the base bundle of game id, game code, the purchase's product id and the target url.
     * The extras are merged afterwards and win on duplicate keys. The "url" entry is stripped
     * again in postDeliverRequest before sending.
     */
    private static RequestEntity buildEntity(String url, Bundle extras, StorePurchaseData purchaseData) {
        String gameId = SdkContext.getInstance().getGameData().getStringData("PRODUCTID");
        String gameCode = SdkContext.getInstance().getGameData().getStringData("GAMECODE");

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("productId", purchaseData.getProductId());
        bundle.putString("gameCode", gameCode);
        // others
        bundle.putString("url", url);
        if (extras != null) {
            bundle.putAll(extras);
        }

        return new RequestEntity(bundle);
    }
}
