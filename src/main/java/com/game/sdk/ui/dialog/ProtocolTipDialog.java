/*
 * Shows a non-cancelable prompt asking the user to accept the user agreement and the privacy
 * policy before continuing. The message joins a lead-in string with two bracketed titles. Each
 * title becomes a clickable, colored span that opens its protocol page through JumpKit. The yes
 * button calls onAccept on the supplied handler and then dismisses. The cancel button only
 * dismisses, so the handler hears nothing on refusal.
 */
package com.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.util.JumpKit;
import com.game.sdk.util.MResource;

public class ProtocolTipDialog extends Dialog {
    Activity mActivity;
    OnProtocolAction onProtocolAction;

    TextView mTipContent, mBtnCancel, mBtnYes;

    public ProtocolTipDialog(Activity context, OnProtocolAction onProtocolAction) {
        // The theme style is resolved by name through MResource.
        super(context, MResource.getIdentifier(context, "style", "Theme.SDKTransparent"));
        this.onProtocolAction = onProtocolAction;
        this.mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutID(mActivity, "a_sdk_dialog_tip_protocol"));
        // Neither outside taps nor back can close the dialog, so only the two buttons end it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        initView();
        initListen();
    }

    private void initView() {
        mTipContent = findViewById(MResource.getIdentifier(mActivity, "id", "a_sdk_tip_content"));
        mBtnCancel = findViewById(MResource.getIdentifier(mActivity, "id", "a_sdk_btn_cancel"));
        mBtnYes = findViewById(MResource.getIdentifier(mActivity, "id", "a_sdk_btn_yes"));
    }

    private void initListen() {
        String preContent = "进入下一步之前，请先阅读并同意示例平台的";
        // Spans are placed by character offsets on the joined string, which has no separators.
        // Example: with a lead-in of length L and two 6-character titles, the ranges are [L, L+6)
        // and [L+6, L+12).
        String userProtocol = ("《用户协议》").trim();
        String privacyProtocol = ("《隐私政策》").trim();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(preContent + userProtocol + privacyProtocol);
        int userProtocolStart = preContent.length();
        int userProtocolEnd = userProtocolStart + userProtocol.length();

        int privacyProtocolStart = userProtocolEnd;
        int privacyProtocolEnd = privacyProtocolStart + privacyProtocol.length();

        // The color int is looked up once and shared by both link spans and both color spans.
        final int colorResId = MResource.getColorInt(getContext(), "yxf_sdk_bt_yel");
        // updateDrawState applies the shared color and removes the default underline. This span
        // opens the user agreement page.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                JumpKit.jumpProtocolDialog(mActivity, "https://protocol.example/protocol?recordUuid=7cba10bb-cca2-4a8c-9455-ad5feee7efb1");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(colorResId);
                ds.setUnderlineText(false);
            }
        }, userProtocolStart, userProtocolEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Same drawing as the first span. This one opens the privacy policy page.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                JumpKit.jumpProtocolDialog(mActivity, "https://protocol.example/protocol?recordUuid=7f7ef37a-1cc0-4b8a-bff3-02d16a8c4360");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(colorResId);
                ds.setUnderlineText(false);
            }
        }, privacyProtocolStart, privacyProtocolEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Applies the same color again through a plain color span over each range.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(colorResId), userProtocolStart, userProtocolEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(colorResId), privacyProtocolStart, privacyProtocolEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is needed for taps to reach ClickableSpan.onClick. The transparent
        // highlight hides the pressed-link background.
        mTipContent.setMovementMethod(LinkMovementMethod.getInstance());
        mTipContent.setHighlightColor(mActivity.getResources().getColor(android.R.color.transparent));
        mTipContent.setText(spannableStringBuilder);

        mBtnCancel.setOnClickListener(v -> {
            dismiss();
        });
        // onAccept runs before dismiss, so the handler sees the dialog still showing. A null
        // handler just dismisses.
        mBtnYes.setOnClickListener(v -> {
            if (onProtocolAction != null) onProtocolAction.onAccept();
            dismiss();
        });
    }

    public interface OnProtocolAction {
        void onAccept();
    }
}
