package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * The game's callback. The map is mutable, since the game adds its own keys to it.
 */
public interface SDKCallback {
    void onResult(int statusCode, Map<String, String> data);
}
