/*
 * Voice-verification prompt. It sizes its window to the activity's dimensions and centres it. No
 * only dismisses it. Yes dismisses it and then calls listener.yesVoice(). The shut value passed in
 * decides whether an outside touch may close it.
 */
package com.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.game.sdk.domain.SendVerifyListener;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.MResource;

/**
 * 语音验证码对话框: asks the player to take the code by a voice call. Yes hands over to
 * listener.yesVoice(), no only closes.
 */
public class ShowVertifyVoiceDialog extends Dialog {

    /**
     * mContext resolves the layout and ids; mAcontext is used only to size the window.
     */
    Context mContext;
    /**
     * When shut is 0, touching outside the dialog does not close it.
     */
    public int shut = 0;
    Button btn_no, btn_yes;
    Activity mAcontext;
    SendVerifyListener listener;

    /**
     * theme is the dialog style; shut is stored before onCreate reads it.
     */
    public ShowVertifyVoiceDialog(Context context, int theme, int shut, Activity acontext, SendVerifyListener listener) {
        super(context, theme);
        this.mContext = context;
        this.shut = shut;
        this.mAcontext = acontext;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutID(mContext, "a_sdk_dialog_voice_verify"));
        // Any non-zero shut leaves the Dialog default, so an outside touch can still cancel.
        if (shut == 0) {
            setCanceledOnTouchOutside(false);
        }
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The window takes the width and height that DimensionUtil reports for the activity,
        // rather than wrapping its content.
        p.width = DimensionUtil.getWidth(mAcontext);
        p.height = DimensionUtil.getHeight(mAcontext);
        p.gravity = Gravity.CENTER;
        getWindow().setAttributes(p);

        btn_no = findViewById(MResource.getIdentifier(mContext, "id", "btn_no"));
        btn_yes = findViewById(MResource.getIdentifier(mContext, "id", "btn_yes"));

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowVertifyVoiceDialog.this.dismiss();
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before listener.yesVoice() runs, so the listener acts with
                // this dialog already gone.
                ShowVertifyVoiceDialog.this.dismiss();
                listener.yesVoice();
            }
        });
    }
}
