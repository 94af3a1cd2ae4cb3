/*
 * Uploads the SDK log file to the server's sdk_log/upload path in pieces of at most CHUNK_SIZE
 * bytes. Each piece is sent as base64 with its offset, the total size and the device and game
 * identity. The request's completedSize holds the progress and moves only after the server answers
 * result 1. The next chunk is sent from that success callback, so chunks go in order with one in
 * flight. The listener hears onReady, then onStart or onError, then onProgress for each chunk, and
 * finally onFinished or onError.
 */
package com.lanrato.riversdk.core.download;

import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkContext;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.net.chunks.DownloadListener;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.global.config.GlobalConfig;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Sends the SDK log file to the server in chunks, one request after the other.
 */
public class DownloadManager {
    public static final String TAG = "DownloadManager";
    /**
     * 32768 bytes. A 70000-byte file goes as 32768, 32768 and 4464 bytes at offsets 0, 32768 and
     * 65536.
     */
    public static final int CHUNK_SIZE = 32 * 1024;
    /**
     * Codes passed to the listener's onError: no file, or a failed read, request or server answer.
     */
    public static final int ERROR_NO_FILE = 1;
    public static final int ERROR_UPLOAD = 2;

    /**
     * Uploads the SDK log file as it is now, telling the listener each step.
     */
    public static void enqueue(DownloadListener listener) {
        start(new DownloadTask.Request(GlobalConfig.getBaseUrl() + "sdk_log/upload", LogHelper.getLogFile(), listener));
    }

    /**
     * Uploads what is left of the request; a request that has been sent in full sends nothing.
     */
    public static void enqueue(DownloadTask.Request request) {
        // A resumed request keeps its completedSize, so the upload picks up at the first chunk the
        // server hasn't accepted.
        if (request.isFinished()) {
            LogHelper.d(TAG, "nothing left to upload of " + request.file.getName());
            return;
        }
        start(request);
    }

    private static void start(DownloadTask.Request request) {
        DownloadTask task = new DownloadTask(request);
        // onReady comes before the file check, so the listener has the task even when it fails at
        // once.
        request.listener.onReady(task);
        if (!request.file.exists()) {
            request.listener.onError(ERROR_NO_FILE, task, new FileNotFoundException("no log file " + request.file));
            return;
        }
        request.listener.onStart(task);
        uploadChunk(task);
    }

    private static void uploadChunk(final DownloadTask task) {
        final DownloadTask.Request request = task.getRequest();
        // The end check runs before every chunk, so the last accepted chunk leads here and to
        // onFinished.
        if (request.isFinished()) {
            request.listener.onFinished(task);
            return;
        }
        // The min is at most CHUNK_SIZE, so it fits an int; the last chunk takes only what is
        // left.
        final int size = (int) Math.min(CHUNK_SIZE, request.totalSize - request.completedSize);
        RequestEntity entity = new RequestEntity(null);
        try {
            // NO_WRAP keeps the base64 text on one line with no line breaks.
            entity.put("data", Base64.encodeToString(task.getSession().read(request.completedSize, size), Base64.NO_WRAP));
        } catch (IOException e) {
            fail(task, e);
            return;
        }
        entity.put("taskId", String.valueOf(task.getTaskId()));
        entity.put("fileName", request.file.getName());
        entity.put("offset", String.valueOf(request.completedSize));
        entity.put("totalSize", String.valueOf(request.totalSize));
        entity.put("gameCode", SdkContext.getInstance().getConfig().getStringData("GAMECODE"));
        entity.put("deviceId", new DeviceUtils(SdkContext.getInstance().getContext()).getDeviceId());
        HttpClient.getInstance().post(SdkContext.getInstance().getContext(), request.url, entity, false, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                if (result.optInt("result") != 1) {
                    fail(task, new IOException(result.optString("msg")));
                    return;
                }
                // Progress moves only after the server accepts the chunk. A failure leaves
                // completedSize at that chunk's offset for a later enqueue.
                request.completedSize += size;
                request.listener.onProgress(request.completedSize, request.totalSize);
                uploadChunk(task);
            }

            @Override
            public void callbackError(String msg) {
                fail(task, new IOException(msg));
            }
        });
    }

    private static void fail(DownloadTask task, Exception exception) {
        // The session is closed before the listener hears of the error.
        task.getSession().close();
        task.getRequest().listener.onError(ERROR_UPLOAD, task, exception);
    }
}
