package com.lanrato.riversdk.core.net.chunks;

/**
 * Told each step of a chunked transfer, on the main thread.
 */
public interface DownloadListener {
    void onReady(DownloadTask task);

    void onStart(DownloadTask task);

    void onStop(DownloadTask task);

    void onError(int code, DownloadTask task, Exception exception);

    void onProgress(long completedSize, long totalSize);

    void onFinished(DownloadTask task);
}
