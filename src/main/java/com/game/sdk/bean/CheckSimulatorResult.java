/*
 * Parses a simulator-check reply into code, message and, when the code is 0, the status from
 * "data". Unlike the other beans, a string that is not JSON yields null instead of an exception,
 * so callers must treat null as a failed parse.
 */
package com.game.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSimulatorResult extends BaseBean {
    /**
     * Stays 0 whenever the code is not 0.
     */
    int status;

    public int getStatus() {
        return status;
    }

    public CheckSimulatorResult(int code, String message) {
        super(code, message);
    }

    public static CheckSimulatorResult parse(String json) {
        try {
            JSONObject respJson = new JSONObject(json);
            int code = respJson.optInt("code", 1);
            String msg = respJson.optString("message");
            CheckSimulatorResult bean = new CheckSimulatorResult(code, msg);
            if (code == 0) {
                bean.status = respJson.optJSONObject("data").optInt("status");
            }
            return bean;
        } catch (JSONException e) {
            // 解析异常返回空，同解析失败
        }
        return null;
    }
}
