package com.game.sdk.util;

import android.util.Log;

/**
 * SDK 日志，经 android.util.Log 输出。business 记录业务流程（Buff 渠道、登录等）的关键信息。
 * 从不抛异常，可在任意线程使用。
 */
public class LogUtil {

    private final String tag;

    private LogUtil(String tag) {
        this.tag = tag == null ? "LogUtil" : tag;
    }

    public static LogUtil getInstance(String tag) {
        return new LogUtil(tag);
    }

    public void d(String msg) {
        try {
            Log.d(tag, String.valueOf(msg));
        } catch (Throwable ignored) {
        }
    }

    public void e(String msg) {
        try {
            Log.e(tag, String.valueOf(msg));
        } catch (Throwable ignored) {
        }
    }

    public void business(String msg) {
        try {
            Log.i(tag, "[business] " + msg);
        } catch (Throwable ignored) {
        }
    }
}
