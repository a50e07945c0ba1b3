package com.game.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.game.sdk.util.helper.NetStatusUtils;

/**
 * 网络状态
 */
public class NetworkImpl {

    /**
     * 是否有可用的网络连接（context 为 null 时返回 false）
     */
    public static boolean isNetWorkConneted(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 网络类型，同 NetStatusUtils.getNetWorkStates：0 Wi-Fi，1 2G，2 3G，3 4G，4 5G，6 无网络/未知
     */
    public static int getNetType(Context context) {
        try {
            return NetStatusUtils.getNetWorkStates(context);
        } catch (Exception e) {
            return 6;
        }
    }
}
