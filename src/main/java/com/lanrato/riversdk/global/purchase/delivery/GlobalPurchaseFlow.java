/*
 * Adapts GlobalPurchaseManager's ResultCallback answers to the PurchaseCallback the purchase steps
 * expect. It picks One Store's or Google Play's request by the platform fixed at construction.
 * requestOrderId turns the server's order id into an OrderInfo, and deliver turns the delivered
 * purchase into a DeliveredProduct. Failures pass their code and message through unchanged.
 */
package com.lanrato.riversdk.global.purchase.delivery;

import android.app.Activity;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.purchase.PurchaseFlow;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.DeliveredProduct;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;

/**
 * Orders and delivers through GlobalPurchaseManager, on Google Play's or One Store's endpoints.
 */
public class GlobalPurchaseFlow implements PurchaseFlow {
    /**
     * Any platform other than ONESTORE, including null, takes the Google Play path in both
     * methods.
     */
    private final PlatformInfo.Platform platform;

    public GlobalPurchaseFlow(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    @Override
    public void requestOrderId(Activity activity, final PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, final PurchaseCallback<OrderInfo> callback) {
        ResultCallback<String> orderCallback = new ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String orderId) {
                // The product id comes from the PurchaseInfo, not the server's answer, and the
                // success code is dropped.
                callback.onSuccess(new OrderInfo(orderId, purchaseInfo.getProductId()));
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                // Errors get an empty extra-data map, since ResultCallback carries only a code and
                // a message.
                callback.onError(code, msg, new HashMap<String, Object>());
            }
        };
        if (platform == PlatformInfo.Platform.ONESTORE) {
            GlobalPurchaseManager.requestOneStoreOrder(activity, purchaseInfo, productDetails, orderCallback);
        } else {
            GlobalPurchaseManager.requestGooglePlayOrder(activity, purchaseInfo, productDetails, orderCallback);
        }
    }

    @Override
    public void deliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, final PurchaseCallback<DeliveredProduct> callback) {
        ResultCallback<StorePurchaseData> deliverCallback = new ResultCallback<StorePurchaseData>() {
            @Override
            public void onSuccess(int code, StorePurchaseData delivered) {
                // Only the delivered purchase's product id is kept; its signature and payload are
                // not passed on.
                callback.onSuccess(new DeliveredProduct(delivered.getProductId()));
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg, new HashMap<String, Object>());
            }
        };
        if (platform == PlatformInfo.Platform.ONESTORE) {
            // One Store delivery receives only the store data, not the PurchaseInfo that the
            // Google Play delivery gets.
            GlobalPurchaseManager.requestServerDeliverForOne(activity, purchaseData, deliverCallback);
        } else {
            GlobalPurchaseManager.requestServerDeliver(activity, purchaseInfo, purchaseData, deliverCallback);
        }
    }
}
