/*
 * Reads and writes a Base64-encoded string under channel_key in an APK's signing area through the
 * walle ChannelWriter and ChannelReader, and checks for a V2 signature with V2Scheme.
 * getSelfApkPath gives the installed package file, which can be passed to the other methods.
 * Failures are logged and turned into false or null instead of being thrown.
 */
package com.game.sdk.util.v2;

import android.content.pm.ApplicationInfo;
import android.util.Base64;

import com.anjiu.v2_scheme.V2Scheme;
import com.game.sdk.util.ContextManager;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.Util;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;
import com.meituan.android.walle.ChannelWriter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SignV2Utils {

    private static volatile SignV2Utils signUtils = null;

    public static SignV2Utils getInstance() {
        if (signUtils == null) {
            signUtils = new SignV2Utils();
        }
        return signUtils;
    }


    private static final String TAG = "----SignV2Utils-----";  // 日志tag

    private static final String channel_key = "ajkj_buff";  // 自定义渠道key

    /**
     * 是否为V2签名
     */
    public boolean apkV2Sign(File apkFile) {
        // A null file, a missing file and any error from V2Scheme all fall through to false.
        if (apkFile == null) {
            LogUtil.getInstance(TAG).e("不是V2签名");
            return false;
        }
        if (apkFile.exists()) {
            try {
                boolean hasV2Signature = V2Scheme.hasSignature(apkFile);  // V2签名

                if (!hasV2Signature) {
                    LogUtil.getInstance(TAG).e("不是V2签名");
                    return false;
                } else if (hasV2Signature) {
                    LogUtil.getInstance(TAG).e("是V2签名");
                    return true;
                }
            } catch (Exception e) {
                LogUtil.getInstance(TAG).e("Exception错误信息 = " + e.toString());
                e.printStackTrace();
            }
        }
        LogUtil.getInstance(TAG).e("不是V2签名");
        return false;
    }


    /**
     * 在apk签名区写入信息
     *
     * @return false when the value could not be stored
     */
    public boolean putInfoInSignArea(File apkFile, String fileInfo) {
        try {
            Map<String, String> map = new HashMap<>();
            // NO_WRAP keeps the encoded value on one line with no line breaks.
            String encodeStr = Base64.encodeToString(fileInfo.getBytes(), Base64.NO_WRAP);
            map.put(channel_key, encodeStr);
            // Passes no channel name, only the map as extra info.
            ChannelWriter.put(apkFile, null, map);
            // True means no exception was thrown while writing.
            return true;
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("putInfoInSignArea Exception错误信息 = " + e.toString());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取apk签名区保存的信息
     */
    public String getInfoInSignArea(File apkFile) {
        try {
            ChannelInfo channelInfoFromApk = ChannelReader.get(apkFile);
            // Returns null when the APK carries no extra info; any exception while reading or
            // decoding also gives null.
            if ((channelInfoFromApk != null) && (channelInfoFromApk.getExtraInfo() != null)) {
                String encodeFileInfo = channelInfoFromApk.getExtraInfo().get(channel_key);
                byte[] decode = Base64.decode(encodeFileInfo, Base64.NO_WRAP);
                return new String(decode, StandardCharsets.UTF_8);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 获取自身apk路径
     */
    public File getSelfApkPath() {
        String apkDir = null;
        try {
            ApplicationInfo applicationInfo = ContextManager.getGlobalContext().getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }
            // sourceDir is the path of the installed base APK.
            apkDir = applicationInfo.sourceDir;
        } catch (Throwable e) {
            LogUtil.getInstance(TAG).e("获取自身包体位置失败,e = " + e.toString());
        }
        // A null or empty path, including one left after a thrown error, yields null.
        if (!Util.isEmpty(apkDir)) {
            return new File(apkDir);
        }
        return null;
    }
}
