package com.lanrato.riversdk.component.core.model;

/**
 * The store configuration handed to PurchaseHandler.init.
 */
public class PlatformInfo {
    private static String googleApiKey;

    public enum Platform {
        GOOGLEPLAY, ONESTORE
    }

    public static void setGoogleApiKey(String key) {
        googleApiKey = key;
    }

    public static String getGoogleApiKey() {
        return googleApiKey;
    }

    public static class PlatformConfig {
        public final Platform platform;
        /**
         * The store's key for this app: the Google Play API key or the One Store app id.
         */
        public final String appKey;

        public PlatformConfig(Platform platform, String appKey) {
            this.platform = platform;
            this.appKey = appKey;
        }
    }
}
