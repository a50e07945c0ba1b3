/*
 * Shows a long custom toast, built from the a_sdk_toast layout, on the SDK's current activity.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.GameSDKApi;

public class ToastCenter {

    public static void showToast(String info) {
        // Nothing is shown when there is no current activity or the text is empty.
        Activity ctx = GameSDKApi.getAcontext();
        if (ctx == null) {
            return;
        }

        if (StringUtil.isEmpty(info)) {
            return;
        }

        try {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            View groupView = inflater.inflate(MResource.getLayoutID(ctx, "a_sdk_toast"), null);
            TextView tv = (TextView) groupView.findViewById(MResource.getIdentifier(ctx, "id", "text"));
            tv.setText(info);

            Toast toast = new Toast(ctx);
            // 位置在底部
            toast.setGravity(Gravity.BOTTOM, 0, DimensionUtil.getHeight(ctx) / 10);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(groupView);
            toast.show();

        } catch (Exception e) {
            // Any failure while inflating or showing is only printed, not passed to the caller.
            e.printStackTrace();
        }

    }

}
