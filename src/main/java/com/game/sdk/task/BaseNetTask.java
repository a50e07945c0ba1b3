/*
 * Base for SDK network calls. A subclass supplies the URL, the request body, optional headers and
 * a parser; the task sends the request in the background and turns the outcome into exactly one
 * callback call on the main thread. postExecute starts it on the shared custom executor when
 * ASYNC_TASK_CONFIG is 1, and otherwise on AsyncTask's default executor.
 */
package com.game.sdk.task;

import android.os.AsyncTask;
import android.util.Log;

import com.game.sdk.bean.BaseBean;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.Tip;

import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;

public abstract class BaseNetTask<Result extends BaseBean> extends AsyncTask<Void, Void, Result> {
    private static final String TAG = "-----BaseNetTask-----";
    private IBaseCallBack<Result> callBack;
    //自定义线程池
    public static final Executor TASK_EXECUTOR = new TaskExecutor();
    public static int ASYNC_TASK_CONFIG = 0;//是否采用自定义线程池，1为采用

    public BaseNetTask(IBaseCallBack<Result> callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public abstract String getUrl();

    public abstract String getParams();

    public Map<String, String> getHeader() {
        return null;
    }

    public abstract Result parse(String json) throws JSONException;

    @Override
    protected Result doInBackground(Void... params) {
        try {
            Map<String, String> header = getHeader();
            String json = GetDataImpl.doRequest(getUrl(), getParams(),header);
            return parse(json);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (result == null) {
            callBack.onFail(Tip.NET_WORSE);
            return;
        }
        // A code of 0 means success; any other code reports the server's message.
        if (result.code != 0) {
            callBack.onFail(result.message);
            return;
        }
        callBack.onSuccess(result);
    }

    public void postExecute() {
        if (ASYNC_TASK_CONFIG == 1) {
            Log.e(TAG, "使用自定义线程池");
            executeOnExecutor(TASK_EXECUTOR, new Void[0]);
        } else {
            execute(new Void[0]);
        }
    }
}
