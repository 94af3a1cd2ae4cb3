/*
 * Defines the two server calls that surround a store purchase, each answering through a
 * PurchaseCallback.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;

import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.DeliveredProduct;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * The server's part of a purchase: the order before the store, the delivery after it.
 */
public interface PurchaseFlow {
    /**
     * Asks for an order before the store opens, given the product details the store reported; the
     * OrderInfo it answers is what PurchaseHandler.launchPurchaseFlow takes.
     */
    void requestOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, PurchaseCallback<OrderInfo> callback);

    /**
     * Reports a completed store purchase so the server delivers it, and answers with the delivered
     * product.
     */
    void deliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, PurchaseCallback<DeliveredProduct> callback);
}
