/*
 * Dialog that shows download progress as a bar and a percentage label. It is built like
 * ShowDownApkDialog, with a theme, a shut flag and an activity, and onCreate sizes the window from
 * DimensionUtil. onCreate assigns the label and the bar, so setProgress can be called only after
 * the dialog has been created.
 */
package com.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.MResource;

/**
 * 显示下载进度的对话框
 */
public class ShowDowningDialog extends Dialog {
    private static final String TAG = "-----ShowVertifyDialog-----";

    Context mContext;
    /**
     * 0 stops outside touches from closing the dialog; any other value keeps the default.
     */
    public int shut = 0;

    Activity mAcontext;
    TextView tv_tip_content;
    ProgressBar progressBar;

    public ShowDowningDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public ShowDowningDialog(Context context, int theme, int shut, Activity acontext) {
        super(context, theme);
        this.mContext = context;
        this.shut = shut;
        this.mAcontext = acontext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) {
            LogUtil.getInstance(TAG).d("onCreate-----ShowVertifyDialog========= ");
            return;
        }
        setContentView(MResource.getLayoutID(mContext,"a_sdk_dialog_downing"));
        if (shut == 0) {
            setCanceledOnTouchOutside(false);
        }
        WindowManager.LayoutParams p = getWindow().getAttributes();

        p.width = DimensionUtil.getWidth(mAcontext);
        p.height = DimensionUtil.getHeight(mAcontext);
        p.gravity = Gravity.CENTER;
        getWindow().setAttributes(p);

        tv_tip_content = findViewById(MResource.getIdentifier(mContext, "id", "tv_tip_content"));
        progressBar = findViewById(MResource.getIdentifier(mContext, "id", "progressBar"));
    }

    /**
     * The percentage is progress × 100 / max in integer division, multiplied first so the result
     * stays precise. For example, 50 of a max of 200 gives 25%, and 37 of 100 gives 37%. Fractions
     * are truncated, so 1 of 3 shows 33%.
     */
    public void setProgress(int progress){
        tv_tip_content.setText(progress*100/progressBar.getMax()+"%");
        progressBar.setProgress(progress);
    }

}
