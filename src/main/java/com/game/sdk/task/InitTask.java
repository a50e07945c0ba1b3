/*
 * Sends the SDK init request with device fields on a background thread and maps the outcome to an
 * ArouteCallBack on the main thread, in the same way as GetGuestIdTask: a 502 goes to onFail, a
 * null result to switchRoute, code 0 to onSuccess and other codes to onFail with the server
 * message.
 */
package com.game.sdk.task;

import android.os.AsyncTask;
import android.os.Build;

import com.game.sdk.SDKAppService;
import com.game.sdk.bean.InitBean;
import com.game.sdk.domain.ArouteCallBack;
import com.game.sdk.util.Constants;
import com.game.sdk.util.GetDataImpl;

import org.json.JSONObject;

public class InitTask extends AsyncTask<String, Void, InitBean>{

    private static final String TAG = "-----初始化-----";
    private ArouteCallBack<InitBean> mArouteCallBack = null;

    private boolean isBadGateway = false;
    public InitTask(ArouteCallBack<InitBean> routeCallBack) {
        mArouteCallBack = routeCallBack;
    }

    @Override
    protected InitBean doInBackground(String... strings) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Fixed version number 50, the same value the login requests in NewLoginNet send.
            jsonObject.put("versionNumber", 50);
            // Unlike GetGuestIdTask, dm is not checked; if it is null the exception is caught
            // below and the callback gets switchRoute.
            jsonObject.put("androidId", SDKAppService.dm.android_id);
            // mac is always sent empty.
            jsonObject.put("mac", "");
            jsonObject.put("networkType", SDKAppService.dm.netType);
            jsonObject.put("manufacturer", Build.BOARD);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("systemVersion", Build.VERSION.RELEASE);
            jsonObject.put("ua", SDKAppService.dm.userua);
            String response = GetDataImpl.doRequest(Constants.INIT(), jsonObject.toString());
            // A 502 is marked here and reported as onFail by onPostExecute on the main thread.
            if (response != null && response.contains("responseCode=502")) {
                isBadGateway = true;
            }
            return InitBean.parse(response);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(InitBean initBean) {
        if (isBadGateway) {
            mArouteCallBack.onFail("responseCode=502");
            return;
        }

        if (initBean == null){
            mArouteCallBack.switchRoute();
        } else{
            if (initBean.code == 0) {
                mArouteCallBack.onSuccess(initBean);
            } else {
                mArouteCallBack.onFail(initBean.message);
            }
        }
    }

    public void postExecute(){
        if (BaseNetTask.ASYNC_TASK_CONFIG == 1){
            executeOnExecutor(BaseNetTask.TASK_EXECUTOR);
        } else {
            execute();
        }
    }
}
