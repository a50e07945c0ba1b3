package com.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.util.MResource;

/**
 * Welcome banner shown at the top after a login (LoginSuccess type 3). It slides in, stays a
 * moment and closes itself; closing goes on with LoginSuccess type 2, which completes the login
 * or first opens the anti-addiction page when the server asked for it.
 */
public class ShowLoginAnimDialog extends Dialog {

    /**
     * How long the banner stays, in ms, its slide-in included.
     */
    private static final int SHOW_TIME = 2000;

    private final Activity mActivity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean finished;

    /**
     * Delivers a downloaded image; called on the worker thread that fetched it, with null when
     * the download failed.
     */
    public interface OnGetBitmapCallBack {
        void getBitmap(Bitmap bitmap);
    }

    public ShowLoginAnimDialog(Context context, int theme, Activity activity) {
        super(context, theme);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutID(getContext(), "a_sdk_dialog_login_anim"));
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The banner must not take the game's touches or dim it.
        p.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        p.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(p);

        TextView tv_name = findViewById(MResource.getIdentifier(getContext(), "id", "tv_login_anim_name"));
        String name = SDKAppService.yxfUserInfo != null ? SDKAppService.yxfUserInfo.username : null;
        if (name == null || name.isEmpty()) {
            name = SDKAppService.gameUserInfo != null ? SDKAppService.gameUserInfo.gameUsername : "";
        }
        tv_name.setText(name);

        View content = findViewById(MResource.getIdentifier(getContext(), "id", "ll_login_anim"));
        TranslateAnimation slideIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
        slideIn.setDuration(400);
        content.startAnimation(slideIn);
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, SHOW_TIME);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (!finished) {
            finished = true;
            handler.removeCallbacksAndMessages(null);
            GameSDKApi.getInstance(mActivity).LoginSuccess(mActivity, 2, SDKAppService.logincallBack);
        }
    }
}
