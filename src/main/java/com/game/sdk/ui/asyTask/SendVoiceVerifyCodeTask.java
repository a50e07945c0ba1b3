/*
 * Asks the server to deliver a verification code to the given mobile number by voice call, and
 * reports the outcome. doInBackground posts the number and returns the ResultCode, or null if the
 * body could not be built. onPostExecute dismisses the progress dialog, then calls
 * SendVerifyListener.taskVoice on code 0 or toasts the server message otherwise. A null result
 * ends silently, with neither a listener call nor a toast.
 */
package com.game.sdk.ui.asyTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.SendVerifyListener;
import com.game.sdk.task.BaseNetTask;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVoiceVerifyCodeTask extends AsyncTask<Void, Void, ResultCode> {

    private static final String TAG = "-----GetRedPointTask-----";
    private Context mContext;
    private Activity mActivity;
    private String mobile;
    SendVerifyListener sendVerifyListener;

    public SendVoiceVerifyCodeTask(Context context, Activity activity, String mobile, SendVerifyListener sendVerifyListener) {
        mContext = context;
        mActivity = activity;
        this.mobile=mobile;
        this.sendVerifyListener=sendVerifyListener;

    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        ResultCode resultCode = null;
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("mobile",mobile);
            LogUtil.getInstance(TAG).d("jsonObject="+jsonObject);
            // Logging happens on the background thread, right after the request returns and before
            // onPostExecute acts on the result.
            resultCode = GetDataImpl.getInstance(mContext).sendVoiceVerifyCode(jsonObject.toString());
            if(resultCode!=null) {
                LogUtil.getInstance(TAG).d("发送语音验证码-----code = "+resultCode.code);
                LogUtil.getInstance(TAG).d("发送语音验证码-----msg = "+resultCode.message);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultCode;
    }

    @Override
    protected void onPostExecute(final ResultCode resultCode) {
        super.onPostExecute(resultCode);

        try {
            DialogUtil.dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(resultCode==null){
            return;
        }
        // A success reply calls the listener without a null check, so a listener must be supplied
        // whenever success is possible.
        if(resultCode.code==0) {
            sendVerifyListener.taskVoice();
        }else{
            DialogUtil.toast(mContext,resultCode.message);
        }

    }

    /**
     * Config value 1 runs on the shared BaseNetTask.TASK_EXECUTOR; any other value uses execute(),
     * which runs tasks one at a time on AsyncTask's default serial executor.
     */
    public void postExecute() {
        if (BaseNetTask.ASYNC_TASK_CONFIG == 1) {
            executeOnExecutor(BaseNetTask.TASK_EXECUTOR);
        } else {
            execute();
        }
    }
}
