/*
 * An immutable snapshot of a store product's pricing, kept as the store's strings.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * A product as the store sells it: its shown price, the price in micros and the currency.
 */
public class PurchaseProductDetails {
    private final String productId;
    private final String price;
    /**
     * In micros, millionths of the currency unit: a price of 1.99 reads 1990000. It stays a
     * String, so callers parse it before doing arithmetic.
     */
    private final String priceMicros;
    private final String currencyCode;

    public PurchaseProductDetails(String productId, String price, String priceMicros, String currencyCode) {
        this.productId = productId;
        this.price = price;
        this.priceMicros = priceMicros;
        this.currencyCode = currencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceMicros() {
        return priceMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public String toString() {
        // Leaves out priceMicros and currencyCode, so logs show only the id and the shown price.
        return "PurchaseProductDetails{productId=" + productId + ", price=" + price + "}";
    }
}
