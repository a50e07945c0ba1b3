package com.dralato.release.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request for NetTask: where it goes, the JSON it sends and who gets the answer.
 */
public abstract class BaseApi {
    JsonResponse response;

    public void setResponse(JsonResponse response) {
        this.response = response;
    }

    protected abstract String getUrl();

    protected abstract JSONObject getParams() throws JSONException;
}
