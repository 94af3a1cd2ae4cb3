package com.lanrato.riversdk.component.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.xinghesdk.GameTest;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.UserManager;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.purchase.delivery.GlobalPurchaseManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The store with a payment method, which only test code can give it.
 */
public class PaidPurchaseTest extends GameTest {
    private final StorePurchaseHandler store = new StorePurchaseHandler();

    @After
    public void emptyTheStore() {
        StorePurchaseHandler.hasPaymentMethod = false;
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
    public void paidPurchaseIsDeliveredOnceAndItsDollarsTracked() throws Exception {
        StorePurchaseHandler.hasPaymentMethod = true;
        host.call("gusetLogin");
        host.call("requestSDKRcharge", "r1", "Hero", "10", "s1", "gem_60", "cp-1", "x", "1");
        JSONObject result = last("GoogleRcharge");
        assertEquals("1", result.getString("statusCode"));
        assertEquals("gem_60", result.getString("PRODUCT_ID"));
        assertTrue(tracked("af_purchase", "{af_currency=USD, af_revenue=0.99}"));

        // The same order delivered again is refused.
        Matcher order = Pattern.compile("\"orderId\":\"(GP[^\"]+)\"").matcher(ShadowLog.getLogsForTag("GetOrderIdAction").toString());
        assertTrue(order.find());
        final String[] refusal = new String[1];
        StorePurchaseData again = new StorePurchaseData("gem_60", "{}", "sig", order.group(1));
        GlobalPurchaseManager.requestServerDeliver(host.activity, new PurchaseInfo(), again, new ResultCallback<StorePurchaseData>() {
            @Override
            public void onSuccess(int code, StorePurchaseData delivered) {
                refusal[0] = "delivered";
            }

            @Override
            public void onFailure(int code, String msg) {
                refusal[0] = code + " " + msg;
            }

            @Override
            public void onError(int code, String msg) {
                refusal[0] = "error " + msg;
            }
        });
        host.settle();
        assertEquals("0 order " + order.group(1) + " is already delivered", refusal[0]);
    }

    @Test
    public void ownedPreRegistrationProductMarksTheUserRewarded() {
        StorePurchaseHandler.hasPaymentMethod = true;
        store.launchPurchaseFlow(host.activity, new OrderInfo("", "pre_register_pack"), new Ignored<StorePurchaseData>());
        GlobalPurchaseManager.checkUserFromGooglePreRegister(host.activity);
        assertTrue(UserManager.getInstance().isPreRegisterRewarded());
        assertTrue(tracked("custom_pre_register_reward", "{from_pre_register=}"));
    }
}
