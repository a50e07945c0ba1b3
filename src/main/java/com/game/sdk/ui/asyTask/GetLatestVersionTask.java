/*
 * Checks the server for a newer game version before login, then either opens the login UI or
 * offers an APK download. doInBackground posts the game id, the agent id, the app version code
 * and, when available, Base64-encoded channel metadata; it returns the ResultCode, or null.
 * onPostExecute first runs Util.checkBuffLogin and, however that ends, calls handleData.
 * handleData dismisses the progress dialog and routes: a null result, a nonzero code or an empty
 * url opens showUiLogin; otherwise the download dialog is shown, either directly or after a
 * storage permission prompt.
 */
package com.game.sdk.ui.asyTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.domain.BuffPhoneRes;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.task.BaseNetTask;
import com.game.sdk.ui.dialog.RequestPermissionDialog;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLatestVersionTask extends AsyncTask<Void, Void, ResultCode> {

    private static final String TAG = "-----GetLatestVersionTask-----";
    private Context mContext;
    private Activity mActivity;

    public GetLatestVersionTask(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        ResultCode resultCode = null;
        try {
            JSONObject jsonStr = new JSONObject();
            jsonStr.put("gameid", SDKAppService.gameid);
            jsonStr.put("agent", SDKAppService.agentid);
            String vCode = Util.getVersionCode(mContext);
            jsonStr.put("currentVersion",vCode);

            // Channel metadata is optional: any failure while reading or encoding it is swallowed,
            // so the version check is still sent, just without channelInfo.
            try {
                String metaConfig = Util.getMetaConfig(mContext);
                if (!TextUtils.isEmpty(metaConfig)) {
                    // NO_WRAP leaves out the line breaks that Android's Base64 otherwise inserts
                    // every 76 characters, so the value stays a single line.
                    String encode = Base64.encodeToString(metaConfig.getBytes(), Base64.NO_WRAP);
                    Log.e("metaConfig",""+encode);
                    jsonStr.put("channelInfo",""+encode);
                }

            } catch (Exception e) {
            }
            // A JSONException skips this call and leaves resultCode null, which handleData treats
            // as no update and answers by showing the login UI.
            resultCode = GetDataImpl.getInstance(mContext).getLatestVersion(jsonStr.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultCode;
    }

    @Override
    protected void onPostExecute(final ResultCode resultCode) {
        super.onPostExecute(resultCode);

        LogUtil.getInstance(TAG).business("预加载Buff信息");

        // Both outcomes of the buff check end in handleData with the same version result, so the
        // callback's argument never changes the routing.
        IBaseCallBack<BuffPhoneRes> iBaseCallBack = new IBaseCallBack<BuffPhoneRes>() {
            @Override
            public void onSuccess(BuffPhoneRes params) {
                handleData(resultCode);
            }

            @Override
            public void onFail(String msg) {
                BuffPhoneRes buffPhoneRes = new BuffPhoneRes(1);
                buffPhoneRes.setMessage(msg);
                handleData(resultCode);
            }
        };
        Util.checkBuffLogin(mActivity,iBaseCallBack);

    }

    private void handleData(final ResultCode resultCode) {

        // Dismissal is wrapped so that a failure here cannot stop the login or update routing
        // below.
        try {
            DialogUtil.dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resultCode == null) {
            GameSDKApi.getInstance(mActivity).showUiLogin();
            return;
        }

        if (resultCode.code == 0) {
            // A null or empty url with code 0 means there is nothing to download, so login
            // proceeds normally.
            if (resultCode.url == null || "".equals(resultCode.url)) {

                // 正常登录
                GameSDKApi.getInstance(mActivity).showUiLogin();

            }else{
                // When hasRequestStorePermission returns false the download dialog opens at once;
                // when it returns true the permission dialog is shown first.
                if(!Util.hasRequestStorePermission(Util.getStorePath())){
                    //有更新, 直接显示下载对话框
                    GameSDKApi.getInstance(mActivity).showDownApkDialog(mActivity,resultCode.url,resultCode.method);
                }else {

                    //有更新, 先弹出权限对话框
                    final String downloadUrl = resultCode.url;
                    // The url and method are copied into final locals so the anonymous permission
                    // callback can capture them.
                    final String downloadMethod = resultCode.method;

                    Util.requestPermissionDialog(new RequestPermissionDialog.OpenPermissionCallback() {
                        @Override
                        public void agreePermission() {
                            GameSDKApi.getInstance(mActivity).showDownApkDialog(mActivity,downloadUrl,downloadMethod);
                        }

                        @Override
                        public void rejectPermission() {
                            // Rejecting still opens the download dialog, so the user is offered
                            // the update whichever way they answer.
                            GameSDKApi.getInstance(mActivity).showDownApkDialog(mActivity,downloadUrl,downloadMethod);
                        }
                    });
                }
            }
        } else {
            // 正常登录
            GameSDKApi.getInstance(mActivity).showUiLogin();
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
