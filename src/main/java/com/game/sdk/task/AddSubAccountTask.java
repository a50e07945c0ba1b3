/*
 * Requests a sub-account for a phone number through the BaseNetTask flow. It sends the mobile
 * number and phone token as a JSON body to the add-sub-account URL and parses the reply into
 * AddSubAccountBean.
 */
package com.game.sdk.task;

import com.game.sdk.bean.AddSubAccountBean;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSubAccountTask extends BaseNetTask<AddSubAccountBean>{
    private String mobile;
    private String phoneToken;
    public AddSubAccountTask(String mobile, String phoneToken, IBaseCallBack<AddSubAccountBean> callBack) {
        super(callBack);
        this.mobile = mobile;
        this.phoneToken = phoneToken;
    }
    @Override
    public String getParams() {
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mobile);
            json.put("phoneToken", phoneToken);
        } catch (JSONException e) {
            e.printStackTrace();
            // A null body goes on to the request if building the JSON fails.
            return null;
        }
        return json.toString();
    }

    @Override
    public String getUrl() {
        return Constants.ADD_SUB_ACCOUNT();
    }

    @Override
    public AddSubAccountBean parse(String json) throws JSONException {
        return AddSubAccountBean.parse(json);
    }
}
