/*
 * Two-step password reset screen. FindAccountTask looks up the typed account. showReset stores its
 * username, mobile and email, then swaps to the reset layout. ResetTask then sends an SMS code,
 * submits code plus new password, or sends a reset mail, always using the stored fields. Every
 * request shows a progress dialog, which the task's onPostExecute dismisses. A successful phone
 * reset and the back actions all reopen LoginActivity and finish.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.bean.ForgetPasswdBean;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.task.BaseNetTask;
import com.game.sdk.task.CollectData;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.Tip;
import com.game.sdk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码页面: the account is looked up first; then a new password is set with an SMS code sent
 * to the account's phone, or a reset mail is sent to its e-mail address.
 */
public class ForgetChoseActivity extends Activity implements View.OnClickListener {

    private View ll_forget_account;
    private View ll_forget_reset;
    private View ll_forget_phone;
    private EditText et_forget_account;
    private Button btn_forget_next;
    private TextView tv_forget_mobile;
    private EditText et_forget_code;
    private TextView bt_forget_code;
    private EditText et_forget_pwd;
    private Button btn_forget_submit;
    private TextView bt_forget_email;
    private View tv_forget_back;

    /**
     * 60-second resend countdown, started only after an SMS send succeeds.
     */
    private CountDownTimer cdt;
    /**
     * Filled by showReset and read by ResetTask, so no reset request should run before a
     * successful lookup.
     */
    private String username;
    private String mobile;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is set before the layout is inflated.
        GameSDKApi.setOrientation(this);
        setContentView(MResource.getLayoutID(this, "a_sdk_activity_forget_chose"));
        ll_forget_account = findViewById(MResource.getIdentifier(this, "id", "ll_forget_account"));
        ll_forget_reset = findViewById(MResource.getIdentifier(this, "id", "ll_forget_reset"));
        ll_forget_phone = findViewById(MResource.getIdentifier(this, "id", "ll_forget_phone"));
        et_forget_account = findViewById(MResource.getIdentifier(this, "id", "et_forget_account"));
        btn_forget_next = findViewById(MResource.getIdentifier(this, "id", "btn_forget_next"));
        tv_forget_mobile = findViewById(MResource.getIdentifier(this, "id", "tv_forget_mobile"));
        et_forget_code = findViewById(MResource.getIdentifier(this, "id", "et_forget_code"));
        bt_forget_code = findViewById(MResource.getIdentifier(this, "id", "bt_forget_code"));
        et_forget_pwd = findViewById(MResource.getIdentifier(this, "id", "et_forget_pwd"));
        btn_forget_submit = findViewById(MResource.getIdentifier(this, "id", "btn_forget_submit"));
        bt_forget_email = findViewById(MResource.getIdentifier(this, "id", "bt_forget_email"));
        tv_forget_back = findViewById(MResource.getIdentifier(this, "id", "tv_forget_back"));

        btn_forget_next.setOnClickListener(this);
        bt_forget_code.setOnClickListener(this);
        btn_forget_submit.setOnClickListener(this);
        bt_forget_email.setOnClickListener(this);
        tv_forget_back.setOnClickListener(this);

        // The page always starts on the account step; the reset step appears only through
        // showReset.
        ll_forget_account.setVisibility(View.VISIBLE);
        ll_forget_reset.setVisibility(View.GONE);

        // Example: a tick at 59500 ms left shows "59s". onFinish re-enables the button, which
        // ResetTask disabled when it started the timer.
        cdt = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                bt_forget_code.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                bt_forget_code.setText("重新发送");
                bt_forget_code.setEnabled(true);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v == btn_forget_next) {
            // The account is trimmed, so input made only of spaces counts as empty.
            String account = et_forget_account.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                DialogUtil.toast(this, Tip.USERNAME_EMPTY);
                return;
            }
            CollectData.getInstance().collect(this, CollectData.FIND_PASSWORD, CollectData.FIND_PASSWORD_NEXT_STEP, account);
            DialogUtil.showDialog(this, "正在查询账号...");
            new FindAccountTask(account).postExecute();
        } else if (v == bt_forget_code) {
            // Uses the mobile stored by the lookup, not any typed value.
            CollectData.getInstance().collect(this, CollectData.FIND_PASSWORD, CollectData.FIND_PASSWORD_SMS, mobile);
            DialogUtil.showDialog(this, Tip.SEND_CODE);
            new ResetTask(ResetTask.SMS, null).postExecute();
        } else if (v == btn_forget_submit) {
            String code = et_forget_code.getText().toString().trim();
            String pwd = et_forget_pwd.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                DialogUtil.toast(this, Tip.SEND_CODE_EMPTY);
                return;
            }
            // Checked after trimming; "abc12" has 5 characters and is refused.
            if (pwd.length() < 6) {
                DialogUtil.toast(this, "新密码至少6位");
                return;
            }
            DialogUtil.showDialog(this, "正在重置密码...");
            // The order [code, pwd] matters: ResetTask reads input[0] as the code and input[1] as
            // the password.
            new ResetTask(ResetTask.PHONE, new String[]{code, pwd}).postExecute();
        } else if (v == bt_forget_email) {
            DialogUtil.showDialog(this, "正在发送邮件...");
            new ResetTask(ResetTask.EMAIL, null).postExecute();
        } else if (v == tv_forget_back) {
            backToLogin();
        }
    }

    @Override
    public void onBackPressed() {
        // System back also reopens the login screen instead of only closing this page.
        backToLogin();
    }

    /**
     * The login screen finished when it opened this page, so it is opened again.
     */
    private void backToLogin() {
        LoginActivity.jump(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no tick reaches the button after the page is gone.
        cdt.cancel();
    }

    /**
     * Shows the reset step for the account found: the phone part only when a phone is bound,
     * the e-mail button only when an e-mail is bound.
     */
    private void showReset(ForgetPasswdBean bean) {
        username = bean.getUsername();
        // If the server returns no username, the typed account is used.
        if (TextUtils.isEmpty(username)) {
            username = et_forget_account.getText().toString().trim();
        }
        mobile = bean.getMobile();
        email = bean.getEmail();
        // With neither phone nor e-mail bound, the page stays on the account step.
        if (TextUtils.isEmpty(mobile) && TextUtils.isEmpty(email)) {
            DialogUtil.toast(this, "该账号未绑定手机号或邮箱，请联系客服");
            return;
        }
        ll_forget_account.setVisibility(View.GONE);
        ll_forget_reset.setVisibility(View.VISIBLE);
        ll_forget_phone.setVisibility(TextUtils.isEmpty(mobile) ? View.GONE : View.VISIBLE);
        // The phone is shown masked through Util.maskPhone.
        tv_forget_mobile.setText(TextUtils.isEmpty(mobile) ? "" : Util.maskPhone(mobile));
        bt_forget_email.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
    }

    private class FindAccountTask extends AsyncTask<Void, Void, ForgetPasswdBean> {
        private final String account;

        FindAccountTask(String account) {
            this.account = account;
        }

        @Override
        protected ForgetPasswdBean doInBackground(Void... voids) {
            try {
                JSONObject json = new JSONObject();
                json.put("username", account);
                // A JSON error returns null, which onPostExecute reports as a network problem.
                return GetDataImpl.getInstance(ForgetChoseActivity.this).ForGetPas(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ForgetPasswdBean bean) {
            DialogUtil.dismissDialog();
            if (bean == null) {
                DialogUtil.toast(ForgetChoseActivity.this, Tip.NET_WORSE);
            } else if (bean.getCode() != 0) {
                DialogUtil.toast(ForgetChoseActivity.this, bean.getMessage());
            } else {
                showReset(bean);
            }
        }

        void postExecute() {
            // A value of 1 runs the task on the shared TaskExecutor pool; otherwise AsyncTask's
            // default executor is used.
            if (BaseNetTask.ASYNC_TASK_CONFIG == 1) {
                executeOnExecutor(BaseNetTask.TASK_EXECUTOR);
            } else {
                execute();
            }
        }
    }

    /**
     * SMS: code to the bound phone (getPwdSms); PHONE: new password with that code
     * (ForGetPasByPhone); EMAIL: reset mail (ForGetPasByEmail).
     */
    private class ResetTask extends AsyncTask<Void, Void, ResultCode> {
        /**
         * Request kinds. Anything other than SMS or PHONE falls to the e-mail branch.
         */
        static final int SMS = 0;
        static final int PHONE = 1;
        static final int EMAIL = 2;
        private final int kind;
        /**
         * Only PHONE carries input, as {code, password}.
         */
        private final String[] input;

        ResetTask(int kind, String[] input) {
            this.kind = kind;
            this.input = input;
        }

        @Override
        protected ResultCode doInBackground(Void... voids) {
            GetDataImpl impl = GetDataImpl.getInstance(ForgetChoseActivity.this);
            try {
                JSONObject json = new JSONObject();
                // Every kind sends the username stored by showReset.
                json.put("username", username);
                switch (kind) {
                    case SMS:
                        json.put("mobile", mobile);
                        return impl.getPwdSms(json.toString());
                    case PHONE:
                        json.put("mobile", mobile);
                        json.put("code", input[0]);
                        json.put("password", input[1]);
                        return impl.ForGetPasByPhone(json.toString());
                    default:
                        json.put("email", email);
                        return impl.ForGetPasByEmail(json.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            DialogUtil.dismissDialog();
            if (result == null) {
                DialogUtil.toast(ForgetChoseActivity.this, Tip.NET_WORSE);
                return;
            }
            // Any server message is shown, whether the request succeeded or failed.
            if (!TextUtils.isEmpty(result.message)) {
                DialogUtil.toast(ForgetChoseActivity.this, result.message);
            }
            // On a non-zero code nothing further happens after the message.
            if (result.code != 0) {
                return;
            }
            switch (kind) {
                case SMS:
                    // The button stays disabled until the countdown's onFinish.
                    bt_forget_code.setEnabled(false);
                    cdt.start();
                    break;
                case PHONE:
                    // The password is reset; the player logs in with it on the login screen.
                    backToLogin();
                    break;
                // After a successful mail the player stays on this page with only the message
                // shown.
                default:
                    break;
            }
        }

        void postExecute() {
            if (BaseNetTask.ASYNC_TASK_CONFIG == 1) {
                executeOnExecutor(BaseNetTask.TASK_EXECUTOR);
            } else {
                execute();
            }
        }
    }
}
