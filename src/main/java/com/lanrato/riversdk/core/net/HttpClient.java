/*
 * Sends form POST requests off the main thread and returns the parsed JSON reply on the main
 * thread. post can show a progress dialog, runs request on a pooled thread, then posts the outcome
 * to the main looper. There the dialog is closed before the callback runs. request does the
 * blocking HTTP exchange and returns the whole reply body as a string.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.RequestEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HttpClient {
    public static final String TAG = "HttpClient";

    private static final HttpClient INSTANCE = new HttpClient();

    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent posts don't wait
     * on each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the form on a background thread. The JSON answer reaches callbackSuccess on the main
     * thread, an IO or parse failure callbackError. With showLoading, an Activity shows a progress
     * dialog until the answer arrives.
     */
    public void post(Context context, final String url, final RequestEntity entity, boolean showLoading,
                     final JsonCallback<JSONObject> callback) {
        LogHelper.d(TAG, "post url=" + url);
        // The dialog needs an Activity. For any other context, or without showLoading, loading is
        // null and nothing is shown. Showing the dialog has to happen on the main thread, so post
        // must be called there when showLoading is set.
        final ProgressDialog loading = showLoading && context instanceof Activity
                ? ProgressDialog.show(context, null, "Loading...") : null;
        // Captured here so the background thread can hand its outcome back to the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                Exception error = null;
                try {
                    // Any failure becomes error and leaves result null. This covers a bad URL, IO
                    // trouble, a timeout, an HTTP error status raised by getInputStream, or a body
                    // that is not a JSON object.
                    result = new JSONObject(request(url, entity.toFormBody()));
                } catch (Exception e) {
                    error = e;
                }
                // Final copies, so the inner Runnable can read them.
                final JSONObject answer = result;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is closed first, on success and on failure alike.
                        if (loading != null) {
                            loading.dismiss();
                        }
                        if (failure != null) {
                            LogHelper.w(TAG, "post failed url=" + url + " error=" + failure);
                            // The callback gets the exception's toString, which holds its class
                            // name and message.
                            callback.callbackError(String.valueOf(failure));
                        } else {
                            callback.callbackSuccess(answer);
                        }
                    }
                });
            }
        });
    }

    private String request(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Allows 10 seconds to connect and 15 seconds for each read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body is sent as UTF-8, matching the charset named in the Content-Type header.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                // Reads in 4 KB chunks until the end of the stream.
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                // The reply is decoded as UTF-8, whatever charset the server declares.
                return buffer.toString("UTF-8");
            }
        } finally {
            // The connection is released whether the exchange succeeded or threw.
            connection.disconnect();
        }
    }
}
