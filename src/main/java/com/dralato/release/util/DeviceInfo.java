/*
 * Keeps one process-wide instance that resolves and holds the device's OAID and Android ID.
 * prepare fills the Android ID first, then the OAID. Each is taken from memory, then from SpUtil's
 * cache, then from the given platform. Only when the static enable flag is true does it fall back
 * to its own lookup. The Android ID fallback is synchronous, while the OAID fallback completes
 * later through OAIdReflector, so getOaId can still return empty right after prepare. Values found
 * by the platform or by a fallback are written to the cache.
 */
package com.dralato.release.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dralato.release.platform.Iplatform;

import java.security.MessageDigest;

public class DeviceInfo {
    /**
     * Gates only the last-resort lookups; cached and platform values are used whatever its value.
     */
    public static boolean enable = false;
    private String oaId = "";
    private String androidId = "";

    /**
     * The instance is created on the first getInstance call, and the JVM's class initialization
     * makes that creation happen once.
     */
    private static class Holder {
        private static final DeviceInfo instance = new DeviceInfo();
    }

    public static DeviceInfo getInstance() {
        return Holder.instance;
    }

    public String getOaId() {
        return oaId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void prepare(final Context context, Iplatform platform) {
        try {
            prepareAndroidId(context, platform);
            prepareOAId(context, platform);
        } catch (Exception e) {
            e.printStackTrace();
            log("Error preparing device info: " + e.getMessage());
        }
    }

    private void prepareOAId(final Context context, Iplatform platform) {
        if (!TextUtils.isEmpty(oaId)) {
            log("OAId from memory: " + oaId);
            return;
        }
        String cacheOaId = SpUtil.getString(context, "merge_sdk_save_oaid");
        if (!TextUtils.isEmpty(cacheOaId)) {
            log("OAId from cache: " + cacheOaId);
            oaId = cacheOaId;
            return;
        }
        String platformOAId = platform.getOaId(context);
        if (!TextUtils.isEmpty(platformOAId)) {
            log("OAId from platform: " + platformOAId);
            oaId = platformOAId;
            SpUtil.saveString(context, "merge_sdk_save_oaid", oaId);
            return;
        }
        if (!enable) {
            log("OAId not enabled, empty");
            return;
        }
        // 通过反射异步获取 OAId
        OAIdReflector.getOAId(context, new OAIdReflector.Callback() {
            @Override
            public void onResult(String oaId) {
                log("OAId from reflection: " + oaId);
                if (!TextUtils.isEmpty(oaId)) {
                    DeviceInfo.this.oaId = oaId;
                    SpUtil.saveString(context, "merge_sdk_save_oaid", oaId);
                }
            }
        });
    }

    private void prepareAndroidId(final Context context, Iplatform platform) {
        if (!TextUtils.isEmpty(androidId)) {
            log("AndroidId from memory: " + androidId);
            return;
        }
        // This cache key has a different prefix from the OAID key; changing either string makes
        // values already cached unreachable.
        String cacheAndroidId = SpUtil.getString(context, "marge_sdk_save_androidId");
        if (!TextUtils.isEmpty(cacheAndroidId)) {
            log("AndroidId from cache: " + cacheAndroidId);
            androidId = cacheAndroidId;
            return;
        }
        String platformAndroidId = platform.getAndroidId(context);
        if (!TextUtils.isEmpty(platformAndroidId)) {
            log("AndroidId from platform: " + platformAndroidId);
            androidId = platformAndroidId;
            SpUtil.saveString(context, "marge_sdk_save_androidId", androidId);
            return;
        }
        if (!enable) {
            log("AndroidId not enabled, empty");
            return;
        }
        // This local shadows the field, which is why the field is written through this below.
        String androidId = getEncryptAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            log("AndroidId from device: " + androidId);
            this.androidId = androidId;
            SpUtil.saveString(context, "marge_sdk_save_androidId", this.androidId);
        }
    }


    private String getEncryptAndroidId(Context context) {
        String encryotAndroid = "";
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            // For example, ANDROID_ID "abc" on model "Pixel" hashes "abc_Pixel" into 32 lowercase
            // hex characters. If hashing fails, null comes back, isEmpty treats it as empty, and
            // nothing is stored.
            encryotAndroid = stringToMD5(androidId + "_" + Build.MODEL);
        }
        return encryotAndroid;
    }

    private String stringToMD5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Pads bytes below 0x10, so 0x0a becomes "0a" and every byte yields exactly two
            // characters.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    private void log(String msg) {
        SDKLog.e("YYRelease", "[DeviceInfo] " + msg);
    }
}
