package com.mitatec.sdk.utils;

import android.content.Context;

/**
 * 按名称查找应用包内的资源ID
 */
public class ResourceUtils {

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, name, "style");
    }

    private static int getResId(Context context, String name, String type) {
        // Returns 0 when no resource has that name. Lookups go by the running app's package name,
        // not by a compiled R class.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
