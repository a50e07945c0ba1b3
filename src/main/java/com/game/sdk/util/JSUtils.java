/*
 * Static helpers of several kinds. One shows a "login expired" dialog once, then sends the user to
 * the home screen and ends the process. Another MD5-signs a fixed set of parameters with a secret
 * key. Others show a dialog for the floating view option and keep a SharedPreferences flag that
 * hides the floating view for three days.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.ui.dialog.ShowPickFloatViewDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class JSUtils {
    private static final String TAG = "JSUtils";
    /**
     * This flag is public and nothing in this class clears it. After the first
     * LoginOutDialog(Activity) call, later calls return early until it is set back to false.
     */
    public static boolean isExit = false;
    //登录失效提示弹窗，点击后回到桌面并关闭游戏，只弹一次
    public static void LoginOutDialog(final Activity activity) {
        if (null == activity) {
            return;
        }
        if (isExit) {
            return;
        }
        // The flag is set on the calling thread before posting, so a second call made before the
        // dialog appears also returns early.
        isExit = true;
        // The dialog is built and shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginOutDialog(activity, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!activity.isFinishing()) {
                            goHome(activity);
                            activity.finish();
                        }
                    }
                });
            }
        });

    }

    /**
     * Reuses the float-tip-hide layout, hides its "no more tips" view and replaces the title,
     * content and button text. The dialog cannot be cancelled by back or an outside touch, so the
     * button is the only way to close it.
     */
    public static void LoginOutDialog(final Activity acontext, final OnClickListener onClickListener) {


        final Dialog dialog = new Dialog(acontext,
                MResource.getIdentifier(acontext, "style", "YXFcustomDialog"));
        View dialogView = LayoutInflater.from(acontext).inflate(
                MResource.getLayoutID(acontext, "a_sdk_float_tip_hide_dialog"), null);
        Button btn_cancel = (Button) dialogView.findViewById(MResource.getIdentifier(acontext, "id", "btn_cancel"));
        View no_tips = dialogView.findViewById(MResource.getIdentifier(acontext, "id", "tv_tip_none"));//不再提醒隐藏
        if (no_tips != null) {
            no_tips.setVisibility(View.GONE);
        }
        ((TextView) dialogView.findViewById(MResource.getIdentifier(acontext, "id", "tv_tip_title"))).setText("登录失效");//标题
        ((TextView) dialogView.findViewById(MResource.getIdentifier(acontext, "id", "tv_tip_content"))).setText("请退出游戏重新登录");//内容
        ((Button) dialogView.findViewById(MResource.getIdentifier(acontext, "id", "btn_cancel"))).setText("我知道了");//确认按钮
        btn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. With the listener from
                // LoginOutDialog(Activity), the listener then sends the user home and the process
                // exits.
                dialog.dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(dialogView);
        dialog.show();

    }

    // 回到桌面并退出进程
    public static void goHome(Activity activity) {
        if (null == activity) {
            return;
        }
        Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
        mHomeIntent.addCategory(Intent.CATEGORY_HOME);
        mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(mHomeIntent);

        // The process ends right after the home intent is started, so code after a goHome call in
        // the same thread does not run.
        System.exit(0);
    }

    /*****
     * 生成md5签名
     */
    public static String sign(String uid, String roleId, String money, String attach, String serverId, String signKey) {
        // The keys are case-sensitive ("uId"), and insertion order does not matter because
        // signParamsByMD5 sorts them.
        Map<String, Object> signParam = new HashMap<>();
        signParam.put("uId", uid);
        signParam.put("roleId", roleId);
        signParam.put("money", money);
        signParam.put("serverId", serverId);
        signParam.put("attach", attach);
        return signParamsByMD5(signParam, signKey);
    }

    /**
     * Builds "key=value&" for each sorted entry, then appends the secret key and hashes the
     * result. Example: {b=2, a=1} with key K hashes "a=1&b=2&K". A null value prints as "null",
     * and an empty or null map throws.
     */
    public static String signParamsByMD5(Map<String, Object> params, String secretKey) {
        if (params == null || params.isEmpty()) {
            throw new RuntimeException("params can't be empty");
        }
        // The comparator uses natural case-sensitive String order, so the sign keys come out as
        // attach, money, roleId, serverId, uId.
        Map<String, Object> result = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        result.putAll(params);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : result.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "&");
        }


        return md5(sb.toString().concat(secretKey));
    }


    private static String md5(String s) {
        MessageDigest sMd5MessageDigest = null;
        try {
            sMd5MessageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }
        StringBuilder sStringBuilder = new StringBuilder();
        sMd5MessageDigest.reset();
        // getBytes uses the platform default charset, so non-ASCII values are hashed as those
        // bytes.
        sMd5MessageDigest.update(s.getBytes());
        byte[] digest = sMd5MessageDigest.digest();

        sStringBuilder.setLength(0);
        for (int i = 0; i < digest.length; i++) {
            // Each byte is masked to 0..255 and zero-padded, so every byte gives two hex digits
            // (for example 0x0A gives "0a") and the result is 32 lowercase characters.
            int b = digest[i] & 0xFF;
            if (b < 0x10)
                sStringBuilder.append('0');
            sStringBuilder.append(Integer.toHexString(b));
        }
        Log.e(TAG, "md5()q = [" + sStringBuilder.toString() + "]");
        return sStringBuilder.toString();
    }

    /**
     * A null activity is logged and ignored. Otherwise the dialog is created and centered on the
     * UI thread.
     */
    public static void showSetFloatBallShowStatusDialog(final Activity activity) {
        if (activity == null) {
            Log.e(TAG, "showSetFloatBallShowStatusDialog() called with: activity = [" + activity + "]");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int style_res = MResource.getIdentifier(activity, "style", "YXFcustomDialog");
                final ShowPickFloatViewDialog pickFloatViewDialog = new ShowPickFloatViewDialog(style_res, activity);
                Window window = pickFloatViewDialog.getWindow();
                window.setGravity(Gravity.CENTER);
                pickFloatViewDialog.show();

            }
        });

    }

    /**
     * Hiding records the current time in "float_time", and showing resets it to 0, which
     * getFloatStatus treats as "no timer". apply writes asynchronously.
     */
    public static void setFloatStatus(Context context, boolean isShow) {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("canshowfloat", isShow);
        if (isShow) {
            editor.putLong("float_time", 0);
        } else {
            editor.putLong("float_time", System.currentTimeMillis());
        }
        editor.apply();
    }


    public static boolean getFloatStatus(Context context) {
        // This value is in seconds: 259200.
        long time_3day = 3 * 24 * 60 * 60;
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        boolean CANSHOWFLOAT = sp.getBoolean("canshowfloat", true);
        long last_time = sp.getLong("float_time", 0);
        if (last_time != 0) {
            long currentTimeMillis = System.currentTimeMillis();
            // Elapsed milliseconds are divided by 1000 to compare with seconds. Example: hidden at
            // T and read at T+259,200,000 ms gives 259200 >= 259200, so the flag is reset to
            // shown, the time is cleared, and true is returned.
            if ((currentTimeMillis - last_time) / 1000 >= time_3day) {
                setFloatStatus(context, true);
                return true;
            }
        }
        return CANSHOWFLOAT;
    }
}
