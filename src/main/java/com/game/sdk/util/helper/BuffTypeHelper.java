/*
 * Chooses between two variants by SDKAppService.isBt: the package name, the download directory
 * under Util.getStorePath(), and the backup token path under Util.getPhoneRootPath(). The BT
 * variant uses the BT-suffixed names.
 */
package com.game.sdk.util.helper;

import com.game.sdk.SDKAppService;
import com.game.sdk.util.Util;

public class BuffTypeHelper {

    private static final String buff = "com.anjiu.buff";
    private static final String buffBt = "com.anjiu.buffbt";

    public static String getPackageName() {
        return SDKAppService.isBt ? buffBt : buff;
    }

    public static String getDownloadDir() {
        String dir = SDKAppService.isBt ? "yxFanBT" : "yxFan";
        return Util.getStorePath() + "/" + dir + "/down_apk/";
    }

    public static String getBuffTokenFilePath() {
        String dir = SDKAppService.isBt ? "yxFanBT" : "yxFan";
        return Util.getPhoneRootPath() + "/" + dir + "/backup";
    }
}
