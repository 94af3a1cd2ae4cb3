/*
 * Runs as one step of an ActionChain. It ignores the incoming param, asks the chain's
 * PurchaseHandler for the details of the session's one product, and proceeds with the matching
 * entry. Store failures, errors and cancels go straight to the chain's final callback and end the
 * flow there.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Turns the init result into the store's details of the session's product, which
 * GetOrderIdAction takes.
 */
public class QueryProductDetailsAction extends Action<Object> {
    public static final String TAG = "QueryProductDetailsAction";

    public QueryProductDetailsAction(String actionName) {
        super(actionName);
    }

    @Override
    public void execute(final ActionCallback callback, Object param) {
        // The step relies on the callback being an ActionChain, which gives it the purchase info,
        // handler, context and final callback. Any other ActionCallback throws ClassCastException
        // here, outside the try.
        final ActionChain chain = (ActionChain) callback;
        final String productId = chain.purchaseInfo.getProductId();
        LogHelper.i(TAG, "queryProductDetails productId=" + productId);
        try {
            // The query names a single id, wrapped in an immutable one-element list.
            chain.purchaseHandler.queryProductDetails(chain.contextRef.get(), Collections.singletonList(productId), new PurchaseCallback<List<PurchaseProductDetails>>() {
                @Override
                public void onSuccess(List<PurchaseProductDetails> detailsList) {
                    // Looks for the exact id, since the answer may hold other entries or none.
                    // Asking for "gem_100" and getting back only "gem_50" ends in 20020.
                    for (PurchaseProductDetails details : detailsList) {
                        if (details.getProductId().equals(productId)) {
                            chain.proceed(details);
                            return;
                        }
                    }
                    LogHelper.w(TAG, "the store doesn't sell " + productId);
                    // An empty or non-matching list ends the flow as a failure with 20020, the
                    // same code used when the query throws.
                    chain.callback.onFailure(20020, "the store doesn't sell " + productId);
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    chain.callback.onFailure(statusCode, errorMessage);
                }

                @Override
                public void onError(int statusCode, String errorMessage, Map<String, Object> extInfo) {
                    chain.callback.onError(statusCode, errorMessage, extInfo);
                }

                @Override
                public void onCancel() {
                    chain.callback.onCancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Only exceptions thrown while starting the query are caught here, not ones raised
            // later inside the callback methods.
            handleException(chain.contextRef.get(), 20020, e, chain.callback);
        }
    }
}
