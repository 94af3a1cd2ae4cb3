/*
 * Consumes a list of store purchases through the purchase handler and then passes the same list to
 * the next action in the chain. Consumption results never stop the flow: failure, error and
 * success all call chain.proceed with the original purchases, and only cancel ends it through the
 * flow's callback. Entries that failed to consume are only logged. A thrown exception is reported
 * with code 20040.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConsumeAction extends Action<List<StorePurchaseData>> {

    public static final String TAG = "ConsumeAction";
    public static final String RECONSUME_TAG = "ReConsumeAction";
    public ConsumeAction(String actionName) {
        super(actionName);
    }

    @Override
    public void execute(final ActionCallback callback, final List<StorePurchaseData> purchases) {
        LogHelper.i(TAG, "comsumeAsyn purchases=" + JsonUtils.toJson(purchases));
        final ActionChain chain = (ActionChain) callback;
        // Nothing to consume is not an error: null or an empty list goes on to the next action as
        // it is, without calling the handler.
        if (null == purchases || purchases.size() == 0) {
            LogHelper.w(TAG, actionName + " comsumeAsyn error! the purchases is empty!");
            chain.proceed(purchases);
            return;
        }
        try {
            chain.purchaseHandler.consumeAsync(chain.contextRef.get(), purchases, new PurchaseCallback<Map<String, Object>>() {

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    LogHelper.w(TAG, actionName + " comsumeAsyn error! code=" + statusCode + " errorMsg=" + errorMessage);
                    // The list passed on is the input list, not a filtered one, so the next action
                    // sees every purchase whether or not it was consumed.
                    chain.proceed(purchases);
                }

                @Override
                public void onSuccess(Map<String, Object> result) {
                    LogHelper.i(TAG, "consume success!!");
                    LogHelper.i(TAG, result);
                    if (null != result) {
                        // The handler's result map is read under the CONSUME_FAIL_MAP key as
                        // purchase-to-result pairs; a missing key gives null, which
                        // logConsumeFailures ignores.
                        Map<StorePurchaseData, PurchaseResult> failMap = (Map<StorePurchaseData, PurchaseResult>) result.get("CONSUME_FAIL_MAP");
                        logConsumeFailures(failMap);
                    }
                    chain.proceed(purchases);
                }

                @Override
                public void onError(int statusCode, String errorMessage, Map<String, Object> extraInfo) {
                    LogHelper.w(TAG, actionName + " comsumeAsyn error! code=" + statusCode + " errorMsg=" + errorMessage);
                    chain.proceed(purchases);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(TAG, actionName + " comsumeAsyn cancel!");
                    // Cancel is the only outcome that does not proceed; it ends the flow through
                    // the session-level callback.
                    chain.callback.onCancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handleException(chain.contextRef.get(), 20040, e, chain.callback);
        }
    }

    /**
     * log消耗失败的
     *
     */
    private void logConsumeFailures(Map<StorePurchaseData, PurchaseResult> failMap) {
        LogHelper.i(TAG, "consumeFailed failMap:" + JsonUtils.toJson(failMap));

        // Returns early for a null or empty map, so the start and end markers are written only
        // when there are failures.
        if (null == failMap || failMap.size() <= 0) {
            return;
        }

        Iterator<Map.Entry<StorePurchaseData, PurchaseResult>> iterator = failMap.entrySet().iterator();
        LogHelper.w(TAG, actionName + " consume Faild data start!");
        // Each failed purchase is logged with its result, separated by a dashed line.
        while (iterator.hasNext()) {
            Map.Entry<StorePurchaseData, PurchaseResult> entry = iterator.next();
            StorePurchaseData failData = entry.getKey();
            PurchaseResult purchaseResult = entry.getValue();
            LogHelper.w(TAG, "----------");
            LogHelper.w(TAG, "StorePurchaseData = " + JsonUtils.toJson(failData));
            LogHelper.w(TAG, "purchaseResult = " + JsonUtils.toJson(purchaseResult));
        }
        LogHelper.w(TAG, actionName + " consume Faild data end!");
    }
}
