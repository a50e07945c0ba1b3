/*
 * Posts a mobile number to the IS_BUFF_ACCOUNT endpoint through BaseNetTask, with the token in a
 * header, and parses the reply as IsBuffAccountBean.
 */
package com.game.sdk.task;

import com.game.sdk.bean.IsBuffAccountBean;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.util.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IsBuffAccountTask extends BaseNetTask<IsBuffAccountBean> {

    private String mobile;
    private String token;

    public IsBuffAccountTask(IBaseCallBack<IsBuffAccountBean> iBaseCallBack, String mobile, String token) {
        super(iBaseCallBack);
        this.mobile = mobile;
        this.token = token;
    }

    @Override
    public String getParams() {
        // The body is {mobile: ...}; null is returned only if building it throws.
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mobile);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Map<String, String> getHeader() {
        // Only one header is set; the token goes here rather than in the body.
        Map<String, String> header = new HashMap<>(4);
        header.put("token", token);
        return header;
    }

    @Override
    public String getUrl() {
        return Constants.IS_BUFF_ACCOUNT();
    }

    @Override
    public IsBuffAccountBean parse(String response) throws JSONException {
        return IsBuffAccountBean.parse(response);
    }

}
