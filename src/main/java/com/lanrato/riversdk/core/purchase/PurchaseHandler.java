package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * A store's billing, as the purchase actions use it.
 */
public interface PurchaseHandler {
    String CONSUME_SUCCESS_LIST = "CONSUME_SUCCESS_LIST";
    String CONSUME_FAIL_MAP = "CONSUME_FAIL_MAP";

    void init(Context context, PlatformInfo.PlatformConfig config, PurchaseCallback<Integer> callback);

    /**
     * The details of each listed product that the store knows; unknown ids are left out.
     */
    void queryProductDetails(Context context, List<String> productIds, PurchaseCallback<List<PurchaseProductDetails>> callback);

    void launchPurchaseFlow(Activity activity, OrderInfo orderInfo, PurchaseCallback<StorePurchaseData> callback);

    /**
     * Answers CONSUME_SUCCESS_LIST (the purchases consumed) and CONSUME_FAIL_MAP (each purchase
     * that was not, with its PurchaseResult).
     */
    void consumeAsync(Context context, List<StorePurchaseData> purchases, PurchaseCallback<Map<String, Object>> callback);

    /**
     * The owned purchases of the product, or all owned purchases when productId is empty.
     */
    void queryPurchases(Context context, String productId, PurchaseCallback<List<StorePurchaseData>> callback);
}
