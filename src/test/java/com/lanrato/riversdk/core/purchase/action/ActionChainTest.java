/*
 * Unit-tests ActionChain and its purchase actions against stubs instead of a real store and
 * server. The store stub and the server stub answer only consume and deliver calls, and they
 * answer according to the answer field. Each call of chain makes a fresh Outcome and
 * PurchaseSession and starts at index 0, so outcome always belongs to the latest chain. The
 * recorder action, placed last, captures what the previous action handed on and then stops the
 * chain. The final test rebuilds the signature of the two delivery requests from the same fields
 * the purchase data holds.
 */
package com.lanrato.riversdk.core.purchase.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkContext;
import com.lanrato.riversdk.core.purchase.PurchaseFlow;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.PurchaseSession;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.DeliveredProduct;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.purchase.delivery.GlobalPurchaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActionChainTest {
    /**
     * A real, fully set-up activity is needed because ActionChain and GlobalPurchaseManager take
     * one.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private Outcome outcome;
    /**
     * The last three fields ("data", "sig", "order-1") reappear in the signature test; "gem" and
     * "coin" are the product ids that deliver hands back.
     */
    private final StorePurchaseData gem = new StorePurchaseData("gem", "data", "sig", "order-1");
    private final StorePurchaseData coin = new StorePurchaseData("coin", "data", "sig", "order-2");
    /**
     * What the store and the server answer: "success", "failure", "error" or "cancel".
     */
    private String answer = "success";
    /**
     * Stays null until recorder runs; the cancel case resets it so a stale value can't pass.
     */
    private Object passedOn;

    /**
     * The one outcome that a chain's flow heard; a second answer fails the test.
     */
    private static class Outcome implements PurchaseCallback<Object> {
        String kind;
        int code;
        Object result;

        private void heard(String kind) {
            // The failure message names both answers, which shows which step answered twice.
            assertNull("heard " + kind + " after " + this.kind, this.kind);
            this.kind = kind;
        }

        @Override
        public void onSuccess(Object result) {
            heard("success");
            this.result = result;
        }

        @Override
        public void onFailure(int statusCode, String errorMessage) {
            heard("failure");
            code = statusCode;
            result = errorMessage;
        }

        @Override
        public void onError(int statusCode, String errorMessage, Map<String, Object> extInfo) {
            heard("error");
            code = statusCode;
            result = extInfo;
        }

        @Override
        public void onCancel() {
            heard("cancel");
        }
    }

    /**
     * Any value other than the three named ones, such as "cancel", takes the default branch and
     * cancels; a failure is always code 7 and an error always code 8, which later asserts match.
     */
    private <T> void answer(PurchaseCallback<T> callback, T result) {
        switch (answer) {
            case "success":
                callback.onSuccess(result);
                break;
            case "failure":
                callback.onFailure(7, "refused");
                break;
            case "error":
                callback.onError(8, "broken", new HashMap<String, Object>());
                break;
            default:
                callback.onCancel();
        }
    }

    /**
     * Only consumeAsync calls back; the other methods never answer, so an action that used them
     * would leave the outcome empty.
     */
    private final PurchaseHandler store = new PurchaseHandler() {
        public void init(Context context, PlatformInfo.PlatformConfig config, PurchaseCallback<Integer> callback) {
        }

        public void queryProductDetails(Context context, List<String> ids, PurchaseCallback<List<PurchaseProductDetails>> callback) {
        }

        public void launchPurchaseFlow(Activity activity, OrderInfo orderInfo, PurchaseCallback<StorePurchaseData> callback) {
        }

        public void consumeAsync(Context context, List<StorePurchaseData> purchases, PurchaseCallback<Map<String, Object>> callback) {
            answer(callback, new HashMap<String, Object>());
        }

        public void queryPurchases(Context context, String productId, PurchaseCallback<List<StorePurchaseData>> callback) {
        }
    };

    private final PurchaseFlow server = new PurchaseFlow() {
        public void requestOrderId(Activity activity, PurchaseInfo info, PurchaseProductDetails details, PurchaseCallback<OrderInfo> callback) {
        }

        public void deliver(Activity activity, PurchaseInfo info, StorePurchaseData purchase, PurchaseCallback<DeliveredProduct> callback) {
            // The delivered product carries the purchase's own product id, which the delivery test
            // reads back.
            answer(callback, new DeliveredProduct(purchase.getProductId()));
        }
    };

    /**
     * Keeps what the previous step handed on.
     */
    private final Action<Object> recorder = new Action<Object>("recorder") {
        @Override
        public void execute(ActionCallback callback, Object param) {
            // It never calls the callback, so the chain ends here and the outcome stays unset
            // unless an earlier step finished it.
            passedOn = param;
        }
    };

    private ActionChain chain(Bundle extras, Action... actions) {
        outcome = new Outcome();
        PurchaseSession session = new PurchaseSession(new PurchaseInfo(), server, extras, outcome);
        // The varargs are copied into a new list and the chain starts at index 0.
        return new ActionChain(activity, new ArrayList<Action>(Arrays.asList(actions)), 0, store, session);
    }

    @Test
    public void proceedingPastTheEndFinishesByTheLastParam() {
        Bundle bundle = new Bundle();
        // Past the end the chain finishes by the type of the last param: a Bundle is a success
        // with that same Bundle, a purchase list is an error with the list under
        // "PURCHSEDATA_LIST", and anything else is a failure with code 0.
        chain(null).proceed(bundle);
        assertSame(bundle, outcome.result);
        List<StorePurchaseData> purchases = Arrays.asList(gem);
        chain(null).proceed(purchases);
        assertEquals("error", outcome.kind);
        assertEquals(purchases, ((Map<?, ?>) outcome.result).get("PURCHSEDATA_LIST"));
        chain(null).proceed("else");
        assertEquals("failure", outcome.kind);
        assertEquals(0, outcome.code);
        try {
            // A negative index throws a RuntimeException that names the index.
            chain(null, recorder).proceed(null, -1);
            fail();
        } catch (RuntimeException expected) {
            assertEquals("proceed error index = -1", expected.getMessage());
        }
    }

    @Test
    public void cancelledSessionStopsBeforeTheNextAction() {
        ActionChain chain = chain(null, recorder);
        // Cancelling the session before proceeding makes the chain fail with -1 instead of running
        // recorder.
        chain.session.cancel();
        chain.proceed("param");
        assertNull(passedOn);
        assertEquals(-1, outcome.code);
        assertEquals("The purchase was cancelled", outcome.result);
    }

    @Test
    public void consumeActionsPassOnTheirListOrEndOnCancel() {
        List<StorePurchaseData> both = Arrays.asList(gem, coin);
        // Each row gives the store's answer and what the specific consume passes on: on failure
        // the whole list, on success or error only the purchases whose id is "gem". ConsumeAction
        // passes on the very same list whatever the answer.
        String[][] expected = {{"failure", "both"}, {"success", "gem"}, {"error", "gem"}};
        for (String[] row : expected) {
            answer = row[0];
            chain(null, new ConsumeSpecificPurchasesAction("specific", Arrays.asList("gem")), recorder).proceed(both);
            assertEquals(row[0], row[1].equals("both") ? both : Arrays.asList(gem), passedOn);
            chain(null, new ConsumeAction("consume"), recorder).proceed(both);
            assertSame(both, passedOn);
        }
        answer = "cancel";
        passedOn = null;
        // A cancelled consume ends the chain with cancel, so recorder is never reached.
        chain(null, new ConsumeSpecificPurchasesAction("specific", Arrays.asList("gem")), recorder).proceed(both);
        assertEquals("cancel", outcome.kind);
        chain(null, new ConsumeAction("consume"), recorder).proceed(both);
        assertNull(passedOn);
        assertEquals("cancel", outcome.kind);
    }

    @Test
    public void deliveryOutcomeIsTheLastPurchasesOne() {
        // With coin then gem delivered, the success Bundle names "gem", the last purchase.
        chain(null, new DeliverAction("deliver")).proceed(Arrays.asList(coin, gem));
        assertEquals("gem", ((Bundle) outcome.result).getString("PRODUCT_ID"));
        answer = "failure";
        chain(null, new DeliverAction("deliver")).proceed(Arrays.asList(gem));
        // The server's failure code 7 reaches the outcome unchanged.
        assertEquals(7, outcome.code);
        answer = "error";
        chain(null, new DeliverAction("deliver")).proceed(Arrays.asList(coin, gem));
        // An error from the server becomes UNDELIVERED_CODE, with every purchase handed back in
        // the map.
        assertEquals(Action.UNDELIVERED_CODE, outcome.code);
        assertEquals(Arrays.asList(coin, gem), ((Map<?, ?>) outcome.result).get("PURCHSEDATA_LIST"));
        // An empty purchase list fails with code 20030 without calling the server.
        chain(null, new DeliverAction("deliver")).proceed(new ArrayList<StorePurchaseData>());
        assertEquals(20030, outcome.code);
    }

    @Test
    public void deliveryRequestsAreSignedAsTheirCommentsSay() {
        // Initialising the context loads the game data that holds SECRETKEY.
        SdkContext.getInstance().init(activity);
        String secret = SdkContext.getInstance().getGameData().getStringData("SECRETKEY");
        RequestEntity google = GlobalPurchaseManager.buildDeliverEntity(new PurchaseInfo(), gem);
        assertTrue(google.remove("url").endsWith("/google_play/callback"));
        // Each key is removed as it is checked, and timeStamp is removed inside the expected
        // value: the sign must equal SignUtils.sign of the secret, then "data", "sig", "order-1"
        // and the time stamp, joined in that order.
        assertEquals(SignUtils.sign(secret + "data" + "sig" + "order-1" + google.remove("timeStamp")), google.remove("sign"));
        assertEquals("order-1", google.remove("orderId"));
        RequestEntity oneStore = GlobalPurchaseManager.buildOneStoreDeliverEntity(gem);
        assertTrue(oneStore.remove("url").endsWith("/one_store/callback_v5"));
        assertEquals(SignUtils.sign(secret + "data" + "sig" + "order-1" + oneStore.remove("timeStamp")), oneStore.remove("sign"));
        // The one-store request signs the same fields but sends the purchase data as txid.
        assertEquals("data", oneStore.remove("txid"));
    }
}
