package com.game.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮球消息（sdkapi/redPoint/floatball）的返回：showStatus 为 true 时显示订单弹窗。
 */
public class FloatMessageBean extends BaseBean {
    private boolean showStatus;

    public FloatMessageBean(int code, String message) {
        super(code, message);
    }

    /**
     * Invalid JSON throws. A missing "code" counts as 1. showStatus is read from "data" only for
     * code 0 and stays false otherwise.
     */
    public static FloatMessageBean parse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code", 1);
        String msg = jsonObject.optString("message");
        FloatMessageBean bean = new FloatMessageBean(code, msg);
        if (code == 0) {
            bean.showStatus = jsonObject.optJSONObject("data").optBoolean("showStatus");
        }
        return bean;
    }

    public boolean getShowStatus() {
        return showStatus;
    }
}
