/*
 * Sets up the three-tab top bar shared by the login screens and marks one tab as selected. Every
 * view is looked up by resource name through MResource, so the calling activity's layout has to
 * contain each of these ids. The help link on the right is shown only when SDKAppService.tipLink
 * is non-empty, and it opens that link in FloatWebActivity.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.SDKAppService;
import com.game.sdk.ui.mainUI.FloatWebActivity;

public class LoginTopBar {

    /**
     * show_index 1, 2 or 3 selects the phone, password or fast-register tab; any other value
     * leaves all three unselected. Returns the three tab containers in that order, so index 0 is
     * tab 1.
     */
    public static View[] top_bar(final Activity activity, int show_index) {
        // 手机号登入
        View v1 = activity.findViewById(MResource.getIdentifier(activity, "id", "login_topbar_ll1"));
        // 密码登入
        View v2 = activity.findViewById(MResource.getIdentifier(activity, "id", "login_topbar_ll2"));
        // 快速注册
        View v3 = activity.findViewById(MResource.getIdentifier(activity, "id", "login_topbar_ll3"));

        View[] views = {v1, v2, v3};
        // 手机号登入
        TextView tv_phone_title = (TextView) activity.findViewById(MResource.getIdentifier(activity, "id", "login_topbar_tv1"));
        // 密码登入
        TextView tv_gamer_title = (TextView) activity.findViewById(MResource.getIdentifier(activity, "id", "login_topbar_tv2"));
        // 快速注册
        TextView tv_fast_registe_title = (TextView) activity.findViewById(MResource.getIdentifier(activity, "id", "login_topbar_tv3"));

        // 底部样式
        // 手机号登入
        View tv_phone_style = activity.findViewById(MResource.getIdentifier(activity, "id", "login_topbar_v1"));
        // 密码登入
        View tv_gamer_style = activity.findViewById(MResource.getIdentifier(activity, "id", "login_topbar_v2"));
        // 快速注册
        View tv_fast_registe_style = activity.findViewById(MResource.getIdentifier(activity, "id", "login_topbar_v3"));

        View login_topbar_right_tip = activity.findViewById(MResource.getIdentifier(activity, "id", "login_topbar_right_tip"));
        // 是否显示说明链接
        if (TextUtils.isEmpty(SDKAppService.tipLink)) {
            login_topbar_right_tip.setVisibility(View.GONE);
        } else {
            login_topbar_right_tip.setVisibility(View.VISIBLE);
            // The listener reads SDKAppService.tipLink when clicked, not the value tested above.
            login_topbar_right_tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Settings values are passed as strings, orientation "s" and isCenter "false",
                    // and are interpreted by FloatWebActivity.
                    FloatWebActivity.Settings settings = FloatWebActivity.Settings
                            .create()
                            .orientation("s")
                            .isCenter("false");
                    FloatWebActivity.jump(activity, "" + SDKAppService.tipLink, settings, false);
                }
            });
        }

        // Every tab is first reset to a hidden underline and the gray_result color. The switch
        // below then only highlights the chosen tab, and calling again with another index moves
        // the selection without leftovers.
        tv_phone_style.setVisibility(View.INVISIBLE);
        tv_gamer_style.setVisibility(View.INVISIBLE);
        tv_fast_registe_style.setVisibility(View.INVISIBLE);
        tv_phone_title.setTextColor(MResource.getColorInt(activity, "yxf_sdk_gray_result"));
        tv_gamer_title.setTextColor(MResource.getColorInt(activity, "yxf_sdk_gray_result"));
        tv_fast_registe_title.setTextColor(MResource.getColorInt(activity, "yxf_sdk_gray_result"));

        switch (show_index) {
            case 1:
                tv_phone_style.setVisibility(View.VISIBLE);
                tv_phone_title.setTextColor(MResource.getColorInt(activity, "yxf_sdk_gray_title"));
                break;
            case 2:
                tv_gamer_style.setVisibility(View.VISIBLE);
                tv_gamer_title.setTextColor(MResource.getColorInt(activity, "yxf_sdk_gray_title"));
                break;
            case 3:
                tv_fast_registe_style.setVisibility(View.VISIBLE);
                tv_fast_registe_title.setTextColor(MResource.getColorInt(activity, "yxf_sdk_gray_title"));
                break;
            default:
                break;
        }


        return views;
    }
}
