// Stand-in for the AppsFlyer attribution service.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the AppsFlyer attribution service: each event is logged under the tag AppsFlyerLib
 * with its values.
 */
public class AppsFlyerLib {
    public static final String TAG = "AppsFlyerLib";

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "AppsFlyer event " + eventName + " " + new TreeMap<>(eventValues));
    }
}
