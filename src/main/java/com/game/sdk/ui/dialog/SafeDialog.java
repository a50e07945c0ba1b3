/*
 * Shows a server-driven dialog described by a JSON string: a title, a description and one or two
 * buttons. Each button carries an action and an actionType that handClick dispatches. The static
 * show method creates and shows the dialog, which runs onCreate, and then reads "popupWindowType"
 * again to set whether the dialog can be cancelled. onCreate dismisses at once unless "code" is 3,
 * and otherwise binds the text and buttons. Parse errors are ignored in show and printed in
 * onCreate, and the views then keep their inflated state.
 */
package com.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.ui.mainUI.FloatWebActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.JSUtils;
import com.game.sdk.util.MResource;

import org.json.JSONObject;

public class SafeDialog extends Dialog {
    private Activity mActivity;
    String json;
    /**
     * Set in onCreate: true only when stored user info exists and its token is non-empty.
     */
    boolean isNet;

    /**
     * popupWindowType 0, which is also the value when the key is missing, makes the dialog
     * cancelable. 1 makes it not cancelable, and any other value leaves the default. For example,
     * {"code":3,"popupWindowType":1} gives a dialog that back presses cannot close.
     */
    public static void show(Activity activity, String json) {
        SafeDialog safeDialog = new SafeDialog(activity, json);
        safeDialog.getWindow().setGravity(Gravity.CENTER);
        safeDialog.show();
        try {
            int popupWindowType = new JSONObject(json).optInt("popupWindowType");
            if (popupWindowType == 0) {
                safeDialog.setCancelable(true);
            } else if (popupWindowType == 1) {
                safeDialog.setCancelable(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Private, so instances are created only through show, which also applies the cancel setting.
     */
    private SafeDialog(Activity activity, String json) {
        super(activity, MResource.getIdentifier(activity, "style", "YXFcustomDialog"));
        mActivity = activity;
        this.json = json;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout_id = MResource.getLayoutID(mActivity, "a_sdk_dialog_safe_exit");
        LayoutInflater factory = LayoutInflater.from(mActivity);
        View view = factory.inflate(layout_id, null);

        int width = DimensionUtil.getWidth(mActivity);
        int height = DimensionUtil.getHeight(mActivity);
        // The content view is sized to DimensionUtil's width and height for the activity, not to
        // the layout's own size.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        setContentView(view, layoutParams);

        if (SDKAppService.yxfUserInfo != null && !TextUtils.isEmpty(SDKAppService.yxfUserInfo.getToken())) {
            isNet = true;
        } else {
            isNet = false;
        }

        TextView no = view.findViewById(MResource.getIdentifier(mActivity, "id", "no"));
        TextView yes = view.findViewById(MResource.getIdentifier(mActivity, "id", "yes"));
        TextView yxf_safe_title = view.findViewById(MResource.getIdentifier(mActivity, "id", "yxf_safe_title"));
        TextView yxf_safe_des = view.findViewById(MResource.getIdentifier(mActivity, "id", "yxf_safe_des"));
        View yxf_safe_two = view.findViewById(MResource.getIdentifier(mActivity, "id", "yxf_safe_two"));
        Button yxf_safe_bt_big = view.findViewById(MResource.getIdentifier(mActivity, "id", "yxf_safe_bt_big"));
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.optInt("code");
            // Any code other than 3 closes the dialog right away and leaves the buttons unbound.
            if (code != 3) {
                dismiss();
                return;
            }

            int popupWindowType = jsonObject.optInt("popupWindowType");
            // For type 0, a tap anywhere on the root view also closes the dialog.
            if (popupWindowType == 0) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }

            JSONObject popupWindow = jsonObject.optJSONObject("popupWindow");
            if (popupWindow != null) {
                String title = popupWindow.optString("title");
                String description = popupWindow.optString("description");
                yxf_safe_des.setText(description);
                yxf_safe_title.setText(title);

                // When button2 is present, the two-button row is shown and "yes" takes button2.
                // Otherwise only the big button is shown.
                JSONObject button2 = popupWindow.optJSONObject("button2");
                boolean isOnlyOne = true;
                if (button2 != null) {
                    isOnlyOne = false;
                    yxf_safe_two.setVisibility(View.VISIBLE);
                    yxf_safe_bt_big.setVisibility(View.GONE);

                    String text = button2.optString("text");
                    final String action = button2.optString("action");
                    final String actionType = button2.optString("actionType");
                    yes.setText(text);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handClick(action, actionType);
                        }
                    });
                } else {
                    yxf_safe_two.setVisibility(View.GONE);
                    yxf_safe_bt_big.setVisibility(View.VISIBLE);
                }

                // button1 goes to the big button when it is the only button, and to "no" when
                // button2 exists. For example, {"button1":{"text":"OK","actionType":"0"}} alone
                // gives a single big "OK" button that closes the dialog. With neither button
                // present, the big button shows with no text or listener set here.
                JSONObject button1 = popupWindow.optJSONObject("button1");
                if (button1 != null) {
                    String text = button1.optString("text");
                    final String action = button1.optString("action");
                    final String actionType = button1.optString("actionType");
                    if (isOnlyOne) {
                        yxf_safe_bt_big.setText(text);
                        yxf_safe_bt_big.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handClick(action, actionType);
                            }
                        });
                    } else {
                        no.setText(text);
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handClick(action, actionType);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * actionType is matched as a string from "0" to "4". A missing actionType becomes "" through
     * optString, as does any other value, and then nothing happens and the dialog stays open.
     */
    private void handClick(String action, String actionType) {
        switch (actionType) {
            case "0":
                dismiss();
                break;
            case "1":
                //在内部web中打开
                FloatWebActivity.Settings settings = FloatWebActivity.Settings.create().isCenter("false");
                FloatWebActivity.jump(GameSDKApi.getAcontext(), Constants.WEBVIEWURL + action, settings,true);
                dismiss();
                break;
            case "2":
                //用外部浏览器打开
                Intent intent = new Intent();
                // Type 2 hands the URI parsed from action to an ACTION_VIEW intent, started from
                // the dialog's activity.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(action);
                intent.setData(content_url);
                mActivity.startActivity(intent);
                dismiss();
                break;
            case "3":
                //清除用户信息并返回首页
                dismiss();
                // Type 3 clears the stored user info. While the dialog's activity is not
                // finishing, it then calls goHome and finishes both the SDK context activity and
                // the current activity, each only if it is not already finishing.
                SDKAppService.yxfUserInfo = null;
                if (!mActivity.isFinishing()){
                    Activity currAct = GameSDKApi.currAct;
                    Activity acontext = GameSDKApi.getAcontext();
                    JSUtils.goHome(acontext);
                    if (!acontext.isFinishing())
                        acontext.finish();
                    if (!currAct.isFinishing())
                        currAct.finish();
                }
                break;
            case "4":
                //直接在内部web中打开链接
                // Unlike type 1, the URL is used as given, with no prefix.
                FloatWebActivity.jump(GameSDKApi.getAcontext(), action, FloatWebActivity.Settings.create().orientation("s"),false);
                dismiss();
                break;
        }
    }
}
