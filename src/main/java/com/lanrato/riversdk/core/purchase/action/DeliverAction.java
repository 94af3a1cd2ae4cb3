/*
 * Delivers each purchase from the previous step through the purchase flow, and turns the outcome
 * of the last one into the result of the whole flow. Each purchase gets its own deliver call with
 * a flag that marks the last. Earlier purchases only log, except that an errored one is recorded
 * in erroredPurchases. For the last purchase, success ends the flow with a PRODUCT_ID bundle,
 * failure and cancel are forwarded, and error continues the chain with the recorded purchases.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.DeliveredProduct;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * erroredPurchases belongs to the instance, so reusing one DeliverAction across flows keeps the
 * earlier entries.
 */
public class DeliverAction extends Action<List<StorePurchaseData>> {
    public static final String TAG = "DeliverAction";
    public DeliverAction(String actionName) {
        super(actionName);
    }

    private final List<StorePurchaseData> erroredPurchases = new ArrayList<>();

    /**
     * Delivers each purchase; only the result of the last one is passed on to the chain.
     */
    @Override
    public void execute(final ActionCallback callback, List<StorePurchaseData> originalPurchases) {
        LogHelper.i(TAG, "deliver run purchases:" + JsonUtils.toJson(originalPurchases));
        final ActionChain chain = (ActionChain) callback;
        // Unlike the consume actions, an empty or null list is a failure here: the flow ends with
        // code 20030 and no later action runs.
        if (null == originalPurchases || originalPurchases.size() == 0) {
            LogHelper.e(TAG, "deliver error! the originalPurchase is empty!");
            failWith(20030, chain.callback);
            return;
        }

        for (int i = 0; i < originalPurchases.size(); i++) {
            // For a list of three purchases only index 2 is flagged, so only its callback reaches
            // the flow.
            boolean isLastOne = (i == (originalPurchases.size() - 1));
            try {
                StorePurchaseData storePurchaseData = originalPurchases.get(i);
                deliverPurchase(chain, storePurchaseData, isLastOne);
            } catch (Exception e) {
                e.printStackTrace();
                // Like a failed delivery, an exception is reported only for the last purchase, so
                // the flow hears one outcome; the loop still moves on to the rest.
                if (isLastOne) {
                    handleException(chain.contextRef.get(), 20051, e, chain.callback);
                }
            }
        }
    }


    private void deliverPurchase(final ActionChain chain, final StorePurchaseData purchase, final boolean isLastOne) {
        LogHelper.i(TAG, "deliver purchase:" + JsonUtils.toJson(purchase) + " lastone:" + isLastOne);
        // The context must be an Activity; otherwise the cast throws, and execute catches it and
        // reports it only when this is the last purchase.
        Activity activity = (Activity) chain.contextRef.get();
        chain.flow.deliver(activity, chain.purchaseInfo, purchase, new PurchaseCallback<DeliveredProduct>() {

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                LogHelper.w(TAG, "devliver onFailure[" + purchase.toString() + "] statusCode = " + statusCode + " errorMsg = " + errorMessage);
                if (isLastOne) {
                    chain.callback.onFailure(statusCode, errorMessage);
                }
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "devliver onFailure[" + purchase.toString() + "] onCancel!!");
                if (isLastOne) {
                    chain.callback.onCancel();
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage, Map<String, Object> extInfo) {
                LogHelper.e(TAG, "devliver onError[" + purchase.toString() + "] statusCode = " + statusCode + " errorMsg = " + errorMessage);
                erroredPurchases.add(purchase); // 即使发放失败 也让流程继续走下去
                if (isLastOne) {
                    // The list passed on holds each purchase whose onError ran before this one, so
                    // it is complete only if the earlier deliveries have already called back.
                    chain.proceed(erroredPurchases);
                }
            }

            @Override
            public void onSuccess(DeliveredProduct product) {
                LogHelper.i(TAG, "devliver onSuccess!! devliver=" + JsonUtils.toJson(product));
                if (isLastOne) {
                    // Success of the last purchase ends the flow here rather than proceeding, and
                    // the bundle names the product the flow reports as delivered.
                    Bundle bundle = new Bundle();
                    String productId = product.getProductId();
                    bundle.putString("PRODUCT_ID", productId);
                    chain.callback.onSuccess(bundle);
                }
            }
        });
    }

}
