/*
 * Drives the game's recharge, store-price and pre-registration calls through the shared test host,
 * then checks the answers the game heard and the SDK's log lines. Each purchase test either logs
 * in as a guest through buyGems or calls requestSDKRcharge directly. It then reads the latest
 * answer recorded under "GoogleRcharge" or "SkuDetail". The "RiverSDK.PublishPlatform" config
 * entry chooses between the native store path and the web page path, so the web test sets it to
 * "WEB" before buying. The pre-registration test reads a log line written before it makes any call
 * of its own.
 */
package com.game.xinghesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.core.model.SdkContext;
import com.lanrato.riversdk.core.model.UserManager;
import com.lanrato.riversdk.global.purchase.dao.GlobalPurchaseRecordDao;
import com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView;
import com.lanrato.riversdk.global.webview.GlobalWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;

public class PurchaseJobsTest extends GameTest {

    /**
     * The login comes first because a recharge without one is refused, as
     * purchaseWithoutLoginIsRefusedByTheServer shows; the recharge arguments match the other
     * tests, with "gem_60" as the product id.
     */
    private void buyGems() throws Exception {
        host.call("gusetLogin");
        host.call("requestSDKRcharge", "r1", "Hero", "10", "s1", "gem_60", "cp-1", "x", "1");
    }

    @Test
    public void nativePurchaseOrdersOnTheServerAndTheUnpaidStoreFails() throws Exception {
        buyGems();
        // On the native path the first activity started is the purchase view, and the order id
        // comes from the server before the store is asked.
        assertEquals(GlobalPurchaseView.class.getName(), host.startedActivities.get(0).getComponent().getClassName());
        assertTrue(logged("GlobalPurchaseManagerImpl", "requestServerGetOrderId callbackSuccess result:{\"result\":1"));
        JSONObject result = last("GoogleRcharge");
        assertEquals("6", result.getString("statusCode"));
        assertEquals("payment declined: the store account has no payment method", result.getString("msg"));
        // Only one answer reaches the game, and once the purchase view has closed, the game's own
        // activity is on top again.
        assertEquals(1, lua("GoogleRcharge").size());
        assertEquals(host.activity, host.top());
    }

    @Test
    public void purchaseWithoutLoginIsRefusedByTheServer() throws Exception {
        host.call("requestSDKRcharge", "r1", "Hero", "10", "s1", "gem_60", "cp-1", "x", "1");
        // With no login the server's message comes back with status code "0".
        assertEquals("0", last("GoogleRcharge").getString("statusCode"));
        assertEquals("loginAccount is empty", last("GoogleRcharge").getString("msg"));
    }

    @Test
    public void webPaymentOrdersAndClosingThePageAnswers10007() throws Exception {
        SdkContext.getInstance().getConfig().getData().putString("RiverSDK.PublishPlatform", "WEB");
        buyGems();
        assertTrue(host.top() instanceof GlobalWebViewActivity);
        assertTrue(logged("OrderRequester", "order answer {\"result\":1"));
        // While the web page is open, an order status flag is kept in the "river_purchase_record"
        // preferences and the game has heard nothing; it hears "10007" only when the page is
        // closed.
        assertTrue(host.activity.getSharedPreferences("river_purchase_record", 0).getBoolean("order_status", false));
        assertNull(last("GoogleRcharge"));
        host.act("@click", "iv_close");
        assertEquals("10007", last("GoogleRcharge").getString("statusCode"));
        assertEquals("The payment page was closed", last("GoogleRcharge").getString("msg"));
    }

    @Test
    public void storePricesOfKnownProductsOnly() throws Exception {
        // One known id and one unknown id are asked for; the unknown one is left out of the answer
        // rather than failing it.
        host.call("getSkuDetail", "1", "{\"productIdList\":[\"gem_60\",\"nope\"]}");
        JSONObject skus = last("SkuDetail");
        assertEquals("1", skus.getString("statusCode"));
        assertEquals("1", skus.getString("pricecode"));
        // Each product's details are nested under its id as a JSON string, so they are parsed a
        // second time.
        JSONObject gem = new JSONObject(skus.getString("gem_60"));
        assertEquals("$0.99", gem.getString("price"));
        // The micros value is the price times one million: 0.99 × 1,000,000 = 990000.
        assertEquals("990000", gem.getString("priceMicros"));
        assertEquals("USD", gem.getString("currencyCode"));
        assertFalse(skus.has("nope"));
        // A request that is not JSON produces no second SkuDetail answer, so the count stays at 1.
        host.call("getSkuDetail", "1", "bad json");
        assertEquals(1, lua("SkuDetail").size());
    }

    @Test
    public void preRegistrationIsCheckedAtStartAndNotRewardedWhenNotOwned() throws Exception {
        assertTrue(logged("GlobalPurchaseManagerImpl", "checkUserFromGooglePreRegister success, but not found preRegisterId"));
        assertFalse(UserManager.getInstance().isPreRegisterRewarded());
        host.call("gusetLogin");
        // Reporting the server after login asks for the pre-registration reward; that request
        // fails here, so no reward is recorded.
        host.call("reportServerCode", "s1", "r1", "Hero");
        assertTrue(logged("GlobalPurchaseManagerImpl", "getPreRegisterReward onFailure"));
        assertFalse(GlobalPurchaseRecordDao.getInstance().hasPreRegisterReward(host.activity));
    }
}
