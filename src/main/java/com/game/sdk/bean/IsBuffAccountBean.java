/*
 * Parses whether the current account is a buff account, turning a missing or unusable answer into
 * a failure result.
 */
package com.game.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class IsBuffAccountBean extends BaseBean {

    private static final int SERVER_ERROR = -1;
    private boolean isBuffAccount;


    public IsBuffAccountBean(int code, String message) {
        super(code, message);
    }

    public static IsBuffAccountBean parse(String resp) throws JSONException {
        JSONObject respJson = new JSONObject(resp);
        int code = respJson.optInt("code", 1);
        String msg = respJson.optString("message");
        // -1 marks "no usable answer". It remains when the code is not 0, or when "buffAccount" is
        // absent from a successful reply.
        int buffAccount = SERVER_ERROR;

        if (code == 0) {
            buffAccount = respJson.optInt("buffAccount", SERVER_ERROR);
        }

        IsBuffAccountBean bean = null;

        // The bean code is forced to 1 even if the server sent 0. For example, {"code":0} with no
        // buffAccount gives code 1 and isBuffAccount false.
        if (buffAccount == SERVER_ERROR) {
            // 服务器出错，按失败处理
            bean = new IsBuffAccountBean(1, msg);
            bean.isBuffAccount = false;
        } else {
            bean = new IsBuffAccountBean(code, msg);
            // Any value other than 1, such as 0 or 2, means not a buff account.
            bean.isBuffAccount = buffAccount == 1 ? true : false;
        }
        return bean;
    }

    public boolean isBuffAccount() {
        return isBuffAccount;
    }
}
