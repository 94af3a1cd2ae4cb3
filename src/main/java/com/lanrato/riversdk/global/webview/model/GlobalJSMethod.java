package com.lanrato.riversdk.global.webview.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.global.login.base.BaseLoginManager;

/**
 * The JavaScript bridge of the SDK's pages.
 */
public class GlobalJSMethod {
    private final Activity activity;
    private PurchaseInfo purchaseInfo;

    public GlobalJSMethod(Activity activity) {
        this.activity = activity;
    }

    public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    /**
     * The purchase that the payment page pays for, as JSON ("{}" on the other pages).
     */
    @JavascriptInterface
    public String getPurchaseInfo() {
        return purchaseInfo == null ? "{}" : JsonUtils.toJson(purchaseInfo);
    }

    /**
     * The write-user-info page reports the info written: the screen closes with
     * SUCCESS_RESULT_CODE.
     */
    @JavascriptInterface
    public void onUserInfoWritten() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setResult(BaseLoginManager.SUCCESS_RESULT_CODE);
                activity.finish();
            }
        });
    }
}
