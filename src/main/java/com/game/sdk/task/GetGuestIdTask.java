/*
 * Requests a guest id from the server on a background thread, sending the guest id GuestIdUtils
 * already has together with device fields, and reports the outcome to an ArouteCallBack on the
 * main thread. A 502 reply goes to onFail, a failed request or parse goes to switchRoute, code 0
 * goes to onSuccess and any other code goes to onFail with the server message. Start it with
 * postExecute.
 */
package com.game.sdk.task;

import android.os.AsyncTask;
import android.os.Build;

import com.game.sdk.SDKAppService;
import com.game.sdk.bean.GetGuestIdBean;
import com.game.sdk.domain.ArouteCallBack;
import com.game.sdk.util.Constants;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.GuestIdUtils;
import com.game.sdk.util.LogUtil;

import org.json.JSONObject;

public class GetGuestIdTask extends AsyncTask<String, Void, GetGuestIdBean> {

    private static final String TAG = "-----GetGuestIdTask-----";

    private ArouteCallBack<GetGuestIdBean> mArouteCallBack = null;

    /**
     * Set only in doInBackground and read in onPostExecute; AsyncTask runs these in that order.
     */
    private boolean isBadGateway = false;

    public GetGuestIdTask(ArouteCallBack<GetGuestIdBean> callBack) {
        mArouteCallBack = callBack;
    }

    @Override
    protected GetGuestIdBean doInBackground(String... strings) {
        try {
            JSONObject jsonObject = new JSONObject();
            String android_id = "";
            // dm may still be null here, in which case an empty androidId and ua are sent.
            if (SDKAppService.dm != null){
                android_id = SDKAppService.dm.android_id;
            }
            jsonObject.put("guestid", GuestIdUtils.requestInterfaceGuestId());
            jsonObject.put("oaid", SDKAppService.oaid);
            jsonObject.put("androidId", android_id);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("systemVersion", Build.VERSION.RELEASE);
            String ua = "";
            if (SDKAppService.dm != null){
                ua = SDKAppService.dm.userua;
            }
            jsonObject.put("ua", ua);
            jsonObject.put("manufacturer", Build.BOARD);

            LogUtil.getInstance(TAG).e("url：" + Constants.GET_GUESTID());
            String response = GetDataImpl.doRequest(Constants.GET_GUESTID(), jsonObject.toString());
            // A 502 is marked here and reported as onFail by onPostExecute on the main thread.
            if (response != null && response.contains("responseCode=502")) {
                isBadGateway = true;
            }
            // Any exception from the request or the parse lands in the catch below and yields
            // null.
            return GetGuestIdBean.parse(response);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(GetGuestIdBean getGuestIdBean) {
        // Checked first, so a 502 ends as onFail even when the body parsed.
        if (isBadGateway) {
            mArouteCallBack.onFail("responseCode=502");
            return;
        }
        if (getGuestIdBean == null){
            mArouteCallBack.switchRoute();
        } else {
            if (getGuestIdBean.code == 0) {
                mArouteCallBack.onSuccess(getGuestIdBean);
            } else {
                mArouteCallBack.onFail(getGuestIdBean.message);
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
