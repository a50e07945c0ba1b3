package com.dralato.release.api;

import com.dralato.release.net.BaseApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login intercept check: sends the user's and device's ids, answered by
 * {"code":int,"msg":string}.
 */
public class InterceptApi extends BaseApi {
    /**
     * Where the check is sent. A setting: the host (or a test) may point it elsewhere.
     */
    public static String URL = "https://sdkapiv2.example/sdkapi/release/intercept";

    public String appId;
    public String platformId;
    public String uid;
    public String deviceId;
    public String androidId;
    public String oaid;
    public String guestid;

    @Override
    protected String getUrl() {
        return URL;
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("appId", appId);
        params.put("platformId", platformId);
        params.put("uid", uid);
        params.put("deviceId", deviceId);
        params.put("androidId", androidId);
        params.put("oaid", oaid);
        params.put("guestid", guestid);
        return params;
    }
}
