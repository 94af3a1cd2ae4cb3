/*
 * Receives the outcome of a store or purchase step: success with a result, failure or error with a
 * status code, or a cancel.
 */
package com.lanrato.riversdk.core.purchase.callback;

import java.util.Map;

public interface PurchaseCallback<T> {
    void onSuccess(T result);

    void onFailure(int statusCode, String errorMessage);

    void onError(int statusCode, String errorMessage, Map<String, Object> extInfo);

    void onCancel();
}
