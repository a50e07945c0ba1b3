/*
 * Parses a guest-id reply. It always reads the code, defaulting to 1 when absent, and the message;
 * it reads the "guestid" string from "data" only when the code is 0, so getGuestid otherwise
 * returns null.
 */
package com.game.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGuestIdBean extends BaseBean{


    private String
            guestid;

    public GetGuestIdBean(int code, String message) {
        super(code, message);
    }

    public static GetGuestIdBean parse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code",1);
        String msg = jsonObject.optString("message");
        GetGuestIdBean bean = new GetGuestIdBean(code,msg);
        if (code==0){
            bean.guestid = jsonObject.optJSONObject("data").optString("guestid");
        }
        return bean;
    }

    public String getGuestid() {
        return guestid;
    }
}
