/*
 * Phone-number login screen as a support Fragment. When its view state is restored it reads saved
 * phone accounts from TokenKit, drops empty and repeated numbers, sorts them newest first and
 * pre-fills the newest one as a masked number with a placeholder code, so the stored token can be
 * used to log in; otherwise the user types a number, gets an SMS or voice code and logs in with
 * it. The shared fields phone, token and SMSFlag, kept in step by the text and focus listeners,
 * decide which login request onClick sends. Results come back through mPhoneLoginCallBack, which
 * opens SubAccountActivity on success or calls loginFail. The host Context must implement
 * ILoginOperate.
 */
package com.game.sdk.ui.mainUI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.domain.NewPhoneLoginBean;
import com.game.sdk.domain.NewPhoneLoginCallBack;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.SendVerifyListener;
import com.game.sdk.domain.YxfUserInfo;
import com.game.sdk.task.BaseNetTask;
import com.game.sdk.task.CollectData;
import com.game.sdk.task.NewLoginNet;
import com.game.sdk.ui.asyTask.SendVoiceVerifyCodeTask;
import com.game.sdk.ui.dialog.ProtocolTipDialog;
import com.game.sdk.ui.weight.MyMaxHeightListView;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.JumpKit;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.Tip;
import com.game.sdk.util.TokenKit;
import com.game.sdk.util.Util;
import com.game.sdk.util.helper.NetStatusUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机登录界面
 */
public class LoginPhoneFragment extends Fragment implements View.OnClickListener{

    /**
     * Tag for the Log.e lifecycle traces and for the LogUtil business log.
     */
    private static final String TAG = "LoginPhoneFragment";

    /**
     * Set in onAttach; used to resolve resources by name and to show dialogs and toasts.
     */
    private Context context;//当前Activity
    /**
     * Raw number used for checks and network calls. It is set by setShowData or by typing, and
     * never holds the masked text shown in et_phone.
     */
    private String phone;//手机号
    private String username;//用户名（子账号）
    /**
     * Stored token of the selected account, sent by token login while SMSFlag is false. It is
     * reset to "" by loginFail and by the delete icon.
     */
    private String token;//手机登录token

    private ImageView iv_del;//删除输入框图标
    private ImageView iv_userselect;//选择账号下拉框
    private TextView bt_verify;//验证码/重新获取
    private Button btn_login;//登录按钮
    private EditText et_phone;//手机输入框
    private EditText et_vetify;//验证码输入框
    private RelativeLayout rl_username;
    private LinearLayout ll_protocol;//协议、分割线、点击（发送语音）按钮
    private View mDivider;//分割线

    /**
     * Built once in dealTimeCount; started after a successful SMS send or a voice task, and
     * cancelled in onDestroy.
     */
    private CountDownTimer cdt;
    /**
     * True while the countdown runs; showVerifyWithCheck keeps the code button disabled while it
     * is set.
     */
    private boolean counterStarted;
    /**
     * Chooses in onClick between the SMS-code login and the token login; any user edit or focus on
     * a pre-filled field sets it to true.
     */
    private boolean SMSFlag;//false表示自动填充，true表示使用验证码登录
    /**
     * Filled only in setPhonePageData and sorted newest first; the popup adapter reads it
     * directly.
     */
    private List<YxfUserInfo> userList = new ArrayList<>();//已登录的账号列表
    /**
     * Persists for the fragment's life, so a phone already seen is skipped when setPhonePageData
     * runs again.
     */
    private HashSet<String> accountList = new HashSet<>(8);//已登录的手机号（用于去重）
    private PopupWindow pw_select_user;//pw弹窗
    private PwAdapter pw_adapter;//pw弹窗适配器
    /**
     * Set just before a programmatic setText; the phone watcher clears it so the fill does not
     * count as user input.
     */
    private boolean innerPhoneFlag;//为true表示是程序填充手机号
    private boolean innerVerifyFlag;//为true表示是程序填充验证码
    /**
     * Created once per fragment instance; handed to the voice dialog and to
     * SendVoiceVerifyCodeTask, which call back into it.
     */
    private SendVerifyListener sendVerifyListener;//发送语音验证码
    private TextView tv_protocol;

    /**
     * Must be ticked before a login request is sent; onClick ticks it for itself during auto-login
     * with a token.
     */
    private CheckBox mCheckBox;//同意用户协议
    private TextView mProtocol;//用户协议
    private TextView mPrivacy;//隐私政策

    //手机登录成功，跳转子账号界面
    NewPhoneLoginCallBack mPhoneLoginCallBack = new NewPhoneLoginCallBack() {
        @Override
        public void call(NewPhoneLoginBean newLoginBean) {
            if (newLoginBean == null) {
                loginFail("未知错误");
                return;
            }
            if (newLoginBean.getCode() == 0) {
                //返回用户名、手机号、token
                NewPhoneLoginBean.NewPhoneLoginData data = newLoginBean.getData();
                DialogUtil.dismissDialog();
                SubAccountActivity.jump(context, phone, data.getPhoneToken(), data.getUsernames(), newLoginBean.getData().userDataMap);
                getActivity().finish();
            }
            else {
                loginFail(newLoginBean.getMessage());
            }
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e(TAG, "onAttach: " );
        this.context = context;
        operator = (ILoginOperate) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: " );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: " );
        // The layout is resolved by name through MResource, not by a generated R constant.
        View v = inflater.inflate(MResource.getLayoutID(context, "a_sdk_activity_login_phone"), container, false);
        initView(v);
        return v;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.e(TAG, "onViewStateRestored: " );
        setPhonePageData();
        boolean status = autoLogin();
        LogUtil.getInstance(TAG).business("自动登录：" + status);
    }

    @Override
    public void onStop() {
        // Clearing focus fires the focus listeners with hasFocus false, which hide the delete icon
        // and bring back the arrow when accounts exist.
        super.onStop();
        et_vetify.clearFocus();
        et_phone.clearFocus();
        Log.e(TAG, "onStop: ");
    }

    private void initView(View v) {
        // findView must run first because initPhoneView wires listeners onto the views it looks
        // up.
        findView(v);
        initPhoneView();
    }

    private void initPhoneView() {
        iv_userselect.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        bt_verify.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
        tv_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_protocol.getPaint().setAntiAlias(true);

        // The timer must exist before any send can call cdt.start().
        dealTimeCount();
        listenEditext();

        // The null check keeps one listener across view recreation, so tasks already holding it
        // still reach this fragment.
        if(sendVerifyListener==null){
            sendVerifyListener=new SendVerifyListener() {
                @Override
                public void clickSms() {
                    sendSms();
                }

                @Override
                public void clickVoice() {
                    GameSDKApi.getInstance(getActivity()).showVertifyVoiceDialog(sendVerifyListener,getActivity());
                }

                @Override
                public void taskVoice() {
                    counterStarted = true;
                    cdt.start();
                    bt_verify.setEnabled(false);
                }

                @Override
                public void yesVoice() {
                    // phone is at least "" here because setShowData has already run from
                    // onViewStateRestored.
                    String verPhone = phone.trim();
                    et_vetify.setText("");
                    SMSFlag = true;

                    if (TextUtils.isEmpty(verPhone)) {
                        DialogUtil.toast(context, Tip.PHONE_EMPTY);
                        et_phone.requestFocus();
                        return;
                    }

                    if (Util.isPhoneRule(verPhone) && verPhone.length() == 11) {
                        CollectData.getInstance().collect(context, CollectData.LOGIN, CollectData.LOGIN_ACCEPT_VOICE, phone);
                        DialogUtil.showDialog(context, Tip.SEND_CODE);
                        new SendVoiceVerifyCodeTask(context, getActivity(), verPhone, sendVerifyListener).postExecute();
                    } else {
                        DialogUtil.toast(context, Tip.PHONE_FALSE);
                        et_phone.requestFocus();
                    }
                }
            };
        }
    }


    void findView(View v) {
        // Every id is looked up by its resource name; the code button's id is "bt_vetify".
        et_phone = v.findViewById(MResource.getIdentifier(context, "id", "et_phone"));
        et_vetify = v.findViewById(MResource.getIdentifier(context, "id", "et_vetify"));
        iv_userselect = v.findViewById(MResource.getIdentifier(context, "id", "iv_userselect"));
        iv_del = v.findViewById(MResource.getIdentifier(context, "id", "iv_del"));
        bt_verify = v.findViewById(MResource.getIdentifier(context, "id", "bt_vetify"));
        btn_login = v.findViewById(MResource.getIdentifier(context, "id", "btn_login"));
        rl_username=v.findViewById(MResource.getIdentifier(context, "id", "rl_username"));
        tv_protocol=v.findViewById(MResource.getIdentifier(context, "id", "tv_protocol"));
        ll_protocol = v.findViewById(MResource.getIdentifier(context, "id", "ll_protocol"));
        mDivider = v.findViewById(MResource.getIdentifier(context, "id", "divider"));

        mCheckBox = v.findViewById(MResource.getIdentifier(context, "id", "a_sdk_protocol_check_box"));
        mProtocol = v.findViewById(MResource.getIdentifier(context, "id", "tv_login_phone_protocol"));
        mPrivacy = v.findViewById(MResource.getIdentifier(context, "id", "tv_login_phone_privacy"));
        mProtocol.setText(Html.fromHtml("《用户协议》"));
        mPrivacy.setText(Html.fromHtml("《隐私政策》"));
        mProtocol.setOnClickListener(this);
        mPrivacy.setOnClickListener(this);

        // The voice-code row starts hidden behind the divider; onTick swaps them when 20 seconds
        // remain.
        ll_protocol.setVisibility(View.GONE);
        mDivider.setVisibility(View.VISIBLE);
    }


    //T2.未登录成功，提示登录失败原因后跳转手机登录
    private void loginFail(String msg) {
        DialogUtil.dismissDialog();
        buttonEnable(btn_login);

        //手机token置空，显示默认布局
        et_vetify.setText("");
        token = "";
        TokenKit.clearUserInfo(context, "", phone, TokenKit.Type.phone);
        for (YxfUserInfo yxfUserInfo : userList) {
            if (yxfUserInfo.mobile.equals(phone)) {
                yxfUserInfo.setToken("");
            }
        }
        // During auto-login the layout was hidden and the dim removed; this turns auto mode off
        // and restores both, so the failure message shows on a usable screen.
        if (SDKAppService.isAutomatic) {
            SDKAppService.isAutomatic = false;
            operator.setLayoutVisible(true);
            if (getActivity() != null) {
                getActivity().getWindow().setDimAmount(0.5f);
            }
        }
        //使用DialogUtil弹窗，两秒超时自动关闭
        DialogUtil.showDialog(context, msg);
        DialogUtil.delayDismiss(2000);
    }

    //1.数据加载到手机界面
    private void setPhonePageData() {
        // Each stored object is read with optString and optLong, so a missing key gives "" or 0
        // and not an exception.
        JSONArray jsonArray = TokenKit.getUserInfo(context);
        if (jsonArray.length() >= 1) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String tempPhone = jsonObject.optString("phone");
                    // accountList.add returns false for a repeat, so only the first entry for a
                    // number is kept. Example: [{phone A, date 5}, {phone A, date 9}] keeps only
                    // the date-5 entry.
                    if (!tempPhone.isEmpty() && accountList.add(tempPhone)) {
                        YxfUserInfo yxfUserInfo = new YxfUserInfo();
                        yxfUserInfo.username = jsonObject.optString("username");
                        yxfUserInfo.mobile = tempPhone;
                        yxfUserInfo.date = jsonObject.optLong("date");
                        yxfUserInfo.setToken(jsonObject.optString("token"));
                        userList.add(yxfUserInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //有数据则下拉框箭头显示
            if (accountList.size() >= 1) {
                iv_userselect.setVisibility(View.VISIBLE);
            }

            //按登录时间倒序排列
            Collections.sort(userList, new Comparator<YxfUserInfo>() {
                @Override
                public int compare(YxfUserInfo o1, YxfUserInfo o2) {
                    if (o1.date > o2.date)
                        return -1;
                    else if (o1.date.equals(o2.date))
                        return 0;
                    else
                        return 1;
                }
            });

            // The list can be empty even with stored entries, when every one had an empty phone;
            // the screen then starts in SMS mode.
            if (userList.size() == 0) {
                setShowData(true, null, null, null);
            } else {
                setShowData(false, userList.get(0).mobile, userList.get(0).username, userList.get(0).getToken());
            }
        } else {
            setShowData(true, null, null, null);
        }
    }

    /**
     * Stores null or empty inputs as "". In token mode the phone field shows Util.maskPhone of the
     * number, while this.phone keeps the raw number. The code field gets "****" only when a token
     * exists; those four characters satisfy showLoginWithCheck, so login is enabled at once.
     */
    private void setShowData(boolean isSms, String phone, String username, String token) {
        SMSFlag = isSms;
        this.phone = TextUtils.isEmpty(phone) ? "" : phone;
        this.username = TextUtils.isEmpty(username) ? "" : username;
        this.token = TextUtils.isEmpty(token) ? "" : token;

        if (!isSms) {//自动填充
            setDataByInner(Util.maskPhone(this.phone), "phone");
            String code = TextUtils.isEmpty(this.token) ? "" : "****";
            setDataByInner(code, "code");
        } else {//重置数据
            // SMS mode empties both fields; with the fill flags false, the watchers treat this as
            // user input and set SMSFlag to true.
            et_phone.setText("");
            et_vetify.setText("");
        }
    }


    //自动登录
    private boolean autoLogin() {
        // Auto-login needs all four: SDKAppService.isAutomatic, a non-empty token from the newest
        // account, a last login type equal to TokenKit.Type.phone's name, and
        // hasEnableLoginSimulatorEnv returning false. It then hides the layout, removes the dim
        // and clicks login in code, which sends the token request.
        JSONObject object = TokenKit.getLastLoginInfo(context);
        String type = object.optString("type");
        if (SDKAppService.isAutomatic && !TextUtils.isEmpty(token) && type.equals(TokenKit.Type.phone.name()) && !NetStatusUtils.hasEnableLoginSimulatorEnv()) {
            operator.setLayoutVisible(false);
            getActivity().getWindow().setDimAmount(0.f);
            btn_login.performClick();
            return true;
        } else {
            return false;
        }
    }

    //程序填充数据，并设置标识位
    private void setDataByInner(String value, String type) {
        switch (type) {
            case "phone":
                innerPhoneFlag = true;//设置为填充手机号
                et_phone.setText(value);
                break;
            case "code":
                innerVerifyFlag = true;//设置为填充验证码
                et_vetify.setText(value);
                break;
        }
        showVerifyWithCheck(phone);
        showLoginWithCheck(phone);
    }

    //获取验证码按钮处理
    private void dealTimeCount() {
        // 60 seconds in 1-second ticks. When it finishes, a number that passes the rule and has 11
        // characters gets an enabled resend label; any other number gets the first label,
        // disabled.
        cdt = new CountDownTimer(60000, 1000) {
            @Override
            public void onFinish() {
                counterStarted = false;
                if (Util.isPhoneRule(phone) && phone.length() == 11) {
                    bt_verify.setText("重新发送");
                    bt_verify.setEnabled(true);
                } else {
                    bt_verify.setText("获取验证码");
                    bt_verify.setEnabled(false);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                bt_verify.setEnabled(false);
                bt_verify.setText((millisUntilFinished / 1000) + "s");
                //显示“发送语音验证码”
                if(millisUntilFinished / 1000==20){
                    mDivider.setVisibility(View.GONE);
                    ll_protocol.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    //为两个输入框添加监听
    private void listenEditext() {
        et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus on a pre-filled field in token mode wipes both fields and switches to SMS
                // mode, so typing starts from empty instead of from the masked number.
                if (hasFocus) {
                    if (!SMSFlag) {
                        SMSFlag = true;
                        et_vetify.setText("");
                        et_phone.setText("");
                    }
                    // The delete icon replaces the dropdown arrow only while the field holds text.
                    if (!"".equals(et_phone.getText().toString().trim())) {
                        iv_del.setVisibility(View.VISIBLE);
                        iv_userselect.setVisibility(View.INVISIBLE);
                    }
                }else {
                    // On focus loss the arrow comes back only when saved accounts exist.
                    iv_del.setVisibility(View.INVISIBLE);//删号按钮消失
                    if(userList.size()>0){
                        iv_userselect.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        et_vetify.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus on the code field in token mode also wipes both fields, dropping the
                // "****" placeholder and the masked number.
                if (hasFocus && !SMSFlag) {
                    et_vetify.setText("");
                    et_phone.setText("");
                }
            }
        });

        et_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A programmatic fill only consumes the flag. phone then keeps the raw number from
                // setShowData rather than the Util.maskPhone text shown in the field.
                if(innerPhoneFlag){
                    innerPhoneFlag = false;
                }else{
                    // Typing switches to SMS mode and makes phone follow the field text exactly,
                    // untrimmed.
                    SMSFlag = true;
                    phone = s.toString();
                    showVerifyWithCheck(phone);
                    showLoginWithCheck(phone);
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

        et_vetify.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(innerVerifyFlag){
                    innerVerifyFlag = false;
                }else{
                    // Editing the code switches to SMS mode but leaves phone unchanged; only the
                    // button states are checked again.
                    SMSFlag = true;
                    showVerifyWithCheck(phone);
                    showLoginWithCheck(phone);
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

    private void showVerifyWithCheck(String phone) {
        // Only Util.isPhoneRule is checked here, not the 11-character length that sending
        // requires.
        if(Util.isPhoneRule(phone)&&!counterStarted){
            bt_verify.setEnabled(true);
        }else{
            bt_verify.setEnabled(false);
        }
    }

    private void showLoginWithCheck(String phone) {
        // Needs exactly four characters in the code field; for example "1234" or the "****"
        // placeholder enables login, while "123" does not.
        if(Util.isPhoneRule(phone)&&et_vetify.getText().length()==4){
            buttonEnable(btn_login);
        }else{
            buttonDisable(btn_login);
        }
    }

    /**
     * Assigned from the host Context in onAttach.
     */
    private ILoginOperate operator;

    /**
     * 非自动登录时显示提示弹窗
     */
    private void checkAndShowDialog(Context context, String msg) {
        // Keeps auto-login silent: the progress dialog appears only for a login the user started.
        if (!SDKAppService.isAutomatic) {
            DialogUtil.showDialog(context, msg);
        }
    }

    private void hideLayout() {
        operator.setLayoutVisible(false);
    }

    private void buttonEnable(Button button) {
        button.setEnabled(true);
    }

    private void buttonDisable(Button button) {
        button.setEnabled(false);
    }


    @Override
    public void onClick(View v) {
        // The id is resolved by name on each click and compared with each clickable view in turn.
        if (v.getId() == MResource.getIdentifier(context, "id", "iv_del")) {
            // The phone watcher sees this clear as user input, so phone becomes "" and SMS mode is
            // set.
            et_phone.setText("");
            et_vetify.setText("");
            token = "";
        } else if (v.getId() == MResource.getIdentifier(context, "id", "iv_userselect")) {
            if (userList.size() > 0) {
                // Both keyboards are hidden so the popup is not covered; nothing happens while
                // there are no saved accounts.
                InputMethodManager manager = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
                //隐藏键盘
                manager.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
                manager.hideSoftInputFromWindow(et_vetify.getWindowToken(), 0);
                rl_username.setBackgroundResource(MResource.getIdentifier(context, "drawable", "a_sdk_spin_in_whi"));
                userSelect();
            }
        } else if (v.getId() == MResource.getIdentifier(context, "id", "bt_vetify")) {
            // SMS mode is set and the code field cleared, so an old code or the "****" placeholder
            // is not sent with the new request.
            SMSFlag = true;
            sendSms();
            et_vetify.setText("");
        } else if (v.getId() == MResource.getIdentifier(context, "id", "btn_login")) {
            //根据手机环境进行提示
            if (NetStatusUtils.enableLogin(context)) {
                return;
            }

            // In auto-login with a token the agreement is ticked here, so ProtocolTipDialog does
            // not interrupt it.
            if (SDKAppService.isAutomatic && !TextUtils.isEmpty(token)) {
                mCheckBox.setChecked(true);
            }

            if (TextUtils.isEmpty(phone)) {
                DialogUtil.toast(context, Tip.PHONE_EMPTY);
                et_phone.requestFocus();
                return;
            }

            // The number must pass Util.isPhoneRule and have 11 characters. In token mode the code
            // checks are skipped because the field holds only "****" or nothing.
            if(Util.isPhoneRule(phone)&&phone.length()==11) {
                if (SMSFlag) {
                    String vetify = et_vetify.getText().toString().trim();
                    if (TextUtils.isEmpty(vetify)) {
                        DialogUtil.toast(context, Tip.SEND_CODE_EMPTY);
                        et_vetify.requestFocus();
                        return;
                    } else if (vetify.length() != 4) {
                        DialogUtil.toast(context, Tip.SEND_CODE_LESS);
                        et_vetify.requestFocus();
                        return;
                    }
                }

                //点击登录按钮时，未勾选《用户协议》
                if (!mCheckBox.isChecked()) {
                    // The dialog's callback ticks the box and clicks login again, which runs this
                    // whole branch once more from the start.
                    new ProtocolTipDialog(getActivity(), () -> {
                        //去选中，再触发一次登录点击事件
                        mCheckBox.setChecked(true);
                        btn_login.performClick();
                    }).show();
                    return;
                }

                checkAndShowDialog(context, "正在进行安全登录检查...");
                // Stays disabled until loginFail enables it again; on success the activity is
                // finished.
                buttonDisable(btn_login);

                CollectData.getInstance().collect(context, CollectData.LOGIN, CollectData.LOGIN_PHONE_LOGIN, phone);

                //验证码登录
                if (SMSFlag) {
                    NewLoginNet.callLoginWith_Phone_SMS(phone, et_vetify.getText().toString(), mPhoneLoginCallBack, false, "");
                }
                //自动填充登录
                else {
                    // Token mode sends the stored token, not the field text.
                    NewLoginNet.callLoginWith_Phone_Token(phone, token, mPhoneLoginCallBack);
                }
            }else{
                DialogUtil.toast(context, Tip.PHONE_FALSE);
                et_phone.requestFocus();
            }
        }
        //发送语音验证码
        else if (v.getId() == MResource.getIdentifier(context, "id", "tv_protocol")) {
            // The voice click is recorded before the network check, so it is counted even offline.
            CollectData.getInstance().collect(context, CollectData.LOGIN, CollectData.LOGIN_GET_VOICE, phone);
            if (!NetworkImpl.isNetWorkConneted(context)) {
                DialogUtil.toast(context, Tip.NET_WORSE);
                return;
            }
            if (TextUtils.isEmpty(phone)) {
                DialogUtil.toast(context, Tip.PHONE_EMPTY);
                et_phone.requestFocus();
                return;
            }
            if (Util.isPhoneRule(phone) && phone.length() == 11) {
                // Unlike clickVoice, the SDK instance comes from GameSDKApi.getAcontext() here.
                GameSDKApi.getInstance(GameSDKApi.getAcontext()).showVertifyVoiceDialog(sendVerifyListener, getActivity());
            } else {
                DialogUtil.toast(context, Tip.PHONE_FALSE);
                et_phone.requestFocus();
            }
        }
        else if (v.getId() == MResource.getIdentifier(context, "id", "tv_login_phone_protocol")) {
            // Only the user-agreement link records an event, and it records it under the REGISTER
            // category.
            CollectData.getInstance().collect(context, CollectData.REGISTER, CollectData.REGISTER_PROTOCOL, null);
            if (!NetworkImpl.isNetWorkConneted(context)) {
                DialogUtil.toast(context, Tip.NET_WORSE);
                return;
            }
            JumpKit.jumpProtocolDialog(getActivity(), "https://protocol.example/protocol?recordUuid=7cba10bb-cca2-4a8c-9455-ad5feee7efb1");
        }
        else if (v.getId() == MResource.getIdentifier(context, "id", "tv_login_phone_privacy")) {
            if (!NetworkImpl.isNetWorkConneted(context)) {
                DialogUtil.toast(context, Tip.NET_WORSE);
                return;
            }
            JumpKit.jumpProtocolDialog(getActivity(), "https://protocol.example/protocol?recordUuid=7f7ef37a-1cc0-4b8a-bff3-02d16a8c4360");
        }
    }

    // 发送验证码
    private void sendSms() {
        // Uses the same phone checks as login. The countdown does not start here; onPostExecute
        // starts it only when the server returns code 0.
        if (TextUtils.isEmpty(phone)) {
            DialogUtil.toast(context, Tip.PHONE_EMPTY);
            et_phone.requestFocus();
            return ;
        }

        if(Util.isPhoneRule(phone)&&phone.length()==11){
            DialogUtil.showDialog(context,Tip.SEND_CODE);
            CollectData.getInstance().collect(context,CollectData.LOGIN,CollectData.LOGIN_GET_SMS, phone);
            new sendcodeAsyTask(phone).postExecute();
        }else{
            DialogUtil.toast(context, Tip.PHONE_FALSE);
            et_phone.requestFocus();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep writing
        // to this fragment's views.
        super.onDestroy();
        if (cdt!=null){
            cdt.cancel();
            counterStarted=false;
        }
    }

    // 弹出用户下拉框
    private void userSelect() {
        // The adapter and popup are built on the first call only; later calls just refresh the
        // list from userList.
        if (pw_adapter == null) {
            pw_adapter = new PwAdapter();
        }
        int pwidth = et_phone.getWidth();
        if (pw_select_user == null) {
            View view = LayoutInflater.from(context).inflate(MResource.getLayoutID(context, "a_sdk_edit_list"), null);
            MyMaxHeightListView lv_pw = view.findViewById(MResource.getIdentifier(context, "id", "lv_pw"));
            // The list height is capped at 120dp, converted to pixels.
            lv_pw.setListViewHeight(DimensionUtil.dip2px(context, 120));
            lv_pw.setCacheColorHint(Color.TRANSPARENT);
            lv_pw.setAdapter(pw_adapter);
            lv_pw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long row) {
                    // Focus is cleared before filling, so a later tap on either field is a focus
                    // gain, which in token mode wipes the pre-filled values.
                    pw_select_user.dismiss();
                    et_phone.clearFocus();
                    et_vetify.clearFocus();

                    setShowData(false, userList.get(position).mobile, userList.get(position).username, userList.get(position).getToken());
                }
            });

            // The width comes from et_phone at the first show and stays fixed. The focusable popup
            // with a background drawable closes on an outside touch, and its dismiss listener
            // restores the arrow and the field background.
            pw_select_user = new PopupWindow(view, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pw_select_user.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pw_select_user.setContentView(view);
            pw_select_user.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    iv_userselect.setImageResource(MResource.getIdentifier(context, "drawable", "a_sdk_down_arrow"));
                    rl_username.setBackgroundResource(MResource.getIdentifier(context, "drawable", "a_sdk_bt_in_edt_whi"));
                }});

        } else {
            pw_adapter.notifyDataSetChanged();
        }
        // Shown under the phone field, pulled up 6 pixels; the arrow is switched to its open icon
        // while the list is shown.
        pw_select_user.showAsDropDown(et_phone, 0, -6);
        iv_userselect.setImageResource(MResource.getIdentifier(context, "drawable", "a_sdk_down_up"));

    }

    /**
     * Reads userList directly, so any change to the list needs notifyDataSetChanged; an item's id
     * is its position.
     */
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
            if(convertView==null) {
                convertView = LayoutInflater.from(context).inflate(MResource.getLayoutID(context,"a_sdk_edit_list_item"), null);
            }
            TextView tv=convertView.findViewById(MResource.getIdentifier(context,"id", "tv_username"));
            // iv_delete holds only the icon of the last row bound, while each row's listener
            // captures its own position.
            iv_delete = convertView.findViewById(MResource.getIdentifier(context,"id", "ib_delete"));

            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field text is compared with maskPhone output, since that is what
                    // setShowData writes into et_phone. The fields are cleared only when the
                    // deleted entry is the one shown.
                    if(et_phone.getText().toString().trim().equals(Util.maskPhone(userList.get(position).mobile))){
                        et_phone.setText("");
                        et_vetify.setText("");
                        accountList.remove(userList.get(position).mobile);
                    }
                    // The entry is removed from userList whether or not it was the one shown.
                    userList.remove(position);
                    if (pw_adapter != null) {
                        pw_adapter.notifyDataSetChanged();
                    }
                    // When the last entry is deleted the arrow is hidden and the popup closed.
                    if(userList.size() <= 0){
                        iv_userselect.setVisibility(View.INVISIBLE);
                        pw_select_user.dismiss();
                    }
                }
            });

            // Rows show masked numbers, the same text setShowData writes into the phone field.
            tv.setText(Util.maskPhone(userList.get(position).mobile));
            return convertView;
        }


    }

    /**
     * The background step sends {"mobile": number} through GetDataImpl.getMobileSms and returns
     * null when building the JSON fails. onPostExecute runs on the main thread: it closes the
     * dialog, toasts a network error for null, and starts the countdown only for code 0.
     */
    private class sendcodeAsyTask extends AsyncTask<Void, Void, ResultCode> {
        String usertelephone;
        public sendcodeAsyTask(String usertelephone) {
            this.usertelephone = usertelephone;
        }

        @Override
        protected ResultCode doInBackground(Void... params) {
            ResultCode result = null;
            try {
                JSONObject jsonStr = new JSONObject();
                jsonStr.put("mobile", usertelephone);
                result = GetDataImpl.getInstance(context).getMobileSms(jsonStr.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            try {
                DialogUtil.dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == null) {
                DialogUtil.toast(context, Tip.NET_WORSE);
                return;
            }
            // The server message is toasted only while DialogUtil.lastRequestFailed is false. The countdown
            // below does not depend on it.
            if (!DialogUtil.lastRequestFailed) {
                DialogUtil.toast(context, result.message);
            }
            if (result.code == 0) {
                // The timer starts and counterStarted is set together, so showVerifyWithCheck
                // keeps the code button disabled for the full 60 seconds.
                cdt.start();
                counterStarted=true;
                bt_verify.setEnabled(false);
            }
        }

        public void postExecute(){
            // When BaseNetTask.ASYNC_TASK_CONFIG is 1 the task runs on BaseNetTask.TASK_EXECUTOR;
            // otherwise it uses AsyncTask's default executor.
            if(BaseNetTask.ASYNC_TASK_CONFIG==1){
                executeOnExecutor(BaseNetTask.TASK_EXECUTOR);
            }else{
                execute();
            }
        }
    }
}
