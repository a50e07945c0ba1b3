/*
 * Holds the fields of several different server replies in one mutable object: each instance method
 * reads one reply type's keys into the public fields, overwriting what an earlier call left, while
 * the static methods build separate beans (ForgetPasswdBean, PushBean, BaseBean) and leave any
 * instance untouched. The instance readers share one pattern: a null or missing "code" becomes 1
 * and a null or missing string becomes "". Fields a given reader does not set keep their previous
 * values, so reusing one instance across reply types can mix data from different replies.
 */
package com.game.sdk.domain;

import com.game.sdk.bean.BaseBean;
import com.game.sdk.bean.ForgetPasswdBean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultCode implements Serializable {
    private static final String TAG = "-----ResultCode" + "-----";
    public int code;
    public String message,username;
    public String mobile;
    public String latestVersion;
    public String url, method;
    public int status;
    public String data;
    public String title;
    public String content;
    public String imageUrl;
    public String linkUrl;
    public String id;

    public YxfUserInfo yxfUserInfo;
    /**
     * Reads code, username and message in that order; if "code" holds a non-number, getInt throws
     * and the later two fields are not updated, because the single catch ends the method.
     */
    public void getQuickAccountPwd(JSONObject jsObject) {
        try {
            code = jsObject.isNull("code") ? 1 : jsObject.getInt("code");
            username = jsObject.isNull("username") ? "" : jsObject.getString("username");
            message = jsObject.isNull("message") ? "" : jsObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getUserGameInfo(JSONObject jsObject) {
        try {
            code = jsObject.isNull("code") ? 1 : jsObject.getInt("code");
            message = jsObject.isNull("message") ? "" : jsObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //忘记密码
    public static ForgetPasswdBean ForGetJson(JSONObject jsObject) {
        ForgetPasswdBean forgetPasswdBean = new ForgetPasswdBean();
        forgetPasswdBean.setCode(jsObject.optInt("code", 1));
        forgetPasswdBean.setEmail(jsObject.optString("email"));
        forgetPasswdBean.setUserid(jsObject.optString("userid"));
        forgetPasswdBean.setMobile(jsObject.optString("mobile"));
        forgetPasswdBean.setUsername(jsObject.optString("username"));
        forgetPasswdBean.setMessage(jsObject.optString("message"));
        forgetPasswdBean.setPopupWindow(jsObject.optString("popupWindow"));
        forgetPasswdBean.setPopupWindowType(jsObject.optInt("popupWindowType"));
        return forgetPasswdBean;
    }

    /**
     * Sets code, message and mobile; an absent mobile becomes "" rather than keeping an older
     * value.
     */
    public void getMobileSms(JSONObject jsObject) {
        try {
            code = jsObject.isNull("code") ? 1 : jsObject.getInt("code");
            message = jsObject.isNull("message") ? "" : jsObject.getString("message");
            mobile = jsObject.isNull("mobile") ? "" : jsObject.getString("mobile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like getMobileSms but also sets username; mobile and username come back "" when absent.
     */
    public void getPwdSms(JSONObject jsObject) {
        try {
            code = jsObject.isNull("code") ? 1 : jsObject.getInt("code");
            message = jsObject.isNull("message") ? "" : jsObject.getString("message");
            mobile = jsObject.isNull("mobile") ? "" : jsObject.getString("mobile");
            username = jsObject.isNull("username") ? "" : jsObject.getString("username");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getPwdByPhone(JSONObject jsObject) {
        try {
            code = jsObject.isNull("code") ? 1 : jsObject.getInt("code");
            message = jsObject.isNull("message") ? "" : jsObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getPwdByEmail(JSONObject jsObject) {
        try {
            code = jsObject.isNull("code") ? 1 : jsObject.getInt("code");
            message = jsObject.isNull("message") ? "" : jsObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void submitIdentity(JSONObject jsObject) {
        try {
            code = jsObject.isNull("code") ? 1 : jsObject.getInt("code");
            message = jsObject.isNull("message") ? "" : jsObject.getString("message");
            String cardNo = jsObject.isNull("cardNo") ? "" : jsObject.getString("cardNo");
            String realName = jsObject.isNull("realName") ? "" : jsObject.getString("realName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getRedPoint(JSONObject jsObject) {
        try {
            code = jsObject.isNull("code") ? 1 : jsObject.getInt("code");
            message = jsObject.isNull("message") ? "" : jsObject.getString("message");
            // A missing "status" gives 0; a non-numeric one also gives 0 through optInt instead of
            // throwing.
            status = jsObject.isNull("status") ? 0 : jsObject.optInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void uploadClickData(JSONObject jsObject) {
        try {
            code = jsObject.isNull("code") ? 1 : jsObject.getInt("code");
            message = jsObject.isNull("message") ? "" : jsObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads code, latestVersion, message, method and url in that order; a JSONException at any
     * step leaves the remaining fields holding whatever earlier calls stored.
     */
    public void getLatestVersion(JSONObject object) {
        try {
            code = object.isNull("code") ? 1 : object.getInt("code");
            latestVersion = object.isNull("latestVersion") ? "" : object.getString("latestVersion");
            message = object.isNull("message") ? "" : object.getString("message");
            method = object.isNull("method") ? "" : object.getString("method");
            url = object.isNull("url") ? "" : object.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void sendVoiceVerifyCode(JSONObject jsObject) {
        try {
            code = jsObject.isNull("code") ? 1 : jsObject.getInt("code");
            message = jsObject.isNull("message") ? "" : jsObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addReadRecord(JSONObject jsObject) {
        try {
            code = jsObject.isNull("code") ? 1 : jsObject.getInt("code");
            message = jsObject.isNull("message") ? "" : jsObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new PushBean; a missing "code" or "popStatus" defaults to 1, and missing strings
     * default to a single space " " rather than "". The DataBean is attached even when "data" is
     * absent, so getData is never null here; its fields then keep their initial values.
     */
    public static PushBean loginPopup(JSONObject jsonObject) {
        PushBean pushBean = new PushBean();
        PushBean.DataBean dataBean = new PushBean.DataBean();

        pushBean.setCode(jsonObject.optInt("code", 1));
        pushBean.setMessage(jsonObject.optString("message", " "));
        pushBean.setPopStatus(jsonObject.optInt("popStatus", 1));


        JSONObject jobj = jsonObject.optJSONObject("data");
        if (jobj != null) {
            dataBean.setCloseable(jobj.optInt("closeable", 0));
            dataBean.setId(jobj.optInt("id", 0));
            dataBean.setIcon(jobj.optString("icon", " "));
            dataBean.setLinkUrl(jobj.optString("linkUrl", " "));
            dataBean.setPopImg(jobj.optString("popImg", " "));
            dataBean.setPopTitle(jobj.optString("popTitle", " "));
            dataBean.setPopType(jobj.optInt("popType", 0));
            dataBean.setPopContent(jobj.optString("popContent", " "));
            dataBean.setPushFrequency(jobj.optInt("pushFrequency", 0));
            dataBean.setLinkType(jobj.optInt("linkType", 0));
        }

        pushBean.setData(dataBean);
        return pushBean;
    }

    /**
     * Uses only opt methods, so it cannot throw JSONException; a missing code becomes 1 and a
     * missing message "".
     */
    public void clickPopup(JSONObject jsonObject) {
        code = jsonObject.optInt("code", 1);
        message = jsonObject.optString("message", "");
    }

    /**
     * Returns null when strJson is not valid JSON, since baseBean is assigned only after parsing
     * succeeds; otherwise a missing code becomes 1 and a missing message "".
     */
    public static BaseBean parseBuriedPoint(String strJson) {
        BaseBean baseBean = null;
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            int code = jsonObject.optInt("code", 1);
            String msg = jsonObject.optString("message");
            baseBean = new BaseBean(code, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseBean;
    }
}
