package com.lanrato.riversdk.core.purchase.callback;

import com.lanrato.riversdk.core.purchase.action.ActionChain;

import java.util.Map;

/**
 * For sessions that ask for the older status codes (extra useOldStatusCode): every failure is 0
 * and every error 10001, as the login callbacks answer; the message stays.
 */
public class LegacyStatusCallback extends StatusCallback {
    public static final int LEGACY_FAILURE = 0;
    public static final int LEGACY_ERROR = 10001;

    public LegacyStatusCallback(ActionChain chain, PurchaseCallback callback) {
        super(chain, callback);
    }

    @Override
    public void onFailure(int statusCode, String errorMessage) {
        super.onFailure(LEGACY_FAILURE, errorMessage);
    }

    @Override
    public void onError(int statusCode, String errorMessage, Map<String, Object> extInfo) {
        super.onError(LEGACY_ERROR, errorMessage, extInfo);
    }
}
