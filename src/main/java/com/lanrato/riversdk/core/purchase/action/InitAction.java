/*
 * Initializes the purchase handler with the platform config and, on success, continues the chain
 * with the Integer the handler returns. A null config or a thrown exception ends the flow with
 * code 20000. Failure, error and cancel from init go to the flow's callback unchanged.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.util.Map;

public class InitAction extends Action<PlatformInfo.PlatformConfig> {
    public static final String TAG = "InitAction";
    public InitAction(String actionName) {
        super(actionName);
    }

    /**
     * Initializes the purchase handler with the platform config.
     *
     * @param callback
     * @param platformConfig
     */
    @Override
    public void execute(final ActionCallback callback, PlatformInfo.PlatformConfig platformConfig) {
        LogHelper.i(TAG, "init config:" + JsonUtils.toJson(platformConfig));
        final ActionChain chain = (ActionChain) callback;
        // A null config stops here with failure 20000 before the handler is touched, so init is
        // never called without a config.
        if (null == platformConfig) {
            LogHelper.w(TAG, "can't not start purchase! the params is null!");
            chain.callback.onFailure(20000, "can't not start purchase! the params is null!");
            return;
        }
        try {
            // Unlike the other actions, init receives the context as it is and does not require an
            // Activity.
            chain.purchaseHandler.init(chain.contextRef.get(), platformConfig, new PurchaseCallback<Integer>() {
                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    LogHelper.w(TAG, "init onFailure statusCode = " + statusCode + " errorMsg = " + errorMessage);
                    chain.callback.onFailure(statusCode, errorMessage);
                }

                @Override
                public void onError(int statusCode, String errorMessage, Map<String, Object> extInfo) {
                    LogHelper.w(TAG, "init onError statusCode = " + statusCode + " errorMsg = " + errorMessage);
                    chain.callback.onError(statusCode, errorMessage, extInfo);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "init onCancel");
                    chain.callback.onCancel();
                }

                @Override
                public void onSuccess(Integer integer) {
                    LogHelper.i(TAG, "init onSuccess!!");
                    // The Integer from the handler becomes the next action's input; what its value
                    // means is left to the handler.
                    chain.proceed(integer);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Shares code 20000 with the null config case.
            handleException(chain.contextRef.get(), 20000, e, chain.callback);
        }
    }

}
