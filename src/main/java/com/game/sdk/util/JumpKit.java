/*
 * Opens link targets by numeric type. Types 2 to 4 open Constants.WEBVIEWURL plus the link data in
 * FloatWebActivity, type 5 starts another app from an intent URI, and type 6 opens the data as a
 * full URL; any other type does nothing. It also launches the package that BuffTypeHelper names,
 * or shows a toast when KeFuUtil reports that package unavailable.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.game.sdk.ui.mainUI.FloatWebActivity;
import com.game.sdk.util.helper.BuffTypeHelper;

public class JumpKit {

    public static void openBuffApp(Context context) {
        PackageManager pm = context.getPackageManager();
        if (JumpKit.isBuffAvailable(context)) {
            Intent intent = pm.getLaunchIntentForPackage(BuffTypeHelper.getPackageName());
            // The launch intent comes from the package manager, so the app opens at its default
            // launcher entry.
            context.startActivity(intent);
        } else {
            DialogUtil.toast(context, "没有安装buff应用app");
        }
    }


    public static boolean isBuffAvailable(Context context) {
        return KeFuUtil.isBuffAvailable(context);
    }

    /**
     * Types 2 to 4 skip a null activity. Type 6 passes the activity to FloatWebActivity.jump
     * without a check.
     */
    public static void jump(final Activity activity, int linkType, String linkData) {
        switch (linkType) {
            case 2:
            case 3:
            case 4:
                //打开拼接了WEBVIEWURL的网页
                if (activity != null) {
                    // isCenter takes a string here: "false" for these links, "protocol" in
                    // jumpProtocolDialog.
                    FloatWebActivity.Settings settings = FloatWebActivity.Settings.create().isCenter("false");
                    FloatWebActivity.jump(activity, Constants.WEBVIEWURL + linkData, settings, true);
                }
                break;
            case 5:
                //通过scheme跳转buff应用
                JumpKit.jumpBuffWithScheme(activity, linkData);
                break;
            case 6:
                FloatWebActivity.Settings settings = FloatWebActivity.Settings.create().orientation("s");
                FloatWebActivity.jump(activity, linkData, settings, false);
                break;
            default:
                break;
        }
    }

    public static void jumpBuffWithScheme(final Activity activity, final String uri) {

        PermissionHelper permissionHelper = new PermissionHelper(false);
        // If the permission is missing and Util.hasRequestStorePermission returns true, the
        // permission is requested and no jump happens, so the user must trigger the link again. If
        // that call returns false, the jump goes ahead without the permission.
        if (!permissionHelper.checkPermission(activity)) {//无此权限
            if (Util.hasRequestStorePermission(Util.getStorePath())) {
                permissionHelper.requestPermission(activity, null);
                return;
            }
        }
        if (isBuffAvailable(activity)) {
            jumpAppWithScheme(activity, uri);
        }
    }

    public static void jumpAppWithScheme(final Activity activity, String uri) {
        if (activity == null)
            return;
        try {
            // URI_INTENT_SCHEME parses "intent:" style URIs. Adding BROWSABLE and clearing the
            // component means only activities that accept browsable intents can match. A bad URI
            // or a missing handler is only printed.
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void jumpProtocolDialog(final Activity activity, String linkData){
        FloatWebActivity.Settings settings = FloatWebActivity.Settings.create().isCenter("protocol");
        FloatWebActivity.jump(activity, linkData, settings, true);
    }

}
