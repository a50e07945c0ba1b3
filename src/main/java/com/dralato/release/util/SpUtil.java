package com.dralato.release.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in a preference file of this library, so they outlive the process.
 */
class SpUtil {
    private static final String SP_NAME = "yy_release_sdk";

    /**
     * A missing key returns "".
     */
    static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    static void saveString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
