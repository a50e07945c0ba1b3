/*
 * Drives the SDK's login screens as a player would. The game is a plain Activity; showLogin starts
 * the screen, and each next screen is built from the intent the SDK started. Views are found by
 * their resource id names, filled in and tapped. Every loginSuccess is appended to logins, so
 * awaitLogin(n) waits for the nth login in order. Requests the server records let tests count
 * calls to each login endpoint. A second showLogin after LoginOut(false) checks the silent login
 * with the token or phone token that was stored.
 */
package com.game.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.NewPhoneLoginBean;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.testsupport.SdkTestBase;
import com.game.sdk.ui.dialog.GeneralDialog;
import com.game.sdk.ui.dialog.ProtocolTipDialog;
import com.game.sdk.ui.dialog.ShowLoginAnimDialog;
import com.game.sdk.ui.dialog.ShowVertifyVoiceDialog;
import com.game.sdk.ui.mainUI.ForgetChoseActivity;
import com.game.sdk.ui.mainUI.LoginActivity;
import com.game.sdk.ui.mainUI.LoginQuickActivity;
import com.game.sdk.ui.mainUI.SubAccountActivity;
import com.game.sdk.util.LogcatHelper;
import com.game.sdk.util.SpUtil;
import com.game.sdk.util.TokenKit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The login screens of issue 5 driven as a player does: typing into and tapping the real views,
 * against the platform-server stand-in, each job ending in the game's loginSuccess.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends SdkTestBase {

    private Activity game;
    /**
     * Grows by one per successful login and is never cleared within a test, so indexes 0, 1, …
     * match the first, second, … login.
     */
    private final List<LogincallBack> logins = new ArrayList<>();
    private final OnLoginListener listener = new OnLoginListener() {
        @Override
        public void loginSuccess(LogincallBack cb) {
            logins.add(cb);
        }

        @Override
        public void loginError(LoginErrorMsg msg) {
            // Any login error counts as a test failure; none of these flows expects one.
            fail("loginError");
        }
    };

    @Before
    public void newGameSession() {
        // The SDK keeps its session in statics: the previous test's game logs out, and the Buff
        // preload of the Buff test is not carried over.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // A log dumper left by another test would be started twice by the next SDK init.
        LogcatHelper.getInstance(game).stop();
        GameSDKApi.getInstance(game).LoginOut(false);
        // These Buff fields are static and survive between tests in one sandbox, so each must be
        // nulled by hand.
        SDKAppService.preLoadBuffToken = null;
        SDKAppService.preLoadBuffInfo = null;
        SDKAppService.fanChannel = null;
        SDKAppService.appUserId = null;
        SDKAppService.buffAppToken = null;
    }

    @After
    public void gameLogsOut() {
        // Logging out after each test as well means the next test's showLogin never meets a stored
        // session from this one.
        GameSDKApi.getInstance(game).LoginOut(false);
    }

    @Test
    public void passwordLoginThenSilentLoginWithTheRememberedToken() throws Exception {
        server.addAccount("player01", "secret1");
        LoginActivity login = openLoginScreen();
        // The last argument ticks the agreement box; passing false leads to the prompt tested at
        // the end of this file.
        passwordLogin(login, "player01", "secret1", true);
        assertLoggedInAs(awaitLogin(1), "player01");
        assertTrue(login.isFinishing());
        // The welcome dialog is found among all dialogs shown so far by its class, and must greet
        // the account that logged in.
        TextView welcome = (TextView) view(ShadowDialog.getShownDialogs(), ShowLoginAnimDialog.class, "tv_login_anim_name");
        assertEquals("player01", welcome.getText().toString());

        // Next start: the password tab opens and logs in with the stored token, form hidden.
        GameSDKApi.getInstance(game).LoginOut(false);
        // A second showLogin after logout opens the password tab, which logs in by itself with the
        // token stored at the first login.
        login = openLoginScreen();
        assertLoggedInAs(awaitLogin(2), "player01");
        assertEquals(1, server.requests("sdkapi/apiv2/loginbytoken").size());
        // During a silent login the form stays INVISIBLE rather than GONE, so it keeps its layout
        // space.
        assertEquals(View.INVISIBLE, find(login, "layout").getVisibility());
    }

    @Test
    public void silentLoginWithARevokedTokenShowsTheForm() throws Exception {
        server.addAccount("player04", "secret4");
        passwordLogin(openLoginScreen(), "player04", "secret4", true);
        awaitLogin(1);
        // Revoking the token on the server makes the next silent login fail after the stored token
        // has been sent.
        server.kickOut("player04");

        GameSDKApi.getInstance(game).LoginOut(false);
        LoginActivity login = openLoginScreen();
        // The form becomes visible only after the single token request fails, so both conditions
        // are awaited together.
        await(() -> find(login, "layout").getVisibility() == View.VISIBLE
                && server.requests("sdkapi/apiv2/loginbytoken").size() == 1);
        // A failed silent login turns automatic login off and leaves the password field empty. No
        // second loginSuccess is reported.
        assertFalse(SDKAppService.isAutomatic);
        assertEquals("", ((EditText) find(login, "et_pwd")).getText().toString());
        assertEquals(1, logins.size());
    }

    @Test
    public void silentLoginFailingAfterThePlayerLeftTheScreen() throws Exception {
        server.addAccount("player05", "secret5");
        passwordLogin(openLoginScreen(), "player05", "secret5", true);
        awaitLogin(1);
        server.kickOut("player05");

        GameSDKApi.getInstance(game).LoginOut(false);
        GameSDKApi.getInstance(game).showLogin(game, listener);
        // The intent is taken but not yet built, so the activity's whole life can be run inside
        // the lock below.
        Intent opened = started(LoginActivity.class);
        // the stand-in answers a request only when it holds its own lock: the answer comes after
        // the player has left the screen
        synchronized (server) {
            // Created, paused, stopped and destroyed while the server is blocked, so the failed
            // token reply reaches an activity that is already gone.
            Robolectric.buildActivity(LoginActivity.class, opened).setup().pause().stop().destroy();
        }
        // The login-expired message then shows in the SDK's dialog, even though the login screen
        // no longer exists.
        await(() -> ShadowDialog.getLatestDialog() != null
                && "登录已过期，请重新登录".equals(text(ShadowDialog.getLatestDialog(), "tv_msg")));
        assertFalse(SDKAppService.isAutomatic);
        assertEquals(1, logins.size());
    }

    @Test
    public void phoneLoginReplyWithoutItsListsHasNoAccounts() {
        // The reply has a phoneToken but no username list or user map, and parsing must still give
        // empty collections rather than null.
        NewPhoneLoginBean bean = NewPhoneLoginBean.parseJson("{\"code\":0,\"data\":{\"phoneToken\":\"pt1\"}}");
        assertEquals("pt1", bean.getData().getPhoneToken());
        assertTrue(bean.getData().getUsernames().isEmpty());
        assertTrue(bean.getData().userDataMap.isEmpty());
    }

    @Test
    public void quickRegistrationWithTheSuggestedAccount() throws Exception {
        LoginActivity login = openLoginScreen();
        // Switches to the registration tab, which asks the server for a suggested account name and
        // fills it in.
        tap(login, "login_topbar_ll3");
        EditText account = (EditText) find(login, "et_account");
        // The suggestion arrives asynchronously; reading the field before it is filled would yield
        // an empty account.
        await(() -> account.getText().length() > 0);
        String suggested = account.getText().toString();
        type(login, "et_pwd", "pass1234");
        tap(login, "a_sdk_protocol_check_box");
        tap(login, "btn_login");
        assertLoggedInAs(awaitLogin(1), suggested);
        // The server stored the typed password for the suggested account, so registration sent
        // exactly what was entered.
        assertEquals("pass1234", server.password(suggested));
    }

    @Test
    public void phoneSmsLoginChoosingASubAccountThenSilentlyAsIt() throws Exception {
        server.addPhone("13800138000", "sub01", "sub02");
        LoginActivity login = openLoginScreen();
        type(login, "et_phone", "13800138000");
        tap(login, "bt_vetify");
        // The code is generated on the server; the test reads it back, as a player would from the
        // SMS.
        await(() -> server.smsCode("13800138000") != null);
        type(login, "et_vetify", server.smsCode("13800138000"));
        tap(login, "a_sdk_protocol_check_box");
        tap(login, "btn_login");

        SubAccountActivity sub = next(SubAccountActivity.class);
        ListView list = (ListView) find(sub, "lv_sub_account");
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 selects the second account, "sub02", in the order addPhone listed them; the
        // id is passed as 1 too.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        tap(sub, "btn_sub_login");
        assertLoggedInAs(awaitLogin(1), "sub02");

        // Next start: the phone token and the chosen account log in without a tap.
        GameSDKApi.getInstance(game).LoginOut(false);
        openLoginScreen();
        sub = next(SubAccountActivity.class);
        // On the next start the sub-account screen opens with its form INVISIBLE and logs in
        // without a tap.
        assertEquals(View.INVISIBLE, find(sub, "layout").getVisibility());
        assertLoggedInAs(awaitLogin(2), "sub02");
        // The last phone-token login sends nameSrc "4" on this path; the Buff path below expects
        // "0".
        assertEquals("4", last(server.requests("sdkapi/apiv2/loginbyphonetoken")).optString("nameSrc"));
    }

    @Test
    public void voiceCodeLoginThenAddingASubAccount() throws Exception {
        server.addPhone("13700137000", "vsub01");
        LoginActivity login = openLoginScreen();
        type(login, "et_phone", "13700137000");
        tap(login, "bt_vetify");
        // The code button disables itself while its countdown runs, which shows the SMS request
        // went out.
        await(() -> !find(login, "bt_vetify").isEnabled());
        // The voice-code link shows once 40 s of the SMS countdown are gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        // Idling the main looper for 41 s passes the 40 s mark, so the voice-code link is visible
        // by now.
        assertEquals(View.VISIBLE, find(login, "ll_protocol").getVisibility());
        tap(login, "tv_protocol");
        await(() -> ShadowDialog.getLatestDialog() instanceof ShowVertifyVoiceDialog);
        // Confirming the dialog is what asks the server for a voice code in place of an SMS.
        tap(ShadowDialog.getLatestDialog(), "btn_yes");
        await(() -> server.voiceCode("13700137000") != null);
        type(login, "et_vetify", server.voiceCode("13700137000"));
        tap(login, "a_sdk_protocol_check_box");
        tap(login, "btn_login");

        SubAccountActivity sub = next(SubAccountActivity.class);
        tap(sub, "btn_sub_add");
        // Adding a sub account first asks for confirmation in a GeneralDialog; nothing is created
        // until ok is tapped.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof GeneralDialog);
        tap(confirm, "ok");
        ListView list = (ListView) find(sub, "lv_sub_account");
        await(() -> list.getAdapter().getCount() == 2);
        // The server keeps the phone's accounts in creation order, so index 1 is the one just
        // added after "vsub01".
        String added = server.accountsOf("13700137000").get(1);
        tap(sub, "btn_sub_login");
        assertLoggedInAs(awaitLogin(1), added);
    }

    @Test
    public void buffJointLoginOnTheQuickScreen() throws Exception {
        server.addPhone("13600136000", "bsub01");
        server.addBuffToken("bt-preload", "13600136000");
        server.addBuffToken("bt-app", "13600136000");
        // The Buff app is installed and has handed its token over before.
        game.getSharedPreferences("config", 0).edit().putString(SpUtil.SP_KEY_FAN_CHANNEL, "ch1")
                .putString(SpUtil.SP_KEY_APP_USER_ID, "u1").putString(SpUtil.SP_KEY_BUFF_APP_TOKEN, "bt-preload").commit();
        // Installing a package under the Buff name is what the SDK checks to offer the joint
        // login. Together with the stored channel, user id and token, it sends showLogin to the
        // quick screen.
        PackageInfo buff = new PackageInfo();
        buff.packageName = "com.anjiu.buff";
        buff.applicationInfo = new ApplicationInfo();
        buff.applicationInfo.packageName = buff.packageName;
        shadowOf(game.getPackageManager()).installPackage(buff);

        GameSDKApi.getInstance(game).showLogin(game, listener);
        LoginQuickActivity quick = next(LoginQuickActivity.class);
        tap(quick, "login");
        // The quick screen starts the Buff app for a result, and the intent carries the game id
        // 1001.
        ShadowActivity.IntentForResult toBuff = shadowOf(quick).getNextStartedActivityForResult();
        assertEquals("com.anjiu.buff", toBuff.intent.getComponent().getPackageName());
        assertEquals(1001, toBuff.intent.getIntExtra("gameid", 0));
        // Stands in for the Buff app returning code 0 and a fresh token. The SDK then logs in by
        // phone token and opens the sub-account screen.
        shadowOf(quick).receiveResult(toBuff.intent, Activity.RESULT_OK,
                new Intent().putExtra("code", 0).putExtra("data", "bt-app"));

        SubAccountActivity sub = next(SubAccountActivity.class);
        tap(sub, "btn_sub_login");
        assertLoggedInAs(awaitLogin(1), "bsub01");
        assertEquals("0", last(server.requests("sdkapi/apiv2/loginbyphonetoken")).optString("nameSrc"));
        // The stored last-login record marks this login as type "buff".
        assertEquals("buff", TokenKit.getLastLoginInfo(game).optString("type"));
    }

    @Test
    public void forgotPasswordBySmsThenLoginWithTheNewPassword() throws Exception {
        server.addAccount("player02", "oldpass1");
        server.addPhone("13500135000", "player02");
        LoginActivity login = openLoginScreen();
        tap(login, "login_topbar_ll2");
        // Opening forgot-password finishes the login screen, and the SDK starts
        // ForgetChoseActivity in its place.
        tap(login, "bt_forget");
        assertTrue(login.isFinishing());

        ForgetChoseActivity forget = next(ForgetChoseActivity.class);
        type(forget, "et_forget_account", "player02");
        tap(forget, "btn_forget_next");
        // The reset section appears only after the server has found the typed account and its
        // bound phone.
        await(() -> find(forget, "ll_forget_reset").getVisibility() == View.VISIBLE);
        tap(forget, "bt_forget_code");
        await(() -> server.smsCode("13500135000") != null);
        type(forget, "et_forget_code", server.smsCode("13500135000"));
        type(forget, "et_forget_pwd", "newpass1");
        tap(forget, "btn_forget_submit");
        // Submitting finishes the screen once the server accepts the code and the new password.
        await(forget::isFinishing);
        assertEquals("newpass1", server.password("player02"));

        // After the reset the SDK opens a new login screen, where the new password works.
        passwordLogin(next(LoginActivity.class), "player02", "newpass1", true);
        assertLoggedInAs(awaitLogin(1), "player02");
    }

    @Test
    public void agreementPromptWhenTheBoxIsNotTicked() throws Exception {
        server.addAccount("player03", "secret3");
        LoginActivity login = openLoginScreen();
        passwordLogin(login, "player03", "secret3", false);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof ProtocolTipDialog);
        // Without the ticked box no username login request is sent; the prompt appears first.
        assertTrue(server.requests("sdkapi/apiv2/loginbyusername").isEmpty());

        // Agreeing in the prompt carries on with the login already typed, with no second tap on
        // the login button.
        tap(prompt, "a_sdk_btn_yes");
        assertLoggedInAs(awaitLogin(1), "player03");
    }

    // ------------------------------------------------------------------ player and game helpers

    private LoginActivity openLoginScreen() throws Exception {
        // next() builds the activity the SDK just asked to start, so the screen returned is the
        // one showLogin opened.
        GameSDKApi.getInstance(game).showLogin(game, listener);
        return next(LoginActivity.class);
    }

    private LogincallBack awaitLogin(int count) throws Exception {
        // Waits for at least count logins, then returns the one at index count - 1. For example,
        // awaitLogin(2) returns the second login.
        await(() -> logins.size() >= count);
        return logins.get(count - 1);
    }

    private void assertLoggedInAs(LogincallBack cb, String username) {
        assertEquals(username, cb.username);
        assertNotNull(cb.userId);
        assertFalse(cb.userId.isEmpty());
        // The udtoken passed to the game must equal the CP token the server issued for this
        // account.
        assertEquals(server.cpToken(username), cb.udtoken);
    }

    private static View view(List<Dialog> dialogs, Class<?> type, String id) {
        for (Dialog d : dialogs) {
            // Only the first dialog of the type is searched; if none was shown, the test fails
            // with the class name.
            if (type.isInstance(d)) {
                return find(d, id);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static JSONObject last(List<JSONObject> list) {
        // An empty list throws IndexOutOfBoundsException here, which also fails the test.
        return list.get(list.size() - 1);
    }
}
