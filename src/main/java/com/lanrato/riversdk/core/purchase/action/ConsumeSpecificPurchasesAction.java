/*
 * Consumes only the purchases whose product id is in a given list, then moves on to the next
 * action with a list of purchases. The input list is filtered by productIds and the filtered list
 * goes to the handler's consumeAsync. Every outcome except cancel continues the chain; cancel ends
 * the flow through the session callback. Failures recorded by the handler are only logged, and a
 * thrown exception is reported with code 20040.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConsumeSpecificPurchasesAction extends Action<List<StorePurchaseData>> {

    public static final String TAG = "ConsumeSpectificPurchasesAction";
    /**
     * Product ids to consume; they are matched with List.contains, so each id must equal the
     * purchase's product id exactly.
     */
    private List<String> productIds;

    public ConsumeSpecificPurchasesAction(String name, List<String> productIds) {
        super(name);
        this.productIds = productIds;
    }

    @Override
    public void execute(final ActionCallback callback, final List<StorePurchaseData> purchases) {
        LogHelper.i(TAG, "comsumeSpectificPurchases purchases:" + JsonUtils.toJson(purchases));
        final ActionChain chain = (ActionChain) callback;
        // With no purchases there is nothing to filter, so the input goes on unchanged without
        // calling the handler.
        if (null == purchases || purchases.size() == 0) {
            LogHelper.w(TAG, "comsumeSpectificPurchases error! the purchases is empty!");
            chain.proceed(purchases);
            return;
        }

        final List<StorePurchaseData> purchasesToConsume = new ArrayList<>();

        // An empty id list also skips consumption and passes every purchase on unconsumed.
        if (productIds.size() == 0) {
            LogHelper.w(TAG, "the spectific productIdList is empty!");
            chain.proceed(purchases);
            return;
        }

        // Keeps input order and duplicates: purchases for products a, b and c with productIds [b]
        // give purchasesToConsume [b]. If nothing matches, the empty list is still handed to
        // consumeAsync.
        for (StorePurchaseData purchase : purchases) {
            if (productIds.contains(purchase.getProductId())) {
                purchasesToConsume.add(purchase);
            }
        }

        try {
            chain.purchaseHandler.consumeAsync(chain.contextRef.get(), purchasesToConsume, new PurchaseCallback<Map<String, Object>>() {

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    LogHelper.w(TAG, "comsumeSpectificPurchases error! code=" + statusCode + " errorMsg=" + errorMessage);
                    // On failure the full input list goes on, while onSuccess and onError pass the
                    // filtered list; in the example above that is [a, b, c] here and [b] there.
                    chain.proceed(purchases);
                }

                @Override
                public void onSuccess(Map<String, Object> result) {
                    LogHelper.i(TAG, "comsumeSpectificPurchases onSuccess!!!");
                    LogHelper.i(TAG, result);
                    if (null != result) {
                        // Failed entries are read from the CONSUME_FAIL_MAP key; a missing key
                        // yields null, which logConsumeFailures skips.
                        Map<StorePurchaseData, PurchaseResult> failMap = (Map<StorePurchaseData, PurchaseResult>) result.get("CONSUME_FAIL_MAP");
                        logConsumeFailures(failMap);
                    }
                    chain.proceed(purchasesToConsume);
                }

                @Override
                public void onError(int statusCode, String errorMessage, Map<String, Object> extraInfo) {
                    LogHelper.w(TAG, "comsumeSpectificPurchases error! code=" + statusCode + " errorMsg=" + errorMessage);
                    chain.proceed(purchasesToConsume);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "comsumeSpectificPurchases onCancel!!!");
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
        LogHelper.i(TAG, "comsumeSpectificPurchases failMap:" + JsonUtils.toJson(failMap));

        // Nothing is logged past the summary line when the map is null or empty.
        if (null == failMap || failMap.size() <= 0) {
            return;
        }

        Iterator<Map.Entry<StorePurchaseData, PurchaseResult>> iterator = failMap.entrySet().iterator();
        LogHelper.w(TAG, "comsumeSpectificPurchases Faild data start!");
        while (iterator.hasNext()) {
            Map.Entry<StorePurchaseData, PurchaseResult> entry = iterator.next();
            StorePurchaseData failData = entry.getKey();
            PurchaseResult purchaseResult = entry.getValue();
            LogHelper.w(TAG, "----------");
            LogHelper.w(TAG, "StorePurchaseData = " + JsonUtils.toJson(failData));
            LogHelper.w(TAG, "purchaseResult = " + JsonUtils.toJson(purchaseResult));
        }

        LogHelper.w(TAG, "comsumeSpectificPurchases Faild data end!");
    }
}
