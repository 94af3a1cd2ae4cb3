package com.lanrato.riversdk.core.purchase.model;

/**
 * The store's answer for one purchase.
 */
public class PurchaseResult {
    private final int code;
    private final String msg;

    public PurchaseResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
