/*
 * Shows a server-pushed popup after login: a title, optional text, an optional image sized from
 * its aspect ratio, and a content area that opens the pushed link. onCreate inflates the layout.
 * bindingView then finds views and sets listeners, bindingData fills the text and starts the image
 * load, and settings applies the animation and the closeable rule. A popup with closeable 0 hides
 * the close button, blocks cancel, removes the floating view and sets the static isLock, which
 * stops content taps from dismissing. Each content tap jumps to the link and marks the push as
 * read through LoginPopupTask, while the click report is posted only on the first tap.
 */
package com.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.domain.PushBean;
import com.game.sdk.ui.asyTask.ClickPopupTask;
import com.game.sdk.ui.asyTask.LoginPopupTask;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.ImgUtil;
import com.game.sdk.util.JumpKit;
import com.game.sdk.util.MResource;

/**
 * Pop-up window showing pushed content after login
 */
public class PushDialog extends Dialog {
    private static final String TAG = "-----登陆后弹窗-----";
    public Activity mActivity;
    private TextView mTitle;
    private ImageButton mExit;

    private TextView mContent;
    private ImageView mImageView;

    public final static String FREQUENCY_ONCE = "_once";
    public final static String FREQUENCY_DAY = "_day";
    public final static String NO_URL = "_no_url";

    /**
     * Static, so it is shared by every PushDialog. It is set in settings and read by readLogic.
     */
    public static boolean isLock;
    private ViewGroup mView;
    /**
     * Must carry non-null data with non-null content and image strings, since binding calls
     * getData() and isEmpty on them.
     */
    private PushBean mPushBean;
    /**
     * The click report is sent at most once for each popup. The jump and the read flag still
     * happen on every tap.
     */
    private boolean isRecord;

    public PushDialog(Activity activity, PushBean pushBean) {
        super(activity, MResource.getIdentifier(activity, "style", "YXFcustomDialog"));
        mActivity = activity;
        mPushBean = pushBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View layout_view = inflater.inflate(MResource.getLayoutID(mActivity, "a_sdk_dialog_popup"), null);
        mView = (ViewGroup) layout_view;

        // bindingView runs first because bindingData, settings and the listeners all use the
        // fields it fills.
        setContentView(layout_view);
        // bindingView
        bindingView();

        // bindingData
        bindingData();

        settings();
    }

    /**
     * Runs last in onCreate. The animation style is resolved by name.
     */
    public void settings() {
        // getWindow
        Window window = this.getWindow();
        // setWindowAnimations
        window.setWindowAnimations(MResource.getIdentifier(mActivity, "style", "SDKAnimation"));

        // Closeable 0 is the only value acted on. Any other value keeps the close button and
        // normal cancel behavior.
        if (mPushBean.getData().getCloseable() == 0) {
            mExit.setVisibility(View.GONE);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            GameSDKApi.getInstance(mActivity).removeFloatView();
            isLock = true;
        }
    }

    public void bindingView() {
        mTitle = mView.findViewById(MResource.getIdentifier(mActivity, "id", "title"));
        mExit = mView.findViewById(MResource.getIdentifier(mActivity, "id", "exit"));
        mContent = mView.findViewById(MResource.getIdentifier(mActivity, "id", "content"));
        mImageView = mView.findViewById(MResource.getIdentifier(mActivity, "id", "img"));
        LinearLayout scrollView = mView.findViewById(MResource.getIdentifier(mActivity, "id", "ll_scroll_content"));
        // The whole content block is the tap target for the pushed link.
        scrollView.setOnClickListener(readLogic());
        mExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void bindingData() {
        // The text and image views are made visible only when their strings are non-empty.
        // Otherwise they keep the layout's own visibility.
        if (!mPushBean.getData().getPopContent().isEmpty()) {
            mContent.setVisibility(View.VISIBLE);
            mContent.setText(mPushBean.getData().getPopContent());
        }
        if (!mPushBean.getData().getPopImg().isEmpty()) {
            mImageView.setVisibility(View.VISIBLE);
            ImgUtil.getBitmap4UrlCon(mPushBean.getData().getPopImg(),new ShowLoginAnimDialog.OnGetBitmapCallBack(){
                @Override
                public void getBitmap(final Bitmap bitmap) {
                    // 根据宽高比设置活动图片的高度
                    float w = bitmap.getWidth(), h = bitmap.getHeight();
                    final ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
                    // Height is the aspect ratio times 274 dp, converted to pixels. A 600×300
                    // bitmap gives 0.5 × 274 = 137 dp. The int cast truncates the dp value before
                    // conversion.
                    lp.height = DimensionUtil.dip2px(mActivity, (int) ((h / w) * 274));

                    // Posted through mTitle so that the layout change and the bitmap set run on
                    // the UI thread.
                    mTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            mImageView.setLayoutParams(lp);
                            mImageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }, mActivity,0);
        }
        // The title is set every time, whatever its content.
        mTitle.setText(mPushBean.getData().getPopTitle());
    }

    public View.OnClickListener readLogic() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump and the read flag happen on every tap. Only the report is gated by
                // isRecord.
                JumpKit.jump(mActivity, mPushBean.getData().getLinkType(), mPushBean.getData().getLinkUrl());
                LoginPopupTask.addReadFlag(mActivity, mPushBean);
                if (!isRecord) {
                    isRecord = true;
                    // The popup id goes into the shared SDKAppService field before ClickPopupTask
                    // is created.
                    SDKAppService.popup_id = mPushBean.getData().getId();
                    new ClickPopupTask(mActivity).postExecute();
                }
                // Once any locked popup has set isLock, taps leave the dialog open.
                if (!isLock) {
                    dismiss();
                }
            }
        };
    }
}
