package com.dralato.release.net;

import android.util.Log;

import org.json.JSONObject;

/**
 * Receives a NetTask's answer on the main thread. Subclasses override what they need; the
 * defaults only log.
 */
public class JsonResponse {
    private static final String TAG = "-----JsonResponse-----";

    public void requestSuccess(JSONObject jsonObject) {
        Log.e(TAG, "requestSuccess: " + jsonObject);
    }

    public void requestError(String error) {
        Log.e(TAG, "requestError: " + error);
    }
}
