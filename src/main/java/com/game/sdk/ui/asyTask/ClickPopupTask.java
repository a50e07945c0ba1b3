/*
 * Tells the server, in the background, that the popup whose id is in SDKAppService.popup_id was
 * clicked, and logs the server message only when the reply code is nonzero. The id is read when
 * the task runs, so it is whatever value the field holds then; LoginPopupTask sets it when it
 * handles a popup.
 */
package com.game.sdk.ui.asyTask;

import android.app.Activity;
import android.os.AsyncTask;

import com.game.sdk.SDKAppService;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.task.BaseNetTask;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹窗点击Task
 */
public class ClickPopupTask extends AsyncTask<Void, Void, ResultCode> {

    private static final String TAG = "-----弹窗点击Task-----";
    private Activity mActivity;

    public ClickPopupTask(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        JSONObject jsonObject = new JSONObject();
        // If put fails, the body is still sent, just without the id.
        try {
            jsonObject.put("id", SDKAppService.popup_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return GetDataImpl.getInstance(mActivity).clickPopup(jsonObject.toString());
    }

    @Override
    protected void onPostExecute(ResultCode resultCode) {
        super.onPostExecute(resultCode);
        // A null result is ignored silently because this task has no callback to notify.
        if (resultCode == null) {
            return;
        }
        if (resultCode.code != 0) {
            LogUtil.getInstance(TAG).business(resultCode.message);
        }
    }

    public void postExecute() {
        if (BaseNetTask.ASYNC_TASK_CONFIG == 1) {
            executeOnExecutor(BaseNetTask.TASK_EXECUTOR);
        } else {
            execute();
        }
    }

}
