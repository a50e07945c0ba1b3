/*
 * Shows the accounts tied to one phone number and logs in as the chosen one, sending its username
 * together with the phone token. onCreate reads the phone, phone token, username list and
 * per-account game data from the intent, builds the list, and preselects the account this phone
 * used last time. The fields usernames, userDataMap and selected are shared with the adapter,
 * which reads them each time it draws a row, so every change to them is followed by
 * notifyDataSetChanged. When automatic login is on and the last account is still listed, the
 * screen stays hidden and logs in at once. A failure turns automatic login off and shows the
 * screen; adding an account replaces the list with the server's and selects the new name.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.bean.AddSubAccountBean;
import com.game.sdk.domain.GameUserInfo;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.domain.LoginUserDataBean;
import com.game.sdk.domain.NewLoginBean;
import com.game.sdk.domain.NewLoginCallBack;
import com.game.sdk.domain.YxfUserInfo;
import com.game.sdk.task.AddSubAccountTask;
import com.game.sdk.task.CollectData;
import com.game.sdk.task.NewLoginNet;
import com.game.sdk.ui.dialog.GeneralDialog;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.MResource;
import com.game.sdk.util.TokenKit;
import com.game.sdk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 子账号(小号)选择页面: after a phone or Buff login the player picks one of the phone's
 * accounts, or adds one, and logs in as it with the phone token.
 */
public class SubAccountActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "SubAccountActivity";

    /**
     * Root view. It is hidden during a silent login and before finishing on success, and loginFail
     * shows it again.
     */
    private ViewGroup layout;
    private ListView lv_sub_account;
    private Button btn_sub_add;
    private Button btn_sub_login;
    private TextView tv_sub_back;

    /**
     * Taken from the intent extras and shown masked in the header; login sends it as the mobile
     * number and it is the key for the stored last-login record.
     */
    private String phone;
    /**
     * Sent with every login and add request; addSubAccount replaces it when the server returns a
     * new, non-empty token, and later logins and saveUserInfo use the newer value.
     */
    private String phoneToken;
    /**
     * Never null after onCreate; addSubAccount replaces the whole list rather than editing it, so
     * the adapter must be notified afterwards.
     */
    private ArrayList<String> usernames;
    private HashMap<String, LoginUserDataBean> userDataMap;
    /**
     * Index into usernames of the marked row. It can be 0 while the list is empty, so readers
     * check it against the list size first.
     */
    private int selected;
    private SubAccountAdapter adapter;
    /**
     * Decides which stored last-login record is read, saved and cleared: buff when
     * SDKAppService.buffLogin is set, otherwise phone.
     */
    private TokenKit.Type type;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameSDKApi.setOrientation(this);
        setContentView(MResource.getLayoutID(this, "a_sdk_activity_sub_account"));

        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        phoneToken = intent.getStringExtra("phoneToken");
        usernames = intent.getStringArrayListExtra("usernames");
        // The cast is unchecked because the extra comes back as a plain Serializable; jump stores
        // a HashMap under this key.
        userDataMap = (HashMap<String, LoginUserDataBean>) intent.getSerializableExtra("userDataMap");
        // Missing extras become empty collections, so indexOf, contains and the adapter need no
        // null checks.
        if (usernames == null) {
            usernames = new ArrayList<>();
        }
        if (userDataMap == null) {
            userDataMap = new HashMap<>();
        }
        type = SDKAppService.buffLogin ? TokenKit.Type.buff : TokenKit.Type.phone;

        // Must run before the selection code below, because it creates the adapter that
        // notifyDataSetChanged uses.
        initView();

        // The account chosen the last time this phone logged in is preselected.
        String lastUsername = "";
        JSONObject last = TokenKit.getLastLoginInfo(this, type);
        // A stored record for a different phone leaves lastUsername empty, so nothing is
        // preselected from it.
        if (last.optString(TokenKit.FIELD_PHONE).equals(phone)) {
            lastUsername = last.optString(TokenKit.FIELD_SELECT_USERNAME);
        }
        // indexOf returns -1 for a name not in the list, including the empty string, and the max
        // clamps that to the first row. Example: usernames [a, b, c] with last "b" gives 1; last
        // "x" gives 0.
        selected = Math.max(0, usernames.indexOf(lastUsername));
        adapter.notifyDataSetChanged();

        // Silent login: the last chosen account logs in again without showing this screen.
        if (SDKAppService.isAutomatic && usernames.contains(lastUsername)) {
            layout.setVisibility(View.INVISIBLE);
            // A dim amount of 0 makes the invisible screen show nothing at all while the login
            // runs; loginFail puts it back to 0.5.
            getWindow().setDimAmount(0f);
            login(lastUsername);
        }
    }

    private void initView() {
        layout = findViewById(MResource.getIdentifier(this, "id", "layout"));
        TextView tv_sub_phone = findViewById(MResource.getIdentifier(this, "id", "tv_sub_phone"));
        lv_sub_account = findViewById(MResource.getIdentifier(this, "id", "lv_sub_account"));
        btn_sub_add = findViewById(MResource.getIdentifier(this, "id", "btn_sub_add"));
        btn_sub_login = findViewById(MResource.getIdentifier(this, "id", "btn_sub_login"));
        tv_sub_back = findViewById(MResource.getIdentifier(this, "id", "tv_sub_back"));

        tv_sub_phone.setText(Util.maskPhone(phone));
        adapter = new SubAccountAdapter();
        lv_sub_account.setAdapter(adapter);
        lv_sub_account.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only moves the mark; logging in still needs the login button.
                selected = position;
                CollectData.getInstance().collect(SubAccountActivity.this, CollectData.LOGIN, CollectData.LOGIN_SUB_ACCOUNT_SELECT, usernames.get(position));
                adapter.notifyDataSetChanged();
            }
        });
        btn_sub_add.setOnClickListener(this);
        btn_sub_login.setOnClickListener(this);
        tv_sub_back.setOnClickListener(this);
        // With no accounts the login button stays disabled until addSubAccount fills the list.
        btn_sub_login.setEnabled(!usernames.isEmpty());
    }

    @Override
    public void onClick(View v) {
        if (v == btn_sub_login) {
            // Guards the empty list, where selected is still 0 but has no row to point at.
            if (selected < usernames.size()) {
                CollectData.getInstance().collect(this, CollectData.LOGIN, CollectData.LOGIN_SUB_ACCOUNT_LOGIN, usernames.get(selected));
                login(usernames.get(selected));
            }
        } else if (v == btn_sub_add) {
            CollectData.getInstance().collect(this, CollectData.LOGIN, CollectData.LOGIN_ADD_SUB_ACCOUNT_SHOW, null);
            showAddDialog();
        } else if (v == tv_sub_back) {
            back();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through back() too, so it reopens the login screen instead of
        // only finishing.
        back();
    }

    /**
     * The phone and Buff screens finished when they opened this one, so going back reopens the
     * login screen.
     */
    private void back() {
        CollectData.getInstance().collect(this, CollectData.LOGIN, CollectData.LOGIN_SUB_ACCOUNT_BACK, null);
        LoginActivity.jump(this);
        finish();
    }

    private void showAddDialog() {
        new GeneralDialog.Builder(this)
                .setTitle("添加小号")
                .setContent("确定为该手机号添加一个新的小号吗？")
                .setDoubleText("取消", "确定")
                .setClickListener(new GeneralDialog.OnClickListener() {
                    @Override
                    public void onClick(GeneralDialog dialog, View widget, int which) {
                        dialog.dismiss();
                        // Both buttons close the dialog; only the positive one starts the add
                        // request, and the other one only records the refusal.
                        if (which == GeneralDialog.BUTTON_POSITIVE) {
                            CollectData.getInstance().collect(SubAccountActivity.this, CollectData.LOGIN, CollectData.LOGIN_ADD_SUB_ACCOUNT_YES, null);
                            addSubAccount();
                        } else {
                            CollectData.getInstance().collect(SubAccountActivity.this, CollectData.LOGIN, CollectData.LOGIN_ADD_SUB_ACCOUNT_NO, null);
                        }
                    }
                })
                .create()
                .show();
    }

    private void addSubAccount() {
        // The progress dialog is dismissed in both the success and the failure callback.
        DialogUtil.showDialog(this, "正在添加小号...");
        new AddSubAccountTask(phone, phoneToken, new IBaseCallBack<AddSubAccountBean>() {
            @Override
            public void onSuccess(AddSubAccountBean bean) {
                DialogUtil.dismissDialog();
                // An empty token in the response keeps the current phone token.
                if (!TextUtils.isEmpty(bean.getPhoneToken())) {
                    phoneToken = bean.getPhoneToken();
                }
                // The old list is kept so the newly added name can be found by comparison.
                ArrayList<String> old = usernames;
                usernames = new ArrayList<>(bean.userNames);
                userDataMap = bean.gameInfoMap;
                // The new account is the one the old list did not have; it becomes the choice.
                selected = Math.max(0, usernames.size() - 1);
                for (int i = 0; i < usernames.size(); i++) {
                    if (!old.contains(usernames.get(i))) {
                        selected = i;
                    }
                }
                btn_sub_login.setEnabled(!usernames.isEmpty());
                adapter.notifyDataSetChanged();
                DialogUtil.toast(SubAccountActivity.this, "添加成功");
            }

            @Override
            public void onFail(String msg) {
                DialogUtil.dismissDialog();
                DialogUtil.toast(SubAccountActivity.this, msg);
            }
        }).postExecute();
    }

    private void login(final String username) {
        // During a silent login no progress dialog is shown, so the screen stays invisible.
        if (!SDKAppService.isAutomatic) {
            DialogUtil.showDialog(this, "正在进行安全登录检查...");
        }
        // Disabled so the request cannot be sent twice; loginFail enables it again and success
        // finishes the screen.
        btn_sub_login.setEnabled(false);
        NewLoginNet.callLoginWith_Phone_UserName_Token(username, phoneToken, new NewLoginCallBack() {
            @Override
            public void call(NewLoginBean newLoginBean) {
                // A null response and a non-zero code both end in loginFail, with a fixed message
                // or the server's message.
                if (newLoginBean == null) {
                    loginFail("未知错误");
                    return;
                }
                if (newLoginBean.getCode() != 0) {
                    loginFail(newLoginBean.getMessage());
                    return;
                }
                // Both statuses are passed unchanged to go_saveLoginSuccessData below.
                int popupStatus = newLoginBean.getData().getPopupStatus();
                int closeStatus = newLoginBean.getData().getCloseStatus();
                GameUserInfo userInfo = new GameUserInfo();
                userInfo.gameUserid = newLoginBean.getData().getGameUserid();
                userInfo.gameUsername = newLoginBean.getData().getGameUsername();
                YxfUserInfo xfUserInfo = new YxfUserInfo();
                // username is the chosen account and mobile is the phone it belongs to.
                xfUserInfo.username = username;
                xfUserInfo.mobile = phone;
                xfUserInfo.setToken(newLoginBean.getData().getToken());
                xfUserInfo.setCPToken(newLoginBean.getData().getCpToken());
                // These static fields are what other code reads for the current session, for
                // example JsBridge.getBaseData, which reads the token and user names from them.
                SDKAppService.gameUserInfo = userInfo;
                SDKAppService.yxfUserInfo = xfUserInfo;
                // The phone token is stored, not the account token: the phone and Buff screens
                // replay it through callLoginWith_Phone_Token next time.
                TokenKit.saveUserInfo(SubAccountActivity.this, username, phone, phoneToken, type);
                GameSDKApi.go_saveLoginSuccessData(SubAccountActivity.this, popupStatus, closeStatus);
                DialogUtil.dismissDialog();
                // Hidden before finish so nothing of the screen shows while it closes.
                layout.setVisibility(View.INVISIBLE);
                finish();
            }
        });
    }

    /**
     * Like the phone screen: the stored phone token is dropped, and a failed silent login shows
     * the screen so the player can choose.
     */
    private void loginFail(String msg) {
        LogUtil.getInstance(TAG).d("子账号登录失败: " + msg);
        DialogUtil.dismissDialog();
        // Re-enables login only if there is an account to log in with.
        btn_sub_login.setEnabled(!usernames.isEmpty());
        // An empty username is passed, together with the phone and the current type.
        TokenKit.clearUserInfo(this, "", phone, type);
        // Only a silent login restores the screen. isAutomatic is a global flag, so clearing it
        // here also makes later logins show the progress dialog.
        if (SDKAppService.isAutomatic) {
            SDKAppService.isAutomatic = false;
            layout.setVisibility(View.VISIBLE);
            getWindow().setDimAmount(0.5f);
        }
        // The failure message is shown in the progress dialog, which closes itself after 2000 ms.
        DialogUtil.showDialog(this, msg);
        DialogUtil.delayDismiss(2000);
    }

    /**
     * Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, so
     * that flag is added only in that case; the map is passed as a Serializable extra.
     */
    public static void jump(Context context, String phone, String phoneToken, ArrayList<String> usernames,
                            HashMap<String, LoginUserDataBean> userDataMap) {
        Intent intent = new Intent(context, SubAccountActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("phone", phone);
        intent.putExtra("phoneToken", phoneToken);
        intent.putStringArrayListExtra("usernames", usernames);
        intent.putExtra("userDataMap", userDataMap);
        LogUtil.getInstance(TAG).business("子账号页面");
        context.startActivity(intent);
    }

    /**
     * An inner class, so it reads usernames, userDataMap and selected straight from the activity;
     * replacing those fields shows up only after notifyDataSetChanged.
     */
    private class SubAccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return usernames.size();
        }

        @Override
        public Object getItem(int position) {
            return usernames.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; only a new row is inflated, and its two text views are
            // looked up again on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(SubAccountActivity.this).inflate(
                        MResource.getLayoutID(SubAccountActivity.this, "a_sdk_item_sub_account"), parent, false);
            }
            TextView tv_username = convertView.findViewById(MResource.getIdentifier(SubAccountActivity.this, "id", "tv_sub_username"));
            TextView tv_game_name = convertView.findViewById(MResource.getIdentifier(SubAccountActivity.this, "id", "tv_sub_game_name"));
            String name = usernames.get(position);
            tv_username.setText(name);
            // A username missing from the map shows an empty game name.
            LoginUserDataBean data = userDataMap.get(name);
            tv_game_name.setText(data == null ? "" : data.getGameName());
            // Only the row at selected is activated, which marks the current choice.
            convertView.setActivated(position == selected);
            return convertView;
        }
    }
}
