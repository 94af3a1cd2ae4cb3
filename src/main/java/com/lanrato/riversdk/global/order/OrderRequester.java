/*
 * Builds a signed form for the web payment order from the PurchaseInfo, the game's config and the
 * current user. It posts the form to web_pay/submit on the platform server and maps the server's
 * JSON answer onto the three paths of a ResultCallback. Nothing is kept between calls.
 */
package com.lanrato.riversdk.global.order;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TimestampUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkContext;
import com.lanrato.riversdk.core.model.UserManager;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.global.config.GlobalConfig;

import org.json.JSONObject;

/**
 * Creates the web payment's order on the server.
 */
public class OrderRequester {
    public static final String TAG = "OrderRequester";

    /**
     * Answers the order's data on result 1, the server's msg with 0 on a refusal, 10001 on a
     * transport error. The sign is the secret key, gameId, serverId, userId, productId, cpOrderId
     * and timeStamp joined with no separators.
     */
    public static void request(Activity activity, PurchaseInfo purchaseInfo, final ResultCallback<JSONObject> callback) {
        DataBundle config = SdkContext.getInstance().getGameData();
        // One timeStamp goes into both the sign and the form, so it is read only once.
        String timeStamp = TimestampUtils.getTimestamp();
        String gameId = config.getStringData("PRODUCTID");
        String userId = UserManager.getInstance().getUserId();
        // Adding a field to this concatenation, or reordering one, changes the sign; a null value
        // such as a missing userId enters it as the text "null".
        String sign = SignUtils.sign(config.getStringData("SECRETKEY") + gameId + purchaseInfo.getServerId() + userId
                + purchaseInfo.getProductId() + purchaseInfo.getCpOrderId() + timeStamp);

        Bundle bundle = new Bundle();
        bundle.putString("productId", purchaseInfo.getProductId());
        bundle.putString("serverId", purchaseInfo.getServerId());
        bundle.putString("roleId", purchaseInfo.getRoleId());
        bundle.putString("roleName", purchaseInfo.getRoleName());
        bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
        bundle.putString("remark", purchaseInfo.getRemark());
        // channelSource is null unless setChannelSource was called, and the Bundle keeps that
        // null.
        bundle.putString("channelSource", purchaseInfo.getChannelSource());
        bundle.putString("userId", userId);
        bundle.putString("loginAccount", UserManager.getInstance().getLoginAccount());
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", config.getStringData("GAMECODE"));
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);

        HttpClient.getInstance().post(activity, GlobalConfig.getBaseUrl() + "web_pay/submit", new RequestEntity(bundle), false, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "order answer " + result);
                // optInt gives 0 for a missing or non-numeric result, so such an answer takes the
                // refusal path. For example, a body with result 2 reaches onFailure with code 0
                // and the server's msg. On success, data is null when the answer has no data
                // object.
                if (result.optInt("result") == 1) {
                    callback.onSuccess(1, result.optJSONObject("data"));
                } else {
                    callback.onFailure(0, result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String msg) {
                // Transport errors are reported with the fixed code 10001, not a server code.
                callback.onError(10001, msg);
            }
        });
    }
}
