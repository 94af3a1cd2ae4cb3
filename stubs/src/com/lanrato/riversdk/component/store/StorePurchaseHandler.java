// Stand-in for the stores' billing (Google Play, One Store).
package com.lanrato.riversdk.component.store;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the stores' billing (Google Play billing and One Store). It sells the products of
 * the list below and answers unpaid: the store account has no payment method, so a purchase
 * fails and nothing is owned. Only test code in this package gives it a payment method.
 */
public class StorePurchaseHandler implements PurchaseHandler {
    public static final String TAG = "StorePurchaseHandler";
    public static final int RESULT_OK = 0;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_DEVELOPER_ERROR = 5;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /**
     * The products: id, shown price, price in micros, currency.
     */
    private static final String[][] PRODUCTS = {
            {"gem_60", "$0.99", "990000", "USD"},
            {"gem_300", "$4.99", "4990000", "USD"},
            {"pre_register_pack", "$0.00", "0", "USD"},
    };

    static boolean hasPaymentMethod = false;

    /**
     * Purchases made and not yet consumed.
     */
    private static final List<StorePurchaseData> OWNED = new ArrayList<>();

    @Override
    public void init(Context context, PlatformInfo.PlatformConfig config, PurchaseCallback<Integer> callback) {
        // Only the app key is checked; no store connection is made.
        if (config.appKey == null || config.appKey.isEmpty()) {
            callback.onFailure(RESULT_DEVELOPER_ERROR, "no app key for " + config.platform);
            return;
        }
        Log.i(TAG, config.platform + " billing ready");
        callback.onSuccess(RESULT_OK);
    }

    @Override
    public void queryProductDetails(Context context, List<String> productIds, PurchaseCallback<List<PurchaseProductDetails>> callback) {
        List<PurchaseProductDetails> detailsList = new ArrayList<>();
        for (String productId : productIds) {
            String[] product = find(productId);
            if (product != null) {
                detailsList.add(new PurchaseProductDetails(product[0], product[1], product[2], product[3]));
            }
        }
        callback.onSuccess(detailsList);
    }

    @Override
    public void launchPurchaseFlow(Activity activity, OrderInfo orderInfo, PurchaseCallback<StorePurchaseData> callback) {
        if (find(orderInfo.getProductId()) == null) {
            callback.onFailure(RESULT_ITEM_UNAVAILABLE, "item unavailable: " + orderInfo.getProductId());
            return;
        }
        if (!hasPaymentMethod) {
            Log.i(TAG, "purchase of " + orderInfo.getProductId() + " declined");
            callback.onFailure(RESULT_ERROR, "payment declined: the store account has no payment method");
            return;
        }
        String purchaseData;
        try {
            // The order id, token and payload are made here, and the signature comes from the
            // app's own SignUtils rather than from the store's key.
            purchaseData = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("productId", orderInfo.getProductId())
                    .put("purchaseToken", UUID.randomUUID().toString()).put("developerPayload", orderInfo.getOrderId()).toString();
        } catch (JSONException e) {
            callback.onError(RESULT_ERROR, e.getMessage(), new HashMap<String, Object>());
            return;
        }
        StorePurchaseData purchase = new StorePurchaseData(orderInfo.getProductId(), purchaseData, SignUtils.sign(purchaseData), orderInfo.getOrderId());
        // Owned purchases are held only in this static list for the life of the process, unlike
        // the store, which keeps them for the account across restarts.
        synchronized (OWNED) {
            OWNED.add(purchase);
        }
        Log.i(TAG, "purchased " + orderInfo.getProductId());
        callback.onSuccess(purchase);
    }

    @Override
    public void consumeAsync(Context context, List<StorePurchaseData> purchases, PurchaseCallback<Map<String, Object>> callback) {
        List<StorePurchaseData> consumed = new ArrayList<>();
        Map<StorePurchaseData, PurchaseResult> failed = new HashMap<>();
        synchronized (OWNED) {
            for (StorePurchaseData purchase : purchases) {
                if (OWNED.remove(purchase)) {
                    consumed.add(purchase);
                } else {
                    failed.put(purchase, new PurchaseResult(RESULT_ITEM_NOT_OWNED, "not owned"));
                }
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put(CONSUME_SUCCESS_LIST, consumed);
        result.put(CONSUME_FAIL_MAP, failed);
        callback.onSuccess(result);
    }

    @Override
    public void queryPurchases(Context context, String productId, PurchaseCallback<List<StorePurchaseData>> callback) {
        List<StorePurchaseData> owned = new ArrayList<>();
        synchronized (OWNED) {
            for (StorePurchaseData purchase : OWNED) {
                if (productId == null || productId.isEmpty() || productId.equals(purchase.getProductId())) {
                    owned.add(purchase);
                }
            }
        }
        callback.onSuccess(owned);
    }

    private static String[] find(String productId) {
        for (String[] product : PRODUCTS) {
            if (product[0].equals(productId)) {
                return product;
            }
        }
        return null;
    }
}
