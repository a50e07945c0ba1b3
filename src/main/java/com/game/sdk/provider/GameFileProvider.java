/*
 * Extends the support FileProvider with a fixed authority of the package name plus ".sdkinsapk", a
 * way to build content Uris under it, and a check that the manifest declares this provider with
 * that authority. On creation the provider stores its Context in a static field and passes it to
 * the SDK.
 */
package com.game.sdk.provider;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.game.sdk.GameSDKApi;
import com.game.sdk.util.ToastCenter;

import java.io.File;

/**
 * Description :Sdk主工程拓展的file provider
 */
public class GameFileProvider extends FileProvider {
    private static final String TAG = "GameFileProvider";

    public GameFileProvider() {
    }

    static Context sContext;

    public static String getAuthorityFullName(Context context) {
        // For the package "com.example.game" this yields "com.example.game.sdkinsapk", which must
        // equal the authorities value in the manifest.
        return context.getPackageName() + ".sdkinsapk";
    }

    /**
     * 使用SDK自己的authority获取文件Uri
     *
     * @param context
     * @param file
     * @return
     */
    public static Uri getUriForFile(Context context, File file) {
        String authorityFullName = getAuthorityFullName(context);
        // FileProvider.getUriForFile throws IllegalArgumentException for a file outside the paths
        // configured for this authority.
        return FileProvider.getUriForFile(context, authorityFullName, file);
    }

    /**
     * 检查有没有配置GameFileProvider
     */
    public static void check(final Activity activity) {
        boolean configured = checkFileProvider(activity);
        boolean showFileProviderErrorToast=GameSDKApi.isShowFileProviderErrorToast();
        // The toast appears only when the SDK's toast setting is on and the check fails. It is
        // posted from the UI thread with a 10 ms delay through a Handler bound to that thread.
        if (showFileProviderErrorToast&&!configured) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastCenter.showToast("-GameFileProvider的authorities未按照规定配置-");
                        }
                    }, 10);
                }
            });
        }
    }
    /**
     * 默认检查file provider
     *
     */
    public static boolean checkFileProvider(Context context) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ComponentName componentName = new ComponentName(context, GameFileProvider.class);
                PackageManager packageManager = context.getPackageManager();
                try {
                    ProviderInfo providerInfo = packageManager.getProviderInfo(componentName, PackageManager.GET_META_DATA);
                    if (providerInfo == null) {
                        return false;
                    }
                    String authority = providerInfo.authority;
                    if (TextUtils.equals(authority, GameFileProvider.getAuthorityFullName(context))) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

        return true;
    }


    @Override
    public boolean onCreate() {
        Log.e(TAG, "onCreate() called");
        // Providers are created before Application.onCreate, so sContext is set early at process
        // start.
        sContext = getContext();
        GameSDKApi.onProviderCreate(sContext);
        return super.onCreate();
    }
}
