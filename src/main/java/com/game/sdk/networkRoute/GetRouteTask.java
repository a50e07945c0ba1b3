package com.game.sdk.networkRoute;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.game.sdk.task.BaseNetTask;
import com.game.sdk.util.Constants;
import com.game.sdk.util.GetDataImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取路由列表的任务
 */
public class GetRouteTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "RouteTask";
    private final RouteCallBack mCallback;
    private final String mType;

    public GetRouteTask(RouteCallBack callBack, String type) {
        this.mCallback = callBack;
        this.mType = type;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("systemVersion", Build.VERSION.RELEASE);
            return GetDataImpl.doRequest(Constants.GET_HOST_API + mType, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        if (TextUtils.isEmpty(response)) {
            reposeFail("network error");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.optString("result");
            if (!TextUtils.isEmpty(result)) {
                String reposeString = result.substring(1, result.length() - 1);
                try {
                    String decodeString = Base64Util.decode(reposeString);
                    mCallback.onSuccess(decodeString);
                } catch (Exception e) {
                    reposeFail(e.toString());
                }
            } else {
                reposeFail("result is empty");
            }
        } catch (JSONException e) {
            reposeFail(e.toString());
        }
    }

    private String[] subReposeData(String decodeData) {
        String[] routeList = null;
        try {
            if (decodeData.startsWith("[") && decodeData.endsWith("]")) {
                String tempData = decodeData.substring(1, decodeData.length() - 1);
                routeList = tempData.split(",");
            } else {
                routeList = decodeData.split(",");
            }
        } catch (Exception e) {
            Log.e(TAG, "切割失败,e=" + e.toString());
            reposeFail(e.toString());
        }
        return routeList;
    }

    private void reposeFail(String errorString) {
        if (mCallback != null) {
            mCallback.onFail(errorString);
        }
    }


    public void postExecute() {
        if(BaseNetTask.ASYNC_TASK_CONFIG == 1){
            executeOnExecutor(BaseNetTask.TASK_EXECUTOR,new String[0]);
        }else{
            execute(new String[0]);
        }

    }
}
