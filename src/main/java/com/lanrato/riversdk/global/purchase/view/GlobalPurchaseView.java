/*
 * Runs the store purchase for the PurchaseInfo in the launch intent behind a spinner and reports
 * one result to the game's purchase callback. onCreate takes the PURCHASE callback from
 * SDKCallbackInstance and reads the publish platform and its app key from the config. It then
 * starts an ActionChain at index 0 over six actions, under a PurchaseSession whose
 * PurchaseCallback turns each outcome into a status code and a "msg" map. report sends that map at
 * most once, because it clears the field before calling, and then finishes the screen. onDestroy
 * cancels the session and reports a cancel only if no result went out yet.
 */
package com.lanrato.riversdk.global.purchase.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.store.StorePurchaseHandler;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SdkContext;
import com.lanrato.riversdk.core.purchase.PurchaseSession;
import com.lanrato.riversdk.core.purchase.action.Action;
import com.lanrato.riversdk.core.purchase.action.ActionChain;
import com.lanrato.riversdk.core.purchase.action.ConsumeAction;
import com.lanrato.riversdk.core.purchase.action.DeliverAction;
import com.lanrato.riversdk.core.purchase.action.GetOrderIdAction;
import com.lanrato.riversdk.core.purchase.action.InAppPurchaseAction;
import com.lanrato.riversdk.core.purchase.action.InitAction;
import com.lanrato.riversdk.core.purchase.action.QueryProductDetailsAction;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.manager.BasePurchaseManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.global.purchase.delivery.GlobalPurchaseFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The native purchase screen: runs the store purchase of the PurchaseInfo it is started with and
 * reports the outcome once to the game's SDKCallback (kept in SDKCallbackInstance). Leaving the
 * screen cancels the purchase.
 */
public class GlobalPurchaseView extends Activity {
    public static final String TAG = "GlobalPurchaseView";
    /**
     * Status sent when the purchase is cancelled, or when the screen is destroyed before any other
     * result was reported.
     */
    public static final int CANCEL_CODE = -1;

    private PurchaseSession session;
    /**
     * Null after a result has been sent, or when no callback was registered; report and onDestroy
     * both test it so the game hears at most one result.
     */
    private SDKCallback sdkCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        // Whatever remove returns for the PURCHASE type gets the result; if it returns null,
        // report still logs and finishes but sends nothing.
        sdkCallback = SDKCallbackInstance.getInstance().remove(SDKCallbackInstance.SDKCallbackType.PURCHASE);
        PurchaseInfo purchaseInfo = (PurchaseInfo) getIntent().getSerializableExtra(BasePurchaseManager.PURCHASE_INFO);

        DataBundle config = SdkContext.getInstance().getConfig();
        // Enum valueOf: the configured text must exactly match a Platform constant name, or this
        // line throws and no purchase starts.
        PlatformInfo.Platform platform = PlatformInfo.Platform.valueOf(config.getStringData("RiverSDK.PublishPlatform"));
        // Only ONESTORE reads ONESTORE_APPID; every other platform uses GOOGLE_API_KEY.
        String appKey = config.getStringData(platform == PlatformInfo.Platform.ONESTORE ? "ONESTORE_APPID" : "GOOGLE_API_KEY");
        // The list order is the step order handed to the chain, which is started at index 0 (the
        // init action) below.
        List<Action> actions = new ArrayList<Action>(Arrays.asList(new InitAction("init"),
                new QueryProductDetailsAction("queryProductDetails"), new GetOrderIdAction("getOrderId"),
                new InAppPurchaseAction("purchase"), new ConsumeAction("consume"), new DeliverAction("deliver")));
        session = new PurchaseSession(purchaseInfo, new GlobalPurchaseFlow(platform), getIntent().getExtras(), new PurchaseCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // A success reports status 1 with msg "success" plus the PRODUCT_ID read from the
                // result bundle.
                Map<String, String> data = message("success");
                data.put("PRODUCT_ID", result.getString("PRODUCT_ID"));
                report(1, data);
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                // Failure forwards its own status code and message unchanged.
                report(statusCode, message(errorMessage));
            }

            @Override
            public void onError(int statusCode, String errorMessage, Map<String, Object> extInfo) {
                // Same as a failure; extInfo is not passed on to the game.
                report(statusCode, message(errorMessage));
            }

            @Override
            public void onCancel() {
                reportCancel();
            }
        });
        // The platform and app key reach the first action as the argument of proceed, not through
        // the session.
        new ActionChain(this, actions, 0, new StorePurchaseHandler(), session).proceed(new PlatformInfo.PlatformConfig(platform, appKey));
    }

    private Map<String, String> message(String msg) {
        Map<String, String> data = new HashMap<>();
        data.put("msg", msg);
        return data;
    }

    private void reportCancel() {
        report(CANCEL_CODE, message(ResourceUtils.getString(this, "r1_user_cancel")));
    }

    /**
     * Clearing sdkCallback before onResult means any later call, including the check in onDestroy,
     * finds null and sends nothing more. finish runs even when no callback was there.
     */
    private void report(int statusCode, Map<String, String> data) {
        LogHelper.i(TAG, "purchase result statusCode=" + statusCode + " data=" + data);
        if (sdkCallback != null) {
            SDKCallback callback = sdkCallback;
            sdkCallback = null;
            callback.onResult(statusCode, data);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // cancel runs on every destroy, also after a reported success; the cancel result goes out
        // only when nothing was reported, e.g. the user leaves mid-purchase.
        session.cancel();
        if (sdkCallback != null) {
            reportCancel();
        }
        super.onDestroy();
    }
}
