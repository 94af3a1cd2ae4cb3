/*
 * Records the url of each finished page with WebOperationTrackManager, but not while the hosting
 * activity is finishing.
 */
package com.lanrato.riversdk.global.webview;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;

/**
 * Records each page that the SDK's web screen loads.
 */
public class GlobalWebViewClient extends WebViewClient {
    private final Activity activity;

    public GlobalWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A page that finishes loading after the screen began to close is not recorded.
        if (!activity.isFinishing()) {
            WebOperationTrackManager.getInstance().recordOperation(url);
        }
    }
}
