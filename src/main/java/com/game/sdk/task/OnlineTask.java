/*
 * Reports the accumulated online time from SDKAppService to the heartbeat endpoint in the
 * background and hands the parsed reply to an IBaseCallBack. doInBackground builds the JSON body
 * and parses the response into an OnlineBean, returning null on a zero time or on any exception.
 * onPostExecute turns null or a nonzero code into onFail and code 0 into onSuccess, so the
 * callback always gets exactly one call.
 */
package com.game.sdk.task;

import android.os.AsyncTask;

import com.game.sdk.SDKAppService;
import com.game.sdk.bean.OnlineBean;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.util.Constants;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.LogUtil;

import org.json.JSONObject;

/**
 * 心跳
 */
public class OnlineTask extends AsyncTask<String, Void, OnlineBean> {

    private static final String TAG = "-----心跳-----";
    private IBaseCallBack<OnlineBean> mCallBack;

    public OnlineTask(IBaseCallBack<OnlineBean> callBack) {
        this.mCallBack = callBack;
    }

    @Override
    protected OnlineBean doInBackground(String... strings) {

        // A zero time counts as nothing to report: no request is sent, and the null result makes
        // onPostExecute report failure.
        if (SDKAppService.onlineTime == 0) {
            LogUtil.getInstance(TAG).e("异常. 上报时间 == 0");
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("onlineTime", SDKAppService.onlineTime);

            // Any exception from the request or from parsing is printed and ends in a null return,
            // which onPostExecute reports through onFail.
            String response = GetDataImpl.doRequest(Constants.ONLINE(), jsonObject.toString());
            return OnlineBean.parse(response);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(OnlineBean bean) {

        if (bean == null) {
            LogUtil.getInstance(TAG).e("异常. bean is null");
            mCallBack.onFail("bean类为空");
            return;
        }

        // Only code 0 counts as success; for any other code the server message is passed to
        // onFail.
        if (bean.code == 0) {
            mCallBack.onSuccess(bean);
        } else {
            LogUtil.getInstance(TAG).e(String.format("异常. code = %s, msg = %s", bean.code, bean.message));
            mCallBack.onFail(bean.message);
        }


    }

    /**
     * Config value 1 runs on the shared BaseNetTask.TASK_EXECUTOR; any other value uses execute(),
     * which runs on AsyncTask's default serial executor.
     */
    public void postExecute() {
        if (BaseNetTask.ASYNC_TASK_CONFIG == 1) {
            executeOnExecutor(BaseNetTask.TASK_EXECUTOR, new String[]{});
        } else {
            execute(new String[]{});
        }
    }
}
