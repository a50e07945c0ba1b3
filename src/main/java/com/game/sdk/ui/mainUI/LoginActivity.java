package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.game.sdk.GameSDKApi;
import com.game.sdk.task.CollectData;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.LoginTopBar;
import com.game.sdk.util.MResource;
import com.game.sdk.util.TokenKit;

/**
 * 登录页面: three tabs (phone login, password login, quick register) drawn by LoginTopBar, each a
 * fragment that is created the first time its tab is shown.
 */
public class LoginActivity extends FragmentActivity implements ILoginOperate, View.OnClickListener {

    private static final String TAG = "LoginActivity";

    private View layout;
    private View[] tabs;
    private final Fragment[] fragments = new Fragment[3];
    private int showIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameSDKApi.setOrientation(this);
        setContentView(MResource.getLayoutID(this, "a_sdk_activity_login"));
        layout = findViewById(MResource.getIdentifier(this, "id", "layout"));

        // Opening on the tab of the last login lets that fragment run its silent login: phone and
        // buff logins live on the phone tab, username logins on the password tab.
        String lastType = TokenKit.getLastLoginInfo(this).optString("type");
        int index = 1;
        if (lastType.equals(TokenKit.Type.username.name())) {
            index = 2;
        }
        showTab(index);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i] && showIndex != i + 1) {
                showTab(i + 1);
            }
        }
    }

    /**
     * @param index 1 phone login, 2 password login, 3 quick register
     */
    private void showTab(int index) {
        showIndex = index;
        tabs = LoginTopBar.top_bar(this, index);
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] == null) {
                // After a re-creation the fragment manager already holds the restored fragments.
                fragments[i] = manager.findFragmentByTag("login_tab" + (i + 1));
            }
            if (i == index - 1) {
                if (fragments[i] == null) {
                    fragments[i] = newTab(index);
                    transaction.add(MResource.getIdentifier(this, "id", "fl_login_content"), fragments[i], "login_tab" + index);
                } else {
                    transaction.show(fragments[i]);
                }
            } else if (fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commitNowAllowingStateLoss();

        if (index == 3) {
            CollectData.getInstance().collect(this, CollectData.REGISTER, CollectData.REGISTER_PAGE, null);
            // The register page fetches a generated account whenever it becomes visible.
            fragments[2].setUserVisibleHint(true);
        }
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 2:
                return new LoginPwdFragment();
            case 3:
                return new LoginRegisterFragment();
            default:
                return new LoginPhoneFragment();
        }
    }

    @Override
    public void setLayoutVisible(boolean visible) {
        layout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public static void jump(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        LogUtil.getInstance(TAG).business("登录页面");
        context.startActivity(intent);
    }
}
