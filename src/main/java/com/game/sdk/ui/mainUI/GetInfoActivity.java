package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.game.sdk.domain.RoleResult;
import com.game.sdk.util.MResource;

/**
 * Info screen showing the last role-info request and its result. setInfo is called on the main
 * thread whether or not the screen is open; an open screen is refreshed at once.
 */
public class GetInfoActivity extends Activity {

    private static String lastRequest = "";
    private static String lastResult = "";
    private static GetInfoActivity shown;

    private TextView tv_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutID(this, "a_sdk_activity_get_info"));
        tv_info = findViewById(MResource.getIdentifier(this, "id", "tv_info"));
        shown = this;
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shown == this) {
            shown = null;
        }
    }

    public static void setInfo(String text) {
        lastRequest = text;
        lastResult = "";
        if (shown != null) {
            shown.refresh();
        }
    }

    public static void setInfo(RoleResult result) {
        lastResult = "提交用户角色信息结果-----code = " + result.getCode() + ", msg = " + result.getMsg();
        if (shown != null) {
            shown.refresh();
        }
    }

    private void refresh() {
        tv_info.setText(lastRequest + "\n\n" + lastResult);
    }
}
