/*
 * Posts a phone login request on a background thread and hands the parsed NewPhoneLoginBean to a
 * callback on the main thread. The constructor is private, so Call is the way in: it builds the
 * task from a URL and a ready JSON string and starts it at once. NewLoginNet uses it for the
 * phone-number logins.
 */
package com.game.sdk.task;

import android.os.AsyncTask;

import com.game.sdk.domain.NewPhoneLoginBean;
import com.game.sdk.domain.NewPhoneLoginCallBack;
import com.game.sdk.util.GetDataImpl;

public class LoginPhoneTask extends AsyncTask<Void, Void, NewPhoneLoginBean> {

    private static final String TAG = "-----手机登陆Task-----";
    private NewPhoneLoginCallBack mCallBack;
    private String paramJsonString;

    private String url;

    public static void Call(String url, String paramJsonString, NewPhoneLoginCallBack callback) {
        LoginPhoneTask loginTask = new LoginPhoneTask(callback, url, paramJsonString);
        loginTask.postExecute();
    }

    private LoginPhoneTask(NewPhoneLoginCallBack callback, String url, String paramJsonString) {
        this.mCallBack = callback;
        this.url = url;
        this.paramJsonString = paramJsonString;
    }

    @Override
    protected NewPhoneLoginBean doInBackground(Void... voids) {
        String response = GetDataImpl.doRequest(url, paramJsonString);
        return NewPhoneLoginBean.parseJson(response);
    }

    @Override
    protected void onPostExecute(final NewPhoneLoginBean result) {
        super.onPostExecute(result);
        // A null callback just drops the result.
        if (mCallBack != null) {
            mCallBack.call(result);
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
