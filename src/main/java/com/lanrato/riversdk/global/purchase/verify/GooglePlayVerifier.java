/*
 * Builds a list of purchase actions for one PurchaseInfo and runs it as an ActionChain, through a
 * PurchaseSession that carries a GlobalPurchaseFlow for the given platform. The list always starts
 * with init. A reward then queries, consumes and delivers its product, while any other purchase
 * only checks its product.
 */
package com.lanrato.riversdk.global.purchase.verify;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.store.StorePurchaseHandler;
import com.lanrato.riversdk.core.purchase.PurchaseSession;
import com.lanrato.riversdk.core.purchase.action.Action;
import com.lanrato.riversdk.core.purchase.action.ActionChain;
import com.lanrato.riversdk.core.purchase.action.CheckSpecificPurchaseAction;
import com.lanrato.riversdk.core.purchase.action.ConsumeSpecificPurchasesAction;
import com.lanrato.riversdk.core.purchase.action.DeliverAction;
import com.lanrato.riversdk.core.purchase.action.InitAction;
import com.lanrato.riversdk.core.purchase.action.QueryPurchasesAction;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.global.purchase.delivery.GlobalPurchaseFlow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asks the store about the purchase's product: whether it is owned (a Bundle with PRODUCT_ID, or
 * an empty one) or, for a reward (isReward "1"), has the owned purchase consumed and delivered.
 */
public class GooglePlayVerifier {

    public void verify(Context context, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, PurchaseCallback<Bundle> callback) {
        List<Action> actions = new ArrayList<>();
        actions.add(new InitAction("init"));
        // Only the exact string "1" counts as a reward; null or "true" take the check path.
        if ("1".equals(purchaseInfo.isReward())) {
            actions.add(new QueryPurchasesAction("queryPurchases"));
            // Only this one product id is handed to the consume step.
            actions.add(new ConsumeSpecificPurchasesAction("consumeReward", Collections.singletonList(purchaseInfo.getProductId())));
            actions.add(new DeliverAction("deliverReward"));
        } else {
            actions.add(new CheckSpecificPurchaseAction("checkPurchase", purchaseInfo.getProductId()));
        }
        // A new Bundle is made for each verify call, so no result holder is shared between calls.
        PurchaseSession session = new PurchaseSession(purchaseInfo, new GlobalPurchaseFlow(platform), new Bundle(), callback);
        // The chain starts at index 0, the init action, and its config pairs the platform with the
        // Google API key.
        new ActionChain(context, actions, 0, new StorePurchaseHandler(), session)
                .proceed(new PlatformInfo.PlatformConfig(platform, PlatformInfo.getGoogleApiKey()));
    }
}
