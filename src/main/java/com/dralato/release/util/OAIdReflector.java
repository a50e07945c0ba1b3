/*
 * Obtains the OAID from the identifier SDK whose helper class is
 * com.bun.miitmdid.core.MdidSdkHelper, using only reflection, so the code runs whether or not that
 * SDK is packaged. getOAId first checks that the helper class exists. It then tries three InitSdk
 * signatures in turn, passing a dynamic proxy of the SDK's listener interface, and the proxy reads
 * getOAID from the supplier it is handed. A 3000 ms timeout on the main looper races the SDK's
 * answer. A shared AtomicBoolean lets only the first of the two reach the caller's callback, and a
 * failure reports an empty string.
 */
package com.dralato.release.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

public class OAIdReflector {
    /**
     * Bound to the main looper, so the timeout's empty result is delivered on the main thread.
     */
    private static final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private static final int DEFAULT_TIMEOUT_MILLIS = 3000;

    //是否需要过滤多回调
    private static final AtomicBoolean alreadyInvokedCallback = new AtomicBoolean(false);

    private static boolean isOAIdIntegrated() {
        try {
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public interface Callback {
        void onResult(String oaId);
    }

    public static void getOAId(Context context, final Callback callback) {
        Log.e("OAIdHelper", "Get OAId Start");
        try {
            // When the class is absent, an empty result is reported at once, with no timeout and
            // no flag check.
            if (!isOAIdIntegrated()) {
                callback.onResult("");
                return;
            }
            try {
                alreadyInvokedCallback.set(false);

                // The reflection path receives this guarded wrapper, so its own early empty
                // results also set the flag. For example, an unsupported InitSdk return code
                // delivers "" immediately and the later timeout does nothing.
                getOAIdReflection(context, new Callback() {
                    @Override
                    public void onResult(String oaId) {
                        if (alreadyInvokedCallback.compareAndSet(false, true)) {
                            callback.onResult(oaId);
                        }
                    }
                });
                // Scheduled after the reflection call returns; if the SDK already answered
                // synchronously, the flag is set and the timeout is a no-op.
                startOAIdTimeout(callback, DEFAULT_TIMEOUT_MILLIS);
            } catch (Exception e) {
                // This path calls the caller's callback directly, outside the flag.
                callback.onResult("");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            callback.onResult("");
        }
    }


    private static void startOAIdTimeout(final Callback callback, final int timeoutMillis) {
        timeoutHandler.postDelayed(new Runnable() {
            public void run() {
                if (alreadyInvokedCallback.compareAndSet(false, true)) {
                    Log.e("OAIdHelper", "Get OAId Timeout: " + timeoutMillis + "ms");

                    callback.onResult("");
                }
            }
        }, timeoutMillis);
    }


    private static void getOAIdReflection(Context context, Callback callback) throws Exception {
        Class<?> mdidSdkHelperClazz = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
        String initSdkMethodName = "InitSdk";
        // Signatures are tried from the longest down. A missing listener class or method moves to
        // the next attempt, but once getMethod succeeds, the invoke helpers catch their own
        // errors, so no later attempt runs.
        try {
            // 1.0.20 版本
            Class<?> callbackClazz = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Method initSdkMethod = mdidSdkHelperClazz.getMethod(initSdkMethodName, Context.class, boolean.class, boolean.class, boolean.class, boolean.class, callbackClazz);
            invokeSdkInitMethod1020(context, initSdkMethod, callbackClazz, callback);
            return;
        } catch (Exception e) {
        }
        try {
            Class<?> callbackClazz = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Method initSdkMethod = mdidSdkHelperClazz.getMethod(initSdkMethodName, Context.class, boolean.class, callbackClazz);
            invokeSdkInitMethod(context, initSdkMethod, callbackClazz, callback);
            return;
        } catch (Exception e) {
        }

        try {
            // This attempt loads the listener interface from a different package than the first
            // two.
            Class<?> callbackClazz = Class.forName("com.bun.supplier.IIdentifierListener");
            Method initSdkMethod = mdidSdkHelperClazz.getMethod(initSdkMethodName, Context.class, boolean.class, callbackClazz);
            invokeSdkInitMethod(context, initSdkMethod, callbackClazz, callback);
            return;
        } catch (Exception e) {
        }

        // 没有调用回调，直接返回 空id
        callback.onResult("");
    }

    private static void invokeSdkInitMethod1020(Context context, Method method, Class<?> callbackClazz, final Callback callback) {
        try {
            // 动态代理实现 SDK 的监听接口，回调时从 supplier 中取 OAID
            Object listener = Proxy.newProxyInstance(callbackClazz.getClassLoader(), new Class[]{callbackClazz}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    handleOAIdDelayCallback(method, args, callback);
                    return null;
                }
            });
            // 反射调用 MdidSdkHelper.InitSdk，传入代理监听
            int result = (int) method.invoke(null, context, false, true, false, false, listener);
            // Any other return value reports empty at once. For these two values, the proxy
            // callback or the timeout supplies the result.
            if (result != 1008614 && result != 1008610) {
                callback.onResult("");
            }
        } catch (Exception e) {
            Log.e("OAIdHelper", "Failed to get OAId", e);
            callback.onResult("");
        }
    }

    private static void invokeSdkInitMethod(Context context, Method method, Class<?> callbackClazz, final Callback callback) {
        try {
            Object listener = Proxy.newProxyInstance(callbackClazz.getClassLoader(), new Class[]{callbackClazz}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    handleOAIdDelayCallback(method, args, callback);
                    return null;
                }
            });
            int result = (int) method.invoke(null, context, false, listener);
            // This signature accepts 0 where the five-boolean form accepts its second code.
            if (result != 1008614 && result != 0) {
                callback.onResult("");
            }
        } catch (Exception e) {
            Log.e("OAIdHelper", "Failed to get OAId", e);
            callback.onResult("");
        }
    }

    private static void handleOAIdDelayCallback(Method method, Object[] args, Callback callback) {
        String methodName = method.getName();
        Object supplier = null;
        // Accepts both listener shapes: the supplier is the single argument of onSupport or the
        // second argument of OnSupport. Any other method invoked on the proxy reports empty, which
        // ends the wait.
        if ("onSupport".equals(methodName) && args != null && args.length == 1) {
            supplier = args[0];
        } else if ("OnSupport".equals(methodName) && args != null && args.length == 2) {
            supplier = args[1];
        }

        if (supplier == null) {
            callback.onResult("");
            return;
        }

        try {
            //调用传递进来的 supplier 的 getOAID 得到OAID
            Method getOAIDMethod = supplier.getClass().getMethod("getOAID");
            String oaId = (String) getOAIDMethod.invoke(supplier);
            callback.onResult(oaId != null ? oaId : "");
        } catch (Exception e) {
            callback.onResult("");
        }
    }

}
