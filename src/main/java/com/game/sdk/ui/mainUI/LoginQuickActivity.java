/*
 * Shows a joint-login screen that signs the player in through another app and then hands off to
 * sub-account selection. On create it reads the last login record from TokenKit and binds the
 * views. When SDKAppService.isAutomatic is set and the last login type was TokenKit.Type.buff, it
 * hides the layout and replays the saved phone and token through NewLoginNet. Pressing login
 * launches the app whose package BuffTypeHelper returns, for a result; a success code in
 * onActivityResult turns the returned token into a phone number and passes it to
 * NewLoginNet.callLoginWith_Phone_SMS. Both paths end in mPhoneLoginCallBack, which either opens
 * SubAccountActivity and finishes or falls back to loginFail.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.domain.BuffPhoneRes;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.domain.NewPhoneLoginBean;
import com.game.sdk.domain.NewPhoneLoginCallBack;
import com.game.sdk.task.CollectData;
import com.game.sdk.task.NewLoginNet;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.MResource;
import com.game.sdk.util.TokenKit;
import com.game.sdk.util.Util;
import com.game.sdk.util.helper.BuffTypeHelper;
import com.game.sdk.util.helper.NetStatusUtils;

import org.json.JSONObject;

/**
 * 联合登陆页面
 */
public class LoginQuickActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "LoginQuickActivity";

    private TextView otherLogin;
    private Button login;
    private ViewGroup layout;
    private String lastLoginType;
    private String phone;
    private String token;
    /**
     * Request code that onActivityResult matches to recognise the other app's reply.
     */
    private static final int CODE_BUFF_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameSDKApi.setOrientation(this);
        setContentView(MResource.getLayoutID(this, "a_sdk_activity_login_quick"));
        initData();
        initView();
        // initData and initView must both run first, because autoLogin reads lastLoginType, phone
        // and token and hides layout.
        autoLogin();
    }

    private void initData() {
        // 上一次登录类型
        lastLoginType = TokenKit.getLastLoginInfo(this).optString("type");

        // 最近登录-新联合的数据
        JSONObject json = TokenKit.getLastLoginInfo(this, TokenKit.Type.buff);
        // A missing phone or token also becomes an empty string and is sent as it is by autoLogin.
        phone = json.optString("phone");
        token = json.optString("token");
    }

    private void initView() {
        layout = findViewById(MResource.getIdentifier(this, "id", "layout"));
        otherLogin = findViewById(MResource.getIdentifier(this, "id", "other_login"));
        login = findViewById(MResource.getIdentifier(this, "id", "login"));
        otherLogin.setOnClickListener(this);
        login.setOnClickListener(this);
    }

    private void autoLogin() {
        // 免登录流程
        if (SDKAppService.isAutomatic) {
            // Only the buff type starts the silent login; any other last type leaves the screen
            // visible and waits for a click.
            if (lastLoginType.equals(TokenKit.Type.buff.name())) {
                // The layout stays hidden while the silent login runs, and loginFail shows it
                // again if that login fails.
                layout.setVisibility(View.INVISIBLE);
                //新联合登录方式
                NewLoginNet.callLoginWith_Phone_Token(phone, token, mPhoneLoginCallBack);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Finishing after the jump keeps this screen off the back stack.
        if (v == otherLogin) {
            LoginActivity.jump(this);
            finish();
        } else if (v == login) {
            // 跳转Buff进行登录
            combineLogin();
        }
    }

    /**
     * 跳转Buff app进行登录
     */
    private void combineLogin() {
        // Returns without doing anything when NetStatusUtils.enableLogin reports true.
        if (NetStatusUtils.enableLogin(this)) {
            return;
        }

        LogUtil.getInstance(TAG).business("联合登陆");
        // The button stays disabled until loginFail re-enables it or the success callback finishes
        // the activity, so repeated taps cannot launch the other app twice.
        login.setEnabled(false);
        String packageName = BuffTypeHelper.getPackageName();
        boolean installed = Util.checkAppExist(this, packageName);
        if (installed) {// buff app安装
            ComponentName name = new ComponentName(packageName, "com.anjiu.buff.mvp.ui.activity.SdkLoginActivity");
            Intent intent = new Intent();
            // SDKAppService.gameid must hold a whole number, or Integer.parseInt throws
            // NumberFormatException.
            intent.putExtra("gameid", Integer.parseInt(SDKAppService.gameid));
            intent.setComponent(name);
            startActivityForResult(intent, CODE_BUFF_LOGIN);
        } else {
            loginFail("登录失败，未安装Buff app");
            // Each failure point reports its own code under LOGIN_QUICK: "1" app not installed,
            // "2" non-OK result, "3" no data, "4" cancelled, "5" code 1001, "6" phone lookup or
            // game login failure; "0" marks a manual success.
            CollectData.getInstance().collect(this, CollectData.LOGIN, CollectData.LOGIN_QUICK, "1");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.getInstance(TAG).d(String.format("onActivityResult requestCode = %s, resultCode = %s", requestCode, resultCode));
        // Any result other than RESULT_OK, including the user backing out, is treated as a
        // cancellation.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_BUFF_LOGIN:
                    if (data == null) {
                        loginFail("未知错误");
                        CollectData.getInstance().collect(this, CollectData.LOGIN, CollectData.LOGIN_QUICK, "3");
                        return;
                    }
                    // A missing "code" becomes -1. That value, like any other code not listed
                    // below, matches no case, so no action is taken.
                    int code = data.getIntExtra("code", -1);
                    LogUtil.getInstance(TAG).d("onActivityResult code = " + code);
                    String msg = data.getStringExtra("message");
                    switch (code) {
                        case 1001:// 登录异常
                            loginFail(msg);
                            CollectData.getInstance().collect(this, CollectData.LOGIN, CollectData.LOGIN_QUICK, "5");
                            break;
                        case 0:// 登录成功
                            // On success the "data" extra holds a token that getBuffPhone
                            // exchanges for the player's phone number.
                            String gameToken = data.getStringExtra("data");
                            NewLoginNet.getBuffPhone(gameToken, new IBaseCallBack<BuffPhoneRes>() {
                                @Override
                                public void onSuccess(BuffPhoneRes params) {
                                    // The response is kept in SDKAppService.sBuffData, and its
                                    // phone overwrites the field that is later passed to
                                    // SubAccountActivity.
                                    SDKAppService.sBuffData = params;
                                    phone = params.getData().getPhone();
                                    //新联合登录,登录游戏
                                    DialogUtil.showDialog(LoginQuickActivity.this, "正在进行安全登录检查...");
                                    // An empty string goes in as the SMS code, followed by true
                                    // and the bufFlag from the lookup.
                                    NewLoginNet.callLoginWith_Phone_SMS(phone, "", mPhoneLoginCallBack, true, params.getData().getBufFlag());
                                }

                                @Override
                                public void onFail(String msg) {
                                    loginFail(msg);
                                    CollectData.getInstance().collect(LoginQuickActivity.this, CollectData.LOGIN, CollectData.LOGIN_QUICK, "6");
                                }
                            });
                            break;
                        case 1:// 登录取消
                            loginFail("登录取消");
                            CollectData.getInstance().collect(this, CollectData.LOGIN, CollectData.LOGIN_QUICK, "4");
                            break;
                    }
                    break;
            }
        } else {
            loginFail("登录取消，请重试");
            CollectData.getInstance().collect(this, CollectData.LOGIN, CollectData.LOGIN_QUICK, "2");
        }
    }

    private void loginFail(String msg) {
        // Clearing isAutomatic means a failed silent login is not tried again, and later successes
        // are collected as manual ones with code "0".
        if (SDKAppService.isAutomatic) {
            SDKAppService.isAutomatic = false;
            layout.setVisibility(View.VISIBLE);
        }
        DialogUtil.toast(LoginQuickActivity.this, msg);
        login.setEnabled(true);
    }

    /**
     * Starts this screen from any Context; no extras are needed because onCreate reads everything
     * from TokenKit.
     */
    public static void jump(Context context) {
        Intent intent = new Intent(context, LoginQuickActivity.class);
        LogUtil.getInstance(TAG).business("联合登录页面");
        context.startActivity(intent);
    }

    /**
     * 新联合登陆回调
     */
    NewPhoneLoginCallBack mPhoneLoginCallBack = new NewPhoneLoginCallBack() {
        // Created with the activity instance, so it already exists when autoLogin runs in
        // onCreate; both the token replay and the manual onActivityResult path report here.
        @Override
        public void call(NewPhoneLoginBean bean) {
            // A null bean is handled like a failed login and collected as "6".
            if (bean == null) {
                CollectData.getInstance().collect(LoginQuickActivity.this, CollectData.LOGIN, CollectData.LOGIN_QUICK, "6");
                loginFail("未知错误");
                return;
            }
            if (bean.getCode() == 0) {
                // Sets the global SDKAppService.buffLogin flag before leaving this screen.
                SDKAppService.buffLogin = true;
                if (!SDKAppService.isAutomatic) {
                    CollectData.getInstance().collect(LoginQuickActivity.this, CollectData.LOGIN, CollectData.LOGIN_QUICK, "0");
                }
                NewPhoneLoginBean.NewPhoneLoginData data = bean.getData();
                // Closes the progress dialog opened in onSuccess; the automatic path opens none
                // here.
                DialogUtil.dismissDialog();
                // Hands the phone, phone token, account names and userDataMap to
                // SubAccountActivity, then finishes so that back does not return here.
                SubAccountActivity.jump(LoginQuickActivity.this, phone, data.getPhoneToken(), data.getUsernames(), data.userDataMap);
                LoginQuickActivity.this.finish();
            } else {
                CollectData.getInstance().collect(LoginQuickActivity.this, CollectData.LOGIN, CollectData.LOGIN_QUICK, "6");
                loginFail(bean.getMessage());
            }
        }
    };
}
