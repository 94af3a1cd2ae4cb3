package com.lanrato.riversdk.core.purchase.model;

/**
 * A purchase as the store gives it: its original data, the store's signature of that data, and
 * the developer payload (the server's order id).
 */
public class StorePurchaseData {
    private final String productId;
    private final String originPurchaseData;
    private final String signature;
    private String developerPayload;

    public StorePurchaseData(String productId, String originPurchaseData, String signature, String developerPayload) {
        this.productId = productId;
        this.originPurchaseData = originPurchaseData;
        this.signature = signature;
        this.developerPayload = developerPayload;
    }

    public String getProductId() {
        return productId;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    @Override
    public String toString() {
        return "StorePurchaseData{productId=" + productId + ", developerPayload=" + developerPayload + "}";
    }
}
