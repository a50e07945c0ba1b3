/*
 * Parses a login reply into a code, a message and an optional NewLoginData holding two tokens, the
 * game user name and id, and two status flags. The String overload rejects empty text, builds a
 * JSONObject and passes it to the JSONObject overload, which does all field reading. When the
 * reply has no "data" object, the returned bean keeps data null, so callers must check getData
 * before reading tokens. Parse failures return null instead of throwing.
 */
package com.game.sdk.domain;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录接口实体类
 */

public class NewLoginBean implements Serializable{
    private int code;
    private String message;
    private NewLoginData data;

    /**
     * Entry point for raw text: null or "" returns null without touching the parser, and malformed
     * JSON is logged and also returns null.
     */
    public static NewLoginBean parseJson(String loginJsonStr){
        if (TextUtils.isEmpty(loginJsonStr)){
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(loginJsonStr);
            return parseJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A missing "code" reads as 0 through optInt and a missing "message" as "", so a bare {}
     * yields code 0 with data null.
     */
    public static NewLoginBean parseJson(JSONObject json) {
        if (json == null){
            return null;
        }

        int code = json.optInt("code");
        String message = json.optString("message");
        NewLoginBean newLoginBean = new NewLoginBean(code, message);
        JSONObject data = json.optJSONObject("data");
        // A "data" value that is absent or not an object, such as a string or array, ends parsing
        // here with only code and message set.
        if (data == null){
            return newLoginBean;
        }

        NewLoginData newLoginData = new NewLoginData();
        // Absent string fields become "" rather than null through optString, so the four stored
        // strings are never null after parsing.
        String token = data.optString("token");
        String cpToken = data.optString("cpToken");
        String gameUsername = data.optString("gameUsername");
        String gameUserid = data.optString("gameUserid");
        // 0 开启 1 关闭, 默认关闭
        int closeStatus = data.optInt("closeStatus", 1);
        // 0 未展示 1 已展示 , 默认未展示
        int popupStatus = data.optInt("popupStatus", 0);

        newLoginData.setToken(token);
        newLoginData.setCpToken(cpToken);
        newLoginData.setGameUsername(gameUsername);
        newLoginData.setGameUserid(gameUserid);
        newLoginData.setCloseStatus(closeStatus);
        newLoginData.setPopupStatus(popupStatus);
        newLoginBean.setData(newLoginData);

        return newLoginBean;
    }

    public static class NewLoginData implements Serializable{
        private String token;
        private String cpToken;
        private String gameUsername;
        private String gameUserid;

        //0 开启 1 关闭
        private int closeStatus;

        //0 未展示 1 已展示，默认未展示
        private int popupStatus;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getCpToken() {
            return cpToken;
        }

        public void setCpToken(String cpToken) {
            this.cpToken = cpToken;
        }

        public String getGameUsername() {
            return gameUsername;
        }

        public void setGameUsername(String gameUsername) {
            this.gameUsername = gameUsername;
        }

        public String getGameUserid() {
            return gameUserid;
        }

        public void setGameUserid(String gameUserid) {
            this.gameUserid = gameUserid;
        }

        public int getCloseStatus() {
            return closeStatus;
        }

        public void setCloseStatus(int closeStatus) {
            this.closeStatus = closeStatus;
        }

        public int getPopupStatus() {
            return popupStatus;
        }

        public void setPopupStatus(int popupStatus) {
            this.popupStatus = popupStatus;
        }

        @Override
        public String toString() {
            return "NewLoginData{" +
                    "token='" + token + '\'' +
                    ", cpToken='" + cpToken + '\'' +
                    ", gameUsername='" + gameUsername + '\'' +
                    ", gameUserid='" + gameUserid + '\'' +
                    ", closeStatus=" + closeStatus +
                    ", popupStatus=" + popupStatus +
                    '}';
        }
    }



    /**
     * Used by the parser; data stays null until setData is called.
     */
    public NewLoginBean(int code, String message){
        this.code = code;
        this.message = message;
    }

    /**
     * Sets all three fields at once; parseJson uses the two-argument form instead.
     */
    public NewLoginBean(int code, String message, NewLoginData data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public NewLoginData getData() {
        return data;
    }

    public void setData(NewLoginData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Guards data with a null check, since a reply without a data object leaves it null.
        return "NewLoginBean{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + (data == null ? "null" : data.toString()) +
                '}';
    }
}
