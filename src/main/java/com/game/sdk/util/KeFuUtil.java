/*
 * Provides customer-service and cross-app helpers: checking whether a package is installed;
 * opening WeChat, a QQ chat, the dial screen, the Buff package or any app; and sharing text or an
 * image. isAppAvailable backs the install checks. Every launch intent built here adds
 * FLAG_ACTIVITY_NEW_TASK. Messages go through toast, which runs them on the Activity's UI thread,
 * so the methods can be called from other threads.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.game.sdk.provider.GameFileProvider;
import com.game.sdk.util.helper.BuffTypeHelper;

import java.io.File;

import org.json.JSONObject;

/**
 * 客服与外部应用：微信/QQ/电话客服、Buff 与其它应用的检测和打开、分享。
 * 多数调用来自网页桥（非主线程），提示一律切到主线程显示。
 */
public class KeFuUtil {

    private static final String TAG = "-----KeFuUtil-----";
    private static final String PKG_WECHAT = "com.tencent.mm";
    private static final String PKG_QQ = "com.tencent.mobileqq";
    private static final String PKG_ALIPAY = "com.eg.android.AlipayGphone";

    public static String stringToMD5(String str) {
        return Util.getMD5(str);
    }

    public static boolean isWeixinAvilible(Context context) {
        return isAppAvailable(context, PKG_WECHAT);
    }

    public static boolean checkAliPayInstalled(Context context) {
        return isAppAvailable(context, PKG_ALIPAY);
    }

    /**
     * 复制微信号并打开微信
     */
    public static void initWeChat(Activity activity, String value) {
        // The id is copied and the message shown even when WeChat is missing, so the user can
        // still paste it. WeChat is opened only if it is installed.
        copy(activity, value);
        toast(activity, "微信号已复制，请在微信中添加");
        if (isWeixinAvilible(activity)) {
            openAppForPackageName(activity, PKG_WECHAT);
        }
    }

    /**
     * 打开拨号页
     */
    public static void initPhone(Activity activity, String value) {
        try {
            // ACTION_DIAL only fills the number into the dial screen and needs no call permission.
            // If no dialer exists, the launch throws and a message is shown instead.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            toast(activity, "无法拨打电话");
        }
    }

    /**
     * 打开与该 QQ 号的会话
     */
    public static void initQQ(Activity activity, String value) {
        // Without QQ the number is copied instead, so the user can add it by hand.
        if (!isAppAvailable(activity, PKG_QQ)) {
            copy(activity, value);
            toast(activity, "请先安装手机QQ，QQ号已复制");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + Uri.encode(value)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            toast(activity, "打开QQ失败");
        }
    }

    /**
     * Buff app（JumpKit 打开的同一个包）是否已安装
     */
    public static boolean isBuffAvailable(Context context) {
        return isAppAvailable(context, BuffTypeHelper.getPackageName());
    }

    public static void openBuffApp(final Activity activity) {
        // The launch is posted to the UI thread because callers may run on another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JumpKit.openBuffApp(activity);
            }
        });
    }

    public static void openAppForPackageName(Activity activity, String pkg) {
        Intent intent = null;
        try {
            // A null package skips the lookup. getLaunchIntentForPackage returns null for an
            // uninstalled app or one without a launcher activity, and both cases end in the same
            // message.
            intent = pkg == null ? null : activity.getPackageManager().getLaunchIntentForPackage(pkg);
        } catch (Exception ignored) {
        }
        if (intent == null) {
            toast(activity, "未安装该应用");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void openApp(Activity activity, String pkg) {
        openAppForPackageName(activity, pkg);
    }

    /**
     * 打开 Buff，并带上要查看的游戏 id
     */
    public static void openBuffGameInfoActivity(Activity activity, String classifygameId) {
        Intent intent = null;
        try {
            intent = activity.getPackageManager().getLaunchIntentForPackage(BuffTypeHelper.getPackageName());
        } catch (Exception ignored) {
        }
        if (intent == null) {
            toast(activity, "没有安装buff应用app");
            return;
        }
        // The game id is passed as the classifygameId extra; a null id still adds the key, with a
        // null value.
        intent.putExtra("classifygameId", classifygameId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 应用是否已安装（context 或包名为空时为 false）
     */
    public static boolean isAppAvailable(Context context, String pkg) {
        if (context == null || Util.isEmpty(pkg)) {
            return false;
        }
        try {
            // Flag 0 asks for no extra package details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openAppActivity(Activity activity, String pkg, String activityClass) {
        try {
            Intent intent = new Intent();
            // An explicit component needs both the package and the class name. A missing or
            // inaccessible activity throws, and that is logged and reported rather than crashing.
            intent.setComponent(new ComponentName(pkg, activityClass));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("openAppActivity 失败 = " + e);
            toast(activity, "打开应用失败");
        }
    }

    public static void shareToQQFriend(Activity activity, String shareParams) {
        shareText(activity, PKG_QQ, shareParams, "请先安装手机QQ");
    }

    public static void shareToWxFriend(Activity activity, String shareParams) {
        shareText(activity, PKG_WECHAT, shareParams, "请先安装手机微信");
    }

    /**
     * 分享图片到微信朋友圈
     */
    public static void shareToTimeLine(Activity activity, File image) {
        if (!isWeixinAvilible(activity)) {
            toast(activity, "请先安装手机微信");
            return;
        }
        // isFile rejects both directories and missing paths before any Uri is built.
        if (image == null || !image.isFile()) {
            toast(activity, "分享的图片不存在");
            return;
        }
        try {
            // From Android N, file Uris handed to other apps throw, so GameFileProvider supplies a
            // content Uri there; older versions use the plain file Uri.
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? GameFileProvider.getUriForFile(activity, image) : Uri.fromFile(image);
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The target is WeChat's timeline share screen, named by explicit class. The
            // read-grant flag lets WeChat open the content Uri.
            intent.setComponent(new ComponentName(PKG_WECHAT, "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("分享朋友圈失败 = " + e);
            toast(activity, "分享失败");
        }
    }

    // shareParams may be JSON with title / content / url; each present value becomes one line.
    private static void shareText(Activity activity, String pkg, String shareParams, String notInstalled) {
        if (!isAppAvailable(activity, pkg)) {
            toast(activity, notInstalled);
            return;
        }
        // A null shareParams becomes empty text, which fails JSON parsing and is shared unchanged.
        String text = shareParams == null ? "" : shareParams;
        try {
            JSONObject json = new JSONObject(text);
            StringBuilder sb = new StringBuilder();
            for (String key : new String[]{"title", "content", "url"}) {
                String value = json.optString(key);
                if (!Util.isEmpty(value)) {
                    // A newline goes only between present values, so {"title":"A","url":"u"} gives
                    // A, a newline, then u. optString returns empty text for a missing key, and
                    // that key is skipped.
                    sb.append(sb.length() > 0 ? "\n" : "").append(value);
                }
            }
            // A JSON object with none of the three keys leaves the raw JSON text as the shared
            // text.
            if (sb.length() > 0) {
                text = sb.toString();
            }
        } catch (Exception ignored) {
            // 不是 JSON 时原样分享
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // setPackage restricts the send to the target app. If that app cannot take it,
            // startActivity throws and a message is shown.
            intent.setPackage(pkg);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("分享失败 = " + e);
            toast(activity, "分享失败");
        }
    }

    private static void copy(Activity activity, String text) {
        try {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Any failure here is only logged, so callers go on to show their own message anyway.
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("复制失败 = " + e);
        }
    }

    private static void toast(final Activity activity, final String msg) {
        // runOnUiThread runs the toast at once when already on the UI thread; otherwise it posts
        // it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.toast(activity, msg);
            }
        });
    }
}
