/*
 * Posts an account login request on a background thread and passes the parsed NewLoginBean to the
 * callback on the main thread, the same shape as LoginPhoneTask but with NewLoginBean. The private
 * constructor leaves Call as the entry point, which creates and starts a task in one step.
 */
package com.game.sdk.task;

import android.os.AsyncTask;

import com.game.sdk.domain.NewLoginBean;
import com.game.sdk.domain.NewLoginCallBack;
import com.game.sdk.util.GetDataImpl;

public class LoginTask extends AsyncTask<Void, Void, NewLoginBean> {

    private static final String TAG = "-----登陆Task-----";
    private NewLoginCallBack mCallBack;
    private String paramJsonString;

    private String url;

    public static void Call(String url, String paramJsonString, NewLoginCallBack callback) {
        LoginTask loginTask = new LoginTask(callback, url, paramJsonString);
        loginTask.postExecute();

    }

    private LoginTask(NewLoginCallBack callback, String url, String paramJsonString) {
        this.mCallBack = callback;
        this.url = url;
        this.paramJsonString = paramJsonString;
    }


    @Override
    protected NewLoginBean doInBackground(Void... voids) {
        // url and paramJsonString arrive ready-made from the caller; this task adds nothing to
        // them.
        String response = GetDataImpl.doRequest(url, paramJsonString);
        return NewLoginBean.parseJson(response);
    }

    @Override
    protected void onPostExecute(final NewLoginBean result) {
        super.onPostExecute(result);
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
