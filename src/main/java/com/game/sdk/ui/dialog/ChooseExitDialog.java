/*
 * Shows an exit confirmation dialog. When a user with a token exists and the SDK's exit-ad switch
 * is on, the dialog swaps its text panel for an ad image fetched from the server. The static show
 * method builds the dialog and displays it, and onCreate inflates the layout, picks the panel,
 * wires the two buttons and starts the ad request. Choosing no dismisses and reports false.
 * Choosing yes logs out and reports true, or finishes the activity when no callback was given. The
 * ad image first shows GameSDKApi's cached bitmap, then the icon from the ExitGameTask response,
 * and tapping it opens the linked page and posts a click report.
 */
package com.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.domain.OnExitCallBack;
import com.game.sdk.domain.PushBean;
import com.game.sdk.ui.asyTask.ClickPopupTask;
import com.game.sdk.ui.asyTask.ExitGameTask;
import com.game.sdk.util.ImgUtil;
import com.game.sdk.util.JumpKit;
import com.game.sdk.util.MResource;

/**
 * Function: SDK exit confirmation pop-up window, provide two style.<br>
 */
public class ChooseExitDialog extends Dialog {
    private Activity mActivity;
    private ImageView mImageView;
    private OnExitCallBack callBack;
    /**
     * True when a user info object with a non-empty token exists. It is set in onCreate and,
     * together with the exit-ad switch, picks between the ad panel and the text panel.
     */
    boolean isNet;

    public static void show(Activity activity, OnExitCallBack callBack) {
        new ChooseExitDialog(activity, callBack).show();
    }

    /**
     * Private, so callers go through show. The dialog theme is resolved by name at runtime through
     * MResource, like every resource in this class.
     */
    private ChooseExitDialog(Activity activity, OnExitCallBack callBack) {
        super(activity, MResource.getIdentifier(activity, "style", "YXFcustomDialog"));
        this.mActivity = activity;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout_id = MResource.getLayoutID(mActivity, "a_sdk_dialog_choose_exit");
        View view = LayoutInflater.from(mActivity).inflate(layout_id, null);
        setContentView(view);
        mImageView = view.findViewById(MResource.getIdentifier(mActivity, "id", "img"));
        // Reads the shared login state: a null user and an empty token both count as not logged
        // in, which leads to the text panel.
        isNet = (SDKAppService.yxfUserInfo != null) && !TextUtils.isEmpty(SDKAppService.yxfUserInfo.getToken());
        boolean showExitAd = GameSDKApi.getShowExitAd();
        // Exactly one panel is visible: the ad panel only when logged in and the ad switch is on,
        // otherwise the text panel.
        if (isNet && showExitAd) {
            view.findViewById(MResource.getIdentifier(mActivity, "id", "yxf_show_txt")).setVisibility(View.GONE);
            view.findViewById(MResource.getIdentifier(mActivity, "id", "yxf_show_ad")).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(MResource.getIdentifier(mActivity, "id", "yxf_show_ad")).setVisibility(View.GONE);
            view.findViewById(MResource.getIdentifier(mActivity, "id", "yxf_show_txt")).setVisibility(View.VISIBLE);
        }
        view.findViewById(MResource.getIdentifier(mActivity, "id", "no")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // Declining dismisses first. With a null callback nothing else happens and
                        // the game keeps running.
                        if (callBack != null) {
                            callBack.exit(false);
                        }
                    }
                });
        view.findViewById(MResource.getIdentifier(mActivity, "id", "yes")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // With a callback, the SDK logout (argument false) is requested before the
                        // game is told to exit. Without one, the dialog closes the host activity
                        // itself and skips finish when the activity is already finishing.
                        if (callBack != null) {
                            GameSDKApi.getInstance(mActivity).LoginOut(false);
                            callBack.exit(true);
                        } else {
                            if (!mActivity.isFinishing()) {
                                mActivity.finish();
                            }
                        }
                    }
                });
        // Hands this dialog to GameSDKApi's getDialogWindow with the value 20, after all views are
        // wired.
        GameSDKApi.getInstance(mActivity).getDialogWindow(this, 20);
        if (isNet && showExitAd) {
            // Shows the bitmap already held in GameSDKApi, if there is one, so the image area is
            // filled before the network response arrives.
            if (GameSDKApi.sBitmap != null) {
                mImageView.setImageBitmap(GameSDKApi.sBitmap);
            }
            ExitGameTask.getExitUrl(mActivity, new ExitGameTask.GetUrl() {
                @Override
                public void getUrl(final PushBean bean) {
                    // Any pop status other than 0 leaves the cached bitmap, or an empty image, in
                    // place with no tap action.
                    int status = bean.getPopStatus();
                    if (status != 0) {
                        return;
                    }
                    final int linkType = bean.getData().getLinkType();
                    // The image load and listener setup are posted to the UI thread because they
                    // touch views. linkType is read before posting.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final String linkUrl = bean.getData().getLinkUrl();
                            String imageUrl = bean.getData().getIcon();
                            ImgUtil.onNetAcition(mImageView, imageUrl, 0);
                            mImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // An empty link makes the ad tap do nothing. Otherwise the tap
                                    // jumps, closes the dialog and stores the popup id in the
                                    // shared SDKAppService field before ClickPopupTask is created
                                    // with only the activity.
                                    if (!TextUtils.isEmpty(linkUrl)) {
                                        JumpKit.jump(mActivity, linkType, linkUrl);
                                        dismiss();
                                        SDKAppService.popup_id = bean.getData().getId();
                                        new ClickPopupTask(mActivity).postExecute();
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }
}
