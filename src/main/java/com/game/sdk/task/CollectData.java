/*
 * Collects analytics events as JSON objects, buffers them in a JSONArray that is mirrored into
 * SharedPreferences, and posts the whole batch when upload is called. Native callers pass a module
 * code and an event code, and collect looks up the field name for the value in eventKey under
 * module*100+event; the H5 overload takes a ready JSON string instead. Both paths add shared
 * device and account fields in addPublicParams, then add appends the event to the cached array and
 * store rewrites the stored copy. upload sends the stored string through UploadTask, clears the
 * preferences and drops the cache so the next event starts a new batch.
 */
package com.game.sdk.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import com.game.sdk.SDKAppService;
import com.game.sdk.bean.BaseBean;
import com.game.sdk.bean.BuffInfo;
import com.game.sdk.util.BffKit;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.SpUtil;
import com.game.sdk.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectData {

    private static final String TAG = "CollectData";
    // 悬浮窗埋点
    public static final int FLOAT = 1000;
    // 登陆页面埋点
    public static final int LOGIN = 1001;
    // 注册页面埋点
    public static final int REGISTER = 1002;
    // 找回密码页面埋点
    public static final int FIND_PASSWORD = 1003;
    // 实名认证 or 防沉迷 页面埋点
    public static final int ANTI_ADDICTION = 1010;

    // 悬浮窗
    // 点击事件
    public static final int FLOAT_CLICK = 1;

    // 登陆页面
    //登陆页面
    public static final int LOGIN_USER_LOGIN = 1;
    // 一键登陆
    public static final int LOGIN_PHONE_LOGIN = 3;
    // 点击获取验证码
    public static final int LOGIN_GET_SMS = 5;
    // 点击获取语音验证码
    public static final int LOGIN_GET_VOICE = 6;
    // 接收语音验证码
    public static final int LOGIN_ACCEPT_VOICE = 7;
    // 快速注册
    public static final int LOGIN_QUICK = 10;
    // 点击切换/添加小号
    public static final int LOGIN_SUB_ACCOUNT_SHOW = 11;
    // 点击返回主菜单
    public static final int LOGIN_SUB_ACCOUNT_BACK = 12;
    // 点击添加小号
    public static final int LOGIN_ADD_SUB_ACCOUNT_SHOW = 13;
    // 点击添加小号确定注册
    public static final int LOGIN_ADD_SUB_ACCOUNT_YES = 14;
    // 点击添加小号取消注册
    public static final int LOGIN_ADD_SUB_ACCOUNT_NO = 15;
    // 点击小号切换
    public static final int LOGIN_SUB_ACCOUNT_SELECT = 16;
    // 点击登陆
    public static final int LOGIN_SUB_ACCOUNT_LOGIN = 17;
    // 动画开关
    public static final int LOGIN_ANIM_SWITCH = 18;

    // 注册页面
    // 注册页面
    public static final int REGISTER_PAGE = 1;
    // 点击注册协议按钮
    public static final int REGISTER_PROTOCOL = 3;
    // 点击注册按钮
    public static final int REGISTER_CLICK_REGISTER = 4;

    // 找回密码页面
    // 找回密码页面
    public static final int FIND_PASSWORD_PAGE = 1;
    // 点击忘记密码
    public static final int FIND_PASSWORD_FORGET_PASSWORD = 2;
    // 点击忘记账号
    public static final int FIND_PASSWORD_FORGET_ACCOUNT = 3;
    // 点击忘记账号/密码
    public static final int FIND_PASSWORD_FORGET_PASSWDACC = 4;
    // 点击下一步
    public static final int FIND_PASSWORD_NEXT_STEP = 5;
    // 手机号绑定/解绑
    public static final int FIND_PASSWORD_PHONE_FIND = 6;
    // 获取验证码
    public static final int FIND_PASSWORD_SMS = 7;
    // 重新输入
    public static final int FIND_PASSWORD_ENTER = 8;

    // 防沉迷 or 实名认证 页面
    public static final int CLOSE_FROM_OUTSIDE = 10;

    /**
     * Single shared instance, volatile so the double-checked locking in getInstance never hands
     * another thread a partly built object.
     */
    private static volatile CollectData instance;

    /**
     * eventKey must exist before init fills it; the capacity of 20 is only an initial size.
     */
    private CollectData() {
        eventKey = new SparseArray<>(20);
        init();
    }

    /**
     * Lazily creates the singleton: the unlocked check skips synchronisation once it exists, and
     * the second check inside the lock stops two threads that both saw null from each building
     * one.
     */
    public static CollectData getInstance() {

        if (instance == null) {
            synchronized (CollectData.class) {
                if (instance == null) {
                    instance = new CollectData();
                }
            }
        }
        return instance;
    }
    // SharedPreference Key
    private static final String KEY_SP = "buried_point";

    /**
     * Cached copy of the stored events; null means it has not been loaded yet or an upload has
     * just cleared it, and add then reloads it from SharedPreferences.
     */
    private JSONArray mOriginPoint;

    /**
     * Maps module*100+event to the JSON field name that carries an event's value; this packing
     * stays unique only while event codes are below 100.
     */
    private SparseArray<String> eventKey;

    /**
     * Builds one native event. For LOGIN with LOGIN_GET_SMS the lookup key is 1001*100+5 = 100105,
     * which maps to phoneNumber, so the object becomes {module:1001, event:5, phoneNumber:value}
     * before the shared fields are added. JSON errors are only printed, and the event is then
     * dropped.
     */
    public void collect(Context context, int module, int event, String value){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("module", module);
            jsonObject.put("event", event);
            // Pairs with no entry give null and pairs mapped to an empty string are both skipped,
            // so their value is discarded; putOpt also leaves the field out when value is null.
            if (!TextUtils.isEmpty(getKey(module, event))){
                jsonObject.putOpt(getKey(module, event), value);
            }
            // Shared fields go in before add, because add stores the object as it is at that
            // moment.
            addPublicParams(context, jsonObject, false);
            add(context, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 为H5提供的埋点接口
    public void collect(Context context, String jsonStr){
        LogUtil.getInstance(TAG).business("H5埋点收集：" + jsonStr);
        try {
            // Malformed input throws here and the event is dropped after the trace is printed.
            JSONObject jsonObject = new JSONObject(jsonStr);
            // The true flag keeps the page's own fields as sent: sendTime and tag are not added.
            addPublicParams(context, jsonObject, true);
            add(context, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one event to the cached array, loading the array from SharedPreferences on first use
     * after startup or after an upload.
     */
    private void add(Context context, JSONObject data){
        if (mOriginPoint == null){
            SharedPreferences sp = context.getSharedPreferences(KEY_SP, Context.MODE_PRIVATE);
            String originPointStr = sp.getString(KEY_SP, "");
            try {
                // An empty stored string starts a fresh array; otherwise the stored batch is
                // parsed so new events are added behind it.
                mOriginPoint = TextUtils.isEmpty(originPointStr) ? new JSONArray() : new JSONArray(originPointStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mOriginPoint.put(data);
        // Persisting after every add keeps the stored copy complete, which upload relies on
        // because it reads the preferences, not the cache.
        store(context);
    }

    /**
     * Rewrites the whole serialised array under one key; apply updates the in-memory preferences
     * at once and writes to disk in the background.
     */
    private void store(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_SP, mOriginPoint.toString());
        editor.apply();
    }

    public void upload(Context context){
        SharedPreferences sp = context.getSharedPreferences(KEY_SP, Context.MODE_PRIVATE);
        String data = sp.getString(KEY_SP, "");
        // The string was read before the clear below, so the task keeps its own copy of the batch.
        new UploadTask().postExecute(data);
        // clear empties the whole buried_point preferences file, which holds only this one key.
        sp.edit().clear().apply();
        // Dropping the cache makes the next add reload from the now empty preferences instead of
        // sending old events again.
        mOriginPoint = null;
    }
    /**
     * Static, so the background task holds no reference to the CollectData instance.
     */
    static class UploadTask extends AsyncTask<String, Void, BaseBean>{

        @Override
        protected BaseBean doInBackground(String...strings) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The stored array is wrapped as {dataList: [...]} before it is posted.
                JSONArray jsonArray = new JSONArray(strings[0]);
                jsonObject.put("dataList", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return GetDataImpl.collectBuriedPoint(jsonObject.toString());
        }

        /**
         * Runs on BaseNetTask.TASK_EXECUTOR when ASYNC_TASK_CONFIG is 1, otherwise on the default
         * AsyncTask executor; the other tasks here use the same switch.
         */
        public void postExecute(String data){
            if (BaseNetTask.ASYNC_TASK_CONFIG == 1){
                executeOnExecutor(BaseNetTask.TASK_EXECUTOR, data);
            } else {
                execute(data);
            }
        }
    }

    /**
     * Adds account, game and device fields to an event. sendTime is in whole seconds, so 12345 ms
     * becomes 12.
     */
    private void addPublicParams(Context context, JSONObject jsonObject, boolean isH5) throws JSONException {
        // h5不添加
        if (!isH5){
            long sendTime = System.currentTimeMillis()/1000;
            jsonObject.put("sendTime", sendTime);
            jsonObject.put("tag", "click");
        }
        // A username already present wins, so a native LOGIN_USER_LOGIN value or one sent from H5
        // is not replaced by the signed-in user's name.
        if (!jsonObject.has("username")){
            if (SDKAppService.yxfUserInfo != null){
                jsonObject.put("username", SDKAppService.yxfUserInfo.username);
            }
        }
        jsonObject.put("sdkPlatform", "1");
        jsonObject.put("gameId", SDKAppService.gameid);
        // guestid is written in both branches, as an empty string when SpUtil has none, so the
        // field is always present.
        if (!Util.isEmpty(SpUtil.getGuestId())){
            jsonObject.put("guestid", BffKit.getGuestId());
        } else {
            jsonObject.put("guestid", "");
        }
        jsonObject.put("buffSpreadChannel", BuffInfo.getFanSpreadChannel());
        // Reads SDKAppService.dm and pdm directly, so these must be set before any event is
        // collected.
        jsonObject.put("netEnv", SDKAppService.dm.netType);
        jsonObject.put("phoneSupplier", SDKAppService.pdm.phoneSupplier);
        jsonObject.put("phoneModel", SDKAppService.pdm.phoneModel);
        jsonObject.put("phoneOS", SDKAppService.pdm.phoneOS);
        jsonObject.put("phoneOSVer", SDKAppService.pdm.phoneOSVer);

    }

    /**
     * Returns null for pairs init did not register, for example LOGIN with LOGIN_SUB_ACCOUNT_SHOW
     * (1001*100+11 = 100111).
     */
    private String getKey(int module, int event){
        return eventKey.get(module * 100 + event);
    }

    // 键为 module * 100 + event，与 getKey 对应
    private void init() {

        // Entries mapped to an empty string record only module and event, the same as pairs left
        // out of this table.
        eventKey.put(FLOAT * 100 + FLOAT_CLICK, "type");
        eventKey.put(LOGIN * 100 + LOGIN_USER_LOGIN, "username");
        eventKey.put(LOGIN * 100 + LOGIN_PHONE_LOGIN, "phoneNumber");
        eventKey.put(LOGIN * 100 + LOGIN_GET_SMS, "phoneNumber");
        eventKey.put(LOGIN * 100 + LOGIN_GET_VOICE, "phoneNumber");
        eventKey.put(LOGIN * 100 + LOGIN_ACCEPT_VOICE, "phoneNumber");
        eventKey.put(LOGIN * 100 + LOGIN_QUICK, "result");
        eventKey.put(LOGIN * 100 + LOGIN_SUB_ACCOUNT_SELECT, "username");
        eventKey.put(LOGIN * 100 + LOGIN_SUB_ACCOUNT_LOGIN, "username");

        eventKey.put(REGISTER * 100 + REGISTER_PAGE, "");
        eventKey.put(REGISTER * 100 + REGISTER_PROTOCOL, "");
        eventKey.put(REGISTER * 100 + REGISTER_CLICK_REGISTER, "username");

        eventKey.put(FIND_PASSWORD * 100 + FIND_PASSWORD_PAGE, "");
        eventKey.put(FIND_PASSWORD * 100 + FIND_PASSWORD_FORGET_PASSWORD, "");
        eventKey.put(FIND_PASSWORD * 100 + FIND_PASSWORD_FORGET_ACCOUNT, "");
        eventKey.put(FIND_PASSWORD * 100 + FIND_PASSWORD_FORGET_PASSWDACC, "");
        eventKey.put(FIND_PASSWORD * 100 + FIND_PASSWORD_NEXT_STEP, "username");
        eventKey.put(FIND_PASSWORD * 100 + FIND_PASSWORD_PHONE_FIND, "bindingState");
        eventKey.put(FIND_PASSWORD * 100 + FIND_PASSWORD_SMS, "phoneNumber");
        eventKey.put(FIND_PASSWORD * 100 + FIND_PASSWORD_ENTER, "username");


    }
}
