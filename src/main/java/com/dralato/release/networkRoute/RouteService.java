/*
 * Fetches the route list from the server and hands the decoded text to a RouteCallBack. initRoute
 * stores the activity and callback, then posts a RouteApi through NetTask with jsonResponse as its
 * handler. jsonResponse drops the first and last characters of the "result" string, Base64-decodes
 * the rest and passes it to onSuccess, sending every failure through reposeFail.
 */
package com.dralato.release.networkRoute;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dralato.release.net.JsonResponse;
import com.dralato.release.net.NetTask;

import org.json.JSONObject;

public class RouteService {

    private final String TAG = "----RouteService----";  // 日志tag
    private RouteCallBack mCallback = null;
    private Activity mActivity = null;

    // 请求线路
    public void initRoute(Activity activity, RouteCallBack callback) {
        mActivity = activity;
        mCallback = callback;  // 回调
        RouteApi routeApi = new RouteApi();
        routeApi.setResponse(jsonResponse);
        new NetTask().postExecute(routeApi);
    }

    /**
     * Created with the object, before initRoute runs, and reads mCallback only when a response
     * arrives.
     */
    private JsonResponse jsonResponse = new JsonResponse() {
        @Override
        public void requestError(String error) {  // 请求错误
            super.requestError(error);
            reposeFail(error);
        }

        @Override
        public void requestSuccess(JSONObject jsonObject) {  // 请求成功
            super.requestSuccess(jsonObject);
            if (jsonObject != null) {
                String result = jsonObject.optString("result");
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // Drops one wrapping character at each end, e.g. "abc" with quotes becomes
                        // abc; a one-character result throws here and is reported through
                        // reposeFail.
                        String tempData = result.substring(1, result.length() - 1);
                        String decodeString = Base64Util.decode(tempData);
                        mCallback.onSuccess(decodeString);
                    } catch (Exception e) {
                        reposeFail(e.toString());
                    }
                } else {
                    reposeFail("result is empty");
                }
            } else {
                reposeFail("jsonObject is null");
            }
        }
    };

    /**
     * Strips surrounding brackets and splits on commas, so ["a","b"] gives the quoted pieces "a"
     * and "b" that dealHost cuts down; null input is reported through reposeFail and returns null.
     */
    private String[] subReposeData(String decodeData) {
        String[] apiHostList = null;
        try {
            if (decodeData.startsWith("[") && decodeData.endsWith("]")) {
                String tempData = decodeData.substring(1, decodeData.length() - 1);
                apiHostList = tempData.split(",");
            } else {
                apiHostList = decodeData.split(",");
            }
        } catch (Exception e) {
            Log.e(TAG, "切割失败,e=" + e.toString());
            reposeFail(e.toString());
        }
        return apiHostList;
    }


    // 请求错误
    private void reposeFail(String error) {
        // Does nothing when both are null, and shows a toast when only the activity was given.
        if (mCallback != null || mActivity != null) {
            if (mCallback == null) {
                Toast.makeText(mActivity, "RouteCallBack不能为空！", Toast.LENGTH_SHORT).show();
            } else {
                mCallback.onFail(error);
            }
        }
    }
}
