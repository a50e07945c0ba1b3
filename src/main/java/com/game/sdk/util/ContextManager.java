package com.game.sdk.util;

import android.content.Context;

/**
 * 保存应用的 Application Context，由 SDKAppService.onCreate 设置；设置前为 null。
 */
public class ContextManager {

    private static volatile Context sGlobalContext;

    /**
     * Keeps the application context of the given context, never an Activity.
     */
    public static void setGlobalContext(Context context) {
        sGlobalContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getGlobalContext() {
        return sGlobalContext;
    }
}
