/*
 * Polls the server for the unread notice count and updates the floating red-dot view, or triggers
 * the offline callback when the server reports that the session was forced off. doInBackground
 * sends the game id, the agent id and the SDK version fields and returns the ResultCode, or null
 * on a JSON failure. onPostExecute dismisses the progress dialog, stores the count in
 * SDKAppService.redNoticesCount and redraws the view. The noanim flag is false unless the second
 * constructor sets it, and it is passed to showRedPointView.
 */
package com.game.sdk.ui.asyTask;

import android.os.AsyncTask;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.task.BaseNetTask;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRedPointTask extends AsyncTask<Void, Void, ResultCode> {

    private static final String TAG = "-----GetRedPointTask-----";

    boolean noanim=false;
    public GetRedPointTask(){
    }

    public GetRedPointTask(boolean noanim){
        this.noanim=noanim;
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        ResultCode resultCode = null;
        try {
            JSONObject jsonStr = new JSONObject();
            jsonStr.put("gameid", SDKAppService.gameid);
            jsonStr.put("agent", SDKAppService.agentid);
            jsonStr.put("sdkVersion",Constants.SDK_VERSION_CODE);
            jsonStr.put("versionCode",""+Constants.SDK_CODE);
            resultCode = GetDataImpl.getInstance(GameSDKApi.getAcontext()).getRedPoint(jsonStr.toString());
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

        if (resultCode == null) {
            return;
        }

        try {
            // Code 0 carries the count in status, and 1001 means the session was forced offline;
            // any other code changes nothing.
            switch (resultCode.code) {
                case 0:
                    SDKAppService.redNoticesCount = resultCode.status;
                    GameSDKApi.getInstance(GameSDKApi.getAcontext()).showRedPointView(noanim);
                    break;
                case 1001:
                    // 被强制下线
                    GameSDKApi.sOnOfflineCallBack.Finish();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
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
