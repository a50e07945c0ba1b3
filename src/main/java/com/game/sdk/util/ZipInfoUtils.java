/*
 * Reads channel and guest information stored in the installed APK and caches the raw text in the
 * "config" shared preferences under "zipCommentInfo", so later launches skip reading the file.
 * readZipInfo takes the first non-empty source in order: the cache, the APK's v2 signing block,
 * then the ZIP comment. parseZipInfo then fills four string fields from that JSON, which the
 * getters expose and getZipInfo writes back out. The package-name key depends on Util.isBTFAN(),
 * so reading and writing agree only while that flag stays the same.
 */
package com.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.game.sdk.util.v2.SignV2Utils;
import com.game.sdk.util.zip.ZipChannelKit;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ZipInfoUtils {

    private static final String KEY_BUFF_GUEST_ID = "buffGuestId";
    private static final String KEY_FAN_SPREAD_CHANNEL = "buffSpreadChannel";
    private static final String KEY_FAN_PACKAGE_NAME = "buffPackageName";
    private static final String KEY_BUFF_CHANNEL_INFO = "buffChannelInfo";
    private static final String KEY_BT_FAN_PACKAGE_NAME = "package_name";

    /**
     * Lazily created in getInstance; all parsed values live on this one object.
     */
    private static volatile ZipInfoUtils zipInfoUtils = null;

    public static ZipInfoUtils getInstance() {
        if (zipInfoUtils == null) {
            zipInfoUtils = new ZipInfoUtils();
        }
        return zipInfoUtils;
    }


    /**
     * Each field starts empty. readZipInfo treats an empty guest id or package name as meaning
     * parsing has not yet produced them.
     */
    private String buffGuestId = "";
    private String buffSpreadChannel = "";
    private String buffPackageName = "";
    private String buffChannelInfo = "";

    public void readZipInfo(Context context) {
        // The work runs only while the guest id or the package name is empty. Once both are
        // parsed, later calls do no I/O. A payload lacking either key is parsed again from the
        // cache on every call.
        if (Util.isEmpty(buffPackageName) || Util.isEmpty(buffGuestId)) {
            SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            String cacheInfo = preferences.getString("zipCommentInfo", "");
            // A non-empty cached value wins, and this method never refreshes it from the APK.
            if (!TextUtils.isEmpty(cacheInfo)) {
                LogUtil.getInstance(TAG).business("读取 缓存中注释的内容: " + cacheInfo);
            } else {
                File apkFile = SignV2Utils.getInstance().getSelfApkPath();
                // The signing block is read only when apkV2Sign reports a v2-signed APK. Otherwise
                // cacheInfo stays empty and the ZIP comment is used as the fallback.
                if (SignV2Utils.getInstance().apkV2Sign(apkFile)) {
                    cacheInfo = SignV2Utils.getInstance().getInfoInSignArea(apkFile);
                    LogUtil.getInstance(TAG).business("读取 包体v2签名区的内容: " + cacheInfo);
                }

                if (!Util.isEmpty(cacheInfo)) {
                    preferences.edit().putString("zipCommentInfo", cacheInfo).apply();
                    LogUtil.getInstance(TAG).business("缓存包体V2的签名区的内容: " + cacheInfo);
                } else {
                    // Fallback source: the comment stored in the package's ZIP file. On success it
                    // is cached just like the signing-block value.
                    File path = ZipChannelKit.getPackagePath(context);
                    cacheInfo = ZipChannelKit.getZipComment(path);
                    if (!TextUtils.isEmpty(cacheInfo)) {
                        preferences.edit().putString("zipCommentInfo", cacheInfo).apply();
                        LogUtil.getInstance(TAG).business("读取 包体注释的内容: " + cacheInfo);
                    }
                }
            }
            // If all three sources were empty, the fields stay empty and the next call tries every
            // source again.
            if (!Util.isEmpty(cacheInfo)) {
                parseZipInfo(cacheInfo);
            } else {
                LogUtil.getInstance(TAG).business("包体注释的内容为空: " + cacheInfo);
            }
        }
    }

    /**
     * optString returns an empty string for a missing key. Only text that is not a JSON object
     * reaches the catch, and in that case every field keeps its previous value.
     */
    private void parseZipInfo(String cacheInfo) {
        try {
            JSONObject jsonObject = new JSONObject(cacheInfo);
            buffGuestId = jsonObject.optString(KEY_BUFF_GUEST_ID);
            buffSpreadChannel = jsonObject.optString(KEY_FAN_SPREAD_CHANNEL);
            buffChannelInfo = jsonObject.optString(KEY_BUFF_CHANNEL_INFO);
            //区分普通版包体与BT版本包体
            if (Util.isBTFAN()){
                buffPackageName = jsonObject.optString(KEY_BT_FAN_PACKAGE_NAME);
            }else {
                buffPackageName = jsonObject.optString(KEY_FAN_PACKAGE_NAME);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.getInstance(TAG).e("zip注释读取失败 = " + e.toString());
        }
    }

    public String getBuffSpreadChannel() {
        return buffSpreadChannel;
    }

    public String getBuffGuestId() {
        return buffGuestId;
    }

    public String getBuffPackageName() {
        return buffPackageName;
    }

    public String getBuffChannelInfo() {
        return buffChannelInfo;
    }

    /**
     * Returns "" unless both the guest id and the package name are set. Otherwise it writes the
     * same keys parseZipInfo reads, so the output parses back.
     */
    public String getZipInfo() {
        if (Util.isEmpty(buffGuestId) || Util.isEmpty(buffPackageName)) {
            return "";
        }
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_BUFF_GUEST_ID, buffGuestId);
            object.put(KEY_FAN_SPREAD_CHANNEL, buffSpreadChannel);
            object.put(KEY_BUFF_CHANNEL_INFO, buffChannelInfo);
            if (Util.isBTFAN()) {
                object.put(KEY_BT_FAN_PACKAGE_NAME, buffPackageName);
            } else {
                object.put(KEY_FAN_PACKAGE_NAME, buffPackageName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return object.toString();
    }


    private static final String TAG = "-----ZipInfoUtils-----";
}
