package com.lanrato.riversdk.core.purchase.model;

/**
 * The server's order for a product, handed to the store's purchase.
 */
public class OrderInfo {
    private final String orderId;
    private final String productId;

    public OrderInfo(String orderId, String productId) {
        this.orderId = orderId;
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }
}
