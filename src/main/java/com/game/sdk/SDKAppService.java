/*
 * Holds the SDK's state as public static fields that any class reads and writes directly, grouped
 * into game ids, device data, server config, buff channel data, the login session and popup
 * counters. As the Application, it records in onCreate that it was set up and stores the global
 * context. clean resets only the session group, leaving the other groups for the next login.
 */
package com.game.sdk;

import android.app.Application;

import com.game.sdk.bean.BuffInfo;
import com.game.sdk.domain.BuffPhoneRes;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.GameUserInfo;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.PhoneDeviceMsg;
import com.game.sdk.domain.YxfUserInfo;
import com.game.sdk.util.ContextManager;

/**
 * SDK 的 Application，同时以静态字段保存整个会话的状态。
 * 游戏在 manifest 中声明本类（或其子类）为 application；onCreate 打开 applicationCheck 并保存
 * Application Context，登录流程（passCheck）依赖这两项。
 */
public class SDKAppService extends Application {

    /* 游戏与渠道（Util.getGameAndAppId 从 manifest 的 meta-data 读取） */
    public static String appid;
    public static String agentid;
    // 十进制整数，LoginQuickActivity 会 parseInt
    public static String gameid;
    public static String oaid;

    /* 设备信息 */
    public static DeviceMsg dm;
    public static PhoneDeviceMsg pdm;
    public static int screenWidth;
    public static int screenHeight;

    // Application 是否已接入，onCreate 中置为 true
    public static boolean applicationCheck = false;

    /* 初始化接口下发的配置 */
    // 心跳间隔（秒），0 表示不上报
    public static int onlineTime = 0;
    public static boolean isBt = false;
    public static String tipLink;
    public static String forgetPassLink;

    /* Buff 渠道信息 */
    public static String fanChannel;
    public static String appUserId;
    public static String buffAppToken;
    public static BuffInfo preLoadBuffInfo;
    /**
     * preLoadBuffToken and sBuffData share a type, but clean clears only sBuffData.
     */
    public static BuffPhoneRes preLoadBuffToken;
    public static BuffPhoneRes sBuffData;
    public static boolean buffLogin = false;

    /* 登录会话 */
    public static boolean isAutomatic = false;
    public static boolean isLogin = false;
    public static long lastLoginTime = 0;
    /**
     * Holds the data given to the game on login; clean sets it back to null.
     */
    public static LogincallBack logincallBack;
    public static YxfUserInfo yxfUserInfo;
    public static GameUserInfo gameUserInfo;
    public static int closeStatus = 0;
    public static int popupStatus = 0;
    public static String payParams;

    /* 悬浮球、弹窗 */
    public static int popup_id = 0;
    public static int redNoticesCount = 0;
    /**
     * Per-session counters in the float ball section; clean returns each of them to 0.
     */
    public static int click_packages = 0;
    public static int click_pay = 0;
    public static int click_floatball = 0;
    public static int click_account = 0;
    public static int click_message = 0;
    public static int click_strategy = 0;
    public static int click_service = 0;

    /* 更新：下载失败时的备用地址，空串表示没有 */
    public static String downUrlLocation = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity of the app is created, so later code can
        // rely on this flag and the stored context.
        applicationCheck = true;
        ContextManager.setGlobalContext(this);
    }

    /**
     * Ends the login session. Device data, server config, buff data and applicationCheck stay,
     * since a new GameSDKApi instance does not fill them again.
     */
    public static void clean() {
        // Each field reset here goes back to its declared initial value; isAutomatic is not reset
        // and keeps whatever it was last set to.
        isLogin = false;
        lastLoginTime = 0;
        yxfUserInfo = null;
        gameUserInfo = null;
        logincallBack = null;
        buffLogin = false;
        sBuffData = null;
        payParams = null;
        popup_id = 0;
        popupStatus = 0;
        closeStatus = 0;
        redNoticesCount = 0;
        click_packages = 0;
        click_pay = 0;
        click_floatball = 0;
        click_account = 0;
        click_message = 0;
        click_strategy = 0;
        click_service = 0;
    }
}
