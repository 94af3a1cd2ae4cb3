/*
 * Turns objects into JSON text for logs. Gson handles plain beans, and org.json values keep their
 * own text.
 */
package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * Bean as JSON text for the logs; org.json values keep their own text.
     */
    public static String toJson(Object object) {
        // Gson would serialise a JSONObject's internal fields rather than its JSON text, so
        // org.json values use toString. A null gives "null".
        if (object == null || object instanceof JSONObject || object instanceof JSONArray) {
            return String.valueOf(object);
        }
        return GSON.toJson(object);
    }

    public static String toJsonString(JSONObject jsonObject) {
        return String.valueOf(jsonObject);
    }

    public static boolean isEmpty(String text) {
        // Only null or "" count as empty; " " does not.
        return text == null || text.length() == 0;
    }
}
