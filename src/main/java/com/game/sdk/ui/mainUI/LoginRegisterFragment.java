/*
 * Registers a new account from a name and password and logs straight in. Each time the page
 * becomes visible, and whenever the change link is tapped, QuickLoginAsyTask fetches a generated
 * username from the server and writes it into the account field. Two text watchers enable the
 * login button only while both fields hold more than five trimmed characters. A tap on the button
 * checks the network, the account and the protocol checkbox. UserLoginAccountAsyTask then posts
 * the credentials with optional extra fields and, on success, stores the user in SDKAppService and
 * TokenKit, reports through GameSDKApi and finishes the host activity. Failures re-enable the
 * button through registerError.
 */
package com.game.sdk.ui.mainUI;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.bean.BuffInfo;
import com.game.sdk.domain.GameUserInfo;
import com.game.sdk.domain.NewLoginBean;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.YxfUserInfo;
import com.game.sdk.task.BaseNetTask;
import com.game.sdk.task.CollectData;
import com.game.sdk.ui.dialog.ProtocolTipDialog;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.SpUtil;
import com.game.sdk.util.Tip;
import com.game.sdk.util.TokenKit;
import com.game.sdk.util.Util;
import com.game.sdk.util.helper.NetStatusUtils;
import com.game.sdk.util.input.InputFilterLetterOrDigit;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRegisterFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "LoginRegisterFragment";

    private EditText et_account, et_pwd;
    private Button btn_login;
    private ImageView iv_del;
    /**
     * Set in onAttach and used for every MResource lookup, toast and request. onAttach runs before
     * onCreateView, so it is set by the time the views are built.
     */
    private Context context;
    private TextView tv_protocol, tv_privacy, tv_change;
    private CheckBox mProtocolCheckBox;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e(TAG, "onAttach: " );
        this.context = context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: " );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: " );
        View view = inflater.inflate(MResource.getLayoutID(context, "a_sdk_activity_login_register"), container, false);
        initView(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A new account name is requested each time the page becomes visible, replacing whatever
        // was typed in et_account.
        if(isVisibleToUser) {
            new QuickLoginAsyTask().postExecute();
        }
    }
    private void initView(View v) {
        et_account = v.findViewById(MResource.getIdentifier(context, "id", "et_account"));
        et_pwd = v.findViewById(MResource.getIdentifier(context, "id", "et_pwd"));
        btn_login = v.findViewById(MResource.getIdentifier(context, "id", "btn_login"));
        iv_del = v.findViewById(MResource.getIdentifier(context, "id", "a_sdk_iv_del"));
        tv_protocol = v.findViewById(MResource.getIdentifier(context, "id", "tv_protocol"));
        tv_privacy = v.findViewById(MResource.getIdentifier(context, "id", "tv_privacy"));
        mProtocolCheckBox = v.findViewById(MResource.getIdentifier(context, "id", "a_sdk_protocol_check_box"));
        tv_change = v.findViewById(MResource.getIdentifier(context, "id", "a_sdk_tv_change"));

        // Html.fromHtml on text without tags gives back the same characters as a Spanned.
        tv_protocol.setText(Html.fromHtml("《用户协议》"));
        tv_privacy.setText(Html.fromHtml("《隐私政策》"));
        btn_login.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);
        tv_change.setOnClickListener(this);
        // Account input passes through InputFilterLetterOrDigit, built with the argument 12.
        et_account.setFilters(new InputFilter[]{new InputFilterLetterOrDigit(12)});
        listenEditext();
    }

    private void listenEditext() {
        // GameSDKApi.focusEt receives the password field before any listeners are added.
        GameSDKApi.getInstance(getActivity()).focusEt(et_pwd);
        //account et focus change
        et_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon shows only while the focused account field holds non-blank text,
                // and it hides whenever focus leaves.
                if (hasFocus) {
                    if (!"".equals(et_account.getText().toString().trim())) {
                        iv_del.setVisibility(View.VISIBLE);
                    }
                } else {
                    iv_del.setVisibility(View.GONE);
                }
            }
        });
        //account text change
        et_account.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The text is not trimmed here, so spaces alone still count as input and get size
                // 12, though their trimmed length then fails the length check.
                if (!"".equals(s.toString())) {
                    et_account.setTextSize(12);
                    if (et_account.isFocused()) {
                        iv_del.setVisibility(View.VISIBLE);
                    }
                    // Login enables only when both trimmed values exceed 5 characters: account
                    // "abc123" (6) with password "12345" (5) stays disabled until a sixth password
                    // character is typed.
                    if (!"".equals(et_pwd.getText().toString().trim()) && et_pwd.getText().toString().trim().length() > 5 && s.toString().trim().length() > 5) {
                        btn_login.setEnabled(true);
                    } else {
                        btn_login.setEnabled(false);
                    }
                } else {
                    // Empty text drops the size to 10, hides the clear icon and disables login.
                    et_account.setTextSize(10);
                    iv_del.setVisibility(View.GONE);
                    btn_login.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //password text change
        et_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!"".equals(s.toString().trim())) {
                    // Applies the same rule as the account watcher, so the button state follows
                    // both fields whichever one changes.
                    if (!"".equals(et_account.getText().toString().trim()) && s.toString().trim().length() > 5 && et_account.getText().toString().trim().length() > 5) {
                        btn_login.setEnabled(true);
                    } else {
                        btn_login.setEnabled(false);
                    }
                } else {
                    btn_login.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view's id with a name looked up through MResource.
        if (v.getId() == MResource.getIdentifier(context, "id", "a_sdk_iv_del")) {
            // Clearing both fields fires the watchers, which disable login and hide the clear
            // icon.
            et_account.setText("");
            et_pwd.setText("");

        } else if (v.getId() == MResource.getIdentifier(context, "id", "btn_login")) {
            // Returns without action when NetStatusUtils.enableLogin reports true.
            if (NetStatusUtils.enableLogin(context)) {
                return;
            }
            String account = et_account.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                DialogUtil.toast(context, Tip.USERNAME_EMPTY);
                et_account.requestFocus();
                return;
            }

            String pwd = et_pwd.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                // A blank password is replaced by the trimmed hint text of et_pwd.
                pwd = et_pwd.getHint().toString().trim();
            }

            // 协议未勾选
            if (!mProtocolCheckBox.isChecked()) {
                // Accepting the dialog ticks the box and clicks login again, which runs every
                // check above once more before submitting.
                new ProtocolTipDialog(getActivity(), () -> {
                    mProtocolCheckBox.setChecked(true);
                    btn_login.performClick();
                }).show();
                return;
            }

            // Stays disabled until registerError re-enables it; on success the host activity
            // finishes instead.
            btn_login.setEnabled(false);
            DialogUtil.showDialog(context, "正在注册中...");

            CollectData.getInstance().collect(context, CollectData.REGISTER, CollectData.REGISTER_CLICK_REGISTER, null);
            new UserLoginAccountAsyTask(account, pwd).postExecute();
        } else if (v.getId() == MResource.getIdentifier(context, "id", "tv_protocol")) {
            // The tap is collected before the network check, so it is recorded even when offline.
            CollectData.getInstance().collect(context, CollectData.REGISTER, CollectData.REGISTER_PROTOCOL, null);
            if (!NetworkImpl.isNetWorkConneted(context)) {
                DialogUtil.toast(context, Tip.NET_WORSE);
                return;
            }
            // Both links open FloatWebActivity with the same "protocol" centre setting and differ
            // only in the address loaded.
            FloatWebActivity.Settings settings = FloatWebActivity.Settings.create().isCenter("protocol");
            FloatWebActivity.jump(getActivity(), "https://protocol.sdk-vendor.example/protocol?recordUuid=7cba10bb-cca2-4a8c-9455-ad5feee7efb1", settings, true);
        } else if (v.getId() == MResource.getIdentifier(context, "id", "tv_privacy")) {
            //隐私政策
            if (!NetworkImpl.isNetWorkConneted(context)) {
                DialogUtil.toast(context, Tip.NET_WORSE);
                return;
            }
            FloatWebActivity.Settings settings = FloatWebActivity.Settings.create().isCenter("protocol");
            FloatWebActivity.jump(getActivity(), "https://protocol.sdk-vendor.example/protocol?recordUuid=7f7ef37a-1cc0-4b8a-bff3-02d16a8c4360", settings, true);
        } else if (v.getId() == MResource.getIdentifier(context, "id", "a_sdk_tv_change")) {
            // The change link asks the server for another generated account name.
            new QuickLoginAsyTask().postExecute();
        }
    }

    /**
     * 获取快速注册账号异步操作
     */
    public class QuickLoginAsyTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        protected ResultCode doInBackground(Void... params) {
            // Any exception is caught and leaves result null, which onPostExecute reports with
            // Tip.NET_WORSE.
            ResultCode result = null;
            try {
                JSONObject json = new JSONObject();
                // addCommonParam returns the object to send, and its return value replaces json.
                json = GetDataImpl.addCommonParam(json);
                result = GetDataImpl.getInstance(context).quickAccountPwd(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(final ResultCode result) {
            super.onPostExecute(result);
            try {
                // Errors while dismissing are caught and printed, so the result is still handled.
                DialogUtil.dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == null) {
                DialogUtil.toast(context, Tip.NET_WORSE);
                return;
            }

            // Code 0 puts the returned username into the account field, which fires the account
            // watcher and can enable login once the password is long enough.
            if (result.code == 0) {
                // 数据
                et_account.setText(result.username);
            } else {
                // 提示
                if (!DialogUtil.lastRequestFailed) {
                    // The server message is suppressed while DialogUtil.lastRequestFailed is true.
                    DialogUtil.toast(context, result.message);
                }
            }
        }

        public void postExecute() {
            // A value of 1 runs the task on BaseNetTask.TASK_EXECUTOR; any other value uses
            // AsyncTask.execute and its default executor.
            if (BaseNetTask.ASYNC_TASK_CONFIG == 1) {
                executeOnExecutor(BaseNetTask.TASK_EXECUTOR);
            } else {
                execute();
            }
        }
    }

    /**
     * 注册异步操作
     */
    public class UserLoginAccountAsyTask extends AsyncTask<Void, Void, NewLoginBean> {
        /**
         * Captured on the UI thread when the task is created, so later edits to the fields do not
         * change the request.
         */
        private String account;
        private String pwd;

        public UserLoginAccountAsyTask(String account, String pwd) {
            this.account = account;
            this.pwd = pwd;
        }

        @Override
        protected NewLoginBean doInBackground(Void... params) {
            NewLoginBean bean = null;
            try {
                JSONObject object = new JSONObject();
                object.put("username", account);
                object.put("password", pwd);
                // 注册登录上传Buff信息
                if (Util.checkAndUpdateBuffInfo(context)) {
                    object.put("fanChannel", BuffInfo.getFanChannel());
                    object.put("buffAppUserId", BuffInfo.getAppUserId());
                    // 更新shared preference
                    SpUtil.saveBuffInfo(BuffInfo.getFanChannel(), BuffInfo.getAppUserId(), BuffInfo.getBuffToken());
                }
                // 上传从预加载token获取的信息
                if (Util.hasPreLoadBuffToken()) {
                    // When Util.hasPreLoadBuffToken is true, fastLogin and agentName from
                    // SDKAppService.preLoadBuffToken are added as well.
                    int fastLogin = SDKAppService.preLoadBuffToken.getData().getFastLogin();
                    object.put("fastLogin", fastLogin);

                    String agentName = SDKAppService.preLoadBuffToken.getData().getAgentName();
                    object.put("agentName", agentName);
                }
                // Network fields are appended last, after all account fields are in place.
                NetStatusUtils.appendNetParams(object);
                String resp = GetDataImpl.getInstance(context).quickLogin(object.toString());
                bean = NewLoginBean.parseJson(resp);
            } catch (JSONException e) {
                // A JSONException closes the dialog and leaves bean null, which onPostExecute
                // reports with Tip.NET_WORSE.
                DialogUtil.dismissDialog();
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(final NewLoginBean bean) {
            super.onPostExecute(bean);
            DialogUtil.dismissDialog();
            // A null bean re-enables login and shows the poor-network tip.
            if (bean == null) {
                registerError(Tip.NET_WORSE);
                return;
            }
            if (bean.getCode() == 0) {
                // 注册成功
                CollectData.getInstance().collect(context, CollectData.LOGIN, CollectData.LOGIN_USER_LOGIN, account);

                // Popup and close status are read from the response and passed unchanged to
                // go_saveLoginSuccessData.
                int isPopupBind = bean.getData().getPopupStatus();
                int closeStatus = bean.getData().getCloseStatus();
                //保存游戏账号id和游戏账号
                GameUserInfo gameUserInfo = new GameUserInfo();
                gameUserInfo.gameUserid = bean.getData().getGameUserid();
                gameUserInfo.gameUsername = bean.getData().getGameUsername();
                YxfUserInfo yxfUserInfo = new YxfUserInfo();
                // The saved username is the typed account, not the gameUsername from the response.
                yxfUserInfo.username = account;
                yxfUserInfo.setToken(bean.getData().getToken());
                yxfUserInfo.setCPToken(bean.getData().getCpToken());
                //保存到缓存
                SDKAppService.gameUserInfo = gameUserInfo;
                // Both objects replace the ones held in SDKAppService.
                SDKAppService.yxfUserInfo = yxfUserInfo;
                // TokenKit saves the account with an empty second argument, the new token and
                // Type.username.
                TokenKit.saveUserInfo(context, account, "", yxfUserInfo.getToken(), TokenKit.Type.username);

                GameSDKApi.go_saveLoginSuccessData(LoginRegisterFragment.this.getActivity(), isPopupBind, closeStatus);
                // Finishing the host activity also ends this fragment.
                LoginRegisterFragment.this.getActivity().finish();
            } else {
                // Server-side errors show the response message and re-enable login.
                registerError(bean.getMessage());
            }
        }

        public void postExecute() {
            if (BaseNetTask.ASYNC_TASK_CONFIG == 1) {
                executeOnExecutor(BaseNetTask.TASK_EXECUTOR);
            } else {
                execute();
            }
        }
    }

    /**
     * 注册错误
     */
    private void registerError(String error) {
        // Re-enables the button that onClick disabled, then shows the error.
        btn_login.setEnabled(true);
        DialogUtil.toast(context, error);
    }

}
