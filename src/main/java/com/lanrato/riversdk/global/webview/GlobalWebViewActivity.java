/*
 * Shows a GlobalWebContentView and loads the url that WebViewUtil builds from the web type and
 * data bundle in the intent extras, as PurchaseWebViewLauncher puts them. It takes the WEBVIEW
 * ShowViewCallback from SDKCallbackInstance and calls onViewShow once loading has begun and
 * onViewDismiss in onDestroy. Back presses are handled by the content view.
 */
package com.lanrato.riversdk.global.webview;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.webview.launcher.PurchaseWebViewLauncher;
import com.lanrato.riversdk.global.webview.view.GlobalWebContentView;

/**
 * The SDK's web screen: a GlobalWebContentView on the page it is opened with. The ShowViewCallback
 * registered for it hears onViewShow when it opens and onViewDismiss when it closes.
 */
public class GlobalWebViewActivity extends Activity {
    public static final String TAG = "GlobalWebViewActivity";

    private GlobalWebContentView contentView;
    private ShowViewCallback showViewCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enum valueOf: the extra must be an exact WebType name; a missing or unknown type fails
        // here, before anything is shown.
        WebViewUtil.WebType webType = WebViewUtil.WebType.valueOf(getIntent().getStringExtra(PurchaseWebViewLauncher.EXTRA_WEB_TYPE));
        DataBundle dataBundle = new DataBundle(getIntent().getBundleExtra(PurchaseWebViewLauncher.EXTRA_DATA));
        contentView = new GlobalWebContentView(this, dataBundle);
        setContentView(contentView);
        String url = WebViewUtil.getUrl(webType, dataBundle);
        LogHelper.i(TAG, "open " + webType + " " + url);
        contentView.sdkWebView.loadUrl(url);
        // The callback is taken only after loadUrl, so onViewShow comes after loading has started;
        // when it is null neither show nor dismiss is called.
        showViewCallback = SDKCallbackInstance.getInstance().remove(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (showViewCallback != null) {
            showViewCallback.onViewShow();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default finish does not run here; the content
        // view decides what back does.
        contentView.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        contentView.onDestroy(this);
        super.onDestroy();
        // onViewDismiss comes after the content view and the activity have been torn down.
        if (showViewCallback != null) {
            showViewCallback.onViewDismiss();
        }
    }
}
