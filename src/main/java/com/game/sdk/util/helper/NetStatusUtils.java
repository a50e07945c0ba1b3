/*
 * Gathers the device-environment fields sent with SDK requests: VPN and proxy flags, a
 * network-type code, comma-separated ids of installed risk apps, and a simulator-login flag.
 * setRiskSoftPackages fills the two static id strings from a RiskSoftWareResult, and the id
 * getters return empty strings until it has been called. appendNetParams copies the values of a
 * new NetParams into a JSONObject or a string map under fixed keys. The simulator flag is static
 * state: setEnableLoginSimulatorEnv writes it, and enableLogin reads it and also shows a toast
 * when it is true.
 */
package com.game.sdk.util.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.game.sdk.GameSDKApi;
import com.game.sdk.bean.NetParams;
import com.game.sdk.bean.RiskSoftWareBean;
import com.game.sdk.bean.RiskSoftWareResult;
import com.game.sdk.util.KeFuUtil;
import com.game.sdk.util.StringUtil;
import com.game.sdk.util.ToastUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络环境工具类
 *
 */
public class NetStatusUtils {

    /**
     * Shared static state, written by setEnableLoginSimulatorEnv and setRiskSoftPackages and read
     * by the getters. It stays false or empty until those setters are called.
     */
    private static boolean enableLoginSimulatorEnv = false;
    private static String riskSoftPack = "";
    private static String noInstallSoftPack = "";

    /**
     * Both appendNetParams overloads use these keys, so JSON and map requests carry the same field
     * names.
     */
    private static String PARAMS_NETWORK_TYPE = "networkType";
    private static String PARAMS_USING_PROXY = "usingProxy";
    private static String PARAMS_USING_VPN = "usingVpn";
    private static String PARAMS_INSTALLING_RISK_SOFTWARE_IDS = "installingRiskSoftwareIds";
    private static String PARAMS_NO_INSTALLING_RISK_SOFTWARE_IDS = "noInstallingRiskSoftwareIds";
    private static String PARAMS_SIMULATOR_ENV = "simulatorEnv";

    /**
     * 判断是否正在使用VPN网络
     *
     * @param context 上下文
     * @return true: 是，false: 否
     */
    public static boolean isVpnActive(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On API 23 and above, only the active network's capabilities are checked; with no active
        // network the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } else {
            // API < 23 遍历所有网络判断
            try {
                Network[] networks = connectivityManager.getAllNetworks();
                for (Network n : networks) {
                    NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(n);
                    if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // An exception while listing networks falls through to the final false, so an
                // error reads as no VPN.
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * @return 1:使用   0:未使用
     */
    public static int getVpnStatus() {
        // Uses the SDK's stored activity context and returns the 1/0 form used in request
        // parameters.
        return isVpnActive(GameSDKApi.getAcontext()) ? 1 : 0;
    }


    /**
     * 判断手机是否设置了代理
     *
     * @return 1:使用   0:未使用
     */
    public static int hasProxy() {
        String host = System.getProperty("http.proxyHost");
        String portStr = System.getProperty("http.proxyPort");
        // Only the JVM http.proxyHost and http.proxyPort properties are read. A missing port gives
        // 0. Example: host set with port 8080 gives 1, while port -1 or an empty host gives 0.
        if (TextUtils.isEmpty(portStr)) return 0;
        int port = Integer.parseInt(portStr);
        return (!TextUtils.isEmpty(host) && port != -1) ? 1 : 0;
    }

    /**
     * 网络状态：0:WI-FI；1:2G；2:3G；3:4G；4:5G；6：未知
     *
     * @param context
     */
    public static int getNetWorkStates(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, maps to 6, the same code as an
        // unrecognised network type.
        if (activeNetInfo == null || !activeNetInfo.isConnected()) {
            return 6;
        }
        switch (activeNetInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 0;
            case ConnectivityManager.TYPE_MOBILE:
                // GPRS, EDGE, CDMA and 1xRTT count as 2G (1), LTE as 4G (3) and NR as 5G (4).
                // Every other mobile subtype, including unknown ones, falls to 3G (2).
                switch (activeNetInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return 1;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 3;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return 4;
                    default:
                        return 2;
                }
            default:
                return 6;
        }
    }

    /**
     * 获取已安装的风险软件ID
     */
    public static String getRiskSoftPackages() {
        return riskSoftPack;
    }

    /**
     * 获取 noList 中已安装软件的ID
     */
    public static String getNoInstallSoftPack() {
        return noInstallSoftPack;
    }

    /**
     * 设置是否允许登录模拟器环境
     *
     * @param enable
     */
    public static void setEnableLoginSimulatorEnv(boolean enable) {
        enableLoginSimulatorEnv = enable;
    }

    /**
     * 根据风险软件列表统计已安装软件的ID
     *
     * @param result
     */
    public static void setRiskSoftPackages(RiskSoftWareResult result) {
        // Both strings are rebuilt on each call: list feeds riskSoftPack and noList feeds
        // noInstallSoftPack. result itself is dereferenced, so it must not be null.
        riskSoftPack = getSoftPackagesIds(result.getList());
        noInstallSoftPack = getSoftPackagesIds(result.getNoList());
    }

    /**
     * 获取列表中已安装软件的ID，逗号分隔
     *
     * @param list
     */
    private static String getSoftPackagesIds(List<RiskSoftWareBean> list) {
        // A null or empty list gives an empty string.
        if (list == null || list.isEmpty())
            return "";
        StringBuilder riskSoftStr = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            String packName = list.get(i).getPackName();
            if (!StringUtil.isEmpty(packName)) {
                // Only entries with a non-empty package name that is installed add their id.
                // Example: entries with ids 3, 7 and 9 where only 3 and 9 are installed yield
                // "3,9".
                boolean isInstall = KeFuUtil.isAppAvailable(GameSDKApi.getAcontext(), packName);
                if (isInstall) {
                    String ids = list.get(i).getId();
                    // The separator is added before every id except when the builder is still
                    // empty.
                    if (StringUtil.isEmpty(riskSoftStr.toString())) {
                        riskSoftStr.append(ids);
                    } else {
                        riskSoftStr.append(",").append(ids);
                    }
                }
            }
        }
        return riskSoftStr.toString();
    }

    public static void appendNetParams(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                NetParams netParams = NetParams.createNetParams();
                jsonObject.put(PARAMS_NETWORK_TYPE, netParams.getNetworkType());
                jsonObject.put(PARAMS_USING_PROXY, netParams.getUsingProxy());
                jsonObject.put(PARAMS_USING_VPN, netParams.getUsingVpn());
                jsonObject.put(PARAMS_INSTALLING_RISK_SOFTWARE_IDS, netParams.getInstallingRiskSoftwareIds());
                jsonObject.put(PARAMS_NO_INSTALLING_RISK_SOFTWARE_IDS, netParams.getNoInstallingRiskSoftwareIds());
                jsonObject.put(PARAMS_SIMULATOR_ENV, netParams.getSimulatorEnv());
            } catch (JSONException e) {
                // A JSONException from put is rethrown unchecked, so a failure here reaches the
                // caller instead of being ignored.
                throw new RuntimeException(e);
            }
        }
    }

    public static void appendNetParams(Map<String, String> map) {
        if (map != null) {
            NetParams netParams = NetParams.createNetParams();
            // Map values must be strings, so the numeric and flag fields go through
            // String.valueOf, while the two id fields are put as returned.
            map.put(PARAMS_NETWORK_TYPE, String.valueOf(netParams.getNetworkType()));
            map.put(PARAMS_USING_PROXY, String.valueOf(netParams.getUsingProxy()));
            map.put(PARAMS_USING_VPN, String.valueOf(netParams.getUsingVpn()));
            map.put(PARAMS_INSTALLING_RISK_SOFTWARE_IDS, netParams.getInstallingRiskSoftwareIds());
            map.put(PARAMS_NO_INSTALLING_RISK_SOFTWARE_IDS, netParams.getNoInstallingRiskSoftwareIds());
            map.put(PARAMS_SIMULATOR_ENV, String.valueOf(netParams.getSimulatorEnv()));
        }
    }

    /**
     * 判断是否以模拟器环境要进行提示
     */
    public static boolean enableLogin(Context context) {
        // Returns the stored flag unchanged; the toast appears only when the flag is true and uses
        // the given context.
        if (enableLoginSimulatorEnv) {
            ToastUtils.showToast(context, "当前环境异常,请稍后再试");
        }
        return enableLoginSimulatorEnv;
    }

    /**
     * 返回模拟器环境登录标记
     */
    public static boolean hasEnableLoginSimulatorEnv() {
        return enableLoginSimulatorEnv;
    }

}
