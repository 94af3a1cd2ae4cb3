package com.lanrato.riversdk.global.webview.launcher;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.webview.GlobalWebViewActivity;

/**
 * Opens the SDK's web screen on a page.
 */
public class PurchaseWebViewLauncher {
    public static final String EXTRA_WEB_TYPE = "web_type";
    public static final String EXTRA_DATA = "web_data";

    /**
     * A requestCode of 0 or more brings the screen's result back to the activity's
     * onActivityResult.
     */
    public static void open(Activity activity, WebViewUtil.WebType webType, DataBundle dataBundle, int requestCode) {
        Intent intent = new Intent(activity, GlobalWebViewActivity.class);
        intent.putExtra(EXTRA_WEB_TYPE, webType.name());
        if (dataBundle != null) {
            intent.putExtra(EXTRA_DATA, dataBundle.getData());
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
