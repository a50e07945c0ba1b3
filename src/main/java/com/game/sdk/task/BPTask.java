/*
 * Runs a GET request with query parameters on a background thread, parses the reply into
 * BuffPhoneRes and reports the result to the callback on the main thread. Each use goes through
 * Call, which builds a new task because an AsyncTask runs only once. The executor choice follows
 * the flag shared with BaseNetTask.
 */
package com.game.sdk.task;

import android.os.AsyncTask;

import com.game.sdk.SDKAppService;
import com.game.sdk.domain.BuffPhoneRes;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.util.Constants;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.LogUtil;

import java.util.Map;

public class BPTask extends AsyncTask<Void, Void, BuffPhoneRes> {
    private static final String TAG = "-----BP_TASK-----";
    private IBaseCallBack<BuffPhoneRes> mCallBack;
    private String url;
    private Map<String, String> params;

    public static void Call(String url, Map<String, String> params, IBaseCallBack<BuffPhoneRes> callBack) {
        BPTask bpTask = new BPTask(callBack, url, params);
        bpTask.postExecute();
    }

    private BPTask(IBaseCallBack<BuffPhoneRes> callBack, String url, Map<String, String> params) {
        this.mCallBack = callBack;
        this.url = url;
        this.params = params;
    }

    @Override
    protected BuffPhoneRes doInBackground(Void... voids) {
        String json = GetDataImpl.doGetRequest(url, params);
        return BuffPhoneRes.parseJson(json);
    }

    @Override
    protected void onPostExecute(final BuffPhoneRes bean) {
        super.onPostExecute(bean);
        // With no callback the result is dropped, and the token caching below is skipped as well.
        if(mCallBack == null) return;
        if(bean == null){
            LogUtil.getInstance(TAG).e("bean is null");
            mCallBack.onFail("未知错误");
            return;
        }
        // The buff-token response is cached before its code is checked, so a failing reply also
        // replaces the cached value.
        if(url.equals(Constants.CHECK_BUFF_TOKEN())){
            SDKAppService.preLoadBuffToken = bean;
            LogUtil.getInstance(TAG).business("更新preLoadBuffToken：" + SDKAppService.preLoadBuffToken);
        }
        // Only CODE_OK counts as success; any other code passes the server's message to onFail.
        if(bean.getCode() == BuffPhoneRes.CODE_OK){
            mCallBack.onSuccess(bean);
        }else {
            LogUtil.getInstance(TAG).e(bean.getMessage());
            mCallBack.onFail(bean.getMessage());
        }
    }
    public void postExecute() {
        if (BaseNetTask.ASYNC_TASK_CONFIG == 1) {
            executeOnExecutor(BaseNetTask.TASK_EXECUTOR, new Void[0]);
        } else {
            execute(new Void[0]);
        }
    }

}
