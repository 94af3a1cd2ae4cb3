/*
 * Groups what one purchase run needs: the product info, the server flow, extra options, the
 * caller's callback and a cancelled flag.
 */
package com.lanrato.riversdk.core.purchase;

import android.os.Bundle;

import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

/**
 * One purchase run; cancelled when its screen is left.
 */
public class PurchaseSession {
    private final PurchaseInfo purchaseInfo;
    private final PurchaseFlow purchaseFlow;
    private final Bundle extras;
    private final PurchaseCallback callback;
    /**
     * Volatile, so a cancel made on one thread is seen by steps running on another. cancel only
     * sets this flag; stopping is left to whatever reads isCancelled.
     */
    private volatile boolean cancelled;

    public PurchaseSession(PurchaseInfo purchaseInfo, PurchaseFlow purchaseFlow, Bundle extras, PurchaseCallback callback) {
        this.purchaseInfo = purchaseInfo;
        this.purchaseFlow = purchaseFlow;
        this.extras = extras;
        this.callback = callback;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public PurchaseFlow getPurchaseFlow() {
        return purchaseFlow;
    }

    public Bundle getExtras() {
        return extras;
    }

    public PurchaseCallback getCallback() {
        return callback;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
