package com.game.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改实名（防沉迷）页面通过 ix.changeAntiAddiction 交回的结果。
 */
public class ChangeAntiAddictionBean extends BaseBean {
    private String cpToken;

    public ChangeAntiAddictionBean(int code, String message) {
        super(code, message);
    }

    /**
     * Invalid JSON throws. A missing "code" counts as 1. cpToken is read from "data" only for
     * code 0, as the login reply carries it (data.cpToken), and stays null otherwise.
     */
    public static ChangeAntiAddictionBean parse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code", 1);
        String msg = jsonObject.optString("message");
        ChangeAntiAddictionBean bean = new ChangeAntiAddictionBean(code, msg);
        if (code == 0) {
            bean.cpToken = jsonObject.optJSONObject("data").optString("cpToken");
        }
        return bean;
    }

    public String getCpToken() {
        return cpToken;
    }
}
