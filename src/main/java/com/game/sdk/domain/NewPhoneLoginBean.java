/*
 * Parses a verification-code login reply into a code, a message and NewPhoneLoginData holding a
 * phone token, an ordered list of account names and a map from account name to game name. The
 * String overload checks for empty text and parses it, then defers to the JSONObject overload.
 * That overload builds the map from "userDataList" and the list from "userNames" separately; the
 * only link between them is that map keys are account names. Without a "data" object, data stays
 * null.
 */
package com.game.sdk.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码登录接口信息，返回的 data bean
 */

public class NewPhoneLoginBean implements Serializable{
    private int code;
    private String message;
    private NewPhoneLoginData data;

    /**
     * Null or "" returns null at once; malformed JSON is logged and also returns null.
     */
    public static NewPhoneLoginBean parseJson(String loginJsonStr){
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
     * A missing "code" reads as 0 and a missing "message" as "", following the optInt and
     * optString defaults.
     */
    public static NewPhoneLoginBean parseJson(JSONObject json) {
        if (json == null){
            return null;
        }

        int code = json.optInt("code");
        String message = json.optString("message");
        NewPhoneLoginBean newPhoneLoginBean = new NewPhoneLoginBean(code, message);
        JSONObject data = json.optJSONObject("data");
        if (data == null){
            return newPhoneLoginBean;
        }

        String phoneToken = data.optString("phoneToken");
        JSONArray usernames = data.optJSONArray("userNames");
        JSONArray userDataList = data.optJSONArray("userDataList");
        // An absent list reads as an empty one.
        if (usernames == null) {
            usernames = new JSONArray();
        }
        if (userDataList == null) {
            userDataList = new JSONArray();
        }
        HashMap<String,LoginUserDataBean> gameInfoMap = new HashMap<>();
        // Each entry becomes a map key from its "userName" with a LoginUserDataBean built from
        // "gameName"; an entry that is not an object is logged and skipped while the loop goes on.
        // Duplicate names keep only the last game name, since put replaces; e.g. entries for "a"
        // with games "x" then "y" leave "a" mapped to "y".
        for(int i=0;i<userDataList.length();i++){
            try {
                JSONObject temp = userDataList.getJSONObject(i);
                // An entry without "userName" is stored under the key "".
                gameInfoMap.put(temp.optString("userName"),new LoginUserDataBean(temp.optString("gameName")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ArrayList<String> nameList = new ArrayList<>();
        int length = usernames.length();
        if (length > 0){
            // Names keep the order of the "userNames" array; an empty or missing array gives an
            // empty list, never null.
            for (int i = 0; i < length; i++){
                nameList.add(usernames.optString(i));
            }
        }
        // The list and map built here are handed over directly, so the data object holds these
        // same instances.
        NewPhoneLoginData newPhoneLoginData = new NewPhoneLoginData(nameList, phoneToken,gameInfoMap);

        newPhoneLoginBean.setData(newPhoneLoginData);

        return newPhoneLoginBean;
    }

    public static class NewPhoneLoginData implements Serializable{
        //存放用户的账号
        private ArrayList<String> usernames;
        //存放游戏名，以账号为键
        public HashMap<String,LoginUserDataBean> userDataMap;
        private String phoneToken;

        public String getPhoneToken() {
            return phoneToken;
        }

        public void setPhoneToken(String phoneToken) {
            this.phoneToken = phoneToken;
        }

        public ArrayList<String> getUsernames() {
            return usernames;
        }

        public void setUsernames(ArrayList<String> usernames) {
            this.usernames = usernames;
        }

        /**
         * Stores the given collections as they are; later changes to them show through
         * getUsernames and userDataMap.
         */
        public NewPhoneLoginData(ArrayList<String> usernames, String phoneToken, HashMap<String,LoginUserDataBean> userDataMap) {
            this.usernames = usernames;
            this.phoneToken = phoneToken;
            this.userDataMap = userDataMap;
        }

        @Override
        public String toString() {
            return "NewPhoneLoginData{" +
                    "usernames=" + usernames +
                    ", phoneToken='" + phoneToken + '\'' +
                    '}';
        }
    }



    public NewPhoneLoginBean(int code, String message){
        this.code = code;
        this.message = message;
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

    public NewPhoneLoginData getData() {
        return data;
    }

    public void setData(NewPhoneLoginData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "NewPhoneLoginBean{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + (data == null ? "null" : data.toString()) +
                '}';
    }
}
