/*
 * Parses a server response as JSON and, only when its code field is 3, shows SafeDialog with the
 * raw JSON on the UI thread. Empty input, any other code, or text that fails to parse does
 * nothing.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.text.TextUtils;

import com.game.sdk.GameSDKApi;
import com.game.sdk.ui.dialog.SafeDialog;

import org.json.JSONObject;

/**
 * 处理接口返回的安全校验结果
 */
public class V2Safe {

    public static void handle(final String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            int code = obj.optInt("code");
            //code = 3 时在当前页面弹出安全提示框
            if (code == 3) {
                // The finishing check and runOnUiThread use GameSDKApi.getAcontext(), but the
                // dialog is attached to GameSDKApi.currAct. That activity is read inside run(), so
                // it is whichever one is current when the runnable executes.
                if (GameSDKApi.getAcontext() != null && !GameSDKApi.getAcontext().isFinishing()) {
                    GameSDKApi.getAcontext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Activity currAct = GameSDKApi.currAct;
                            if (currAct != null) {
                                SafeDialog.show(currAct, json);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            //忽略解析异常
        }
    }

}
