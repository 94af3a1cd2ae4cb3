/*
 * Checks whether the store reports an owned purchase of one product, and ends the flow with the
 * answer instead of moving to a later action. The query runs through the chain's purchase handler
 * and the match runs in its success callback. Failure, error and cancel from the query go to the
 * flow's callback unchanged, and a thrown exception is reported with code 20009.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

public class CheckSpecificPurchaseAction extends Action<Object> {
    public static final String TAG = "CheckSpectificPurchaseAction";
    /**
     * Product id that each returned purchase is matched against; it is set at construction and can
     * differ from the session's product id, which is what the query uses.
     */
    private String productId;
    public CheckSpecificPurchaseAction(String name,String productId) {
        super(name);
        this.productId = productId;
    }

    @Override
    public void execute(final ActionCallback callback, final Object object) {
        LogHelper.i(TAG, "querySpectificPurchase object=" + JsonUtils.toJson(object));
        // The cast assumes the caller is an ActionChain; any other ActionCallback throws
        // ClassCastException before the try block is reached.
        final ActionChain chain = (ActionChain) callback;
        try {
            chain.purchaseHandler.queryPurchases(chain.contextRef.get(), chain.purchaseInfo.getProductId(), new PurchaseCallback<List<StorePurchaseData>>() {

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    LogHelper.e(TAG, "querySpectificPurchase error = " + errorMessage);
                    chain.callback.onFailure(statusCode, errorMessage);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "querySpectificPurchase onCancel!!!");
                    chain.callback.onCancel();
                }

                @Override
                public void onError(int statusCode, String errorMessage, Map<String, Object> extInfo) {
                    LogHelper.e(TAG, "querySpectificPurchase error = " + errorMessage);
                    chain.callback.onError(statusCode, errorMessage, extInfo);
                }

                @Override
                public void onSuccess(List<StorePurchaseData> storePurchaseDatas) {
                    LogHelper.i(TAG, "querySpectificPurchase onSuccess!!! storePurchaseDataList=" + JsonUtils.toJson(storePurchaseDatas));
                    checkPurchased(chain, storePurchaseDatas, object);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handleException(chain.contextRef.get(), 20009, e, chain.callback);
        }
    }

    /**
     * 判断是否已经购买
     */
    private void checkPurchased(ActionChain chain, List<StorePurchaseData> storePurchaseDatas, Object object) {
        LogHelper.i(TAG, "querySpectificPurchase success!!!" + "storePurchaseDatas=" + JsonUtils.toJson(storePurchaseDatas));

        // A null or empty list skips the loop and falls through to the not-purchased answer.
        if (null != storePurchaseDatas && storePurchaseDatas.size() > 0) {

            for (StorePurchaseData data : storePurchaseDatas) {
                // The first match wins: the bundle carries PRODUCT_ID and the method returns, so
                // later purchases are not checked. For example, purchases for a and b with
                // productId b give a bundle with PRODUCT_ID b.
                if (data.getProductId().equals(productId)) {

                    Bundle bundle = new Bundle();
                    bundle.putString("PRODUCT_ID", productId);
                    chain.callback.onSuccess(bundle);
                    return;
                }
            }
        }

        LogHelper.w(TAG, "you have not purchased the product. id=" + productId);
        // Not owned is still reported through onSuccess, with an empty Bundle, so callers tell the
        // cases apart by whether PRODUCT_ID is present.
        chain.callback.onSuccess(new Bundle());
    }
}
