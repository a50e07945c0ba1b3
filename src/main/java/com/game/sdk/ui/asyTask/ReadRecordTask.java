/*
 * Records on the server, in the background, that the user read the push message identified by
 * prid, and logs the reply's code and message. onPostExecute only dismisses the progress dialog,
 * so the result triggers no further UI. Callers start it with the standard AsyncTask execute
 * methods.
 */
package com.game.sdk.ui.asyTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadRecordTask extends AsyncTask<Void, Void, ResultCode> {

    private static final String TAG = "-----ReadRecordTask-----";
    private Context mContext;
    private Activity mActivity;
    private String prid;

    public ReadRecordTask(Context context, Activity activity,String prid) {
        mContext = context;
        mActivity = activity;
        this.prid=prid;
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        ResultCode resultCode = null;
        try {
            //prid	消息推送ID
            JSONObject jsonStr = new JSONObject();
            jsonStr.put("prid", prid);
            LogUtil.getInstance(TAG).d("添加消息阅读记录-----jsonStr = "+jsonStr);
            // A JSONException while building the body skips the request entirely, and the task
            // yields null.
            resultCode = GetDataImpl.getInstance(mContext).addReadRecord(jsonStr.toString());

            if(resultCode!=null){
                LogUtil.getInstance(TAG).d("添加消息阅读记录-----code = "+resultCode.code);
                LogUtil.getInstance(TAG).d("添加消息阅读记录-----message = "+resultCode.message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultCode;
    }


    @Override
    protected void onPostExecute(final ResultCode resultCode) {
        super.onPostExecute(resultCode);

        // Dismissal errors are caught and printed so they cannot crash the main-thread callback.
        try {
            DialogUtil.dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resultCode == null) {
            return;
        }

        int code=resultCode.code;
    }

}
