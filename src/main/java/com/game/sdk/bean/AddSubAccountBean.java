/*
 * Parses a server reply about sub accounts into a bean with the response code and message. Only
 * when the code is 0 does it also fill a phone token, the list of user names, and a map from user
 * name to a LoginUserDataBean built from that entry's game name. The static parse method is the
 * only code that fills these fields; callers read the public list and map directly and the token
 * through its getter.
 */
package com.game.sdk.bean;

import com.game.sdk.domain.LoginUserDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSubAccountBean extends BaseBean {
    /**
     * 子账号名
     */
    public List<String> userNames;

    private String phoneToken;

    public HashMap<String, LoginUserDataBean> gameInfoMap;

    public AddSubAccountBean(int code, String message) {
        super(code, message);
    }

    public static AddSubAccountBean parse(String resp) throws JSONException {
        JSONObject respJson = new JSONObject(resp);
        // A missing "code" defaults to 1, so a reply without it counts as unsuccessful and leaves
        // userNames, gameInfoMap and phoneToken null.
        int code = respJson.optInt("code", 1);
        String msg = respJson.optString("message");
        AddSubAccountBean bean = new AddSubAccountBean(code, msg);
        if (code == 0) {
            JSONObject data = respJson.optJSONObject("data");
            bean.phoneToken = data.optString("phoneToken");
            JSONArray array = data.optJSONArray("userNames");
            bean.userNames = new ArrayList<>(5);
            for (int i = 0; i < array.length(); i++) {
                bean.userNames.add(array.optString(i));
            }

            JSONArray userDataList = data.optJSONArray("userDataList");
            HashMap<String, LoginUserDataBean> gameInfoMap = new HashMap<>();
            for (int i = 0; i < userDataList.length(); i++) {
                // An entry that is not a JSON object is logged and skipped, so the map can hold
                // fewer entries than the array. A repeated userName keeps the game name of the
                // last matching entry.
                try {
                    JSONObject temp = userDataList.getJSONObject(i);
                    gameInfoMap.put(temp.optString("userName"),
                                    new LoginUserDataBean(temp.optString("gameName")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            bean.gameInfoMap = gameInfoMap;
        }
        return bean;
    }

    public String getPhoneToken() {
        return phoneToken;
    }
}
