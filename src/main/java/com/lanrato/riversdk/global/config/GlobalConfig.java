package com.lanrato.riversdk.global.config;

import android.net.Uri;

import com.lanrato.riversdk.core.model.SdkContext;

/**
 * The platform server's address, from the setting RiverSDK.ServerUrl.
 */
public class GlobalConfig {
    public static final String SERVER_URL_KEY = "RiverSDK.ServerUrl";

    /**
     * SDK_HOST + "." + SDK_DOMAIN is the server's host; set by init.
     */
    public static String SDK_HOST = "";
    public static String SDK_DOMAIN = "";

    public static void init() {
        String host = Uri.parse(getBaseUrl()).getHost();
        int dot = host.indexOf('.');
        SDK_HOST = dot < 0 ? host : host.substring(0, dot);
        SDK_DOMAIN = dot < 0 ? "" : host.substring(dot + 1);
    }

    public static String getBaseUrl() {
        return SdkContext.getInstance().getConfig().getStringData(SERVER_URL_KEY);
    }
}
