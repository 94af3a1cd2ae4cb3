/*
 * Runs purchases against StorePurchaseHandler with its static hasPaymentMethod flag switched on.
 * Because the flag is static, and the store may still report purchases as owned afterwards, the
 * @After step clears the flag. It then consumes everything the store reports as owned, so the next
 * test starts unpaid and with nothing owned. Ignored is a callback that does nothing, for store
 * calls whose answers the tests don't read.
 */
package com.lanrato.riversdk.component.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.xinghesdk.GameTest;
import com.lanrato.riversdk.core.model.UserManager;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.purchase.delivery.GlobalPurchaseManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.List;
import java.util.Map;

/**
 * The store with a payment method, which only test code can give it.
 */
public class PaidPurchaseTest extends GameTest {
    private final StorePurchaseHandler store = new StorePurchaseHandler();

    @After
    public void emptyTheStore() {
        StorePurchaseHandler.hasPaymentMethod = false;
        // The owned list is only known inside the query's success callback, so consuming starts
        // there; the null context and empty product id are passed through as they stand.
        store.queryPurchases(null, "", new Ignored<List<StorePurchaseData>>() {
            @Override
            public void onSuccess(List<StorePurchaseData> owned) {
                store.consumeAsync(null, owned, new Ignored<Map<String, Object>>());
            }
        });
    }

    private static class Ignored<T> implements PurchaseCallback<T> {
        @Override
        public void onSuccess(T result) {
        }

        @Override
        public void onFailure(int statusCode, String errorMessage) {
        }

        @Override
        public void onError(int statusCode, String errorMessage, Map<String, Object> extInfo) {
        }

        @Override
        public void onCancel() {
        }
    }

    @Test
    public void paidPurchaseIsDeliveredAndItsDollarsTracked() throws Exception {
        StorePurchaseHandler.hasPaymentMethod = true;
        host.call("gusetLogin");
        host.call("requestSDKRcharge", "r1", "Hero", "10", "s1", "gem_60", "cp-1", "x", "1");
        JSONObject result = last("GoogleRcharge");
        assertEquals("1", result.getString("statusCode"));
        assertEquals("gem_60", result.getString("PRODUCT_ID"));
        // The tracked revenue, 0.99 in USD, matches gem_60's listed price of $0.99.
        assertTrue(tracked("af_purchase", "{af_currency=USD, af_revenue=0.99}"));
    }

    @Test
    public void ownedPreRegistrationProductMarksTheUserRewarded() {
        StorePurchaseHandler.hasPaymentMethod = true;
        // Buying "pre_register_pack" straight from the store, with an empty first OrderInfo
        // argument, makes the product owned before the pre-registration check runs.
        store.launchPurchaseFlow(host.activity, new OrderInfo("", "pre_register_pack"), new Ignored<StorePurchaseData>());
        GlobalPurchaseManager.checkUserFromGooglePreRegister(host.activity);
        assertTrue(UserManager.getInstance().isPreRegisterRewarded());
        // The reward event carries an empty from_pre_register value.
        assertTrue(tracked("custom_pre_register_reward", "{from_pre_register=}"));
    }
}
