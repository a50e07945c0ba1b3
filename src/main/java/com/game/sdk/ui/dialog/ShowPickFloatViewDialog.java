/*
 * Dialog with three buttons. Show or hide first stores the choice with JSUtils.setFloatStatus. It
 * then shows or removes the ball through GameSDKApi and closes. Cancel only closes, leaving the
 * stored status and the ball as they were.
 */
package com.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.game.sdk.GameSDKApi;
import com.game.sdk.util.JSUtils;
import com.game.sdk.util.MResource;

/**
 * 设置悬浮球显示状态的弹窗（网页通过 ix.setFloatBallShowStatus 打开）：
 * 选择保存在 JSUtils.setFloatStatus 中，悬浮球随之显示或隐藏；隐藏 3 天后或摇一摇恢复。
 */
public class ShowPickFloatViewDialog extends Dialog {

    private Activity mActivity;

    /**
     * The activity serves as the dialog's context, as the source of layout and id lookups, and as
     * the key for GameSDKApi.getInstance.
     */
    public ShowPickFloatViewDialog(int themeResId, Activity activity) {
        super(activity, themeResId);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutID(mActivity, "a_sdk_dialog_pick_float"));
        findViewById(MResource.getIdentifier(mActivity, "id", "btn_float_show")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(true);
            }
        });
        findViewById(MResource.getIdentifier(mActivity, "id", "btn_float_hide")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(false);
            }
        });
        findViewById(MResource.getIdentifier(mActivity, "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The order is store the status, change the ball, then close. The choice is saved even if the
     * dialog is left before the ball changes.
     */
    private void pick(boolean show) {
        JSUtils.setFloatStatus(mActivity, show);
        // GameSDKApi keeps the game's activity, so the ball changes there even though this dialog
        // sits on a web page.
        if (show) {
            GameSDKApi.getInstance(mActivity).showFloatView();
        } else {
            GameSDKApi.getInstance(mActivity).removeFloatView();
        }
        dismiss();
    }
}
