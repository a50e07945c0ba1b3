/*
 * Sends an intercept check for a user as soon as the object is constructed, and turns the JSON
 * reply into calls on the given ICallback. The constructor fills an InterceptApi with app,
 * platform, user and device identifiers, attaches the response handler and posts it through
 * NetTask. The handler later uses the stored user model, callback and activity. Code 0 reports
 * loginSuccess, code 1 shows the server message, and a failed request reports onError(2, ...).
 * Whether a callback runs directly or on a new thread depends on the constructing thread and
 * NetTask.CALL_BACK_CONFIG.
 */
package com.dralato.release.service;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.dralato.release.ICallback;
import com.dralato.release.YYReleaseSDK;
import com.dralato.release.api.InterceptApi;
import com.dralato.release.model.UserInfoModel;
import com.dralato.release.net.JsonResponse;
import com.dralato.release.net.NetTask;
import com.dralato.release.util.PhoneInformation;

import org.json.JSONObject;

public class InterceptService {
    private UserInfoModel mUserInfoModel;
    private ICallback mICallback;
    private Activity mActivity;

    private static final String TAG = "--------InterceptService-------";
    /**
     * Evaluated once, during construction, so it records the thread that built the service, not
     * the thread that later delivers the response.
     */
    private final boolean isRunOnMainThread = Looper.myLooper() == Looper.getMainLooper();

    public InterceptService(Activity mActivity, String appId, String platformId, String uid, UserInfoModel userInfoModel, ICallback mICallback, String oaid, String androidId) {
        mUserInfoModel = userInfoModel;
        this.mICallback = mICallback;
        this.mActivity = mActivity;

        // YYReleaseSDK.phoneInformation must already be set; if it is null, the getDeviceCode call
        // below throws.
        PhoneInformation phoneInformation = YYReleaseSDK.phoneInformation;

        InterceptApi interceptApi = new InterceptApi();
        interceptApi.appId = appId;
        interceptApi.platformId = platformId;
        interceptApi.uid = uid;
        interceptApi.deviceId = phoneInformation.getDeviceCode();//设备号
        interceptApi.androidId = androidId;//Android Id
        interceptApi.oaid = oaid;//OAID
        // Field initializers run before the constructor body, so the response handler declared
        // below is already non-null here.
        interceptApi.setResponse(response);
        interceptApi.guestid = "";
        // The request starts inside the constructor, so every field above must be set before this
        // line.
        new NetTask().postExecute(interceptApi);
    }


    private JsonResponse response = new JsonResponse() {
        @Override
        public void requestSuccess(JSONObject response) {
            Log.e(TAG, response.toString());
            // Without a callback, the result is dropped after a short toast.
            if (mICallback == null) {
                Toast.makeText(mActivity, "Callback不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }

            // optInt yields 0 when "code" is missing or not numeric, so such a reply is treated as
            // success.
            int code = response.optInt("code");
            String msg = "";
            switch (code) {
                case 0:
                    // The call is direct when the service was built on the main thread or
                    // CALL_BACK_CONFIG is 1. Otherwise it runs on a fresh thread; for example, a
                    // service built on a worker thread with config 0 gets a new thread.
                    if (!isRunOnMainThread && NetTask.CALL_BACK_CONFIG != 1)
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mICallback.loginSuccess(mUserInfoModel);
                            }
                        }).start();
                    else
                        mICallback.loginSuccess(mUserInfoModel);

                    break;
                case 1:
                    msg = response.optString("msg");
                    Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                    break;
                default:
                    // Other codes are only logged, so the caller receives neither success nor
                    // error.
                    Log.e(TAG, "返回其他状态码");

            }
        }

        @Override
        public void requestError(String errorString) {
            super.requestError(errorString);
            if (mICallback == null) {
                Toast.makeText(mActivity, "Callback不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The same thread choice as the success path, with the condition written the other way
            // round.
            if (isRunOnMainThread || NetTask.CALL_BACK_CONFIG == 1)
                mICallback.onError(2, "InterceptService Failed");
            else
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mICallback.onError(2, "InterceptService Failed");
                    }
                }).start();


        }
    };
}
