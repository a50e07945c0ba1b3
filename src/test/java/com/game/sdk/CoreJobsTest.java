/*
 * Robolectric tests that drive GameSDKApi as a game does, and the login screen as a player does.
 * They then check what the test server received, which activities started, which dialogs or popups
 * show, and what the OnLoginListener heard. The SDK keeps its state in static fields such as those
 * of SDKAppService and Constants. For that reason freshSdk resets them before each test, and
 * several tests overwrite them to steer a branch. Network work runs off the main thread: await
 * waits for a condition, and the main looper is idled to run posted work or move its clock
 * forward.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.widget.PopupWindow;

import com.game.sdk.bean.BuffInfo;
import com.game.sdk.domain.BuffPhoneRes;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.RoleInfo;
import com.game.sdk.domain.RolecallBack;
import com.game.sdk.domain.onRoleListener;
import com.game.sdk.testsupport.SdkTestBase;
import com.game.sdk.ui.dialog.PushDialog;
import com.game.sdk.ui.dialog.SafeDialog;
import com.game.sdk.ui.mainUI.FloatWebActivity;
import com.game.sdk.ui.asyTask.LoginPopupTask;
import com.game.sdk.ui.mainUI.LoginActivity;
import com.game.sdk.ui.mainUI.LoginQuickActivity;
import com.game.sdk.util.BffKit;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.SpUtil;
import com.game.sdk.util.Util;
import com.game.sdk.util.helper.BuffTypeHelper;
import com.game.sdk.util.helper.NetStatusUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 4's jobs, driven the way a game calls GameSDKApi (and a player uses the login screen),
 * against the platform-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest extends SdkTestBase {

    /**
     * Login results as login:username or error:message, which logInAndWait and the asserts search
     * for.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The game's activity from newGame, set by startGame.
     */
    private Activity game;
    /**
     * The SDK entry object; it stays null until startGame runs, which logIn checks.
     */
    private GameSDKApi api;

    /**
     * Turns each listener call into one events line, so tests assert on text.
     */
    private final OnLoginListener listener = new OnLoginListener() {
        @Override
        public void loginSuccess(LogincallBack cb) {
            events.add("login:" + cb.username);
        }

        @Override
        public void loginError(LoginErrorMsg error) {
            events.add("error:" + error.msg);
        }
    };

    /** The SDK keeps its state in statics, which outlive a test in the same sandbox. */
    @Before
    public void freshSdk() throws Exception {
        // resetSdk clears the base class's state, and the lines after it reset the statics this
        // class asserts on. A value such as onlineTime 300 must therefore come from the running
        // test.
        resetSdk();
        SDKAppService.onlineTime = 0;
        SDKAppService.isBt = false;
        BffKit.setGuestId("");
    }

    /** Like a game: getInstance in onCreate, then the activity comes to the front. */
    private void startGame() {
        game = newGame();
        // getInstance reads device data, ids and prefs right away, as in a game's onCreate.
        api = GameSDKApi.getInstance(game);
    }

    /** Text of a view in the latest dialog (DialogUtil's toast dialog, for example). */
    private static String dialogText(String id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has shown yet, so an await keeps waiting instead of failing.
        return dialog == null ? null : text(dialog, id);
    }

    /** The game calls showLogin; the player logs in on the password tab. */
    private void logIn(String user) throws Exception {
        if (api == null) {
            // Starts a game only if the test has not, so a test can prepare the SDK first.
            startGame();
        }
        api.showLogin(game, listener);
        // Enters the user on the password tab of the opened login screen.
        logInOnScreen(user);
    }

    private void logInAndWait(final String user) throws Exception {
        logIn(user);
        // Both must hold: the SDK's login flag and the listener's event for this user.
        await(() -> SDKAppService.isLogin && events.contains("login:" + user));
    }

    @Test
    public void getInstanceReadsDeviceDataIdsAndPrefs() {
        // Saved before getInstance so the auto-login pref is there to read; yes turns isAutomatic
        // on.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .edit().putString("is_auto_login_5.3", "yes").commit();
        startGame();

        // appid and gameid both come out as 1001, and agentid as 1.
        assertEquals("1001", SDKAppService.appid);
        assertEquals("1001", SDKAppService.gameid);
        assertEquals("1", SDKAppService.agentid);
        assertTrue(SDKAppService.isAutomatic);
        assertEquals(Build.MODEL, SDKAppService.pdm.phoneModel);
        // The device info string ends with ||android and the OS release.
        assertTrue(SDKAppService.dm.deviceinfo.endsWith("||android" + Build.VERSION.RELEASE));
        assertTrue(SDKAppService.screenWidth > 0);
        // the device data is saved once and read from the prefs afterwards
        assertTrue(game.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isFirstSaveDM", false));
        assertEquals(SDKAppService.dm.android_id,
                game.getSharedPreferences("config", Context.MODE_PRIVATE).getString("android_id", null));
    }

    @Test
    public void showLoginRunsTheStartupStepsThenOpensTheLoginScreen() throws Exception {
        // An emulator fingerprint while the server blocks simulators makes startup run the
        // emulator check; the await below waits for it to be accepted.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        server.setSimulatorBlocked(true);
        startGame();
        api.showLogin(game, listener);

        // started waits for the activity launch; the startup requests are then read from the
        // server's log.
        started(LoginActivity.class);
        await(NetStatusUtils::hasEnableLoginSimulatorEnv); // the signed emulator check was accepted
        JSONObject guest = server.requests("sdkapi/appdevice/sdk/init").get(0);
        // The guest-id request lacks the version key that common parameters add.
        assertFalse("the guest-id request carries no common parameters", guest.has("version"));
        assertFalse(BffKit.getActiveGuestId().isEmpty());
        JSONObject init = server.requests("sdkapi/apiv2/init").get(0);
        assertEquals("1001", init.getString("gameid"));
        assertEquals("1", init.getString("agent"));
        // freshSdk set onlineTime to 0, so 300 came from this run's init.
        assertEquals(300, SDKAppService.onlineTime);
        assertEquals(1, server.requests("sdkapi/riskSoftware/allList").size());
        assertEquals(1, server.requests("sdkapi/proclamation/getLatestVersion").size());
        // No login event yet: the screen is open and waiting for the player.
        assertTrue(events.isEmpty());
    }

    @Test
    public void failedGuestIdRequestGivesALocalId() throws Exception {
        // The guest-id request fails, so the SDK makes an id itself and saves it.
        server.setGuestIdFailing(true);
        startGame();
        api.showLogin(game, listener);

        started(LoginActivity.class);
        String local = SpUtil.getGuestId();
        assertFalse(local.isEmpty());
        // The locally made id is the one sent with init.
        assertEquals(local, server.requests("sdkapi/apiv2/init").get(0).getString("guestid"));
    }

    @Test
    public void unreadableReplySwitchesTheRouteAndRetries() throws Exception {
        // The old link answers 404, which cannot be read as a reply.
        Constants.LINK = server.url() + "old/"; // answers 404
        startGame();
        api.showLogin(game, listener);

        started(LoginActivity.class);
        // LINK now holds the route the lookup returned.
        assertEquals(server.url(), Constants.LINK);
        JSONObject route = server.requests("GetSdkJson").get(0);
        // The route lookup is sent without common parameters such as gameid.
        assertFalse("the route lookup carries no common parameters", route.has("gameid"));
        assertEquals(1, server.requests("sdkapi/appdevice/sdk/init").size());
    }

    @Test
    public void failedRouteLookupReachesLoginError() throws Exception {
        Constants.LINK = server.url() + "old/";
        // The route lookup now fails too, so there is no route to switch to.
        Constants.GET_HOST_API = server.url() + "gone?pf=";
        startGame();
        api.showLogin(game, listener);

        await(() -> !events.isEmpty());
        // The listener hears a loginError whose text starts with the route-switch failure message.
        assertTrue(events.get(0), events.get(0).startsWith("error:域名切换失败"));
        // No activity was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loginStopsWithItsToastWithoutApplicationOrVersionAsset() throws Exception {
        // With the application check off, showLogin stops with its message in the toast dialog's
        // tv_msg.
        SDKAppService.applicationCheck = false;
        startGame();
        api.showLogin(game, listener);
        await(() -> "Application未接入".equals(dialogText("tv_msg")));

        SDKAppService.applicationCheck = true;
        // Wraps the game so that only system assets are visible, and the SDK's version asset
        // cannot be found.
        Context noAsset = new ContextWrapper(game) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        api.showLogin(noAsset, listener);
        await(() -> "配置文件未找到，联系客服或技术人员".equals(
                dialogText("tv_msg")));
        // Neither stop reaches init, starts an activity or calls the listener.
        assertTrue(server.requests("sdkapi/apiv2/init").isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(events.isEmpty());
    }

    @Test
    public void getRoleInfoAnswersOnSuccessOrOnError() throws Exception {
        // Role uploads run after a completed login.
        logInAndWait("player04");
        onRoleListener roles = new onRoleListener() {
            @Override
            public void onSuccess(RolecallBack cb) {
                events.add("role:" + cb.code);
            }

            @Override
            public void onError(RolecallBack cb) {
                events.add("roleError:" + cb.code);
            }
        };
        RoleInfo role = new RoleInfo();
        role.setRoleID("r1");
        role.setRoleName("hero");
        role.setServerID("s1");
        role.setServerName("one");
        role.setRoleLevel("10");
        role.setRoleVIP("0");
        // The enter-game upload succeeds with code 0, and the server records it with trackingId 3.
        api.getRoleInfo(game, role, Constants.TYPE_ENTER_GAME, roles);
        await(() -> events.contains("role:0"));
        assertEquals(3, server.roleInfos().get(0).getInt("trackingId"));

        // With an empty server id the SDK answers onError with code 1 and uploads nothing, so the
        // server still has one record.
        role.setServerID("");
        api.getRoleInfo(game, role, Constants.TYPE_LEVEL_UP, roles);
        await(() -> events.contains("roleError:1"));
        assertEquals(1, server.roleInfos().size());

        // another request fails (its dialog flag is set) while an accepted upload is answered
        events.clear();
        role.setServerID("s1");
        api.getRoleInfo(game, role, Constants.TYPE_LEVEL_UP, roles);
        // Busy-waits until the second upload reaches the server, then sleeps so its reply is on
        // its way before the flag is set.
        while (server.roleInfos().size() < 2) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        // Sets the flag as a failing request would; the upload's own onSuccess with code 0 must
        // still arrive.
        DialogUtil.lastRequestFailed = true;
        await(() -> events.contains("role:0"));
    }

    @Test
    public void heartbeatOpensTimeOverPageShowsWarningAndAppliesWebControl() throws Exception {
        // With status 2 in the heartbeat reply, login leads to the time-over page.
        server.setOnlineStatus(2, "");
        logInAndWait("player05");
        started(FloatWebActivity.class, Constants.WEBVIEWURL + "/anti/addiction/time/over");
        // The first beat sends onlineTime 300.
        assertEquals(300, server.heartbeats().get(0).getInt("onlineTime"));

        String page = server.webUrl() + "/notice?screenParam=1";
        server.setOnlineStatus(3, "play time warning");
        server.setWebControl(new JSONObject().put("status", 1).put("webViewType", 1).put("jumpType", 1)
                .put("jumpUrl", page).put("screenType", 0));
        // Moves the main looper's clock 300 s ahead so the next beat runs and gets status 3 and
        // the web control.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300)); // the next beat
        // The web control opens its jumpUrl in FloatWebActivity.
        started(FloatWebActivity.class, page);
        assertEquals(2, server.heartbeats().size());
        PopupWindow warning = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Status 3's message appears in a popup window's tv_content.
        assertEquals("play time warning", text(warning.getContentView(), "tv_content"));
    }

    @Test
    public void loginPopupDialogIsShown() throws Exception {
        // A popType 2 login popup is shown as a PushDialog after login.
        server.setLoginPopup(new JSONObject().put("popType", 2).put("pushFrequency", 3).put("closeable", 1)
                .put("popTitle", "Welcome back").put("popContent", "Double rewards today")
                .put("linkUrl", "").put("linkType", 0).put("popImg", "").put("icon", ""));
        logInAndWait("player06");
        await(() -> showing(PushDialog.class));
        assertEquals("Welcome back", text(showing(PushDialog.class), "title"));
    }

    @Test
    public void redPointCountAndForcedLogoutOn1001() throws Exception {
        server.setRedPointCount(3);
        logInAndWait("player07");
        // The float view's red-point badge shows the count from the server.
        await(() -> "3".equals(text(game.getWindow().getDecorView(), "tv_float_red_point")));
        assertEquals(3, SDKAppService.redNoticesCount);

        // the session is revoked; closing a page refreshes the red point and gets code 1001
        server.kickOut("player07");
        // changeAntiAddiction opens the page whose closing triggers the red-point refresh.
        api.changeAntiAddiction(game, new IBaseCallBack<String>() {
            @Override
            public void onSuccess(String params) {
            }

            @Override
            public void onFail(String msg) {
            }
        });
        Intent page = started(FloatWebActivity.class, Constants.WEBVIEWURL + "/anti/addiction/change");
        // Building and finishing the page runs the refresh, which now gets code 1001.
        Robolectric.buildActivity(FloatWebActivity.class, page).setup().get().finish();
        // Code 1001 logs the player out and clears the user info, then shows the dialog with that
        // title.
        await(() -> !SDKAppService.isLogin && SDKAppService.yxfUserInfo == null);
        await(() -> "登录失效".equals(dialogText("tv_tip_title")));

        // the application check survives the logout: the game can show the login again
        GameSDKApi.getInstance(game).showLogin(game, listener);
        started(LoginActivity.class);
    }

    @Test
    public void loginStartsFloatMessageExitAdAndStatistics() throws Exception {
        server.setFloatMessage(true);
        server.setLogoutPopup(new JSONObject().put("popType", 2).put("pushFrequency", 3).put("closeable", 1)
                .put("popTitle", "See you").put("popContent", "").put("linkUrl", "/ad").put("linkType", 2)
                .put("popImg", "").put("icon", server.url() + "img/ad.png"));
        // Serves the icon the logout popup names, so the exit ad can be prefetched.
        server.addFile("img/ad.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        logInAndWait("player08");

        await(() -> find(game, "tv_order_pop_content") != null);       // float message
        await(GameSDKApi::getShowExitAd);                                 // exit ad prefetched
        await(() -> !server.statistics().isEmpty());                      // statistics upload
        // Becomes true if any record in the first upload is a module 1001, event 1 record for
        // player08; |= keeps a match once found.
        boolean loginClick = false;
        JSONArray records = server.statistics().get(0).getJSONArray("dataList");
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            loginClick |= record.getInt("module") == 1001 && record.getInt("event") == 1
                    && "player08".equals(record.optString("username"));
        }
        assertTrue(records.toString(), loginClick);
    }

    @Test
    public void safetyDialogOnReplyCode3() throws Exception {
        server.requireSafety("player09", new JSONObject().put("popupWindowType", 1).put("popupWindow",
                new JSONObject().put("title", "Account at risk").put("description", "Please verify")
                        .put("button1", new JSONObject().put("text", "OK").put("actionType", "0"))));
        // logIn, not logInAndWait, because this login must not complete.
        logIn("player09");
        await(() -> showing(SafeDialog.class));
        assertEquals("Account at risk", text(showing(SafeDialog.class), "yxf_safe_title"));
        // Reply code 3 shows the safety dialog and leaves the player logged out.
        assertFalse(SDKAppService.isLogin);
    }

    // ---- rules and branches the jobs rest on

    @Test
    public void buffPreloadLeadsToQuickLoginAndTheBuffCheckAnswersOnce() throws Exception {
        startGame();
        // Writes the preload token file where the SDK looks for it.
        File preload = new File(BuffTypeHelper.getBuffTokenFilePath());
        preload.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(preload);
        out.write("{\"token\":\"bt1\",\"fanChannel\":\"ch1\",\"appUserid\":\"u1\"}".getBytes("UTF-8"));
        out.close();
        server.addBuffToken("bt1", "13800000001");
        // Registers the package the SDK checks for, so it counts as installed.
        PackageInfo buff = new PackageInfo();
        buff.packageName = BuffTypeHelper.getPackageName();
        shadowOf(game.getPackageManager()).installPackage(buff);
        api.showLogin(game, listener);

        // With the preload file and the package present, showLogin opens the quick login screen.
        started(LoginQuickActivity.class);
        assertEquals("bt1", server.requests("sdkapi/apiv2/checkbufftoken").get(0).getString("bufToken"));
        // The preload's fanChannel is carried into init.
        assertEquals("ch1", server.requests("sdkapi/apiv2/init").get(0).getString("fanChannel"));

        // an unknown token and no token at all: one onFail each, nothing more
        final List<String> answers = new ArrayList<>();
        IBaseCallBack<BuffPhoneRes> count = new IBaseCallBack<BuffPhoneRes>() {
            @Override
            public void onSuccess(BuffPhoneRes params) {
                answers.add("ok");
            }

            @Override
            public void onFail(String msg) {
                answers.add("fail");
            }
        };
        // A token the server does not know gives one onFail.
        SDKAppService.preLoadBuffInfo = BuffInfo.parse("{\"token\":\"unknown\"}");
        Util.checkBuffLogin(game, count);
        await(() -> answers.size() == 1);
        SDKAppService.preLoadBuffInfo = null;
        // With no preload the check fails too; idling for 1 s gives any extra callback time to
        // arrive before the count.
        Util.checkBuffLogin(game, count);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("fail", "fail"), answers);
        // With no preload loaded, canBuffLogin reports false.
        assertFalse(Util.canBuffLogin(game));
    }

    @Test
    public void loginPopupFrequencyAndReadFlag() throws Exception {
        server.setLoginPopup(new JSONObject().put("popType", 2).put("pushFrequency", 1).put("closeable", 1)
                .put("popTitle", "Once").put("popContent", "").put("linkUrl", "").put("linkType", 0)
                .put("popImg", "").put("icon", ""));
        logInAndWait("player10");
        await(() -> showing(PushDialog.class));
        // Dismissed, so any later PushDialog would be a new one.
        showing(PushDialog.class).dismiss();
        // Runs the popup task again, as at the next login, which fetches the popup once more.
        new LoginPopupTask(game).postExecute();          // as at the next login
        await(() -> server.requests("sdkapi/popup/getloginpopup").size() == 2);
        // Idles so a dialog, if one came, would be showing before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("a once-only popup shows once", showing(PushDialog.class));

        // a banner with a link shows until it is tapped
        server.setLoginPopup(new JSONObject().put("popType", 1).put("pushFrequency", 1).put("closeable", 1)
                .put("popTitle", "News").put("popContent", "").put("linkUrl", "/news").put("linkType", 2)
                .put("popImg", "").put("icon", ""));
        // A banner popup with a link replaces the once-only dialog.
        new LoginPopupTask(game).postExecute();
        await(() -> "News".equals(latestBannerText()));
        PopupWindow banner = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Tapping the banner opens its link and sets the read flag.
        banner.getContentView().performClick();
        started(FloatWebActivity.class, Constants.WEBVIEWURL + "/news");
        new LoginPopupTask(game).postExecute();
        // Four fetches in all: two for the once-only popup and two for the banner.
        await(() -> server.requests("sdkapi/popup/getloginpopup").size() == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Still the same PopupWindow, so the fetch showed nothing new.
        assertTrue("no new banner after the read flag",
                banner == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // a click report that gets no answer is no result
        server.stop();
        // With the server stopped, the click report gets no reply and clickPopup returns null.
        assertNull(GetDataImpl.getInstance(game).clickPopup(new JSONObject().put("id", 1).toString()));
    }

    private static String latestBannerText() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns null when no popup has shown yet, so the await keeps waiting.
        return popup == null ? null : text(popup.getContentView(), "tv_content");
    }
}
