/*
 * A WebView with JavaScript on. It drives an optional ProgressBar from the page's load progress
 * and forwards each scroll change to one registered ScrollCallback.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * The SDK's WebView: JavaScript on, and the progress bar following the page's loading.
 */
public class SDKWebView extends WebView {

    public interface ScrollCallback {
        void onWebScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private ScrollCallback scrollCallback;

    public SDKWebView(Activity activity, final ProgressBar progressBar) {
        super(activity);
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    // The bar shows while progress is below 100 and goes GONE at 100, freeing its
                    // space: at 42 it is visible, at 100 it disappears.
                    progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Replaces any earlier callback; passing null stops forwarding.
     */
    public void setWebViewScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The super call runs first so the view finishes its own scroll handling before the
        // callback sees the new position.
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        if (scrollCallback != null) {
            scrollCallback.onWebScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }
}
