/*
 * Holds values tied to a buff channel and resolves them for the rest of the SDK. parse builds an
 * instance from a JSON string; guest id, spread channel and package name come from ZipInfoUtils
 * when it reports a non-empty value, and from the JSON otherwise. The static getters first check a
 * value held directly on SDKAppService or reported by ZipInfoUtils, then the preloaded instance in
 * SDKAppService.preLoadBuffInfo when Util.hasPreLoadBuffInfo() reports one. They end with an empty
 * string, except getAppUserId, which ends with null. getExpandJson serialises the preloaded
 * instance's extension fields.
 */
package com.game.sdk.bean;

import android.text.TextUtils;

import com.game.sdk.SDKAppService;
import com.game.sdk.util.Util;
import com.game.sdk.util.ZipInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BuffInfo {

    /**
     * JSON keys. KEY_FAN_PACKAGE_NAME and KEY_BT_FAN_PACKAGE_NAME are alternatives chosen by
     * Util.isBTFAN(), both in parse and in getExpandJson, so the two methods write and read the
     * same key for the current mode.
     */
    private static final String KEY_STATUS = "status";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_FAN_CHANNEL = "fanChannel";
    private static final String KEY_FAN_APP_USERID = "appUserid";
    private static final String KEY_FAN_PACKAGE_NAME = "buffPackageName";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_BUFF_GUEST_ID = "buffGuestId";
    private static final String KEY_FAN_SPREAD_CHANNEL = "buffSpreadChannel";
    private static final String KEY_BT_FAN_PACKAGE_NAME = "package_name";
    public int status;
    public String token;
    private String fanChannel;
    private String appUserId;

    private String phone;
    /**
     * An instance built with the no-argument constructor and never parsed keeps these empty
     * strings, while token, fanChannel, appUserId and phone start as null.
     */
    private String buffGuestId = "";
    private String buffSpreadChannel = "";
    private String buffPackageName = "";

    public BuffInfo() {}

    public static BuffInfo parse(String json) throws JSONException {
        BuffInfo buffInfo = new BuffInfo();
        JSONObject jsonObject = new JSONObject(json);
        // optInt and optString give 0 or "" for missing keys, so parse throws only when the string
        // itself is not a JSON object.
        buffInfo.status = jsonObject.optInt(KEY_STATUS);
        buffInfo.token = jsonObject.optString(KEY_TOKEN);
        buffInfo.fanChannel = jsonObject.optString(KEY_FAN_CHANNEL);
        buffInfo.appUserId = jsonObject.optString(KEY_FAN_APP_USERID);
        buffInfo.phone = jsonObject.optString(KEY_PHONE);

        // The ZipInfoUtils value takes precedence. For example, if it reports "g1" and the JSON
        // holds "g2", buffGuestId becomes "g1"; the JSON is used only when ZipInfoUtils gives an
        // empty value.
        String buffGuestId = ZipInfoUtils.getInstance().getBuffGuestId();
        if (Util.isEmpty(buffGuestId)) {
            buffInfo.buffGuestId = jsonObject.optString(KEY_BUFF_GUEST_ID);
        } else {
            buffInfo.buffGuestId = buffGuestId;
        }


        String spreadChannel = ZipInfoUtils.getInstance().getBuffSpreadChannel();
        if (Util.isEmpty(spreadChannel)) {
            buffInfo.buffSpreadChannel = jsonObject.optString(KEY_FAN_SPREAD_CHANNEL);
        }else{
            buffInfo.buffSpreadChannel = spreadChannel;
        }

        String packName = ZipInfoUtils.getInstance().getBuffPackageName();
        if (Util.isEmpty(packName)) {
            // The package name is read under the key for the current BT fan mode; a reply that
            // uses the other key yields "".
            if (Util.isBTFAN()) {
                buffInfo.buffPackageName = jsonObject.optString(KEY_BT_FAN_PACKAGE_NAME);
            } else {
                buffInfo.buffPackageName = jsonObject.optString(KEY_FAN_PACKAGE_NAME);
            }
        }else{
            buffInfo.buffPackageName = packName;
        }
        return buffInfo;
    }

    /**
     * A non-empty fanChannel set directly on SDKAppService wins over the preloaded instance.
     */
    public static String getFanChannel() {
        if (!TextUtils.isEmpty(SDKAppService.fanChannel)) {
            return SDKAppService.fanChannel;
        }
        if (Util.hasPreLoadBuffInfo()) {
            return SDKAppService.preLoadBuffInfo.fanChannel;
        }
        return "";
    }

    public static String getAppUserId() {
        if (!TextUtils.isEmpty(SDKAppService.appUserId)) {
            return SDKAppService.appUserId;
        }
        if (Util.hasPreLoadBuffInfo()) {
            return SDKAppService.preLoadBuffInfo.appUserId;
        }
        // Unlike the other getters, this one returns null when nothing is found, so callers must
        // handle null.
        return null;
    }

    /**
     * The token has no direct override on SDKAppService or ZipInfoUtils; only the preloaded
     * instance supplies it.
     */
    public static String getBuffToken() {
        if (Util.hasPreLoadBuffInfo()) {
            return SDKAppService.preLoadBuffInfo.token;
        }
        return "";
    }

    public static String getBuffGuestId() {
        String guestId = ZipInfoUtils.getInstance().getBuffGuestId();
        if (!Util.isEmpty(guestId)) {
            return guestId;
        }
        if (Util.hasPreLoadBuffInfo()) {
            return SDKAppService.preLoadBuffInfo.buffGuestId;
        }
        return "";
    }

    public static String getFanSpreadChannel() {
        String spreadChannel = ZipInfoUtils.getInstance().getBuffSpreadChannel();
        if (!Util.isEmpty(spreadChannel)) {
            return spreadChannel;
        }
        if (Util.hasPreLoadBuffInfo()) {
            return SDKAppService.preLoadBuffInfo.buffSpreadChannel;
        }
        return "";
    }

    public static String getFanPackageName() {
        String packName = ZipInfoUtils.getInstance().getBuffPackageName();
        if (!Util.isEmpty(packName)) {
            return packName;
        }
        if (Util.hasPreLoadBuffInfo()) {
            return SDKAppService.preLoadBuffInfo.buffPackageName;
        }
        return "";
    }

    /**
     * @return 扩展字段的 JSON 串，例如 bt buff的渠道号
     */
    public static String getExpandJson() {
        JSONObject jsonObject = new JSONObject();

        // With no preloaded instance the result is "{}". The fields are read from the preloaded
        // instance directly, where parse has already given ZipInfoUtils values precedence.
        if (Util.hasPreLoadBuffInfo()) {
            try {
                jsonObject.put(KEY_BUFF_GUEST_ID, SDKAppService.preLoadBuffInfo.buffGuestId);
                jsonObject.put(KEY_FAN_SPREAD_CHANNEL,
                               SDKAppService.preLoadBuffInfo.buffSpreadChannel);
                if (Util.isBTFAN()) {
                    jsonObject.put(KEY_BT_FAN_PACKAGE_NAME,
                                   SDKAppService.preLoadBuffInfo.buffPackageName);
                } else {
                    jsonObject.put(KEY_FAN_PACKAGE_NAME,
                                   SDKAppService.preLoadBuffInfo.buffPackageName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A failed put returns "" rather than partially filled JSON.
                return "";
            }
        }
        return jsonObject.toString();
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public String toString() {
        return "BuffInfo{" +
                "status='" + status + '\'' +
                ", token='" + token + '\'' +
                ", fanChannel='" + fanChannel + '\'' +
                ", appUserId='" + appUserId + '\'' +
                ", phone='" + phone + '\'' +
                ", buffGuestId='" + buffGuestId + '\'' +
                ", packageName='" + buffPackageName + '\'' +
                ", spreadChannel='" + buffSpreadChannel + '\'' +
                '}';
    }
}
