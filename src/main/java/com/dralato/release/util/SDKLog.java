/*
 * Thin wrapper that writes every message at Android's error log level.
 */
package com.dralato.release.util;

import android.util.Log;

class SDKLog {
    static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
