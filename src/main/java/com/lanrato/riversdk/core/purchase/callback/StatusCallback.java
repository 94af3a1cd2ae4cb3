/*
 * Ends a purchase flow's ActionChain. It logs each outcome with the chain's current step index,
 * then forwards it unchanged to the session's callback. LegacyStatusCallback extends it to rewrite
 * the codes before forwarding.
 */
package com.lanrato.riversdk.core.purchase.callback;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.action.ActionChain;

import java.util.Map;

/**
 * Hands a purchase flow's outcome to the session's callback with the status codes as they are.
 */
public class StatusCallback implements PurchaseCallback<Object> {
    public static final String TAG = "StatusCallback";

    /**
     * Used only for chain.index, which shows in the logs which step of the flow produced the
     * outcome.
     */
    protected final ActionChain chain;
    protected final PurchaseCallback callback;

    public StatusCallback(ActionChain chain, PurchaseCallback callback) {
        this.chain = chain;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        LogHelper.i(TAG, "purchase flow success at step " + chain.index);
        // The result passes through as an Object; its type depends on the step that ended the
        // chain.
        callback.onSuccess(result);
    }

    @Override
    public void onFailure(int statusCode, String errorMessage) {
        LogHelper.w(TAG, "purchase flow failure at step " + chain.index + " code=" + statusCode + " msg=" + errorMessage);
        callback.onFailure(statusCode, errorMessage);
    }

    @Override
    public void onError(int statusCode, String errorMessage, Map<String, Object> extInfo) {
        LogHelper.w(TAG, "purchase flow error at step " + chain.index + " code=" + statusCode + " msg=" + errorMessage);
        callback.onError(statusCode, errorMessage, extInfo);
    }

    @Override
    public void onCancel() {
        LogHelper.w(TAG, "purchase flow cancelled at step " + chain.index);
        callback.onCancel();
    }
}
