/*
 * Wraps SharedPreferences access for the SDK and always opens files through ContextManager's
 * global context, so that context must be set before any call. Most values go to the config file,
 * while the guest id and route domains use files of their own. saveBuffInfo and readBuffInfoFromSp
 * keep the buff channel, user id and token in step with the static fields of SDKAppService.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.game.sdk.SDKAppService;

public class SpUtil {

    private static final String TAG = "-----SpUtil-----";

    public static final String SP_KEY_FAN_CHANNEL = "fanChannel";
    public static final String SP_KEY_APP_USER_ID = "appUserId";
    public static final String SP_KEY_BUFF_APP_TOKEN = "buffToken";
    public static final String SP_KEY_GUESTID = "guestid";

    public static final String GENERAL_ROUTE_KEY="host_route_key";
    public static final String WEB_ROUTE_KEY="web_route_key";

    public static void saveBuffInfo(String fanChannel, String appUserId, String buffToken) {
        // Writes only when both in-memory fanChannel and appUserId are empty, so values already
        // loaded are not replaced. The token is written or skipped together with them.
        if (TextUtils.isEmpty(SDKAppService.fanChannel) && TextUtils.isEmpty(SDKAppService.appUserId)) {
            LogUtil.getInstance(TAG).business(String.format("写入SP: fanChannel = %s, appUserId = %s", fanChannel, appUserId));
            save("config", SP_KEY_FAN_CHANNEL, fanChannel);
            save("config", SP_KEY_APP_USER_ID, appUserId);
            save("config", SP_KEY_BUFF_APP_TOKEN, buffToken);

            // Reading right after apply already sees the new values, because apply updates the
            // in-memory preferences at once and only defers the disk write.
            readBuffInfoFromSp(ContextManager.getGlobalContext().getSharedPreferences("config", Activity.MODE_PRIVATE));
        } else {
            LogUtil.getInstance(TAG).business(String.format("SP已存在fanChannel = %s, appUserId = %s", fanChannel, appUserId));
        }
    }

    public static void readBuffInfoFromSp(SharedPreferences sp) {
        // Missing keys become null, not empty strings, in SDKAppService.
        SDKAppService.fanChannel = sp.getString(SP_KEY_FAN_CHANNEL, null);
        SDKAppService.appUserId = sp.getString(SP_KEY_APP_USER_ID, null);
        SDKAppService.buffAppToken = sp.getString(SP_KEY_BUFF_APP_TOKEN, null);
        LogUtil.getInstance(TAG).business(String.format("读取SP: fanChannel = %s, appUserId = %s", SDKAppService.fanChannel, SDKAppService.appUserId));
    }

    // 保存此次账号是否已经提示过开通子账号 key config subAccountTips
    private static final String SP_KEY_SUB_ACCOUNT_TIPS = "subAccountTips";

    private static void save(String spName, String key, String value) {
        SharedPreferences sp = ContextManager.getGlobalContext().getSharedPreferences(spName, Activity.MODE_PRIVATE);
        Editor edit = sp.edit();
        // apply returns at once and writes to disk in the background.
        edit.putString(key, value).apply();
    }

    public static String getString(String spName, String key) {
        SharedPreferences sp = ContextManager.getGlobalContext().getSharedPreferences(spName, Activity.MODE_PRIVATE);
        // A missing key returns an empty string rather than null.
        return sp.getString(key, "");
    }

    public static void modifyTipState(boolean state, String phone) {
        // Stores one flag per phone, as the text true or false, under subAccountTips_ followed by
        // the phone.
        save("config", SP_KEY_SUB_ACCOUNT_TIPS + "_" + phone, String.valueOf(state));
    }

    public static boolean getTipState(String phone) {
        // An unset key reads as an empty string, which parseBoolean turns into false.
        return Boolean.parseBoolean(getString("config", SP_KEY_SUB_ACCOUNT_TIPS + "_" + phone));
    }

    /**
     * 保存自动登录的状态
     *
     * @param isAuto
     */
    public static void setAutoLogin(boolean isAuto) {
        SDKAppService.isAutomatic = isAuto;
        // Updates the in-memory flag and persists yes or no under is_auto_login_5.3.
        save("config", "is_auto_login_5.3", isAuto ? "yes" : "no");
    }


    private static final String SAVE_GUEST_NAME = "guestidadb";

    public static void setGuestId(String guestid) {
        SharedPreferences sp = ContextManager.getGlobalContext().getSharedPreferences(SAVE_GUEST_NAME, Activity.MODE_PRIVATE);
        Editor edit = sp.edit();
        // Unlike the other setters here, commit writes to disk before returning.
        edit.putString(SP_KEY_GUESTID, guestid).commit();
    }

    public static String getGuestId() {
        SharedPreferences sp = ContextManager.getGlobalContext().getSharedPreferences(SAVE_GUEST_NAME, Activity.MODE_PRIVATE);
        return sp.getString(SP_KEY_GUESTID, "");
    }

    private static final String SAVE_ROUTE_NAME = "routedb";

    public static void setDomainName(String key, String domainName) {
        SharedPreferences sp = ContextManager.getGlobalContext().getSharedPreferences(SAVE_ROUTE_NAME, Activity.MODE_PRIVATE);
        Editor edit = sp.edit();
        // Domains live in their own routedb file, under caller-chosen keys such as
        // GENERAL_ROUTE_KEY and WEB_ROUTE_KEY above.
        edit.putString(key, domainName).apply();
    }

    public static String getDomainName(String key) {
        SharedPreferences sp = ContextManager.getGlobalContext().getSharedPreferences(SAVE_ROUTE_NAME, Activity.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    private static final String SP_KEY_OAID = "oaid";

    /**
     * Package-private, so only classes in this package can write or read the stored oaid.
     */
    static void saveOaid(String oaid) {
        save("config", SP_KEY_OAID, oaid);
    }

    static String getOaid() {
        return getString("config", SP_KEY_OAID);
    }
}
