/*
 * Fetches the exit-game popup for the current user's token and passes it to a GetUrl callback.
 * getExitUrl is the entry point: it builds a task and starts it through postExecute.
 * doInBackground posts the token and returns the raw response string. onPostExecute parses that
 * string with ResultCode.loginPopup and calls back only when the code is 0 and a data object is
 * present. On a JSON error or a missing data object the callback is not called at all.
 */
package com.game.sdk.ui.asyTask;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.game.sdk.SDKAppService;
import com.game.sdk.domain.PushBean;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.task.BaseNetTask;
import com.game.sdk.util.GetDataImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitGameTask extends AsyncTask<Void, Void, String> {

    private static final String TAG="ExitGameTask";


    public Activity mActivity;
    GetUrl callBack;
    public static void getExitUrl(Activity mActivity, GetUrl callBack){
        new ExitGameTask(mActivity, callBack).postExecute();
    }

    public interface GetUrl {
        void getUrl(PushBean pushBean);
    }

    public ExitGameTask(Activity activity, GetUrl callBack) {
        mActivity = activity;
        this.callBack =callBack;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Starting as an empty string means a JSON failure returns "", which the JSONObject
        // constructor in onPostExecute rejects and the catch there swallows.
        String  result = "";
        try {
            JSONObject jsonStr = new JSONObject();
            // With no logged-in user the token is sent as an empty string; a null token becomes
            // the text "null" through string concatenation.
            jsonStr.put("token",SDKAppService.yxfUserInfo!=null?SDKAppService.yxfUserInfo.getToken()+"":"");
            result = GetDataImpl.getInstance(mActivity).exitGame(jsonStr.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(final String res) {
        if(res==null){
            Log.e(TAG,"ExitGameTask: null");
            return;
        }
        JSONObject jsonStr;
        try {
            jsonStr= new JSONObject(res);
            PushBean pushBean = ResultCode.loginPopup(jsonStr);
            // A missing code defaults to 1, so the callback is skipped unless the server
            // explicitly returns 0.
            int resultCode = jsonStr.optInt("code",1);
            String message=jsonStr.optString("message");
            int resultStatus=jsonStr.optInt("status");
            if(resultCode==0){
              final JSONObject jsonData=   jsonStr.optJSONObject("data");
                if(jsonData!=null){
                    String icon=jsonData.optString("icon","");
                    String linkUrl=jsonData.optString("linkUrl","");
                    String title=jsonData.optString("popTitle");
                    int  id=jsonData.optInt("id");

                    // The callback receives the PushBean built from the whole response, not the
                    // individual data fields read just above.
                    if(callBack!=null){
                        callBack.getUrl(pushBean);
                    }


                }
            }
        } catch (JSONException e) {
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
