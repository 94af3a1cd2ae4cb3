/*
 * Static helpers around a purchase. They track its start and its errors with RiverDataMonitor,
 * open a purchase screen that receives the PurchaseInfo as an Intent extra, and answer a failure
 * to the SDKCallback with a map holding only the message. The class keeps no state, so the helpers
 * can be called in any order.
 */
package com.lanrato.riversdk.core.purchase.manager;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

public class BasePurchaseManager {
    public static final String TAG = "BasePurchaseManager";
    /**
     * The extra under which a purchase screen gets its PurchaseInfo.
     */
    public static final String PURCHASE_INFO = "purchase_info";

    /**
     * Records that the game starts a purchase.
     */
    public static void beforePurchase(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.i(TAG, "beforePurchase productId=" + purchaseInfo.getProductId() + " cpOrderId=" + purchaseInfo.getCpOrderId());
        // The product id goes under af_content_id, the same key reportPurchaseError uses, so both
        // events carry the product under one key.
        RiverDataMonitor.getInstance().trackEvent("af_initiated_checkout", "af_content_id", purchaseInfo.getProductId());
    }

    /**
     * Starts the purchase screen of that class name with the purchase.
     */
    public static void launchPurchaseView(Activity activity, String className, PurchaseInfo purchaseInfo) {
        Intent intent = new Intent();
        intent.setClassName(activity, className);
        // PurchaseInfo is Serializable, so it can travel in the Intent; the started screen reads
        // it back under PURCHASE_INFO.
        intent.putExtra(PURCHASE_INFO, purchaseInfo);
        activity.startActivity(intent);
    }

    public static void notifyPurchaseFailure(int statusCode, String msg, SDKCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("msg", msg);
        // The status code is passed through unchanged; data holds one entry, msg, which may be
        // null since HashMap accepts null values.
        callback.onResult(statusCode, data);
    }

    public static void reportPurchaseError(PurchaseInfo purchaseInfo, int code, String msg) {
        Map<String, String> values = new HashMap<>();
        values.put("af_content_id", purchaseInfo.getProductId());
        values.put("code", String.valueOf(code));
        values.put("msg", msg);
        RiverDataMonitor.getInstance().trackEvent("custom_purchase_error", values);
    }
}
