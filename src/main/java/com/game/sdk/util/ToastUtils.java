/*
 * Logs a message, then shows it wrapped in -[ and ]- through ToastCenter.
 */
package com.game.sdk.util;

import android.content.Context;
import android.util.Log;

public class ToastUtils {

    private static String TAG = "-----ToastUtil-----";

    /**
     * 描述 ：自定义Toast  吐司
     *
     * @param ctx
     * @param info
     */
    public static void showToast(Context ctx, String info) {
        // Logged before the null checks, so a null info is logged as null and then nothing is
        // shown. ctx is only null-checked, because ToastCenter uses the SDK's own activity.
        Log.e(TAG, info + "");

        if (ctx == null) {
            return;
        }

        if (info == null) {
            return;
        }

        ToastCenter.showToast("-[  " + info + "  ]-");

    }

}
