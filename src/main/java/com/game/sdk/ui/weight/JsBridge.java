/*
 * Methods marked @JavascriptInterface are called by name from the JavaScript of a WebView page,
 * and each returns plain text or JSON text. They read and write the static session state in
 * SDKAppService (user info, the auto-login flag, click counters) and the "config" preferences, and
 * hand other work to KeFuUtil, FloatWebActivity, DownloadM, SignUtils, CollectData and GameSDKApi.
 * The Activity given to the constructor is the context for every call and is finished by the close
 * and exit methods. setWebView must be called before webviewGoBack can do anything, and the
 * DismissCallBack is notified only by logoutGame. Calls that touch views or start login flows post
 * themselves to the UI thread.
 */
package com.game.sdk.ui.weight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.bean.ChangeAntiAddictionBean;
import com.game.sdk.domain.PayResult;
import com.game.sdk.download.DownloadM;
import com.game.sdk.provider.GameFileProvider;
import com.game.sdk.task.CollectData;
import com.game.sdk.ui.dialog.SafeDialog;
import com.game.sdk.ui.floatView.FloatManager;
import com.game.sdk.ui.mainUI.FloatWebActivity;
import com.game.sdk.ui.mainUI.PermissonActivity;
import com.game.sdk.util.BffKit;
import com.game.sdk.util.Constants;
import com.game.sdk.util.JSUtils;
import com.game.sdk.util.KeFuUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.PermissionHelper;
import com.game.sdk.util.SignUtils;
import com.game.sdk.util.SpUtil;
import com.game.sdk.util.Tip;
import com.game.sdk.util.ToastCenter;
import com.game.sdk.util.ToastUtils;
import com.game.sdk.util.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

    /**
     * One log tag for every bridge call.
     */
    private static final String TAG = "ix_log";

    /**
     * Context for preferences, system services and launched screens; getPackageInfo and showToast
     * check it for null.
     */
    private Activity instance;
    private WebView mWebView;
    /**
     * May be null; only logoutGame uses it, and it checks for null first.
     */
    private DismissCallBack  dismissCallBack;

    public JsBridge(Activity instance, DismissCallBack dismissCallBack) {
        this.instance = instance;
        this.dismissCallBack=dismissCallBack;
    }

    /**
     * Until this is called mWebView is null, and webviewGoBack does nothing.
     */
    public void setWebView(WebView webView) {
        this.mWebView = webView;
    }

    /**
     * 获取的基础数据
     */
    @android.webkit.JavascriptInterface
    public String getBaseData() {
        // Empty strings are sent when no user or game user is set.
        String gameUsername = "", gameUserid = "";
        SharedPreferences sp = instance.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        // The value written by setAutoLogin; anything other than "yes", including a missing key,
        // is reported as "no".
        String is_auto_login = sp.getString("is_auto_login_5.3", "");
        boolean isAutoLogin = is_auto_login.equals("yes");

        JSONObject data = new JSONObject();
        String token = "";
        String username = "";
        try {
            if (SDKAppService.yxfUserInfo != null) {
                token = SDKAppService.yxfUserInfo.getToken();
                username = SDKAppService.yxfUserInfo.username;
            }

            if (SDKAppService.gameUserInfo != null) {
                gameUsername = SDKAppService.gameUserInfo.gameUsername;
                gameUserid = SDKAppService.gameUserInfo.gameUserid;
            }
            data.put("token", token);
            data.put("username", username);
            data.put("gameUsername", gameUsername);
            data.put("gameUserid", gameUserid);

            // If any step throws, the catch returns the JSON built up to that point.
            data.put("gameid", SDKAppService.gameid);
            data.put("netEnv", SDKAppService.dm.netType);
            // "sdkVersion" and "version" carry the same constant; "versionCode" is put twice with
            // the same value, and the second put overwrites the first.
            data.put("sdkVersion", Constants.SDK_VERSION_CODE);
            data.put("versionCode", Constants.SDK_CODE);
            data.put("phoneSupplier", SDKAppService.pdm.phoneSupplier);
            data.put("phoneModel", SDKAppService.pdm.phoneModel);
            data.put("phoneOS", SDKAppService.pdm.phoneOS);
            data.put("phoneOSVer", SDKAppService.pdm.phoneOSVer);
            data.put("agent", SDKAppService.agentid);
            data.put("guestid", BffKit.getGuestId());

            data.put("isAutoLogin", isAutoLogin ? "yes" : "no");
            data.put("version", Constants.SDK_VERSION_CODE);
            data.put("versionCode", Constants.SDK_CODE);
            data.put("closeStatus", SDKAppService.closeStatus);

            // The boolean is sent as 1 or 0.
            data.put("isbt", SDKAppService.isBt ? 1 : 0);
            if (SDKAppService.dm != null) {
                data.put("androidId", SDKAppService.dm.android_id);
            }


        } catch (Exception e) {
            e.printStackTrace();
            return data.toString();
        }

        // The result is serialized before the token is removed, so the page receives the token
        // while the log line does not.
        String result = data.toString();
        // 日志中不输出token
        data.remove("token");
        LogUtil.getInstance(TAG).d("getBaseData json == " + data.toString());
        return result;
    }

    //复制到剪贴板
    @JavascriptInterface
    public void onClipboard(String data) {
        // Both branches put the text on the clipboard through the "clipboard" system service, and
        // a toast confirms the copy afterwards.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            android.text.ClipboardManager clip = (android.text.ClipboardManager) instance.getSystemService("clipboard");
            clip.setText(data);
        }else {
            android.content.ClipboardManager clip = (android.content.ClipboardManager) instance.getSystemService("clipboard");
            clip.setPrimaryClip(ClipData.newPlainText(null, data));
        }

        ToastUtils.showToast(instance,Tip.COPY_SUCC);
    }

    @JavascriptInterface
    public void onChangeUserAvatar() {
        //TODO 未实现
    }

    //联系客服
    @JavascriptInterface
    public void onCustomerService(String jsonString) {
        LogUtil.getInstance(TAG).d("onCustomerService jsonString==" + jsonString);
        try {
            // Expects {"type": ..., "value": ...}. A null or missing field becomes "", an unknown
            // type does nothing, and malformed JSON is only printed.
            JSONObject data = new JSONObject(jsonString);
            String type = data.isNull("type") ? "" : data.getString("type");
            String value = data.isNull("value") ? "" : data.getString("value");
            if ("wechat".equals(type)) {
                KeFuUtil.initWeChat(instance, value);
            } else if ("phone".equals(type)) {
                KeFuUtil.initPhone(instance, value);
            } else if ("qq".equals(type)) {
                KeFuUtil.initQQ(instance, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param jsonString
     */
    @JavascriptInterface
    public void onHandleTip(String jsonString) {
        LogUtil.getInstance(TAG).d("onHandleTip jsonString==" + jsonString);
        //TODO 未实现

    }

    //关闭
    @JavascriptInterface
    public void onCloseView() {
        // Closes the host activity, which is the page's own screen.
        instance.finish();

    }

    //计数
    @JavascriptInterface
    public void userEven(String jsonString) {
        // Each known name adds one to its counter in SDKAppService; any other string is ignored.
        LogUtil.getInstance(TAG).d("userEven text==" + jsonString);
        if ("packages".equals(jsonString)) {
            SDKAppService.click_packages++;
        } else if ("pay".equals(jsonString)) {
            SDKAppService.click_pay++;
        } else if ("floatball".equals(jsonString)) {
            SDKAppService.click_floatball++;
        } else if ("account".equals(jsonString)) {
            SDKAppService.click_account++;
        } else if ("message".equals(jsonString)) {
            SDKAppService.click_message++;
        } else if ("strategy".equals(jsonString)) {
            SDKAppService.click_strategy++;
        } else if ("service".equals(jsonString)) {
            SDKAppService.click_service++;
        }
    }

    //自动登录
    @JavascriptInterface
    public void setAutoLogin(String text) {
        LogUtil.getInstance(TAG).d("setAutoLogin text==" + text);
        SharedPreferences sp = instance.getSharedPreferences(
                "config", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        // The text is stored as given, but isAutomatic becomes true only for exactly "yes"; apply
        // writes the preference in the background.
        spEditor.putString("is_auto_login_5.3", text);
        SDKAppService.isAutomatic = "yes".equals(text);
        spEditor.apply();
    }

    /**
     * 从页面H5跳转系统浏览器和其他界面
     *
     * @param uri
     */
    @JavascriptInterface
    public void leaveWebview(String uri) {
        try {
            // Parsing with URI_INTENT_SCHEME lets the page pass an intent: URI carrying its
            // action, data and extras. The BROWSABLE category is added, and component and selector
            // are cleared, so the intent is resolved by matching rather than naming a target
            // class. Parse errors and a missing handler are printed and ignored.
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setComponent(null);
            intent.setSelector(null);
            instance.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否可以申请权限
     */
    @JavascriptInterface
    public String hasPermission() {
        // When Util.hasRequestStorePermission reports false for the storage path, status is true
        // without any check. Otherwise PermissionHelper checks the permission and, if it is
        // missing, starts a request; the returned status is the state before that request, so a
        // page sees false the first time.
        JSONObject jsonObject = new JSONObject();
        if (!Util.hasRequestStorePermission(Util.getStorePath())) {
            try {
                jsonObject.put("status", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
        try {
            PermissionHelper helper = new PermissionHelper();
            boolean status = helper.checkPermission(instance);

            if (!status) {
                helper.requestPermission(instance, null);
            }
            jsonObject.put("status", status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @JavascriptInterface
    public String newHasPermission() {
        // The same check and request as hasPermission, without the storage-path shortcut.
        JSONObject jsonObject = new JSONObject();
        try {
            PermissionHelper helper = new PermissionHelper();
            boolean status = helper.checkPermission(instance);

            if (!status) {
                helper.requestPermission(instance, null);
            }
            jsonObject.put("status", status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Hands the list to PermissonActivity in the "needRequest" extra, which that screen reads.
     */
    private void onRequestPermission(ArrayList<String> needRequest) {
        LogUtil.getInstance(TAG).d("进入权限申请..." + needRequest.toString());
        Intent intent = new Intent(instance, PermissonActivity.class);
        intent.putStringArrayListExtra("needRequest", needRequest);
        instance.startActivity(intent);
    }


    /**
     * 是否安装了Buff
     *
     * @return true：已安装
     * @return false:未安装
     */

    @JavascriptInterface
    public String isBuffAvailable() {
        // The answer is the string "true" or "false", not a boolean.
        if (KeFuUtil.isBuffAvailable(instance)) {
            return "true";
        }
        return "false";
    }

    /**
     * 打开Buff主页面
     */

    @JavascriptInterface
    public void openBuffApp() {
        KeFuUtil.openBuffApp(instance);
    }


    @JavascriptInterface
    public void openAppForPackageName(String pack){
        KeFuUtil.openAppForPackageName(instance,pack);

    }

    /**
     * 通过gameid进入某一游戏详情
     *
     * @param classifygameId
     */
    @JavascriptInterface
    public void openBuffGameInfoActivity(String classifygameId) {
        KeFuUtil.openBuffGameInfoActivity(instance, classifygameId);
    }

    /**
     * 判断应用是否安装
     *
     * @param packageName
     * @return true：已安装
     * @return false:未安装
     */

    @JavascriptInterface
    public String isAppAvailable(String packageName) {
        if (KeFuUtil.isAppAvailable(instance, packageName)) {
            return "true";
        }
        return "false";
    }
    @JavascriptInterface
    public String isContainsPackageName(String packageName) {
        // Uses the same KeFuUtil.isAppAvailable check as isAppAvailable.
        if (KeFuUtil.isAppAvailable(instance, packageName)) {
            return "true";
        }
        return "false";
    }

    /**
     * 判断守护者是否安装
     *
     * @return true：已安装
     * @return false:未安装
     */

    @JavascriptInterface
    public String isGuardianAvailable() {
        // Checks a fixed package name with the same helper.
        if (KeFuUtil.isAppAvailable(instance, "com.anjiu.guardian")) {
            return "true";
        }
        return "false";
    }

    /**
     * 打开某应用
     *
     * @param packageName 包名
     */
    @JavascriptInterface
    public void openApp(String packageName) {
        KeFuUtil.openApp(instance, packageName);
    }

    @JavascriptInterface
    public void openAppActivity(String packageName, String activityName) {
        KeFuUtil.openAppActivity(instance, packageName, activityName);
    }

    /**
     * 分享到QQ好友
     *
     * @param shareParams
     */

    @JavascriptInterface
    public void shareToQQFriend(String shareParams) {
        KeFuUtil.shareToQQFriend(instance, shareParams);
    }

    /**
     * 分享到微信好友
     *
     * @param shareParams
     */
    @JavascriptInterface
    public void shareToWxFriend(String shareParams) {
        KeFuUtil.shareToWxFriend(instance, shareParams);
    }


    @JavascriptInterface
    public void shareToTimeLine(String imagePath) {
        // The page passes a file path, which is wrapped in a File.
        KeFuUtil.shareToTimeLine(instance, new File(imagePath));
    }

    /**
     * 下载
     *
     * @param url          下载链接
     * @param downloadPath 下载路径
     * @param title        标题
     */
    @JavascriptInterface
    public long gotoDownload(String url, String downloadPath, String title) {
        // Returns the long from DownloadM.goDown for the given url and path.
        return DownloadM.getInstance(instance).goDown(url, downloadPath);

    }


    /**
     * 获取下载进度
     *
     * @param url 下载链接
     * @return
     */
    @JavascriptInterface
    public String getDownloadProcess4Url(String url) {

        //TODO 未实现
        return "";
    }

    /**
     * 获取指定包名的签名回调
     *
     * @param packName
     */
    @JavascriptInterface
    public String getsignMD5String_pack(String packName) {
        // Returns the SignUtils signature for the named package and also writes it to the error
        // log.
        String sign = SignUtils.getSign(instance, packName);
        android.util.Log.e("sign_value", "getsignMD5String_pack   " + sign);
        return sign;
    }

    /**
     * 获取指定包名的签名回调
     *
     * @param packName
     */
    @JavascriptInterface
    public String getsignSHA1String_pack(String packName) {
        String sha1 = SignUtils.getSHA1(instance, packName);
        android.util.Log.e("sign_value sha1", "getsignMD5String_pack   " + sha1);

        return sha1;
    }

    /**
     * 获取本应用的签名回调
     */
    @JavascriptInterface
    public String getsignMD5String() {
        // The same as the _pack variants, but for this app's own package.
        String sign = SignUtils.getSign(instance);
        android.util.Log.e("sign_value", "" + sign);
        return sign;
    }

    /**
     * 获取本应用的签名回调
     */
    @JavascriptInterface
    public String getsignSHA1String() {
        String sha1 = SignUtils.getSHA1(instance);
        android.util.Log.e("sign_value sha1", "" + sha1);
        return sha1;
    }


    /**
     * @param url
     * @param orientation 全屏进入的横竖屏标志
     */
    @JavascriptInterface
    public void jumpNewFullWebView(String url, String orientation) {
        // Opens FloatWebActivity with the given orientation and isCenter "false". Concatenating
        // with "" turns a null url into the text "null".
        FloatWebActivity.Settings settings = FloatWebActivity.Settings.create()
                .orientation(orientation).isCenter(String.valueOf(false));

        FloatWebActivity.jump(instance, url + "", settings, false);

    }

    /**
     * 按传入的配置跳转网页
     */
    @JavascriptInterface
    public void jumpCustomWebView(String extra) {
        try {
            JSONObject jsonObject = new JSONObject(extra);

            // Reads "center", "url", "isLand" (used as the orientation), "canCancel", "isClip",
            // "isPay" and "canFinishTouchOutside", each with the default shown. Malformed JSON
            // opens nothing.
            String isCenter = jsonObject.optString("center", "false");
            String url = jsonObject.optString("url", "");
            String orientation = jsonObject.optString("isLand", "");
            //返回按钮和关闭按钮是否能取消H5
            boolean canCancel = jsonObject.optBoolean("canCancel", true);
            boolean isClip = jsonObject.optBoolean("isClip", true);
            boolean isPay = jsonObject.optBoolean("isPay", true);
            boolean canFinishTouchOutside = jsonObject.optBoolean("canFinishTouchOutside", true);


            FloatWebActivity.Settings settings = FloatWebActivity.Settings.create()
                    .isCenter(isCenter).orientation(orientation).canCancel(canCancel)
                    .isClip(isClip)
                    .isPay(isPay)
                    .canFinishTouchOutside(canFinishTouchOutside);

            FloatWebActivity.jump(instance, url + "", settings, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * 支付状态变化 判断App端是否有接入监听支付事件的回调，通过onPayStatusChange回调
     *
     * @param productOrderNo 商家订单号
     * @param status         支付状态
     */
    @JavascriptInterface
    public void onPayStatusChange(String productOrderNo, String status) {
        android.util.Log.e(TAG, "onPayStatusChange() called with: order = [" + productOrderNo + "], status = [" + status + "]");

        // Without a registered listener the status is dropped.
        if (GameSDKApi.sOnPayStatusChanged == null) {
            return;
        }
        // Page status to PayResult code: "0" gives 1, "1" gives 2, "2" gives 3, "3" gives 5; any
        // other status is ignored.
        switch (status) {
            case "0":

                GameSDKApi.sOnPayStatusChanged.onPayStatusChanged(new PayResult(1, productOrderNo));
                //充值通知游戏
                break;
            case "1":

                //充值通知游戏
                GameSDKApi.sOnPayStatusChanged.onPayStatusChanged(new PayResult(2, productOrderNo));
                break;
            case "2":

                GameSDKApi.sOnPayStatusChanged.onPayStatusChanged(new PayResult(3, productOrderNo));
                break;
            case "3":

                GameSDKApi.sOnPayStatusChanged.onPayStatusChanged(new PayResult(5, productOrderNo));
                break;
            default:
                break;
        }
    }

    /**
     * 给前端提供统一的处理返回逻辑
     */
    @JavascriptInterface
    public void webviewGoBack() {
        // The bridge runs on its own thread; the WebView is used on the UI thread.
        instance.runOnUiThread(() -> {
            // Goes back only when a WebView was set and has history; otherwise the call does
            // nothing.
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            }
        });
    }

    /**
     * 点击关闭界面回调，让安卓展示弹框
     *
     * @param desc
     */
    @JavascriptInterface
    public void exitGame(String desc) {
        // The dialog cannot be cancelled, so only its OK button closes it; that button finishes
        // the host and then calls LoginOutDialog with the SDK's stored context.
        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
        builder.setMessage("" + desc)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        instance.finish();
                        JSUtils.LoginOutDialog(GameSDKApi.getAcontext());

                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * 直接退出游戏回调
     *
     * @param desc
     */
    @JavascriptInterface
    public void exitGame_now(String desc) {
        // The same finish-and-logout steps as exitGame, without asking first.
        instance.finish();
        JSUtils.LoginOutDialog(GameSDKApi.getAcontext());
    }

    /**
     * 客户端清除Token及用户名
     */
    @JavascriptInterface
    public void clear_token() {

        // The user object is kept but its token and username are blanked, so getBaseData sends
        // empty strings afterwards.
        if (SDKAppService.yxfUserInfo != null) {
            SDKAppService.yxfUserInfo.setToken("");
            SDKAppService.yxfUserInfo.username = "";
        }

    }


    /**
     * 弹窗设置悬浮球显示状态
     */
    @JavascriptInterface
    public void setFloatBallShowStatus() {
        JSUtils.showSetFloatBallShowStatusDialog(instance);

    }


    /**
     * 隐藏悬浮球红点
     */
    @JavascriptInterface
    public void hideRedPoint() {
        // Goes through the FloatManager singleton for this activity.
        FloatManager.getInstance(instance).hideRedPoint();
    }


    /**
     * 展示log日志
     *
     * @param info
     */
    @JavascriptInterface
    public void invoke_android_log(String info) {

        android.util.Log.e(TAG, "" + info);
    }

    /**
     * 获取包名
     */
    @JavascriptInterface
    public String getPackageInfo() {
        JSONObject jsonObject = new JSONObject();

        // A null host returns "" instead of JSON.
        if (instance == null) {
            return "";
        }

        String packageName = null;
        try {
            packageName = instance.getPackageName();

            jsonObject.put("packageName", "" + packageName);


            // versionCode and versionName are sent as strings. Any failure is ignored and returns
            // whatever fields were already put.
            PackageInfo packageInfo = instance.getPackageManager()
                    .getPackageInfo(packageName, 0);
            int code = packageInfo.versionCode;
            jsonObject.put("versionCode", "" + code);

            String versionName = packageInfo.versionName;
            jsonObject.put("versionName", "" + versionName);
        } catch (Exception e) {
        }

        return jsonObject.toString();

    }


    @JavascriptInterface
    public void showToast(final String msg) {
        if (instance == null) {
            return;
        }

        instance.runOnUiThread(new Runnable() {


            @Override
            public void run() {
                // The Handler is created inside the UI-thread runnable, so it posts to the main
                // looper; the toast appears 100 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastCenter.showToast(msg);
                    }
                }, 100);
            }
        });

    }

    @JavascriptInterface
    public void showSafetyDialog(String json) {

        SafeDialog.show(instance, json);
    }

    /**
     * 返回值: 0
     */
    @JavascriptInterface
    public String XXX() {
        return "0";
    }


    @JavascriptInterface
    public String chec_provider() {

        // Returns "1" when GameFileProvider.checkFileProvider fails and "0" when it passes.
        return !GameFileProvider.checkFileProvider(instance) ? "1" : "0";
    }

    @JavascriptInterface
    public void chec_provider_self_toast() {

        GameFileProvider.check(instance);
    }


    /**
     * 用户行为采集
     */
    @JavascriptInterface
    public void collectUserEventWithJson(String json) {
        // Passes the page's JSON unchanged to CollectData.
        CollectData.getInstance().collect(instance, json);
    }


    /**
     * 销毁进程
     */
    @JavascriptInterface
    public void killGameProcess() {
        // Ends the current process at once; nothing after it runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * 防沉迷回调
     */
    @JavascriptInterface
    public void antiAddiction() {
        LogUtil.getInstance(TAG).e("antiAddiction is call");
        // The flag is set before LoginSuccess runs on the UI thread with status 1 and the stored
        // login callback.
        FloatWebActivity.closeFromWebAtAddiction = true;
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameSDKApi.getInstance(instance).LoginSuccess(GameSDKApi.getAcontext(), 1, SDKAppService.logincallBack);
            }
        });
    }


    @JavascriptInterface
    public void changeAntiAddiction(String json) {
        LogUtil.getInstance(TAG).e("changeAntiAddiction = " + json);
        try {
            ChangeAntiAddictionBean changeAntiAddictionBean = ChangeAntiAddictionBean.parse(json);
            // Code 0 reports success with the cp token; any other code reports failure with the
            // bean's message. A parse error or any other exception reports "未知错误".
            switch (changeAntiAddictionBean.code) {
                case 0:
                    GameSDKApi.antiAddictionCallBack.onSuccess(changeAntiAddictionBean.getCpToken());
                    break;
                default:
                    GameSDKApi.antiAddictionCallBack.onFail(changeAntiAddictionBean.message);
                    break;
            }
        } catch (Exception exception) {
            GameSDKApi.antiAddictionCallBack.onFail("未知错误");
            exception.printStackTrace();
        }
    }


    /**
     * 退出游戏
     */
    @JavascriptInterface
    public void logoutGame() {
        LogUtil.getInstance(TAG).e("logoutGame is call");
        instance.runOnUiThread(() -> {
            // Order: log out, show the login UI, turn auto-login off, tell the switch listener,
            // then notify dismissCallBack so the host can close.
            GameSDKApi.getInstance(GameSDKApi.getAcontext()).LoginOut(false);
            GameSDKApi.getInstance(GameSDKApi.getAcontext()).showUiLogin();
            SpUtil.setAutoLogin(false);
            if (GameSDKApi.mSwitchListener != null) {
                GameSDKApi.mSwitchListener.onSwitchAccount();
            }
            //退出游戏
            if (dismissCallBack!=null){
                dismissCallBack.onDismissCallBack();
            }

        });
    }



    @JavascriptInterface
    public String getRechargeParams() {
        // Returns SDKAppService.payParams as stored, and logs it first.
        LogUtil.getInstance(TAG).e("payParams = " + SDKAppService.payParams);
        return SDKAppService.payParams;
    }

}
