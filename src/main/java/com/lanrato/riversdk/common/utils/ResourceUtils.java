package com.lanrato.riversdk.common.utils;

import android.content.Context;

/**
 * Looks up the app's resources by name, so the SDK needs no R class. A missing name gives 0, or ""
 * for a string.
 */
public class ResourceUtils {

    public static String getString(Context context, String name) {
        int id = getId(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }

    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
