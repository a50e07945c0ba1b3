/*
 * Parses the periodic online reply. When the code is 0 it reads status and warning text from
 * "data" and, if present, a top-level "floatingWindowData" object into a WebControlBean. When the
 * code is 1001 it treats the token as expired: parse itself removes the online state through
 * GameSDKApi and shows a logout dialog, so parsing this reply has UI side effects.
 */
package com.game.sdk.bean;

import com.game.sdk.GameSDKApi;
import com.game.sdk.util.JSUtils;

import org.json.JSONObject;

public class OnlineBean extends BaseBean { // code 1001 需要重新登陆

    private int status;
    private String warnText;
    private WebControlBean webControlBean;

    public OnlineBean(int code, String message) {
        super(code, message);
    }

    public static OnlineBean parse(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code", 1);
        String msg = jsonObject.optString("message");

        OnlineBean bean = new OnlineBean(code, msg);
        if (code == 0) {
            JSONObject data = jsonObject.optJSONObject("data");
            // Each section is optional; a missing one leaves its fields at their defaults and
            // webControlBean null.
            if (data != null) {
                bean.status = data.optInt("status");
                bean.warnText = data.optString("warnText");
            }

            // floatingWindowData is read from the top level of the response, not from inside
            // "data".
            JSONObject floatData = jsonObject.optJSONObject("floatingWindowData");
            if (floatData != null) {
                bean.webControlBean =
                        new WebControlBean(floatData.optInt("status"),floatData.optInt("webViewType"),floatData.optInt("jumpType")
                                ,floatData.optString("jumpUrl"),floatData.optInt("screenType"));
            }
        }
        if (code == 1001) { // token 失效
            bean.tokenIsLose();
        }
        return bean;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getWarnText() {
        return warnText;
    }

    public void setWarnText(String warnText) {
        this.warnText = warnText;
    }

    public WebControlBean getWebControlBean() {
        return webControlBean;
    }

    /**
     * Does nothing when there is no current Activity, since both steps need it.
     */
    private void tokenIsLose(){
        if (GameSDKApi.getAcontext() == null){
            return;
        }
        GameSDKApi.getInstance(GameSDKApi.getAcontext()).reMoveOnline();
        JSUtils.LoginOutDialog(GameSDKApi.getAcontext());
    }
}
