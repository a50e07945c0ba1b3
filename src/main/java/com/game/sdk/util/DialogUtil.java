package com.game.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One shared loading dialog for the whole process. Every show and dismiss acts on the same
 * instance.
 */
public class DialogUtil {
    private static final String TAG = "-----DialogUtil-----";
    private static Dialog dialog;
    private static View view;
    private static TextView tv_msg;
    private static ImageView iv_pd;
    public static boolean lastRequestFailed = false;
    // counts the shows, so a delayed dismiss spares a dialog shown after it was asked for
    private static int shows;

    /**
     * Builds the dialog unless one is showing, so a dialog the user cancelled is not reused; a
     * showing one is reused with the views built from its context.
     */
    private static void init(Context ctx) {
        shows++;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(ctx, MResource.getIdentifier(ctx, "style", "YXFcustomDialog"));
        view = LayoutInflater.from(ctx).inflate(MResource.getLayoutID(ctx,
                "a_sdk_dialog_loading"), null);
        iv_pd = (ImageView) view.findViewById(MResource.getIdentifier(ctx, "id",
                "iv_circle"));
        dialog.setCancelable(true);
        tv_msg = (TextView) view.findViewById(MResource.getIdentifier(ctx, "id", "tv_msg"));
        dialog.setContentView(view);
    }

    public static void showDialog(Context ctx, String msg) {
        try {
            init(ctx);
            // The text is set even when the dialog is already showing, so a second call updates
            // the visible message instead of opening another dialog.
            tv_msg.setText(msg);
            if (dialog != null && !dialog.isShowing()) {
                dialog.setCancelable(false);
                iv_pd.startAnimation(rotaAnimation());
                dialog.show();
            }
        }catch (Exception e){
            // Dropping the dialog makes the next show rebuild it from scratch.
            dialog = null;
            LogUtil.getInstance(TAG).business("显示加载条崩溃");
        }

    }

    public static void showDialog(Context ctx, boolean cancelable, String msg) {
        try {
            init(ctx);
            tv_msg.setText(msg);
            if (dialog != null && !dialog.isShowing()) {
                dialog.setCancelable(cancelable);
                iv_pd.startAnimation(rotaAnimation());
                dialog.show();
            }
        }catch (Exception e){
            dialog = null;
            LogUtil.getInstance(TAG).business("显示加载条崩溃");
        }
    }

    /**
     * 显示加载条
     *
     * @param ctx
     * @param isShowTextView 是否显示文字
     * @param isShowImage    是否显示进度条
     * @param msg
     */
    public static void showDialog(Context ctx, boolean isShowTextView, boolean isShowImage, String msg) {
        try {
            init(ctx);
            tv_msg.setVisibility(isShowTextView ? View.VISIBLE : View.GONE);
            tv_msg.setText(msg);
            if (dialog != null && !dialog.isShowing()) {
                dialog.setCancelable(false);
                iv_pd.setVisibility(isShowImage ? View.VISIBLE : View.GONE);
                iv_pd.startAnimation(rotaAnimation());
                dialog.show();
            }
        }catch (Exception e){
            dialog = null;
            LogUtil.getInstance(TAG).business("显示加载条崩溃");
        }

    }

    public static void dismissDialog() {
        try {
            // A dialog that is no longer showing, such as one the user cancelled, is left as it
            // is; the next show builds a new one.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                iv_pd.clearAnimation();
                dialog = null;
            }
        }catch (Exception e){
            dialog = null;
            LogUtil.getInstance(TAG).business("关闭加载条崩溃");
        }
    }

    public static void delayDismiss(int delayTime) {
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one.
        Handler handler = new Handler();
        final int shown = shows;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A show after this call keeps its dialog up.
                if (shown == shows) {
                    dismissDialog();
                }
            }
        }, delayTime);
    }

    public static void toast(Context context, String msg) {
        // If a dialog is already showing, only its text changes, and it is dismissed 1500 ms later
        // unless another show comes first.
        showDialog(context, msg);
        delayDismiss(1500);
    }

    public static void toastMsg(Context context, boolean isShowTextView, boolean isShowImage, String msg) {
        showDialog(context, isShowTextView, isShowImage, msg);
        delayDismiss(1500);
    }

    public static Animation rotaAnimation() {
        // 通过RotateAnimation类的对象来实现旋转动画
        RotateAnimation ra = new RotateAnimation(0, 355f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // 设置插值器、时长和无限循环
        ra.setInterpolator(new LinearInterpolator());
        // Each 0 to 355 degree sweep takes 888 ms, then restarts from 0.
        ra.setDuration(888);
        ra.setRepeatCount(Animation.INFINITE);
        ra.setStartOffset(0);
        ra.setRepeatMode(Animation.RESTART);
        return ra;
    }

    public static boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }
}
