/*
 * Launches the store purchase for an order from the previous step and hands the bought purchase on
 * as a one-element list. The launch goes through the chain's purchase handler on the current
 * Activity. Only success continues the chain, while failure, cancel and error end the flow through
 * its callback. A null order or a thrown exception fails with code 20030.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InAppPurchaseAction extends Action<OrderInfo> {
    public static final String TAG = "InAppPurchaseAction";
    public InAppPurchaseAction(String actionName) {
        super(actionName);
    }

    /**
     * Launches the store purchase flow for the order info got in the previous step.
     *
     * @param callback
     * @param orderInfo
     */
    @Override
    public void execute(final ActionCallback callback, final OrderInfo orderInfo) {
        LogHelper.i(TAG, "launchPurchaseFlow orderInfo:" + JsonUtils.toJson(orderInfo));
        final ActionChain chain = (ActionChain) callback;
        if (null == orderInfo) {
            String msg = "launchPurchaseFlow error! orderId is null!";
            LogHelper.e(TAG, msg);
            chain.callback.onFailure(20030, msg);
            return;
        }

        try {
            // The weak context must hold an Activity; a non-Activity context throws
            // ClassCastException, which is reported below as 20030.
            final Activity activity = (Activity) chain.contextRef.get();
            chain.purchaseHandler.launchPurchaseFlow(activity, orderInfo, new PurchaseCallback<StorePurchaseData>() {
                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    LogHelper.w(TAG, "purchase onFailure[" + chain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + errorMessage);
                    chain.callback.onFailure(statusCode, errorMessage);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "purchase onCancel!!");
                    chain.callback.onCancel();
                }

                @Override
                public void onError(int statusCode, String errorMessage, Map<String, Object> extInfo) {
                    LogHelper.w(TAG, "purchase onError[" + chain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + errorMessage);
                    chain.callback.onError(statusCode, errorMessage, extInfo);
                }

                @Override
                public void onSuccess(StorePurchaseData successData) {
                    LogHelper.i(TAG, "purchase onSuccess purchase=" + JsonUtils.toJson(successData));
                    // The single purchase is wrapped in a list, which is the input type of the
                    // consume and deliver actions in this package.
                    List<StorePurchaseData> purchases = new ArrayList<>();
                    // An empty developer payload is replaced with the order id, and a non-empty
                    // one is kept. For example, a purchase with an empty payload for order X
                    // leaves this step with payload X.
                    if (JsonUtils.isEmpty(successData.getDeveloperPayload())) {
                        successData.setDeveloperPayload(orderInfo.getOrderId());
                    }
                    purchases.add(successData);
                    chain.proceed(purchases);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            handleException(chain.contextRef.get(), 20030, e, chain.callback);
        }
    }
}
