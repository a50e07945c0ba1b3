/*
 * Stores login history and last-login records as JSON text in SharedPreferences. The user_info
 * file holds one array of records, each with a date, token, type and a phone or username. The
 * last_info file holds the newest record of any type. last_infophone, last_infouser and
 * last_infobuff each hold the newest record of one type, all under the key last_info. saveUserInfo
 * and clearUserInfo both go through add, which replaces the matching record in the array and then
 * decides whether the last-login files change too.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenKit {
    private static final String TAG = "-----TokenKit-----";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_TOKEN = "token";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_PHONE = "phone";
    public static final String FIELD_USERNAME = "username";
    public static final String FIELD_SELECT_USERNAME = "select_username";
    /**
     * Two-digit year, then month, day, hour, minute and second, as 12 digits with no separators.
     */
    public static final String DATE_FORMAT = "yyMMddHHmmss";

    public static final String USER_INFO = "user_info";
    private static final String LAST_INFO = "last_info";
    private static final String LAST_INFO_PHONE = "last_infophone";
    private static final String LAST_INFO_USER = "last_infouser";
    private static final String LAST_INFO_BUFF = "last_infobuff";

    private static void saveJson(Context context, JSONObject object, String spName, String key) {
        SharedPreferences sp = context.getSharedPreferences(spName, Activity.MODE_PRIVATE);
        String info = object.toString();
        Editor edit = sp.edit();
        // apply defers the disk write, and a getJson call right after still sees the new text.
        edit.putString(key, info).apply();

    }

    private static JSONObject getJson(Context context, String spName, String key) {
        SharedPreferences sp = context.getSharedPreferences(spName, Activity.MODE_PRIVATE);
        String info = sp.getString(key, "");
        JSONObject json = new JSONObject();
        // A missing key and unparsable text both yield an empty object, so callers never get null.
        if (TextUtils.isEmpty(info)) {
            return json;
        }
        try {
            json = new JSONObject(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static void saveJsonArray(Context context, JSONArray array, String spName, String key) {
        SharedPreferences sp = context.getSharedPreferences(spName, Activity.MODE_PRIVATE);
        String info = array.toString();
        Editor edit = sp.edit();
        edit.putString(key, info).apply();
    }

    private static JSONArray getJsonArray(Context context, String spName, String key) {
        SharedPreferences sp = context.getSharedPreferences(spName, Activity.MODE_PRIVATE);
        String info = sp.getString(key, "");
        JSONArray json = new JSONArray();
        if (TextUtils.isEmpty(info)) {
            return json;
        }
        try {
            json = new JSONArray(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 获取最后一次登录信息
     *
     * @param context
     * @return
     */
    public static JSONObject getLastLoginInfo(Context context) {
        return getJson(context, LAST_INFO, LAST_INFO);
    }

    public enum Type {
        phone, username, buff
    }

    /**
     * 保存最后一次登录信息
     *
     * @param context
     * @param type
     * @param object
     */
    public static void saveLastInfo(Context context, Type type, JSONObject object) {
        // Writes the same record twice: once as the overall last login and once into the file for
        // its type.
        saveJson(context, object, LAST_INFO, LAST_INFO);
        String name;
        switch (type) {
            case phone:
                name = LAST_INFO_PHONE;
                break;
            case username:
                name = LAST_INFO_USER;
                break;
            case buff:
                name = LAST_INFO_BUFF;
                break;
            default:
                LogUtil.getInstance(TAG).business("保存登录信息异常");
                return;
        }
        saveJson(context, object, name, LAST_INFO);
    }

    /**
     * 获取指定类型的最后一次登录信息
     *
     * @param context
     * @param type
     * @return
     */
    public static JSONObject getLastLoginInfo(Context context, Type type) {
        // Reads the per-type file; the overall last login comes from the one-argument overload.
        switch (type) {
            case phone:
                return getJson(context, LAST_INFO_PHONE, LAST_INFO);
            case username:
                return getJson(context, LAST_INFO_USER, LAST_INFO);
            case buff:
                return getJson(context, LAST_INFO_BUFF, LAST_INFO);
            default:
                return new JSONObject();
        }
    }

    /**
     * 保存用户信息
     *
     * @param context
     * @param username
     * @param phone
     * @param token
     * @param type
     */
    public static void saveUserInfo(Context context, String username, String phone, String token, Type type) {
        add(context, username, phone, token, type);
    }

    /**
     * 清除指定类型的登入信息,仅屏蔽token的信息，不改变历史登入信息
     *
     * @param context
     * @param username
     * @param phone
     * @param type
     */
    public static void clearUserInfo(Context context, String username, String phone, Type type) {
        // Clearing keeps the record but rewrites it through add with an empty token. phone and
        // buff records are matched by phone and stored with an empty username; username records
        // are matched by username.
        switch (type) {
            case phone:
            case buff:
                add(context, "", phone, "", type);
                break;
            case username:
                add(context, username, "", "", type);
                break;
            default:
                break;
        }
    }

    /**
     * @param context
     * @param username
     * @param phone
     * @param token
     * @param type     Type.username Type.phone Type.buff
     */
    private static void add(Context context, String username, String phone, String token, Type type) {
        // Builds a new array rather than editing in place. Each stored record is copied except one
        // of the same type whose phone matches, or whose username matches when phone is empty. For
        // example, saving type phone with phone 123 drops an older phone record for 123 but keeps
        // every username record.
        JSONArray array = new JSONArray();
        JSONArray users = getUserInfo(context);
        for (int i = 0; i < users.length(); i++) {
            try {
                boolean contain = false;
                JSONObject temp = users.getJSONObject(i);
                String str_type = temp.optString(FIELD_TYPE);
                if (str_type.equals(type.name())) {
                    // phone must not be null here, since isEmpty is called on it; clearUserInfo
                    // passes an empty string instead.
                    if (!phone.isEmpty()) {
                        contain = temp.optString(Type.phone.name()).equals(phone);
                    } else {
                        contain = temp.optString(Type.username.name()).equals(username);
                    }

                }
                if (!contain) {
                    array.put(temp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject temp = new JSONObject();
        try {
            temp.put(FIELD_DATE, new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(new Date()));
            temp.put(FIELD_TOKEN, token);
            // Type.phone.name() and Type.username.name() are phone and username, the same text as
            // FIELD_PHONE and FIELD_USERNAME, so lookups by either name find these fields.
            switch (type) {
                case phone:
                    temp.put(Type.phone.name(), phone);
                    temp.put(FIELD_SELECT_USERNAME, username);
                    temp.put(FIELD_TYPE, Type.phone.name());
                    break;
                case username:
                    temp.put(Type.username.name(), username);
                    temp.put(FIELD_TYPE, Type.username.name());
                    break;
                case buff:
                    temp.put(FIELD_PHONE, phone);
                    temp.put(FIELD_SELECT_USERNAME, username);
                    temp.put(FIELD_TYPE, Type.buff.name());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The new record always goes at the end of the array, even when a put above threw and left
        // it partly filled.
        array.put(temp);
        saveJsonArray(context, array, USER_INFO, USER_INFO);

        // 保存 最后一次登录信息
        JSONObject lastLoginObj = getLastLoginInfo(context, type);
        JSONObject last_infoObj = getLastLoginInfo(context);
        // With a non-empty token, the last-login files are always replaced. With an empty token,
        // as from clearUserInfo, they are replaced only when they already describe this account,
        // so clearing another account leaves the last login as it was.
        switch (type) {
            case phone:
            case buff:
                // 前次登录信息，与表字段phone 不一致，暂未登录保存信息
                if (token.isEmpty() && !lastLoginObj.optString(FIELD_PHONE).equals(phone)) {
                    return;
                }
                // 最后一次登录信息表字段phone 与当前 phone 不一致，且最后一次登录类型为当前类型
                if (token.isEmpty() && !last_infoObj.optString(FIELD_PHONE).equals(phone) && last_infoObj.optString(FIELD_TYPE).equals(type.name())) {
                    return;
                }
                break;
            case username:
                // 前次登录信息，与表字段username 不一致，暂未保存信息
                if (token.isEmpty() && !lastLoginObj.optString(FIELD_USERNAME).equals(username)) {
                    return;
                }
                // 最后一次登录信息表字段username 与当前 username 不一致
                if (token.isEmpty() && !last_infoObj.optString(FIELD_USERNAME).equals(username)) {
                    return;
                }
                break;
        }
        // temp is the record just appended, so the array and both last-login files hold the same
        // data.
        saveLastInfo(context, type, temp);
    }

    /**
     * 获取本地存储的用户信息
     *
     * @param context
     * @return
     */
    public static JSONArray getUserInfo(Context context) {
        // Returns an empty array when nothing has been saved yet.
        return getJsonArray(context, USER_INFO, USER_INFO);
    }
}
