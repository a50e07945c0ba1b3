/*
 * Parses the init reply. When the code is 0 it reads the online time, tip link, forgot-password
 * link and BT flag from "data". It also copies both links into static fields on SDKAppService, so
 * other code can read them without holding this bean.
 */
package com.game.sdk.bean;

import com.game.sdk.SDKAppService;

import org.json.JSONObject;

/**
 * 此类用来保存 初始化接口有用的数据
 */
public class InitBean extends BaseBean {

    /**
     * 在线时长
     */
    private int onlineTime;

    /**
     * 提示链接
     */
    private String tipLink;

    /**
     * 忘记密码url
     */
    private String forgetPassLink;

    /**
     * 是否投放到bt
     */
    private int btGame;

    public InitBean(int code, String message) {
        super(code, message);
    }

    public static InitBean parse(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code", 1);
        String msg = jsonObject.optString("message");

        InitBean bean = new InitBean(code, msg);
        if (code == 0) {

            JSONObject data = jsonObject.optJSONObject("data");
            bean.onlineTime = data.optInt("onlineTime");
            bean.tipLink = data.optString("tipLink");
            bean.forgetPassLink = data.optString("forgetPassLink");
            bean.btGame = data.optInt("btGame");
            // This side effect happens during parsing and only on success; a failed reply leaves
            // the earlier static values in place.
            SDKAppService.tipLink = bean.tipLink;
            SDKAppService.forgetPassLink = bean.forgetPassLink;
        }
        return bean;
    }

    public int getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(int onlineTime) {
        this.onlineTime = onlineTime;
    }

    /**
     * True only when btGame is exactly 1; a missing field reads as 0 and gives false.
     */
    public boolean isBt() {
        return btGame == 1;
    }
}
