package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps the callbacks that a screen reports to, for screens that are started by an Intent and so
 * can't be handed one: WEBVIEW holds a ShowViewCallback, PURCHASE the game's SDKCallback.
 */
public class SDKCallbackInstance {

    public enum SDKCallbackType {
        WEBVIEW, PURCHASE
    }

    private static final SDKCallbackInstance INSTANCE = new SDKCallbackInstance();

    private final Map<SDKCallbackType, Object> callbacks = new EnumMap<>(SDKCallbackType.class);

    public static SDKCallbackInstance getInstance() {
        return INSTANCE;
    }

    public synchronized void register(SDKCallbackType type, Object callback) {
        callbacks.put(type, callback);
    }

    /**
     * Hands the callback to the screen that opens and forgets it, so each is heard by one screen.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T remove(SDKCallbackType type) {
        return (T) callbacks.remove(type);
    }
}
