/*
 * Shows a full-screen, half-transparent overlay that hosts an SDKWebView inside a content frame,
 * with back, close and logo buttons. The constructor's order matters: initView finds the frame and
 * progress bar that createSDKWebView uses, and initPurchaseInfo runs only after createSDKWebView
 * has called initJSData. Clicks go through onClick, which logs them and then goes back, finishes
 * the activity or counts logo taps. A long-press on the logo turns on debug logging, five taps
 * start salvageLog, and destroying the view reports the tracked web operations.
 */
package com.lanrato.riversdk.global.webview.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.download.DownloadManager;
import com.lanrato.riversdk.core.login.debug.DebugLogSwitch;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SdkContext;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.net.chunks.DownloadListener;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.view.IContentView;
import com.lanrato.riversdk.global.config.GlobalConfig;
import com.lanrato.riversdk.global.webview.GlobalWebViewClient;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;

import java.io.Serializable;

public class GlobalWebContentView extends IContentView {
    public static final String TAG = "GlobalWebContentView";

    public static final String PURCHASE_INFO = "purchase_info";
    private ImageView ivBack;
    private ImageView ivClose;
    private ImageView ivLogo;
    private FrameLayout flContentView;

    private ProgressBar progressBar;

    private int logoClickCount = 0;
    private boolean uploadFlag = false;

    /**
     * Running initView first is required, since createSDKWebView reads flContentView and
     * progressBar, which stay null until initView finds them.
     */
    public GlobalWebContentView(Activity context, DataBundle dataBundle) {
        super(context, dataBundle);
        initView();
        createSDKWebView();
        initPurchaseInfo();
    }

    @Override
    public void createSDKWebView() {
        // The progress bar found by initView is handed to the web view here, so it is null if the
        // layout lacks "pb_progress".
        sdkWebView = new SDKWebView(getActivity(), progressBar);
        sdkWebView.setWebViewScrollCallback(this);
        initJSData();
        // If the layout has no "fl_content_view", the web view is still built and set up but never
        // added to the screen.
        if (flContentView != null) {
            flContentView.addView(sdkWebView);
        }
        sdkWebView.setWebViewClient(new GlobalWebViewClient(mActivity));
        // The tracked base URL joins host and domain with a dot, so host "sdk" and domain
        // "example.com" give "sdk.example.com".
        WebOperationTrackManager.getInstance().setSDKBaseUrl(GlobalConfig.SDK_HOST + "." + GlobalConfig.SDK_DOMAIN);
    }

    private void initView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        this.setLayoutParams(layoutParams);
        // In #80000000 the alpha byte is 0x80, so the background is black at about half opacity
        // and the host screen shows through.
        this.setBackgroundColor(Color.parseColor("#80000000"));
        // Passing this as the root inflates the layout straight into this view, so the
        // findViewById calls below search the inflated children.
        this.inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_webview_content_layout"), this);
        ivBack = this.findViewById(ResourceUtils.getResourceId(getContext(), "iv_back"));
        ivClose = this.findViewById(ResourceUtils.getResourceId(getContext(), "iv_close"));
        ivLogo = this.findViewById(ResourceUtils.getResourceId(getContext(), "iv_sdk_icon"));
        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivLogo.setOnClickListener(this);
        // Long-pressing the logo switches on debug logging
        ivLogo.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogHelper.setDebugable(true);
                new DebugLogSwitch().setEnabled(mActivity, true);
                LogHelper.d(TAG, "成功开启log！");
                return true;
            }
        });
        // INVISIBLE keeps the logo's space in the layout but hides it, so neither the tap counter
        // nor the long-press can be reached.
        if (SdkContext.get().getConfig().getBoolData("RiverSDK.HideSDKLogo", false)) {
            ivLogo.setVisibility(View.INVISIBLE);
        }
        flContentView = this.findViewById(ResourceUtils.getResourceId(getContext(), "fl_content_view"));
        progressBar = this.findViewById(ResourceUtils.getResourceId(getContext(), "pb_progress"));

        this.setTag(TAG);
    }

    private void initPurchaseInfo() {
        // Does nothing if there is no bundle, if the entry is missing or is not a PurchaseInfo, or
        // if the JS method is not a GlobalJSMethod.
        if (dataBundle != null) {
            Serializable serializable = dataBundle.getSerializableData(PURCHASE_INFO);
            if (serializable != null && serializable instanceof PurchaseInfo) {
                PurchaseInfo purchaseInfo = (PurchaseInfo) serializable;
                if (sdkJSMethod instanceof GlobalJSMethod) {
                    ((GlobalJSMethod) sdkJSMethod).setPurchaseInfo(purchaseInfo);
                }
            }
        }
    }

    @Override
    public void addChild(View view) {
        // Null views are skipped, and children go into the content frame rather than the overlay
        // root.
        if (view != null && flContentView != null)
            flContentView.addView(view);
    }

    @Override
    public void onClick(View v) {
        // Every click is tracked before dispatch, even from views that match none of the branches.
        RiverDataMonitor.getInstance().trackViewClick(this,v);
        if (v.equals(ivBack)) {
            super.onBackPressed();
        } else if (v.equals(ivClose)) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (v.equals(ivLogo)) {
            // Five taps on the logo trigger the log upload
            logoClickCount++;
            // The count goes back to 0 only when it reaches 5, so taps six to ten trigger the
            // upload again, however far apart the taps are.
            if (logoClickCount == 5) {
                salvageLog();
                logoClickCount = 0;
            }
        }
    }

    private void salvageLog() {
        // uploadFlag keeps a second request from being queued while one is in flight, and it is
        // cleared only in onStop, onError or onFinished.
        if (uploadFlag) {
            Log.e(TAG, "please wait a moment!!");
            return;
        }
        uploadFlag = true;
        DownloadManager.enqueue(new DownloadListener() {
            @Override
            public void onReady(DownloadTask task) {
                Log.e(TAG, "salvageLog onReady task=" + task.getTaskId());
            }

            @Override
            public void onStart(DownloadTask task) {
                Log.e(TAG, "salvageLog onStart task=" + task.getTaskId());
            }

            @Override
            public void onStop(DownloadTask task) {
                uploadFlag = false;
                Log.e(TAG, "salvageLog onStop task=" + task.getTaskId());
            }

            @Override
            public void onError(int code, DownloadTask task, Exception exception) {
                uploadFlag = false;
                Log.e(TAG, "salvageLog onError code=" + code);
                Log.e(TAG, "salvageLog onError task=" + task.getTaskId());
                Log.e(TAG, "salvageLog onError Exception=" + exception.toString());
            }

            @Override
            public void onProgress(long completedSize, long totalSize) {
                Log.e(TAG, "salvageLog onProgress completedSize=" + completedSize + " totalSize=" + totalSize);
            }

            @Override
            public void onFinished(DownloadTask task) {
                Log.e(TAG, "salvageLog onFinished task=" + task.getTaskId());
                // The flag is cleared before the finished task's request is queued again and its
                // session is closed.
                uploadFlag = false;
                DownloadManager.enqueue(task.getRequest());
                task.getSession().close();
            }

        });
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Runs after the superclass teardown, so web operations recorded up to this point are
        // reported.
        WebOperationTrackManager.getInstance().reportOperations();
    }
}
