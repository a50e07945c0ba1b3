/*
 * Runs a username-and-password login screen inside a fragment. It restores saved accounts, lets
 * the user pick one from a drop-down, and sends either a password login or a saved-token login
 * through NewLoginNet, with the answer handled in mLoginCallBack. The focus listeners, text
 * watchers, drop-down and click handler all share the fields passwdFlag, innerFlag and token. When
 * passwdFlag is false, the password box holds a placeholder standing for a stored token; when it
 * is true, the typed password is sent. On success the session is published to SDKAppService and
 * the host activity finishes; on failure the stored token for that username is cleared and the
 * form is re-enabled.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.domain.GameUserInfo;
import com.game.sdk.domain.NewLoginBean;
import com.game.sdk.domain.NewLoginCallBack;
import com.game.sdk.domain.YxfUserInfo;
import com.game.sdk.task.CollectData;
import com.game.sdk.task.NewLoginNet;
import com.game.sdk.ui.dialog.ProtocolTipDialog;
import com.game.sdk.ui.weight.MyMaxHeightListView;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.Tip;
import com.game.sdk.util.TokenKit;
import com.game.sdk.util.helper.NetStatusUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host context must implement ILoginOperate, or the cast in onAttach throws a
 * ClassCastException.
 */
public class LoginPwdFragment extends Fragment implements View.OnClickListener {

    /**
     * 用户名编辑栏
     */
    private EditText et_account;
    /**
     * 密码编辑栏
     */
    private EditText et_pwd;
    /**
     * 用户名后面的小箭头的图片
     */
    private ImageView iv_userselect;
    /**
     * 删除用户名的小叉叉
     */
    private ImageView iv_del;
    /**
     * Built lazily by the first userSelect call and reused afterwards; the row delete button
     * dismisses it once the account list is empty.
     */
    private PopupWindow pw_select_user;
    /**
     * Set just before the code writes the placeholder into et_pwd, so the password watcher ignores
     * that one change; the watcher resets it to false.
     */
    private boolean innerFlag; // 内部性的改变数据的flag
    /**
     * False while the password box stands for a stored token, so login sends the token. It becomes
     * true when no saved account exists or when any real edit (including clearing) reaches the
     * password watcher.
     */
    private boolean passwdFlag; // 默认为false
    /**
     * 用来存储用户信息
     */
    private List<YxfUserInfo> userList = new ArrayList<YxfUserInfo>();
    /**
     * The host activity, cast in onAttach; used only to show or hide the host's login layout.
     */
    private ILoginOperate operator;
    private Context context;
    private TextView bt_forget; // 忘记密码
    private PwAdapter pw_adapter;// 点击向下的箭头显示下拉框，下拉框内的内容adapter
    private Button btn_login; // 登进游戏
    /**
     * Kept in sync by the password watcher; onClick reads this field rather than the view.
     */
    private String passwd;
    /**
     * Kept in sync by the account watcher, untrimmed; the success callback also saves the session
     * under this value.
     */
    private String username;
    private static final String TAG = "LoginPwdActivity";
    private View rl_login_pwd;
    private RelativeLayout rl_username;
    // 登陆框下面的单选框
    private CheckBox mCheckBox;
    //协议
    private TextView mProtocol;
    //隐私
    private TextView mPrivacy;
    //token
    private String token;

    /**
     * A null bean and any code other than 0 both go to loginFail, the first with a fixed message
     * and the second with the server message. Code 0 builds the game-side and SDK-side user
     * objects, publishes them to static SDKAppService fields, and saves the username with the new
     * token, so a later launch can use token login. It then passes the popup and close status to
     * GameSDKApi, closes the progress dialog, hides the layout and finishes the activity.
     */
    NewLoginCallBack mLoginCallBack = new NewLoginCallBack() {
        @Override
        public void call(NewLoginBean newLoginBean) {
            if (newLoginBean == null) {
                loginFail("未知错误");
                return;
            }
            switch (newLoginBean.getCode()) {
                case 0:
                    int popupStatus = newLoginBean.getData().getPopupStatus();
                    int closeStatus = newLoginBean.getData().getCloseStatus();
                    GameUserInfo userInfo = new GameUserInfo();
                    userInfo.gameUserid = newLoginBean.getData().getGameUserid();
                    userInfo.gameUsername = newLoginBean.getData().getGameUsername();
                    YxfUserInfo xfUserInfo = new YxfUserInfo();
                    xfUserInfo.username = username;
                    xfUserInfo.setToken(newLoginBean.getData().getToken());
                    xfUserInfo.setCPToken(newLoginBean.getData().getCpToken());
                    SDKAppService.gameUserInfo = userInfo;
                    SDKAppService.yxfUserInfo = xfUserInfo;
                    TokenKit.saveUserInfo(context, username, "", xfUserInfo.getToken(), TokenKit.Type.username);
                    GameSDKApi.go_saveLoginSuccessData(getActivity(), popupStatus, closeStatus);
                    DialogUtil.dismissDialog();
                    hideLayout();
                    finish();
                    break;
                default:
                    loginFail(newLoginBean.getMessage());
                    break;

            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e(TAG, "onAttach: ");
        // The cast fails immediately if the host does not implement ILoginOperate, rather than
        // failing later at first use.
        this.context = context;
        operator = (ILoginOperate) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and all view ids are resolved by name through MResource at runtime.
        View view = inflater.inflate(MResource.getLayoutID(context, "a_sdk_activity_login_pwd"), container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        rl_login_pwd = view.findViewById(MResource.getIdentifier(context, "id", "rl_login_pwd"));
        et_account = view.findViewById(MResource.getIdentifier(context, "id", "et_account"));
        et_pwd = view.findViewById(MResource.getIdentifier(context, "id", "et_pwd"));
        iv_userselect = view.findViewById(MResource.getIdentifier(context, "id", "iv_userselect"));
        iv_del = view.findViewById(MResource.getIdentifier(context, "id", "iv_del"));
        bt_forget = view.findViewById(MResource.getIdentifier(context, "id", "bt_forget"));
        btn_login = view.findViewById(MResource.getIdentifier(context, "id", "btn_login"));
        rl_username = view.findViewById(MResource.getIdentifier(context, "id", "rl_username"));
        mCheckBox = view.findViewById(MResource.getIdentifier(context, "id", "a_sdk_protocol_check_box"));
        mProtocol = view.findViewById(MResource.getIdentifier(context, "id", "tv_login_pwd_protocol"));
        mPrivacy = view.findViewById(MResource.getIdentifier(context, "id", "tv_login_pwd_privacy"));
        mProtocol.setText(Html.fromHtml("《用户协议》"));
        mPrivacy.setText(Html.fromHtml("《隐私政策》"));

        iv_userselect.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        bt_forget.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        mProtocol.setOnClickListener(this);
        mPrivacy.setOnClickListener(this);
        // Listeners are attached before initData runs, so the account text that initData sets goes
        // through the watcher. That fills username and updates the button state, and onClick
        // depends on that field.
        listenEditext();

    }

    /**
     * Loads the saved accounts, prefills the newest one, and may start an automatic login.
     */
    private void initData() {

        JSONArray jsonArray = TokenKit.getUserInfo(context);
        // An empty stored array means there is no saved account, so the screen starts in password
        // mode.
        if (jsonArray.length() >= 1) {
            iv_userselect.setVisibility(View.VISIBLE);

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Entries with an empty username are skipped. A malformed entry only logs its
                    // JSONException, and the loop continues with the next one.
                    if (!jsonObject.optString("username").isEmpty()) {
                        YxfUserInfo user = new YxfUserInfo();
                        user.username = jsonObject.optString("username");
                        user.date = jsonObject.optLong("date");
                        user.setToken(jsonObject.optString("token"));
                        userList.add(user);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Sorts newest first. For example, dates 100, 300, 200 end up as 300, 200, 100, so
            // index 0 is the most recently stored account.
            Collections.sort(userList, new Comparator<YxfUserInfo>() {
                // 对用户的登录数据的存储时间反序排序
                @Override
                public int compare(YxfUserInfo o1, YxfUserInfo o2) {
                    if (o1.date > o2.date) {
                        return -1;

                    } else if (o1.date.equals(o2.date)) {
                        return 0;

                    } else {
                        return 1;

                    }
                }
            });

            // Every entry had an empty name, so the screen behaves as if nothing were saved.
            if (userList.size() == 0) {
                passwdFlag = true;
            } else {
                et_account.setText(userList.get(0).username);
                token = userList.get(0).getToken();
                // With a token, the six-asterisk placeholder is written through setDataByInner, so
                // the watcher skips it and passwdFlag stays false. Login will then send the token
                // instead of a password.
                if (!TextUtils.isEmpty(token)) {
                    setDataByInner("******", "passwd");
                } else {
                    et_pwd.setText("");
                }
            }
        } else {
            passwdFlag = true;
        }

        JSONObject json = TokenKit.getLastLoginInfo(context);
        String lastType = json.optString("type");
        //自动登录：上次为用户名登录且存有token时，直接触发登录
        if (SDKAppService.isAutomatic && !TextUtils.isEmpty(token) && lastType.equals(TokenKit.Type.username.name()) && !NetStatusUtils.hasEnableLoginSimulatorEnv()) {
            // Hides the form and removes the window dim, then clicks login synchronously. The
            // automatic path therefore goes through the same checks as a manual tap.
            operator.setLayoutVisible(false);
            getActivity().getWindow().setDimAmount(0f);
            btn_login.performClick();
        }
    }

    /**
     * Only the "passwd" type is handled; any other type does nothing.
     */
    private void setDataByInner(String data, String type) {
        switch (type) {
            case "passwd":
                innerFlag = true;
                et_pwd.setText(data);
                break;
        }

    }

    private void listenEditext() {
        // 用户名文本输入框焦点监听
        et_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    //如果密码是自动显示出来的，那么点击用户名的时候，清空密码
                    if (!passwdFlag) {
                        et_pwd.setText("");
                    }
                    // 获得焦点 显示x从无到有

                    if (!"".equals(et_account.getText().toString().trim())) {
                        iv_del.setVisibility(View.VISIBLE);
                        iv_userselect.setVisibility(View.INVISIBLE);
                    }

                } else {
                    // 失去焦点隐藏x
                    iv_del.setVisibility(View.INVISIBLE);
                    // On blur, the arrow comes back only if there are saved accounts to list.
                    if (userList.size() > 0) {
                        iv_userselect.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        // 密码框获得焦点时，清空自动填充的密码
        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!passwdFlag) {
                        et_pwd.setText("");
                    }
                }

            }
        });

        // 用户名文本编辑框文本内容改变的监听

        et_account.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!"".equals(s.toString())) {
                    // Both trimmed values must be longer than 5 characters. For example, "abcde"
                    // leaves the button disabled and "abcdef" enables it.
                    if (!"".equals(et_pwd.getText().toString().trim()) && et_pwd.getText().toString().trim().length() > 5 && s.toString().trim().length() > 5) {
                        // 按钮可用
                        loginEnable();
                    } else {
                        loginDisable();
                    }

                } else {
                    // 按钮不可用
                    loginDisable();
                }
                username = et_account.getText().toString();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after onTextChanged. In token mode it enables the button
                // again even when the length check above had just disabled it.
                if(!passwdFlag){
                    loginEnable();
                }

            }
        });

        // 密码文本编辑弹窗进行实时监听，并判断按钮和内容显示
        et_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //内部填入的占位密码不算用户输入
                if (innerFlag) {
                    innerFlag = false;
                    return;
                }

                // Any real change, including deleting text, switches to password mode for good
                // until an account is picked again.
                passwdFlag = true;
                if (!"".equals(s.toString().trim()) && !"".equals(et_account.getText().toString().trim())
                        && s.toString().trim().length() > 5 && et_account.getText().toString().trim().length() > 5) {
                    loginEnable();
                } else {
                    loginDisable();
                }
                passwd = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In token mode the button stays enabled whatever the lengths are, matching the
                // account watcher.
                if(!passwdFlag){
                    loginEnable();
                }
            }
        });
    }

    private void loginEnable() {
        btn_login.setEnabled(true);
    }

    private void loginDisable() {
        btn_login.setEnabled(false);
    }

    @Override
    public void onClick(View v) {

        // Ids are resolved by name on each click and compared in turn; at most one branch runs.
        if (v.getId() == MResource.getIdentifier(context, "id", "iv_del")) {
            et_account.setText("");
            et_pwd.setText("");
            token= "";

        } else if (v.getId() == MResource.getIdentifier(context, "id", "iv_userselect")) {
            if (userList.size() > 0) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard from both fields before the drop-down is shown.
                imm.hideSoftInputFromWindow(et_account.getWindowToken(), 0); // 强制隐藏键盘
                imm.hideSoftInputFromWindow(et_pwd.getWindowToken(), 0); // 强制隐藏键盘
                rl_username.setBackgroundResource(MResource.getIdentifier(context, "drawable", "a_sdk_spin_in_whi"));
                userSelect();
            }

        } else if (v.getId() == MResource.getIdentifier(context, "id", "bt_forget")) {
            // The analytics event is recorded before the network check, so it is logged even when
            // offline.
            CollectData.getInstance().collect(context, CollectData.FIND_PASSWORD, CollectData.FIND_PASSWORD_PAGE, null);

            if (!NetworkImpl.isNetWorkConneted(context)) {
                DialogUtil.toast(context, Tip.NET_WORSE);
                return;
            }

            // The login activity is finished after the forgot-password screen starts.
            Intent intent = new Intent(context, ForgetChoseActivity.class); // 跳转到忘记密码页
            startActivity(intent);

            finish();

        } else if (v.getId() == MResource.getIdentifier(context, "id", "btn_login")) {
            // The click is ignored when NetStatusUtils.enableLogin returns true.
            if (NetStatusUtils.enableLogin(context)) {
                return;
            }

            CollectData.getInstance().collect(context, CollectData.LOGIN, CollectData.LOGIN_USER_LOGIN, username);
            // During automatic login with a token, the agreement box is ticked so the agreement
            // dialog below does not block the hidden form.
            if (SDKAppService.isAutomatic && !TextUtils.isEmpty(token)) {
                mCheckBox.setChecked(true);
            }
            if (!NetworkImpl.isNetWorkConneted(context)) {
                DialogUtil.toast(context, Tip.NET_WORSE);
                return;
            }

            if (TextUtils.isEmpty(username)) {
                DialogUtil.toast(context, Tip.USERNAME_EMPTY);
                et_account.requestFocus();
                return;
            }

            // An empty password blocks the click only in password mode; token mode skips this
            // check.
            if (passwdFlag && TextUtils.isEmpty(passwd)) {
                DialogUtil.toast(context, Tip.PASSWORD_EMPTY);
                et_pwd.requestFocus();
                return;
            }
            // If the agreement is unchecked, a dialog is shown. Its confirm callback ticks the box
            // and clicks login again, so every check above runs a second time.
            if (!mCheckBox.isChecked()) {
                new ProtocolTipDialog(getActivity(), () -> {//去登录
                    mCheckBox.setChecked(true);
                    btn_login.performClick();
                }).show();
                return;
            }

            // No progress dialog is shown for automatic login, since the form is already hidden.
            if (!SDKAppService.isAutomatic) {
                DialogUtil.showDialog(context, "正在进行安全登录检查...");
            }
            // The button stays disabled until the callback runs; loginFail enables it again.
            loginDisable();
            if (passwdFlag) {
                // 用户名和密码登录
                NewLoginNet.callLoginWith_UserName_PWD(username, passwd, mLoginCallBack);

            }else{
                // 用户名token 登陆
                NewLoginNet.callLoginWith_UserName_Token(username, token, mLoginCallBack);
            }

        } else if (v.getId() == MResource.getIdentifier(context, "id", "tv_login_pwd_protocol")) {
            CollectData.getInstance().collect(context, CollectData.REGISTER, CollectData.REGISTER_PROTOCOL, null);

            if (!NetworkImpl.isNetWorkConneted(context)) {
                DialogUtil.toast(context, Tip.NET_WORSE);
                return;
            }
            // Both agreement links open in FloatWebActivity with the same "protocol" centering
            // setting, and both need a network connection first.
            FloatWebActivity.Settings settings = FloatWebActivity.Settings.create().isCenter("protocol");
            FloatWebActivity.jump(getActivity(),
                    "https://protocol.sdk-host.example/protocol?recordUuid=7cba10bb-cca2-4a8c-9455-ad5feee7efb1",
                    settings, true);

        } else if (v.getId() == MResource.getIdentifier(context, "id", "tv_login_pwd_privacy")) {
            if (!NetworkImpl.isNetWorkConneted(context)) {
                DialogUtil.toast(context, Tip.NET_WORSE);
                return;
            }
            FloatWebActivity.Settings settings = FloatWebActivity.Settings.create().isCenter("protocol");
            FloatWebActivity.jump(getActivity(),
                    "https://protocol.sdk-host.example/protocol?recordUuid=7f7ef37a-1cc0-4b8a-bff3-02d16a8c4360",
                    settings, true);
        }
    }


    /**
     * Clears the automatic flag, so any later attempt is manual, and restores the layout and a 0.5
     * dim. It removes the token from the field, the matching list entry and TokenKit storage. The
     * message stays up for 2000 ms.
     */
    private void loginFail(String msg) {
        DialogUtil.dismissDialog();
        loginEnable();
        if (SDKAppService.isAutomatic) {
            SDKAppService.isAutomatic = false;
            operator.setLayoutVisible(true);
            if (getActivity() != null) {
                getActivity().getWindow().setDimAmount(0.5f);
            }
        }
        // When the box held text, clearing it fires the password watcher and sets passwdFlag to
        // true, so the next attempt needs a typed password.
        et_pwd.setText("");
        token = "";
        for (YxfUserInfo temp : userList) {
            if (temp.username.equals(username)) {
                temp.setToken("");
            }
        }

        TokenKit.clearUserInfo(context, username, "", TokenKit.Type.username);
        DialogUtil.showDialog(context, false, msg);
        DialogUtil.delayDismiss(2000);
    }

    private void hideLayout() {

        operator.setLayoutVisible(false);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
    // 下拉框中的用户名条目，带删除按钮
    private class PwAdapter extends BaseAdapter {
        private ImageView iv_delete;

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are reused, but the delete listener is rebound on every call so it captures
            // the current position.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        MResource.getLayoutID(context, "a_sdk_edit_list_item"), null);
            }
            TextView tv = convertView.findViewById(MResource.getIdentifier(context, "id", "tv_username"));
            iv_delete = convertView.findViewById(MResource.getIdentifier(context,
                    "id", "ib_delete"));
            iv_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 删除的用户名等于登陆框的用户名时，清空输入框
                    if (et_account.getText().toString().trim().equals(userList.get(position).username)) {
                        et_account.setText("");
                        et_pwd.setText("");
                    }
                    // Removes the entry from the in-memory list only; this handler makes no
                    // TokenKit call.
                    userList.remove(position);// 具体移除某一个位置data中的元素
                    if (pw_adapter != null) {
                        pw_adapter.notifyDataSetChanged();
                    }
                    // When the last row is deleted, the arrow is hidden and the popup is closed.
                    if (userList.size() <= 0) {
                        iv_userselect.setVisibility(View.INVISIBLE);
                        pw_select_user.dismiss();
                    }

                }

            });
            tv.setText(userList.get(position).username);
            return convertView;
        }

    }
    /**
     * Builds the adapter and popup once and later only refreshes the rows. The popup width is
     * taken from the account field on the first call only.
     */
    private void userSelect() {
        if (pw_adapter == null) { // 不为空就是已经适配过得数据重新显示
            pw_adapter = new PwAdapter();
        }
        int pwidth = et_account.getWidth();
        int pheight = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (pw_select_user == null) {
            View view = LayoutInflater.from(context).inflate(
                    MResource.getLayoutID(context, "a_sdk_edit_list"), null);
            MyMaxHeightListView lv_pw = view.findViewById(MResource.getIdentifier(context,
                    "id", "lv_pw"));
            lv_pw.setListViewHeight(DimensionUtil.dip2px(context, 120));
            lv_pw.setCacheColorHint(Color.TRANSPARENT);

            lv_pw.setAdapter(pw_adapter);
            lv_pw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterview, View view, int position, long row) {
                    pw_select_user.dismiss();
                    // This local variable shadows the field; the field is updated by the account
                    // watcher when setText runs.
                    String username = userList.get(position).username;
                    et_account.setText(username);
                    et_pwd.clearFocus();
                    et_account.clearFocus();

                    token = userList.get(position).getToken();
                    // Picking an account switches to token mode and writes the placeholder. If
                    // that account has no token, the next setText("") fires the watcher with
                    // innerFlag already consumed, so passwdFlag turns true again and a password is
                    // required.
                    passwdFlag = false;
                    setDataByInner("******", "passwd");
                    if (token.isEmpty()) {
                        et_pwd.setText("");
                    }
                }
            });

            pw_select_user = new PopupWindow(view, pwidth, pheight, true);
            pw_select_user.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 必须重写此句才会响应监听事件
            pw_select_user.setContentView(view);
            pw_select_user.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() { // 下拉框消失时恢复箭头和背景

                    iv_userselect.setImageResource(MResource.getIdentifier(context, "drawable", "a_sdk_down_arrow"));
                    rl_username.setBackgroundResource(MResource.getIdentifier(context, "drawable", "a_sdk_bt_in_edt_whi"));

                }
            });
        } else {
            pw_adapter.notifyDataSetChanged();
        }
        // Shown 6 pixels higher than the bottom of the account field, overlapping it slightly; the
        // arrow switches to its "up" image until onDismiss restores it.
        pw_select_user.showAsDropDown(et_account, 0, -6);
        iv_userselect.setImageResource(MResource.getIdentifier(context, "drawable", "a_sdk_down_up"));

    }

    /**
     * Does nothing when the fragment is already detached and getActivity returns null.
     */
    private void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
