/*
 * Serves as the SDK's main entry point for a host game: one lazily built instance tied to the game
 * activity loads saved device and login settings, then drives login, payment, the float view and
 * an online heartbeat. Login runs from showLogin to requestGuestId to initSDK; a route error there
 * calls getPreferredRoute, which swaps Constants.LINK and repeats the failed step, and initSDK's
 * reply continues into GetLatestVersionTask. LoginSuccess then sets the SDKAppService login state,
 * shows the float view, starts the heartbeat and follow-up tasks, and reports to the listener
 * stored by showLogin. Most state is static or lives in SDKAppService, so it outlives an instance;
 * LoginOut clears that state and drops the instance so the next getInstance rebuilds it. The
 * window sizing and dialog helpers are standalone utilities for other SDK screens.
 */
package com.game.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.bean.CheckSimulatorResult;
import com.game.sdk.bean.FloatMessageBean;
import com.game.sdk.bean.GetGuestIdBean;
import com.game.sdk.bean.InitBean;
import com.game.sdk.bean.OnlineBean;
import com.game.sdk.bean.RiskSoftWareResult;
import com.game.sdk.bean.WebControlBean;
import com.game.sdk.domain.ArouteCallBack;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnExitCallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnOfflineCallBack;
import com.game.sdk.domain.OnPayStatusChanged;
import com.game.sdk.domain.PhoneDeviceMsg;
import com.game.sdk.domain.PushBean;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.RoleInfo;
import com.game.sdk.domain.RoleResult;
import com.game.sdk.domain.RolecallBack;
import com.game.sdk.domain.SendVerifyListener;
import com.game.sdk.domain.SwitchAccountListener;
import com.game.sdk.domain.onRoleListener;
import com.game.sdk.networkRoute.GetRouteTask;
import com.game.sdk.networkRoute.RouteCallBack;
import com.game.sdk.provider.GameFileProvider;
import com.game.sdk.task.BaseNetTask;
import com.game.sdk.task.CheckSimulatorEnvTask;
import com.game.sdk.task.CollectData;
import com.game.sdk.task.FloatMessageTask;
import com.game.sdk.task.GetGuestIdTask;
import com.game.sdk.task.GetRiskSoftwareListTask;
import com.game.sdk.task.InitTask;
import com.game.sdk.task.OnlineTask;
import com.game.sdk.ui.asyTask.ExitGameTask;
import com.game.sdk.ui.asyTask.GetLatestVersionTask;
import com.game.sdk.ui.asyTask.GetRedPointTask;
import com.game.sdk.ui.asyTask.LoginPopupTask;
import com.game.sdk.ui.dialog.ChooseExitDialog;
import com.game.sdk.ui.dialog.PushMessage;
import com.game.sdk.ui.dialog.ShowDownApkDialog;
import com.game.sdk.ui.dialog.ShowLoginAnimDialog;
import com.game.sdk.ui.dialog.ShowVertifyVoiceDialog;
import com.game.sdk.ui.floatView.FloatManager;
import com.game.sdk.ui.mainUI.FloatWebActivity;
import com.game.sdk.ui.mainUI.GetInfoActivity;
import com.game.sdk.ui.mainUI.LoginActivity;
import com.game.sdk.ui.mainUI.LoginQuickActivity;
import com.game.sdk.util.BffKit;
import com.game.sdk.util.Constants;
import com.game.sdk.util.ContextManager;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.GuestIdUtils;
import com.game.sdk.util.ImgUtil;
import com.game.sdk.util.JSUtils;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.LogcatHelper;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.ShakeListener;
import com.game.sdk.util.SpUtil;
import com.game.sdk.util.ThreadPoolManager;
import com.game.sdk.util.Tip;
import com.game.sdk.util.ToastUtils;
import com.game.sdk.util.TokenKit;
import com.game.sdk.util.Util;
import com.game.sdk.util.helper.NetStatusUtils;
import com.game.sdk.util.web.AutoJumpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers obtain the object only through getInstance; many fields below are static, so other SDK
 * classes share them and they persist when LoginOut discards the instance.
 */
public class GameSDKApi {

    private static final String TAG = "-----GameSDKApi-----";
    private static GameSDKApi instance;
    /**
     * Context from the latest showLogin call; requestGuestId, generateGuestId and initSDK read it,
     * so showLogin must run before that chain starts.
     */
    private Context mContext;
    /**
     * Static activity set by the constructor and read by nearly every method; LoginOut clears only
     * instance, so this keeps its value and getAcontext goes on returning it.
     */
    private static Activity sActivity;

    /**
     * 游戏登陆监听器
     */
    public static OnLoginListener sLoginListener;
    /**
     * Loaded from the config preferences in init and set to false for good by the tip dialog's
     * don't-remind action; showTip returns at once while it is false.
     */
    public static boolean is_show_float_tip = true;// 是否显示浮点提示窗口

    /**
     * Holds only the newest dialog built by showTip; the shake handler dismisses it when it is
     * showing.
     */
    private static Dialog tip_dialog;

    /**
     * 支付结果监听
     */
    public static OnPayStatusChanged sOnPayStatusChanged;
    /**
     * 是否设备横屏
     */
    private static boolean isLandscape;

    public static boolean sShowFileProviderErrorToast = true;

    public static boolean isShowFileProviderErrorToast() {
        return sShowFileProviderErrorToast;
    }

    public static void setShowFileProviderErrorToast(boolean showFileProviderErrorToast) {
        sShowFileProviderErrorToast = showFileProviderErrorToast;
    }

    private static ArrayList<String> needRequest;

    /**
     * Static handler created when the class is initialised, so it uses that thread's looper;
     * getRoleInfo posts its debug text through it from the background task.
     */
    private static Handler mHandler = new Handler();

    /**
     * 防沉迷回调
     */
    public static IBaseCallBack<String> antiAddictionCallBack = new IBaseCallBack<String>() {
        // Until changeAntiAddiction stores a caller's callback in this field, both methods of this
        // default only log an error.
        @Override
        public void onSuccess(String params) {
            LogUtil.getInstance(TAG).e("空实现 onSuccess");
        }

        @Override
        public void onFail(String msg) {
            LogUtil.getInstance(TAG).e("空实现 onFail");
        }
    };

    /*账号顶号*/
    public static OnOfflineCallBack sOnOfflineCallBack = new OnOfflineCallBack() {
        @Override
        public void Finish() {
            Log.d(TAG, "Finish() called");
            // The logout dialog is shown on the static activity before LoginOut(false), which
            // clears the login state and the instance but leaves the activity and the process
            // running.
            JSUtils.LoginOutDialog(sActivity);
            GameSDKApi.getInstance(sActivity).LoginOut(false);
        }
    };


    /*切换账号监听*/
    public static SwitchAccountListener mSwitchListener;

    /**
     * Created in init and stopped and nulled by LoginOut; its shake handler opens the float view
     * only for a logged-in user.
     */
    public ShakeListener mShakeListener = null;
    private String mGeneralRoute = null;
    private String mWebRoute = null;

    /**
     * Static so that a later instance can unregister the listener an earlier instance put on the
     * Application; that listener only records the resumed activity in currAct.
     */
    private static Application.ActivityLifecycleCallbacks sLifecycleCallbacks;

    private GameSDKApi(Activity context) {
        // sActivity is assigned before init because init and every step it calls read the static
        // activity.
        sActivity = context;
        LogUtil.getInstance(TAG).d("construct");
        init();
        Application application = sActivity.getApplication();
        // One listener at a time: a new instance replaces the one an earlier instance registered.
        if (sLifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(sLifecycleCallbacks);
        }
        sLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The listener is registered on the Application, so any activity of the app that
                // resumes becomes currAct; no other callback clears it, so it keeps the last
                // resumed activity.
                currAct = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        application.registerActivityLifecycleCallbacks(sLifecycleCallbacks);

    }

    /**
     * Runs once per instance, from the constructor, in this order: config flags, saved buff info,
     * device info, game ids, shake listener, then screen size.
     */
    private void init() {
        Util.initAsyncTask(sActivity);
        LogcatHelper.getInstance(sActivity).start();
        SharedPreferences sp = sActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        // 获取是否显示浮点窗口
        is_show_float_tip = sp.getBoolean("is_show_float_tip", true);
        // The auto-login key decides SDKAppService.isAutomatic: a missing or empty value gives
        // false, "yes" gives true, and any other stored value also gives false through the equals
        // test.
        if (TextUtils.isEmpty(sp.getString("is_auto_login_5.3", ""))) {
            // SP中的isAutomatic不存在,这里将默认静默登录设置为false
            SDKAppService.isAutomatic = false;
        } else {
            SDKAppService.isAutomatic = sp.getString("is_auto_login_5.3", "").equals("yes");
        }

        // 读取BuffInfo
        SpUtil.readBuffInfoFromSp(sp);

        // 获取设备信息
        initDM();

        // 获取游戏ID和渠道ID
        Util.getGameAndAppId(sActivity);
        LogUtil.getInstance(TAG).d("初始化-----appid = " + SDKAppService.appid);
        LogUtil.getInstance(TAG).d("初始化-----agentid = " + SDKAppService.agentid);
        LogUtil.getInstance(TAG).d("初始化-----gameid = " + SDKAppService.gameid);

        // 初始化摇一摇功能
        mShakeListener = new ShakeListener(sActivity);
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

            // Any open tip dialog is dismissed first; the float view then opens only when
            // SDKAppService.isLogin is true, so while logged out a shake only closes the tip.
            @Override
            public void onShake() {
                LogUtil.getInstance(TAG).d("摇一摇功能监听");
                if (null != tip_dialog && tip_dialog.isShowing()) {// 如果提示Dialog处于显示状态，先关闭
                    tip_dialog.dismiss();
                }
                LogUtil.getInstance(TAG).d("摇一摇功能监听-----isLogin = " + SDKAppService.isLogin);
                if (SDKAppService.isLogin == true) {
                    LogUtil.getInstance(TAG).d("-----摇一摇功能-----");
                    JSUtils.setFloatStatus(sActivity, true);
                    showFloatView();
                }
            }
        });
        DisplayMetrics dm = sActivity.getResources().getDisplayMetrics();
        // Screen size is cached in SDKAppService when the instance is built; nothing in this class
        // refreshes it after a rotation.
        SDKAppService.screenWidth = dm.widthPixels;
        SDKAppService.screenHeight = dm.heightPixels;
        // Making scaledDensity equal to density makes sp sizes convert exactly like dp, so text
        // drawn with these metrics ignores the user's font scale setting.
        dm.scaledDensity = dm.density;
    }

    /**
     * Builds the phone and device descriptors for SDKAppService. The isFirstSaveDM flag stays
     * false until saveDmInfo writes it, so the first run collects the identifiers and saves them,
     * while later runs read the saved copies; the network type is always measured again.
     */
    private void initDM() {
        SharedPreferences sp = sActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        LogUtil.getInstance(TAG).d("isFirstSaveDM = " + sp.getBoolean("isFirstSaveDM", false));
        PhoneDeviceMsg pdm = new PhoneDeviceMsg();
        pdm.phoneModel = Build.MODEL;
        pdm.phoneOS = "android";
        pdm.phoneOSVer = Build.VERSION.RELEASE;
        pdm.phoneSupplier = Build.BRAND;
        SDKAppService.pdm = pdm;
        DeviceMsg dm = new DeviceMsg();
        // A failed OAID lookup is logged and does not stop the rest of the device collection.
        try {
            Util.getOaid(sActivity);
        } catch (Exception e) {
            Log.e(TAG, "手机不支持获取oaid = " + e);
        }
        dm.netType = NetworkImpl.getNetType(sActivity);
        if (!sp.getBoolean("isFirstSaveDM", false)) { //第一次需要获取userua
            dm.userua = Util.getUserUa(sActivity);
            dm.android_id = Settings.Secure.getString(sActivity.getBaseContext()
                    .getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                TelephonyManager tm = (TelephonyManager) sActivity
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Example: if getLine1Number returns null on Android 13, deviceinfo becomes
                // "null||android13"; if the call throws, the catch stores "||android13" instead.
                dm.deviceinfo = tm.getLine1Number() + "||" + "android"
                        + android.os.Build.VERSION.RELEASE;
            } catch (Exception e) {
                dm.deviceinfo = "||" + "android" + android.os.Build.VERSION.RELEASE;
                LogUtil.getInstance(TAG).d("相关权限尚未开启" + dm.toString());
            }
            SDKAppService.dm = dm;
            LogUtil.getInstance(TAG).d("首次获取设备信息 = " + dm.toString());
            // Saving sets isFirstSaveDM, so the next instance takes the else branch and reads
            // these values back.
            saveDmInfo(dm);
        } else {
            // 非首次从本地读取，userua为空时重新获取
            dm.deviceinfo = sp.getString("deviceinfo", "");
            dm.userua = sp.getString("userua", "");
            dm.android_id = sp.getString("android_id", "");
            // SDKAppService.dm is the same object that is updated just below, so a refreshed
            // userua is visible through it as well.
            SDKAppService.dm = dm;
            // Only an empty saved userua is fetched again, and the new value is written back only
            // when it is non-empty, so a failed lookup is retried on the next start.
            if (TextUtils.isEmpty(dm.userua)) {
                dm.userua = Util.getUserUa(sActivity);
                if (!TextUtils.isEmpty(dm.userua)) {
                    //保存
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("userua", dm.userua);
                    editor.apply();
                }
            }
            LogUtil.getInstance(TAG).d("从SharePreferences中设备信息 = " + dm.toString());
        }

    }

    /**
     * Writes the identifiers with commit, which blocks until they are stored, and marks
     * isFirstSaveDM true; mac is always saved as an empty string.
     */
    public void saveDmInfo(DeviceMsg dm) {
        LogUtil.getInstance(TAG).d("保存设备信息");
        SharedPreferences sp = sActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userua", dm.userua);
        editor.putString("deviceinfo", dm.deviceinfo);
        editor.putString("mac", "");
        editor.putString("android_id", dm.android_id);
        editor.putBoolean("isFirstSaveDM", true);
        editor.commit();
    }

    /**
     * Only the first call's activity is used, because the argument is ignored while instance
     * exists. For example, getInstance(A) followed by getInstance(B) keeps A as sActivity until
     * LoginOut clears instance. A call off the main thread is only logged and still goes on.
     */
    public synchronized static GameSDKApi getInstance(Activity context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtil.getInstance(TAG).d("实例化失败,未在主线程调用");
        }
        if (instance == null) {
            instance = new GameSDKApi(context);
        }
        return instance;
    }

    /**
     * 登录回调前要执行的方法
     *
     * @param mActivity 中间层
     * @param type      登录方式
     */
    public void saveLoginSuccessData(final Activity mActivity, int type) {
        // SDKAppService.gameUserInfo and yxfUserInfo must already be filled by the login flow,
        // since their fields are read here without null checks.
        LogincallBack loginCallback = new LogincallBack();
        loginCallback.username = SDKAppService.gameUserInfo.gameUsername;
        loginCallback.userId = SDKAppService.gameUserInfo.gameUserid;
        loginCallback.udtoken = SDKAppService.yxfUserInfo.getCPToken();
        GameSDKApi.getInstance(mActivity).LoginSuccess(mActivity, type, loginCallback);
    }

    /**
     * Returns false only for a finishing activity, and then toasts through the global context when
     * one exists; for a live activity it returns true and toasts on that activity only when no
     * global context was registered.
     */
    private boolean checkActivityAlive(Activity activity) {
        if (activity.isFinishing()) {
            Log.e(TAG, "传入的activity为空");
            if (ContextManager.getGlobalContext() != null) {
                ToastUtils.showToast(ContextManager.getGlobalContext(), "请接入sdk的application");
            }
            return false;
        } else {
            if (ContextManager.getGlobalContext() == null) {
                ToastUtils.showToast(activity, "请接入sdk的application");
            }
            return true;
        }
    }

    /**
     * SDK登录成功接口回调
     */
    public void LoginSuccess(final Activity mActivity, int type, LogincallBack loginCallback) {
        // The callback is stored before the activity check, so it is kept even when that check
        // ends the method.
        SDKAppService.logincallBack = loginCallback;
        if (!checkActivityAlive(sActivity)) {
            return;
        }
        // Only the first successful login writes "yes" to the auto-login key; a value that is
        // already stored is left alone.
        SharedPreferences sp = sActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        // 存入成功登录过的标志
        if (TextUtils.isEmpty(sp.getString("is_auto_login_5.3", ""))) {
            SDKAppService.isAutomatic = true;//表示有效登录
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("is_auto_login_5.3", "yes");
            editor.apply();
        }
        // Type 3, and type 2 with popupStatus 1, stop here before isLogin is set, so the float
        // view, heartbeat and login listener do not run on those paths. Example: type 2 with
        // popupStatus 1 and closeStatus 1 opens the anti-addiction page, and a touch outside that
        // page may close it.
        if (type == 3) {
            showLoginAnimDialog();
            return;
        } else if (type == 2 && SDKAppService.popupStatus == 1) {
            FloatWebActivity.Settings settings = FloatWebActivity.Settings.create()
                    .isCenter("true")
                    .isClip(true)
                    .canFinishTouchOutside(SDKAppService.closeStatus == 1)
                    .canCancel(false);
            FloatWebActivity.jump(sActivity, Constants.WEBVIEWURL + "/anti/addiction", settings, true);
            return;
        }
        SDKAppService.isLogin = true;

        // Uptime of this login; showLogin reads it to refuse a new login box within 5 seconds.
        SDKAppService.lastLoginTime = SystemClock.uptimeMillis();

        // 登录成功后显示浮标
        if (!sActivity.isFinishing()) {
            LogUtil.getInstance(TAG).d("-----LoginSuccess-------");
            showFloatView();
        }
        restartAutoUtils();
        // Any posted heartbeat run is removed before the first run is queued, so a repeat login
        // does not leave an older posted run waiting beside the new chain.
        if (delayHandler != null && heartbeatRunnable != null) {
            delayHandler.removeCallbacks(heartbeatRunnable);
        }
        ThreadPoolManager.getInstance().addTask(heartbeatRunnable);

        if (sActivity != null) {
            // 获取悬浮标消息推送
            new FloatMessageTask(floatMessageCallBack).postExecute();
            // 获取登录弹窗
            new LoginPopupTask(GameSDKApi.getAcontext()).postExecute();
            // 获取红点消息
            new GetRedPointTask().postExecute();
            // CollectData
            CollectData.getInstance().upload(GameSDKApi.getAcontext());
            // sLoginListener comes from showLogin, which must have run before a login reaches this
            // point.
            sLoginListener.loginSuccess(SDKAppService.logincallBack);
            cacheImg(GameSDKApi.getAcontext());
            // restartAutoUtils above switched AutoJumpUtils off, so this opens a window only if an
            // online reply has switched it back on with jump type 1 in the meantime.
            AutoJumpNimGroup();
        }
    }

    @Deprecated
    public void showLogin(Context context, boolean isShowQuikLogin, OnLoginListener loginlist) {
        // isShowQuikLogin is ignored; the call goes straight to the current overload.
        showLogin(context, loginlist);
    }

    /**
     * Gate for initSDK: the Application must have set SDKAppService.applicationCheck, and the
     * bundled version asset must match the SDK version; each failure only shows a toast.
     */
    private boolean passCheck(Context context) {
        if (!SDKAppService.applicationCheck) {
            DialogUtil.toast(sActivity, "Application未接入");
            return false;
        }
        if (!checkVersionFile(context)) {
            DialogUtil.toast(sActivity, "配置文件未找到，联系客服或技术人员");
            return false;
        }
        return true;
    }

    private boolean checkVersionFile(Context context) {
        AssetManager assets = context.getAssets();
        // Lines are joined without separators before JSON parsing. A missing asset or malformed
        // JSON returns false, and so does any version string that differs from
        // Constants.SDK_VERSION_CODE.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                assets.open("com.game.sdk/com.game.sdk.versiondRyHi")))) {
            StringBuilder stringBuilder = new StringBuilder();
            String temp;
            while ((temp = bufferedReader.readLine()) != null) {
                stringBuilder.append(temp);
            }
            String version = new JSONObject(stringBuilder.toString()).optString("version");
            LogUtil.getInstance(TAG).business(String.format("版本文件检查：assets version = %s, sdk version = %s", version, Constants.SDK_VERSION_CODE));
            return version.equals(Constants.SDK_VERSION_CODE);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void showLogin(final Context context, OnLoginListener loginlist) {
        // The context is kept for the guest-id and init steps that follow asynchronously.
        mContext = context;
        LogUtil.getInstance(TAG).business("===========================");
        LogUtil.getInstance(TAG).business("唤起登录");
        if (context != null && context instanceof Activity) {
            GameFileProvider.check((Activity) context);
        }
        // Without a network the call stops with a toast, before the listener is stored.
        if (!NetworkImpl.isNetWorkConneted(context)) {
            DialogUtil.toast(sActivity, Tip.NET_WORSE);
            return;
        }
        // Example: after a login at uptime 100000 ms, a call at 103000 ms (3000 ms later) is
        // ignored, while a call at 106000 ms goes on. The guard applies only while
        // SDKAppService.isLogin is true.
        if (SDKAppService.isLogin && SystemClock.uptimeMillis() - SDKAppService.lastLoginTime < 5 * 1000) {
            LogUtil.getInstance(TAG).business("5秒内无法重新调用登录框");
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtil.getInstance(TAG).d("实例化失败,未在主线程调用");
        }
        // The float view is hidden while the login runs; removeFloatView acts only when someone is
        // already logged in.
        removeFloatView();
        sLoginListener = loginlist;
        // The listener is stored before the network chain starts, so getPreferredRoute can report
        // route errors to it.
        requestGuestId();
    }

    private void requestGuestId() {
        // Success stores the server's guest id and continues to initSDK; a failure creates one
        // locally through generateGuestId; a route error switches the base domain and then repeats
        // this request.
        new GetGuestIdTask(new ArouteCallBack<GetGuestIdBean>() {

            @Override
            public void onSuccess(GetGuestIdBean params) {
                SpUtil.setGuestId(params.getGuestid());
                BffKit.setGuestId(params.getGuestid());
                Util.checkAndUpdateBuffInfo(mContext);
                initSDK();
            }

            @Override
            public void onFail(String msg) {
                Log.e(TAG, "GuestIdTask onFail");
                generateGuestId();
            }

            @Override
            public void switchRoute() {
                Log.e(TAG, "GuestIdTask onRouteError");
                getPreferredRoute(0);
            }
        }).postExecute();
    }

    private void generateGuestId() {
        // A locally created guest id lets the login continue when the server cannot supply one,
        // using the same buff update and initSDK call as the success path.
        GuestIdUtils.createGuestId();
        Util.checkAndUpdateBuffInfo(mContext);
        initSDK();
    }

    private void getPreferredRoute(final int type) {
        // type names the step to repeat once a new domain is found: 0 repeats requestGuestId, 1
        // repeats initSDK, and any other value only updates the domain. A failure or an empty
        // domain reports LoginErrorMsg code 1 to the listener when one is set and shows a toast,
        // which ends the login attempt.
        new GetRouteTask(new RouteCallBack() {
            @Override
            public void onFail(String errorString) {
                if (sLoginListener != null) {
                    sLoginListener.loginError(new LoginErrorMsg(1, "域名切换失败:" + errorString));
                }
                ToastUtils.showToast(ContextManager.getGlobalContext(), "域名切换失败,请联系客服~");
            }

            @Override
            public void onSuccess(String newRoute) {
                if (!TextUtils.isEmpty(newRoute)) {
                    // Constants.LINK is global, so every later request uses the new domain.
                    Constants.LINK = newRoute;
                    LogUtil.getInstance(TAG).e("通用域名重新设置为：" + Constants.LINK);

                    switch (type) {
                        case 0:
                            requestGuestId();
                            break;
                        case 1:
                            initSDK();
                            break;
                        default:
                            break;
                    }
                } else {
                    if (sLoginListener != null) {
                        sLoginListener.loginError(new LoginErrorMsg(1, "域名切换失败:域名为空"));
                    }
                    ToastUtils.showToast(ContextManager.getGlobalContext(), "域名切换失败,请联系客服~");
                }
            }
        }, "android_yxf_sdk").postExecute();
    }

    private void initSDK() {
        // When passCheck fails, nothing below runs, the monitor tasks included.
        if (!passCheck(mContext)) {
            return;
        }
        // A successful reply records the heartbeat interval and isBt; success and failure both go
        // on to the version check, and only a route error retries, through getPreferredRoute(1).
        new InitTask(new ArouteCallBack<InitBean>() {

            @Override
            public void onSuccess(InitBean params) {
                SDKAppService.onlineTime = params.getOnlineTime();
                SDKAppService.isBt = params.isBt();
                new GetLatestVersionTask(sActivity, sActivity).postExecute();
            }

            @Override
            public void onFail(String msg) {
                new GetLatestVersionTask(sActivity, sActivity).postExecute();
            }

            @Override
            public void switchRoute() {
                getPreferredRoute(1);
            }
        }).postExecute();
        // Runs immediately, without waiting for InitTask's reply.
        initMonitorTask();

    }

    private void initMonitorTask() {
        // The risky-software list is fetched on every device; the simulator check below runs only
        // when Util.isEmulator returns true.
        new GetRiskSoftwareListTask(riskSoftWareResultIBaseCallBack).postExecute();
        boolean isSimulator = Util.isEmulator(sActivity);
        if (!isSimulator) {
            return;
        }
        new CheckSimulatorEnvTask(new IBaseCallBack<CheckSimulatorResult>() {

            @Override
            public void onSuccess(CheckSimulatorResult params) {
                // Status 1 passes true to NetStatusUtils.setEnableLoginSimulatorEnv and any other
                // status passes false; a failure makes no call at all.
                NetStatusUtils.setEnableLoginSimulatorEnv(params.getStatus() == 1);
            }

            @Override
            public void onFail(String msg) {
            }
        }).postExecute();
    }


    /**
     * 展示UI登录
     */
    public void showUiLogin() {
        // Example: when Util.canBuffLogin is true and the last login type is buff or empty,
        // LoginQuickActivity opens; any other last type, or no buff login, opens LoginActivity.
        String type = TokenKit.getLastLoginInfo(sActivity).optString("type");
        if (Util.canBuffLogin(sActivity) && (type.equals(TokenKit.Type.buff.name()) || TextUtils.isEmpty(type))) {
            LoginQuickActivity.jump(sActivity);
        } else {
            LoginActivity.jump(sActivity);
        }

    }

    /**
     * 打开修改防沉迷页面
     */
    public void changeAntiAddiction(Activity activity, IBaseCallBack<String> callBack) {
        // Only a logged-in user can open the page; the given callback then replaces whatever the
        // static antiAddictionCallBack held before.
        if (!SDKAppService.isLogin) {
            DialogUtil.toast(activity, "请先登陆");
            return;
        }
        GameSDKApi.antiAddictionCallBack = callBack;
        FloatWebActivity.Settings settings = FloatWebActivity.Settings.create()
                .isCenter("true")
                .isClip(true)
                .canCancel(false)
                .canFinishTouchOutside(false);
        FloatWebActivity.jump(activity, Constants.WEBVIEWURL + "/anti/addiction/change", settings, false);
    }

    /**
     * 进行关闭退出
     *
     * @param isReallyOut true 结束Activity并退出APP  false 仅清理状态
     */
    public void LoginOut(boolean isReallyOut) {
        // removeFloatView runs before SDKAppService.clean() and itself checks
        // SDKAppService.isLogin before doing anything.
        removeFloatView();
        if (mShakeListener != null) {
            mShakeListener.stop();
            // The listener is nulled, so shaking does nothing until a new instance builds one in
            // init.
            mShakeListener = null;
        }
        // 停止日志记录
        LogcatHelper.getInstance(sActivity).stop();
        LogUtil.getInstance(TAG).d("移除Service");
        SDKAppService.clean();
        // Only a posted heartbeat run is removed, and that ends the repeating chain.
        if (delayHandler != null && heartbeatRunnable != null) {
            delayHandler.removeCallbacks(heartbeatRunnable);
        }
        // Dropping the instance makes the next getInstance rebuild it, which runs init again and
        // re-registers the lifecycle callbacks; static fields such as sActivity and the listeners
        // are kept.
        instance = null;
        // With isReallyOut the activity is finished and System.exit(0) ends the whole process.
        if (isReallyOut) {
            sActivity.finish();
            System.exit(0);
        }
    }

    /**
     * 上传角色信息
     */
    public void getRoleInfo(final Context context, final RoleInfo info, final int tracking_id, final onRoleListener roleListener) {
        // info must be non-null because it is logged here at once, and roleListener must be
        // non-null once a result passes the checks in onPostExecute.
        LogUtil.getInstance(TAG).d("获取用户角色信息");
        LogUtil.getInstance(TAG).d("info = " + info.toString());
        LogUtil.getInstance(TAG).d("tracking_id = " + tracking_id);
        // A null result gives a network toast. When DialogUtil.lastRequestFailed is set and code is not 1, the
        // listener is not called at all. Otherwise code 0 goes to onSuccess and any other code to
        // onError.
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                // result stays null when building the JSON throws, and onPostExecute reports a
                // null result as a network toast.
                ResultCode result = null;

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("gameid", SDKAppService.gameid);// 游戏ID
                    jsonObject.put("trackingId", tracking_id);

                    jsonObject.put("roleid", info.getRoleID());// 游戏角色ID
                    jsonObject.put("rolename", info.getRoleName());// 游戏角色名
                    jsonObject.put("serverid", info.getServerID());// 游戏服务器ID
                    jsonObject.put("servername", info.getServerName());// 游戏服务器名
                    jsonObject.put("level", info.getRoleLevel());// 游戏等级
                    jsonObject.put("vipLevel", info.getRoleVIP());// vip等级

                    jsonObject.put("guestid", BffKit.getGuestId());
                    jsonObject.put("mac", "");
                    // SDKAppService.dm is filled by initDM while the instance is built.
                    jsonObject.put("androidId", SDKAppService.dm.android_id);

                    jsonObject.put("params", Constants.SDK_VERSION_CODE);
                    jsonObject.put("versionCode", Constants.SDK_CODE);
                    if (SDKAppService.yxfUserInfo != null) {
                        jsonObject.put("username", SDKAppService.yxfUserInfo.username);
                    }
                    LogUtil.getInstance(TAG).d("获取用户角色信息-----jsonObject = " + jsonObject.toString());
                    // The request text goes through mHandler to GetInfoActivity because
                    // doInBackground does not run on the UI thread.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            GetInfoActivity.setInfo("提交用户角色信息-----jsonObject = \n" + jsonObject.toString());
                        }
                    });
                    // The request runs synchronously on the task's background thread.
                    result = GetDataImpl.getInstance(context).getUserGameInfo(jsonObject.toString());
                    if (result != null) {
                        LogUtil.getInstance(TAG).d("获取用户角色信息-----code = " + result.code);
                        LogUtil.getInstance(TAG).d("获取用户角色信息-----msg = " + result.message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                if (result == null) {
                    DialogUtil.toast(sActivity, Tip.NET_WORSE);
                    return;
                }
                // When DialogUtil.lastRequestFailed is set and the code is non-zero, the result is
                // only logged: neither GetInfoActivity nor the listener receives it.
                if (DialogUtil.lastRequestFailed && result.code != 0) { //之前有过dialog展示且本次提交失败
                    LogUtil.getInstance(TAG).d(Tip.NET_WORSE + ",提交角色信息失败");
                    return;
                }
                super.onPostExecute(result);

                RoleResult roleResult = new RoleResult();
                roleResult.setCode(result.code);
                roleResult.setMsg(result.message);
                // GetInfoActivity receives every result that reaches this point, successful or
                // not.
                GetInfoActivity.setInfo(roleResult);

                RolecallBack rolecallBack = new RolecallBack();
                rolecallBack.code = result.code;
                rolecallBack.msg = result.message;
                if (result.code == 0) {

                    roleListener.onSuccess(rolecallBack);
                } else {
                    roleListener.onError(rolecallBack);
                }
            }

            public void postExecute() {
                // ASYNC_TASK_CONFIG equal to 1 runs the task on BaseNetTask.TASK_EXECUTOR; any
                // other value uses execute(), the AsyncTask default executor.
                if (BaseNetTask.ASYNC_TASK_CONFIG == 1) {
                    executeOnExecutor(BaseNetTask.TASK_EXECUTOR);
                } else {
                    execute();
                }
            }
        }.postExecute();
    }

    /**
     * 进行支付
     */
    public void showPay(Context context, HashMap<String, Object> params) {
        if (context == null) {
            Log.e("djh_p", "context==null");
            return;
        }
        // A null context or map is only logged. The eight values read below are each cast to
        // String, so the map must hold Strings under the keys roleId, money, serverId,
        // productName, productDesc, attach, sign and uId.
        if (params == null) {
            Log.e("djh_p", "params==null");
            return;
        }
        //支付参数
        String roleid = (String) params.get("roleId");
        String money = (String) params.get("money");
        String serverid = (String) params.get("serverId");
        String productname = (String) params.get("productName");
        String productdesc = (String) params.get("productDesc");
        String attach = (String) params.get("attach");
        String sign = (String) params.get("sign");
        String uid = (String) params.get("uId");
        // Util.checkPayParam decides validity; on false nothing is stored and no page opens.
        boolean paramsValid = Util.checkPayParam(context, roleid, money, serverid, productname, productdesc, attach, sign, uid);
        if (!paramsValid) {
            return;
        }
        // The JSON for the recharge page is stored before the private overload's checks, so it is
        // set even when those checks then stop the payment.
        SDKAppService.payParams = toPayParams(serverid, roleid, money, attach, productname, productdesc, sign, uid);

        showPay(context, roleid, money, serverid, productname, productdesc, attach, sign, uid);
    }


    /**
     * 进行支付
     */
    private void showPay(Context context, String roleid, String money, String serverid, String productname, String productdesc, String attach, String sign, String uid) {
        // The URL opened below carries none of these values; they reach the payment page only
        // through SDKAppService.payParams, stored by the public overload.
        Log.e("djh_p", roleid + "," + money + "," + serverid + "," + productname + "," + productdesc + "," + attach + "," + sign + "," + uid);
        if (!NetworkImpl.isNetWorkConneted(context)) {
            DialogUtil.toast(sActivity, Tip.NET_WORSE);
            return;
        }
        if (SDKAppService.isLogin == false) {
            DialogUtil.toast(sActivity, "请先登录！");
            return;
        }
        if ((money == null) || ("".equals(money))) {
            DialogUtil.toast(sActivity, "请输入金额,金额为数字");
            return;
        } else {
            // Money must be digits only: "600" passes, while "6.00", "-1" or " 6" fail with the
            // same toast.
            if (!money.matches("[0-9]+")) {
                DialogUtil.toast(sActivity, "请输入金额,金额为数字");
                return;
            }
        }
        roleid.replace("*", "-");
        serverid.replace("*", "-");
        productname.replace("*", "-");
        productdesc.replace("*", "-");
        attach.replace("*", "-");
        String url = Constants.WEBVIEWURL + "/cp/recharge";
        FloatWebActivity.Settings settings = FloatWebActivity.Settings.create()
                .isCenter("true")
                .isClip(true)
                .isPay(true);
        FloatWebActivity.jump(sActivity, url, settings, true);
        // The float view is hidden after the recharge page is launched.
        removeFloatView();
    }


    /**
     * 显示红点
     */
    public void showRedPointView(final boolean noanim) {
        LogUtil.getInstance(TAG).business("------红点启动------");
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtil.getInstance(TAG).business("显示红点失败,未在主线程调用");
        }
        if (SDKAppService.isLogin == false) {
            return;
        }
        // The red point is shown after a 1000 ms delay on delayHandler, and only while logged in.
        if (!sActivity.isFinishing()) {
            // 延时1秒显示红点
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // FloatManager is looked up when the delayed run fires, with the value
                    // sActivity holds at that moment.
                    FloatManager.getInstance(sActivity).showRedPointView(noanim);
                }
            }, 1000);

        }
    }

    /**
     * 显示浮标
     */
    @SuppressLint("NewApi")
    public void showFloatView() {
        LogUtil.getInstance(TAG).business("------浮点启动------");
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtil.getInstance(TAG).business("显示浮标失败,未在主线程调用");
        }

        // For a logged-out user no float view is shown and floatViewShown keeps its earlier value.
        if (SDKAppService.isLogin == false) {
            return;
        }
        // A finishing activity skips the FloatManager call, yet floatViewShown is still set to
        // true below.
        if (!sActivity.isFinishing()) {
            FloatManager.getInstance(sActivity).showFloatView();
        }
        // floatViewShown tracks whether the float view was last shown or removed.
        floatViewShown = true;
    }

    /**
     * 隐藏浮标
     */
    public void removeFloatView() {
        LogUtil.getInstance(TAG).business("------浮点隐藏------");

        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtil.getInstance(TAG).business("隐藏浮标失败,未在主线程调用");
        }
        // While logged out the call returns before touching FloatManager or floatViewShown.
        if (SDKAppService.isLogin == false) {
            return;
        }
        if (!sActivity.isFinishing()) {
            FloatManager.getInstance(sActivity).removeFloatView();
        }
        floatViewShown = false;
    }

    /**
     * 是否设备横屏; @return true横屏, false竖屏
     */
    public boolean isLandscape() {
        // Width greater than height counts as landscape, so a square screen counts as portrait. If
        // measuring throws, the last stored value is returned, which is false until a measurement
        // succeeds.
        try {
            isLandscape = DimensionUtil.getWidth(sActivity) > DimensionUtil.getHeight(sActivity);
        } catch (Exception e) {
            LogUtil.getInstance(TAG).d("isLandscap Exception ==" + e.getMessage());
        }

        LogUtil.getInstance(TAG).d("isLandscape==" + isLandscape);

        return isLandscape;
    }

    /**
     * Sizes the activity window to a centred 307 dp square and shrinks any side the screen cannot
     * fit. Example at density 2: 307 dp is 614 px; on a screen 540 px tall with distance 20, the
     * height becomes 540 − 40 = 500 px, while the width stays 614 px when the screen is wider than
     * that.
     */
    public void getWindow(Activity activity, int distance) {

        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DimensionUtil.dip2px(activity, 307);
        lp.height = DimensionUtil.dip2px(activity, 307);

        if (DimensionUtil.getWidth(activity) < DimensionUtil.dip2px(activity, 307)) {
            lp.width = DimensionUtil.getWidth(activity) - DimensionUtil.dip2px(activity, distance);
        }
        if (DimensionUtil.getHeight(activity) < DimensionUtil.dip2px(activity, 307)) {
            lp.height = DimensionUtil.getHeight(activity) - DimensionUtil.dip2px(activity, distance);
        }
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

    }

    /**
     * Stretches the window to the full screen width and height reported by DimensionUtil.
     */
    public void getHoldWindow(Activity activity) {

        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DimensionUtil.getWidth(activity);
        lp.height = DimensionUtil.getHeight(activity);
        window.setAttributes(lp);

    }


    public void getWebWindow(Activity activity) {

        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: a 1080×2340 portrait screen gets a 1080×1080 window at the bottom, and a
        // 2340×1080 landscape screen gets a 1080×1080 window on the left.
        if (DimensionUtil.getWidth(activity) < DimensionUtil.getHeight(activity)) {//竖屏
            lp.gravity = Gravity.BOTTOM;
            lp.width = DimensionUtil.getWidth(activity);
            lp.height = DimensionUtil.getWidth(activity);
        } else {//横屏
            lp.gravity = Gravity.LEFT;
            lp.width = DimensionUtil.getHeight(activity);
            lp.height = DimensionUtil.getHeight(activity);
        }
        window.setAttributes(lp);

    }

    /**
     * Same sizing as getWindow, but measured on sActivity, so the dialog's own context plays no
     * part in the result.
     */
    public void getDialogWindow(Dialog dialog, int distance) {

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DimensionUtil.dip2px(sActivity, 307);
        lp.height = DimensionUtil.dip2px(sActivity, 307);

        if (DimensionUtil.getWidth(sActivity) < DimensionUtil.dip2px(sActivity, 307)) {
            lp.width = DimensionUtil.getWidth(sActivity) - DimensionUtil.dip2px(sActivity, distance);
        }
        if (DimensionUtil.getHeight(sActivity) < DimensionUtil.dip2px(sActivity, 307)) {
            lp.height = DimensionUtil.getHeight(sActivity) - DimensionUtil.dip2px(sActivity, distance);
        }
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

    }

    /**
     * 显示浮点提示窗口
     */
    public void showTip() {
        LogUtil.getInstance(TAG).d("showTip-----is_show_float_tip = " + is_show_float_tip);
        // Once the user has chosen don't-remind, every later call returns here.
        if (!is_show_float_tip) {// 判断用户，选择的不再提示
            return;
        }
        // Each call builds a new dialog and overwrites tip_dialog, so only the newest one can be
        // reached from the shake handler.
        tip_dialog = new Dialog(sActivity, MResource.getIdentifier(sActivity, "style", "YXFcustomDialog"));

        View tip_view = LayoutInflater.from(sActivity).inflate(
                MResource.getLayoutID(sActivity, "a_sdk_float_tip_hide_dialog"), null);
        Button btn_cancel = (Button) tip_view.findViewById(MResource.getIdentifier(sActivity, "id", "btn_cancel"));
        TextView tv_tip_none = (TextView) tip_view.findViewById(MResource.getIdentifier(sActivity, "id", "tv_tip_none"));
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tip_dialog.dismiss();
            }
        });
        tv_tip_none.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The choice goes into both the static flag and the config preferences, so it
                // survives restarts and init reads it back.
                is_show_float_tip = false;
                tipSave(sActivity, is_show_float_tip);
                tip_dialog.dismiss();
            }
        });

        // Neither a touch outside nor Back closes the dialog; only its two buttons do.
        tip_dialog.setCanceledOnTouchOutside(false);
        tip_dialog.setCancelable(false);
        tip_dialog.setContentView(tip_view);
        tip_dialog.show();

    }

    /**
     * 保存是否显示浮点提示窗口
     */
    private void tipSave(Context context, boolean showFloatTip) {
        // commit writes synchronously on the caller's thread.
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_show_float_tip", showFloatTip);
        editor.commit();
    }

    /**
     * 让输入框获取焦点
     */
    public void focusEt(EditText et) {
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
    }


    @SuppressLint("NewApi")
    public void showLoginAnimDialog() {
        // The work hops to the pool and back through runOnUiThread, so the dialog is built on the
        // UI thread whatever thread calls this method.
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final ShowLoginAnimDialog showLoginAnimDialog = new ShowLoginAnimDialog(sActivity, MResource.getIdentifier(
                                sActivity, "style", "YXFcustomDialog"), sActivity);
                        showLoginAnimDialog.getWindow().setGravity(Gravity.TOP);
                        showLoginAnimDialog.show();

                        // The listener is set after show(); it returns true for Back events whose
                        // repeat count is 0, marking them handled so the dialog's own Back
                        // handling does not run.
                        showLoginAnimDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                //屏蔽返回键
                                return keyCode == KeyEvent.KEYCODE_BACK
                                        && event.getRepeatCount() == 0;
                            }
                        });
                    }
                });
            }
        });
    }

    @SuppressLint("NewApi")
    public void showVertifyVoiceDialog(final SendVerifyListener sendVerifyListener, final Activity act) {
        // Same pool-then-UI-thread pattern as showLoginAnimDialog, on the given activity; the
        // verify listener is passed into the dialog.
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final ShowVertifyVoiceDialog showVertifyVoiceDialog = new ShowVertifyVoiceDialog(act, MResource.getIdentifier(act, "style", "YXFcustomDialog"), 0, act, sendVerifyListener);
                        showVertifyVoiceDialog.getWindow().setGravity(Gravity.CENTER);
                        showVertifyVoiceDialog.show();

                        showVertifyVoiceDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                //屏蔽返回键
                                return keyCode == KeyEvent.KEYCODE_BACK
                                        && event.getRepeatCount() == 0;
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 版本更新下载
     */
    public void showDownApkDialog(final Activity act, final String url, final String method) {
        // Same pattern again: the download url and method are handed to ShowDownApkDialog, and
        // Back is blocked the same way.
        ThreadPoolManager.getInstance().addTask(new Runnable() {

            public void run() {
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        final ShowDownApkDialog showVersionDownDialog = new ShowDownApkDialog(act,
                                MResource.getIdentifier(act, "style", "YXFcustomDialog"),
                                0, act, url, method);
                        showVersionDownDialog.getWindow().setGravity(Gravity.CENTER);
                        showVersionDownDialog.show();
                        showVersionDownDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                //屏蔽返回键
                                return (keyCode == KeyEvent.KEYCODE_BACK)
                                        && (event.getRepeatCount() == 0);
                            }
                        });

                    }
                });
            }
        });
    }

    public static void setOnPayStatusChanged(OnPayStatusChanged onPayStatusChanged) {
        // Static, so it is shared by all instances and survives LoginOut.
        GameSDKApi.sOnPayStatusChanged = onPayStatusChanged;
    }

    public static Activity getAcontext() {//-------该方法仅限SDK内部调用用作传递context
        // Returns the static activity even after LoginOut, since that method clears only instance.
        return sActivity;
    }

    /***
     * old---支付方法，已经过时
     * 请使用{@link #showPay(Context, HashMap)}
     */
    @Deprecated
    public void showPay(Context context, String roleid, String money, String serverid, String productname, String productdesc, String attach) {
        // This overload no longer pays; it logs and shows a toast when the context is non-null.
        Log.e(TAG, "此支付方法已经过时,请使用新的方法");
        if (context == null) {
            return;
        }
        DialogUtil.toast(context, "此支付方法已经过时,请使用新的方法");
    }

    /**
     * 版本检查更新
     */
    public static void checkVer(Activity activity) {
        if (activity == null)
            return;
        // The same activity is passed for both constructor arguments.
        new GetLatestVersionTask(activity, activity).postExecute();
    }

    /**
     * 记录弹窗状态并保存登录成功数据
     */
    public static void go_saveLoginSuccessData(Activity activity, int status, int closeStatus) {
        // popupStatus and closeStatus are saved for a later type-2 LoginSuccess; this call itself
        // uses type 3, which only shows the login animation dialog.
        SDKAppService.closeStatus = closeStatus;
        SDKAppService.popupStatus = status;
        GameSDKApi.getInstance(GameSDKApi.getAcontext()).saveLoginSuccessData(activity, 3);
    }

    /**
     * 显示退出界面
     */
    public static void showExitView(final Activity act) {
        // No callback is passed, so ChooseExitDialog receives null.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChooseExitDialog.show(act, null);
            }
        });

    }

    /**
     * 退出界面
     */
    public static void showExitView(final Activity act, final OnExitCallBack callBack) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChooseExitDialog.show(act, callBack);
            }
        });
    }

    /**
     * 是否显示退出广告
     */
    private static boolean showExitAd = false;

    /**
     * Set by cacheImg from the exit popup status; false until that reply arrives.
     */
    public static boolean getShowExitAd() {
        return showExitAd;
    }

    /**
     * 退出广告配图
     */
    public static Bitmap sBitmap;

    /**
     * Requests the exit ad: popStatus 0 switches it on and loads its icon into sBitmap, and any
     * other status switches it off. sBitmap is replaced only by a non-null bitmap and nothing in
     * this class clears it, so an older image can remain after the ad is switched off.
     */
    public static void cacheImg(final Activity activity) {
        ExitGameTask.getExitUrl(activity, new ExitGameTask.GetUrl() {
            @Override
            public void getUrl(final PushBean bean) {
                if (bean.getPopStatus() == 0) {
                    showExitAd = true;
                    String imageUrl = bean.getData().getIcon();
                    ImgUtil.getBitmap4UrlCon(imageUrl, new ShowLoginAnimDialog.OnGetBitmapCallBack() {
                        @Override
                        public void getBitmap(Bitmap bitmap) {
                            if (bitmap != null) {
                                sBitmap = bitmap;
                            }
                        }
                    }, activity, 0);
                } else {
                    showExitAd = false;
                }
            }
        });
    }

    /**
     * 设置横竖屏
     */
    public static void setOrientation(Activity cAct) {//------------屏幕方向------------
        // Orientation is measured on sActivity through the singleton and applied to cAct; the
        // sensor variants let the device turn between the two landscape or the two portrait
        // directions.
        boolean isLandscape = GameSDKApi.getInstance(GameSDKApi.getAcontext()).isLandscape();
        if (isLandscape) {
            setActRequestedOrientation(cAct, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        } else {
            setActRequestedOrientation(cAct, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    public static void setActRequestedOrientation(Activity act, int requestedOrientation) {// Android 8.0/8.1 不设置方向
        // On API levels 26 and 27 no orientation is requested, so the activity keeps whatever
        // orientation it already has.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {

        } else {
            act.setRequestedOrientation(requestedOrientation);
        }
    }

    public static void onProviderCreate(Context application) {

    }

    /**
     * 当前活动的activity
     */
    public static Activity currAct = null;
    /**
     * Starts as true, before any show or remove call.
     */
    public static boolean floatViewShown = true;

    /**
     * 支付参数转换为JSON字符串
     */
    private String toPayParams(String serverid, String roleid, String money, String attach,
                               String productname, String productdesc, String sign, String uid) {
        // Maps the public pay keys to the names stored in payParams; for example sign becomes
        // payCpSign and uId becomes cpUid. A JSONException yields an empty string.
        JSONObject json = new JSONObject();
        try {
            json.put("serverid", serverid);
            json.put("roleid", roleid);
            json.put("money", money);
            json.put("attach", attach);
            json.put("productname", productname);
            json.put("productdesc", productdesc);
            json.put("payCpSign", sign);
            json.put("cpUid", uid);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setSwitchCallback(SwitchAccountListener switchAccountListener) {
        // Stored in a static field, so the latest call applies to every instance.
        mSwitchListener = switchAccountListener;
    }




    IBaseCallBack<FloatMessageBean> floatMessageCallBack = new IBaseCallBack<FloatMessageBean>() {

        @Override
        public void onSuccess(FloatMessageBean params) {
            // Only a reply with showStatus true shows the order popup; any other reply does
            // nothing.
            if (params.getShowStatus()) {
                FloatManager.getInstance(sActivity).showOrderPopWindow(params);
            }
        }

        @Override
        public void onFail(String msg) {
            LogUtil.getInstance(TAG).business(msg);
        }
    };

    private static IBaseCallBack<RiskSoftWareResult> riskSoftWareResultIBaseCallBack = new IBaseCallBack<RiskSoftWareResult>() {

        @Override
        public void onSuccess(RiskSoftWareResult params) {
            // The list is handed to NetStatusUtils for later checks; a failure is ignored.
            NetStatusUtils.setRiskSoftPackages(params);
        }

        @Override
        public void onFail(String msg) {
        }
    };


    /**
     * Per-instance handler bound to the constructing thread's looper; it carries the red point
     * delay and every repeated heartbeat, so the removeCallbacks calls affect only this instance's
     * posts.
     */
    Handler delayHandler = new Handler();
    /**
     * This is the online heartbeat. LoginSuccess starts its first run on a pool thread, and every
     * later run is posted on delayHandler. OnlineTask is sent only while the game activity is on
     * top.
     */
    Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.getInstance(TAG).d("heartbeatRunnable SDKAppService.isLogin : " + SDKAppService.isLogin);
            // Errors from the activity check or the task are caught, so the next run below is
            // always scheduled, even while the game is in the background.
            try {
                if (Util.isTopActivity(sActivity)) {
                    new OnlineTask(onlineCallBack).postExecute();
                } else {
                    LogUtil.getInstance(TAG).d("App not active.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //请求间隔太短时改用300秒
            if (SDKAppService.onlineTime < 180) {
                SDKAppService.onlineTime = 300;
            }
            // Example: an onlineTime of 60 is below 180, so it becomes 300 and the next run is
            // 300000 ms away; 600 stays as it is and gives 600000 ms. The raised value is written
            // back to SDKAppService.
            delayHandler.postDelayed(this, SDKAppService.onlineTime * 1000);
        }
    };
    private IBaseCallBack<OnlineBean> onlineCallBack = new IBaseCallBack<OnlineBean>() {
        @Override
        public void onSuccess(OnlineBean bean) {
            if (bean == null) return;
            // Status 2 opens the time-over page, which cannot be cancelled or closed from outside;
            // status 3 shows the warning text as a push tip; any other status, such as 0 or 1, is
            // only logged. Web control is applied afterwards in every case.
            switch (bean.getStatus()) {
                case 2: {
                    FloatWebActivity.Settings settings = FloatWebActivity.Settings.create()
                            .isCenter("true")
                            .isClip(true)
                            .canCancel(false)
                            .canFinishTouchOutside(false);
                    FloatWebActivity.jump(sActivity, Constants.WEBVIEWURL + "/anti/addiction/time/over", settings, false);
                    break;
                }
                case 3:
                    PushMessage.show(sActivity, PushMessage.asTipPushBean(bean.getWarnText()), true);
                    break;
                default:
                    LogUtil.getInstance(TAG).e("unknown status!");
                    break;
            }
            initWebShowControl(bean);
        }

        @Override
        public void onFail(String msg) {
            LogUtil.getInstance(TAG).e(msg);
        }
    };

    private void initWebShowControl(OnlineBean bean) {
        WebControlBean webControlBean = bean.getWebControlBean();
        // AutoJumpUtils is reset first, so a reply without active web control switches any earlier
        // auto jump off.
        restartOnlineData(false, "", 0);
        if (webControlBean != null && webControlBean.getStatus() == 1) {
            switch (webControlBean.getWebViewType()) {
                // Web view type 2 stores the jump in AutoJumpUtils and opens the float window; any
                // other type opens FloatWebActivity, and a jump URL with screenParam=1 forces a
                // centred, clipped window that cannot be cancelled.
                case 2:
                    restartOnlineData(true, webControlBean.getJumpUrl(), webControlBean.getJumpType());
                    FloatManager.getInstance(sActivity).showFloatWindow(webControlBean.getJumpUrl(), webControlBean.getJumpType());
                    break;
                default:
                    FloatWebActivity.Settings settings = Util.getWebSettings(webControlBean.getScreenType(), webControlBean.getWebViewType(), "false");
                    String screenParam = Util.getParamFromUrl(webControlBean.jumpUrl).get("screenParam");
                    if (!TextUtils.isEmpty(screenParam) && screenParam.equals("1")) {
                        settings = FloatWebActivity.Settings.create();
                        settings.isCenter("true")
                                .isClip(true)
                                .canCancel(false)
                                .canFinishTouchOutside(false);
                    }
                    FloatWebActivity.jump(sActivity, webControlBean.getJumpUrl(), settings, false);
                    break;
            }
        }
    }

    private void restartAutoUtils() {
        // Clears all four AutoJumpUtils fields, including loadGroupDetailFinish, which
        // restartOnlineData leaves alone.
        AutoJumpUtils.getInstance().setCanShowFloatWeb(false);
        AutoJumpUtils.getInstance().setLoadGroupDetailFinish(false);
        AutoJumpUtils.getInstance().setJumpWebUrl("");
        AutoJumpUtils.getInstance().setJumpWebType(0);
    }

    private void restartOnlineData(boolean canShowFloatWeb, String jumpWebUrl, int jumpWebType) {
        // Sets three fields; loadGroupDetailFinish is not touched.
        AutoJumpUtils.getInstance().setCanShowFloatWeb(canShowFloatWeb);
        AutoJumpUtils.getInstance().setJumpWebUrl(jumpWebUrl);
        AutoJumpUtils.getInstance().setJumpWebType(jumpWebType);
    }

    private void AutoJumpNimGroup() {
        // Opens the float window only when the feature is on and the stored jump type is 1; other
        // types do nothing here.
        if (!AutoJumpUtils.getInstance().isCanShowFloatWeb()) {
            return;
        }
        if (AutoJumpUtils.getInstance().getJumpWebType() == 1) {
            FloatManager.getInstance(sActivity).showFloatWindow(AutoJumpUtils.getInstance().getJumpWebUrl(), AutoJumpUtils.getInstance().getJumpWebType());
        }
    }

    public void reMoveOnline() {
        // Stops the pending heartbeat without logging out; only another LoginSuccess starts it
        // again.
        if (delayHandler != null && heartbeatRunnable != null) {
            delayHandler.removeCallbacks(heartbeatRunnable);
        }
    }


}
