package com.dralato.release.net;

import android.os.Handler;
import android.os.Looper;

import com.dralato.release.net.newnet.bean.RError;
import com.dralato.release.net.newnet.bean.RResult;
import com.dralato.release.net.newnet.request.HttpRequest;
import com.dralato.release.net.newnet.utils.NetTextUtils;

import org.json.JSONObject;

/**
 * POSTs an api's JSON to its url off the main thread and hands the answer to its JsonResponse on
 * the main thread: requestSuccess with the parsed body (never null), or requestError when the
 * request fails or the body is not a JSON object.
 */
public class NetTask {
    /**
     * Read by the callers of NetTask: 1 means they call the host back on the thread the answer
     * arrives on, whatever thread built the request.
     */
    public static int CALL_BACK_CONFIG = 0;

    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public void postExecute(BaseApi api) {
        final JsonResponse response = api.response;
        final String params;
        try {
            params = api.getParams().toString();
        } catch (final Exception e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    response.requestError(e.toString());
                }
            });
            return;
        }
        HttpRequest request = new HttpRequest(api.getUrl()) {
            {
                data = NetTextUtils.getBytesUTF8(params);
            }

            @Override
            public void onSucces(RResult rResult) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(rResult.body);
                } catch (Exception e) {
                    response.requestError(e.toString());
                    return;
                }
                response.requestSuccess(jsonObject);
            }

            @Override
            public void onFail(RError rError) {
                response.requestError(rError.msg);
            }
        };
        request.execute();
    }
}
