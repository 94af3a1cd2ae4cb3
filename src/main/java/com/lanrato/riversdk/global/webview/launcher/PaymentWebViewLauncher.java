/*
 * Opens the web screen on the PAYMENT page, with the PurchaseInfo stored under
 * GlobalWebContentView.PURCHASE_INFO in the data bundle.
 */
package com.lanrato.riversdk.global.webview.launcher;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.webview.view.GlobalWebContentView;

/**
 * Opens the payment page, which reads the purchase from the page's bridge.
 */
public class PaymentWebViewLauncher {

    public static void launch(Activity activity, PurchaseInfo purchaseInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(GlobalWebContentView.PURCHASE_INFO, purchaseInfo);
        // A negative request code means the screen's result is not delivered to this activity's
        // onActivityResult.
        PurchaseWebViewLauncher.open(activity, WebViewUtil.WebType.PAYMENT, new DataBundle(bundle), -1);
    }
}
