/*
 * Runs as one step of an ActionChain. It ignores the incoming param, asks the store for the owned
 * purchases of the session's product, and passes the list on unchanged. Any failure, error or
 * cancel from the store goes to the chain's callback and ends the flow.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * Passes on the owned purchases of the session's product, for the consume and deliver actions.
 */
public class QueryPurchasesAction extends Action<Object> {
    public static final String TAG = "QueryPurchasesAction";

    public QueryPurchasesAction(String actionName) {
        super(actionName);
    }

    @Override
    public void execute(final ActionCallback callback, Object param) {
        // Like the other steps, this one relies on the callback being the ActionChain itself; the
        // cast sits outside the try.
        final ActionChain chain = (ActionChain) callback;
        LogHelper.i(TAG, "queryPurchases productId=" + chain.purchaseInfo.getProductId());
        try {
            // Filters by the session's product id; per PurchaseHandler, an empty id would ask for
            // all owned purchases.
            chain.purchaseHandler.queryPurchases(chain.contextRef.get(), chain.purchaseInfo.getProductId(), new PurchaseCallback<List<StorePurchaseData>>() {
                @Override
                public void onSuccess(List<StorePurchaseData> purchases) {
                    // The list is passed on even when empty, leaving it to the next step to decide
                    // what no purchases means.
                    chain.proceed(purchases);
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
            // A throw while starting the query ends the flow with 20009, with the exception text
            // under "exception" in extInfo.
            handleException(chain.contextRef.get(), 20009, e, chain.callback);
        }
    }
}
