package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;

/**
 * The content of the SDK's web screen: a web view and the screen's controls.
 */
public abstract class IContentView extends FrameLayout implements View.OnClickListener, SDKWebView.ScrollCallback {
    public static final String TAG = "IContentView";
    /**
     * The name under which the page's JavaScript finds the bridge.
     */
    public static final String JS_BRIDGE_NAME = "RiverSDK";

    protected Activity mActivity;
    protected DataBundle dataBundle;
    public SDKWebView sdkWebView;
    protected Object sdkJSMethod;

    public IContentView(Activity activity, DataBundle dataBundle) {
        super(activity);
        this.mActivity = activity;
        this.dataBundle = dataBundle;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Creates the page's JavaScript bridge and hands it to the web view.
     */
    public void initJSData() {
        sdkJSMethod = new GlobalJSMethod(mActivity);
        sdkWebView.addJavascriptInterface(sdkJSMethod, JS_BRIDGE_NAME);
    }

    public abstract void createSDKWebView();

    public abstract void addChild(View view);

    /**
     * Goes back in the page, or closes the screen on its first page.
     */
    public void onBackPressed() {
        if (sdkWebView != null && sdkWebView.canGoBack()) {
            sdkWebView.goBack();
        } else {
            mActivity.finish();
        }
    }

    public void onDestroy(Activity activity) {
        if (sdkWebView != null) {
            ((ViewGroup) sdkWebView.getParent()).removeView(sdkWebView);
            sdkWebView.destroy();
            sdkWebView = null;
        }
    }

    @Override
    public void onWebScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        LogHelper.d(TAG, "page scrolled to " + scrollY);
    }
}
