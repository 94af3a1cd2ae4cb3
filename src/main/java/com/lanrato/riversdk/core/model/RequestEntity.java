/*
 * Collects request parameters as strings and encodes them into a form body for HttpClient.post.
 * The constructor copies each Bundle value by its toString, and put and remove edit the map
 * afterwards.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one request, sent as a form.
 */
public class RequestEntity {
    /**
     * LinkedHashMap keeps the pairs in the body in the order the keys were added.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public RequestEntity(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // A null Bundle value is kept as an empty string, not dropped.
                params.put(key, value == null ? "" : value.toString());
            }
        }
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    public String remove(String key) {
        return params.remove(key);
    }

    /**
     * The parameters as an application/x-www-form-urlencoded body.
     */
    public String toFormBody() throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Key and value are each URL-encoded in UTF-8, so key "a b" with value "x&y" becomes
            // a+b=x%26y; a null value set through put is sent empty.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return body.toString();
    }
}
