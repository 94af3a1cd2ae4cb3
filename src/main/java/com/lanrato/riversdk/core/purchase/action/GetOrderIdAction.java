/*
 * Turns product details into an order by asking the purchase flow for an order id, then passes the
 * resulting OrderInfo to the next action. Missing details end the flow with code 20021, as does a
 * thrown exception. Failure, cancel and error from the request go to the flow's callback
 * unchanged.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

import java.util.Map;

public class GetOrderIdAction extends Action<PurchaseProductDetails> {
    public static final String TAG = "GetOrderIdAction";
    public GetOrderIdAction(String actionName) {
        super(actionName);
    }

    /**
     * Requests the sdk order for the product details and passes the order info on.
     *
     * @param callback
     * @param productDetails
     */
    @Override
    public void execute(final ActionCallback callback, final PurchaseProductDetails productDetails) {
        LogHelper.i(TAG, "getSDKOrderId productDetails:" + JsonUtils.toJson(productDetails));
        final ActionChain chain = (ActionChain) callback;
        if (null == productDetails) {
            LogHelper.w(TAG, "getSDKOrderId request store server error！the productDetails is null!");
            chain.callback.onFailure(20021, "request store server error！the productDetails is null!");
            return;
        }
        try {
            // The weak context must still hold an Activity; a non-Activity context throws
            // ClassCastException, which the catch below reports as 20021.
            Activity activity = (Activity) chain.contextRef.get();
            chain.flow.requestOrderId(activity, chain.purchaseInfo, productDetails, new PurchaseCallback<OrderInfo>() {
                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    LogHelper.w(TAG, "getSDKOrderId onFailure[" + productDetails.toString() + "] statusCode = " + statusCode + " errorMsg = " + errorMessage);
                    chain.callback.onFailure(statusCode, errorMessage);
                }

                @Override
                public void onCancel() {
                    LogHelper.i(TAG, "getSDKOrderId onCancel");
                    chain.callback.onCancel();
                }

                @Override
                public void onError(int statusCode, String errorMessage, Map<String, Object> extraMap) {
                    // Errors pass through with their extra map and, unlike the other outcomes, are
                    // not logged here.
                    chain.callback.onError(statusCode, errorMessage, extraMap);
                }

                @Override
                public void onSuccess(OrderInfo orderInfo) {
                    LogHelper.i(TAG, "getSDKOrderId onSuccess orderInfo=" + JsonUtils.toJson(orderInfo));
                    // Only success continues the chain; the OrderInfo becomes the next action's
                    // input parameter.
                    chain.proceed(orderInfo);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // The same code 20021 covers both null input and a thrown exception, so the code alone
            // does not tell them apart.
            handleException(chain.contextRef.get(), 20021, e, chain.callback);
        }
    }
}
