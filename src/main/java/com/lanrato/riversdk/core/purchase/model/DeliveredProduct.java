/*
 * An immutable holder for the product id of a purchase that the server delivered.
 */
package com.lanrato.riversdk.core.purchase.model;

public class DeliveredProduct {
    private final String productId;

    public DeliveredProduct(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
