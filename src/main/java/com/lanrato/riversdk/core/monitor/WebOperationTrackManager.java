/*
 * Collects the paths of opened URLs whose host matches the configured SDK host, then sends them
 * all as one comma-joined event and starts over.
 */
package com.lanrato.riversdk.core.monitor;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the SDK pages opened (pages on the SDK's host) and reports them as one event.
 */
public class WebOperationTrackManager {
    private static final WebOperationTrackManager INSTANCE = new WebOperationTrackManager();

    private String sdkBaseUrl;
    private final List<String> operations = new ArrayList<>();

    public static WebOperationTrackManager getInstance() {
        return INSTANCE;
    }

    public void setSDKBaseUrl(String sdkBaseUrl) {
        this.sdkBaseUrl = sdkBaseUrl;
    }

    public void recordOperation(String url) {
        Uri uri = Uri.parse(url);
        if (sdkBaseUrl != null && sdkBaseUrl.equals(uri.getHost())) {
            operations.add(uri.getPath());
        }
    }

    public void reportOperations() {
        if (operations.isEmpty()) {
            return;
        }
        RiverDataMonitor.getInstance().trackEvent("custom_web_operations", "pages", TextUtils.join(",", operations));
        // Cleared after sending, so each path is reported once; an empty list sends nothing.
        operations.clear();
    }
}
