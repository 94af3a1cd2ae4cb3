/*
 * Builds a map of values for each kind of SDK event and hands it, with a fixed event name, to
 * AppsFlyer through the single send method, which also logs it. Standard events use AppsFlyer's
 * af_ names, and the rest use custom_ names. send takes its context from SdkContext, which is null
 * until SdkContext.init has run.
 */
package com.lanrato.riversdk.core.monitor;

import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SdkContext;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the SDK's events, each with its values, to the attribution service (AppsFlyer).
 */
public class RiverDataMonitor {
    public static final String TAG = "RiverDataMonitor";

    private static final RiverDataMonitor INSTANCE = new RiverDataMonitor();

    public static RiverDataMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Shortcut for an event with one value, e.g. trackEvent("custom_web_operations", "pages",
     * "/a,/b").
     */
    public void trackEvent(String eventName, String key, String value) {
        Map<String, String> values = new HashMap<>();
        values.put(key, value);
        trackEvent(eventName, values);
    }

    public void trackEvent(String eventName, Map<String, String> values) {
        // The string map is copied into an Object map, so it takes the same path as the typed
        // events.
        send(eventName, new HashMap<String, Object>(values));
    }

    public void trackViewClick(Object listener, View view) {
        Map<String, Object> values = new HashMap<>();
        values.put("listener", listener.getClass().getName());
        // The view is named by its resource entry name when it has an id, otherwise by its class's
        // simple name; a Button without an id is reported as "Button".
        values.put("view", view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                : view.getResources().getResourceEntryName(view.getId()));
        send("custom_view_click", values);
    }

    public void trackSDKRegister(UserType userType) {
        Map<String, Object> values = new HashMap<>();
        // UserType does not override toString, so this is the constant's name, e.g. GOOGLE_TYPE.
        values.put("af_registration_method", userType.toString());
        send("af_complete_registration", values);
    }

    public void trackRegisterFailed(int code, String msg) {
        Map<String, Object> values = new HashMap<>();
        // The code is stored as an Integer, not as text.
        values.put("code", code);
        values.put("msg", msg);
        send("custom_register_failed", values);
    }

    public void trackLoginFailed(UserType userType, int code, String msg) {
        Map<String, Object> values = new HashMap<>();
        values.put("user_type", userType.toString());
        values.put("code", code);
        values.put("msg", msg);
        send("custom_login_failed", values);
    }

    public void trackNDollars(float dollars) {
        Map<String, Object> values = new HashMap<>();
        // Revenue is reported as a float in US dollars, e.g. 4.99f with currency USD.
        values.put("af_revenue", dollars);
        values.put("af_currency", "USD");
        send("af_purchase", values);
    }

    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String channel) {
        Map<String, Object> values = new HashMap<>();
        values.put("af_content_id", purchaseInfo.getProductId());
        values.put("channel", channel);
        send("custom_concrete_purchase", values);
    }

    private void send(String eventName, Map<String, Object> values) {
        LogHelper.d(TAG, "trackEvent " + eventName + " " + values);
        // Every event passes through here, so this is the one place to change how events reach
        // AppsFlyer.
        AppsFlyerLib.getInstance().trackEvent(SdkContext.getInstance().getContext(), eventName, values);
    }
}
