package com.dralato.release.networkRoute;

import android.os.Build;

import com.dralato.release.net.BaseApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The route-list request, answered by {"result":"\"<base64>\""}.
 */
public class RouteApi extends BaseApi {
    /**
     * Where the route list is asked for. A setting: the host (or a test) may point it elsewhere.
     */
    public static String URL = "http://203.0.113.7/GetSdkJson?pf=android_yxf_sdk";

    @Override
    protected String getUrl() {
        return URL;
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("systemVersion", Build.VERSION.RELEASE);
        return params;
    }
}
