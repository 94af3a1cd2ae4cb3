package com.lanrato.riversdk.core.purchase.action;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * One step of a purchase flow. It gets the previous step's result and either proceeds through the
 * chain it is handed or ends the flow through the chain's callback.
 */
public abstract class Action<T> {
    public static final String TAG = "Action";
    /**
     * Status of a flow that ends holding purchases that no step delivered.
     */
    public static final int UNDELIVERED_CODE = 20050;

    public String actionName;

    public Action(String actionName) {
        this.actionName = actionName;
    }

    public abstract void execute(ActionCallback callback, T param);

    public interface ActionCallback {
        void proceed(Object param);

        void proceed(Object param, int index);
    }

    public static void failWith(int statusCode, PurchaseCallback callback) {
        callback.onFailure(statusCode, "purchase flow failed, code=" + statusCode);
    }

    /**
     * Ends a flow that ran out of steps with purchases in hand: they were not delivered, so the
     * callback hears an error with them in its extras.
     */
    public static void deliverResult(Context context, Map<String, Object> data, PurchaseCallback callback) {
        LogHelper.w(TAG, "purchases left undelivered: " + data);
        callback.onError(UNDELIVERED_CODE, "the purchases were not delivered", data);
    }

    public void handleException(Context context, int statusCode, Exception e, PurchaseCallback callback) {
        LogHelper.e(TAG, actionName + " failed: " + e);
        Map<String, Object> extInfo = new HashMap<>();
        extInfo.put("exception", e.toString());
        callback.onError(statusCode, String.valueOf(e.getMessage()), extInfo);
    }
}
