/*
 * Tests pay, the anti-addiction pages and the web pages' bridge. Before each test the SDK statics
 * and static listeners are cleared, ANDROID_ID is fixed and a game activity is created. Tests make
 * the SDK start FloatWebActivity, build it from the started intent and take its JsBridge from the
 * shadow WebView. They then call the bridge either directly or on a separate thread. Results are
 * read from callbacks recorded as strings, from the started intents drained from the application,
 * from toasts found in the shown dialogs, and from server records. Page settings are checked
 * through the text their toString gives.
 */
package com.game.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.task.CollectData;
import com.game.sdk.testsupport.SdkTestBase;
import com.game.sdk.ui.mainUI.FloatWebActivity;
import com.game.sdk.ui.weight.JsBridge;
import com.game.sdk.util.BffKit;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.JSUtils;
import com.game.sdk.util.helper.BuffTypeHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Issue 9: pay, the anti-addiction pages and the web pages' bridge. No page renders here, so each
 * test plays the page: it takes the "ix" object FloatWebActivity adds to its WebView and calls it
 * as the page's script would.
 */
@RunWith(RobolectricTestRunner.class)
public class PayAndBridgeTest extends SdkTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each login appends "login:<username>:<udtoken>" and each error appends "error:<msg>", so
     * tests compare the exact order of callbacks.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The latest login callback; logInAndWait waits until it is set.
     */
    private LogincallBack lastLogin;
    private Activity game;
    private GameSDKApi api;

    private final OnLoginListener listener = new OnLoginListener() {
        @Override
        public void loginSuccess(LogincallBack cb) {
            lastLogin = cb;
            events.add("login:" + cb.username + ":" + cb.udtoken);
        }

        @Override
        public void loginError(LoginErrorMsg error) {
            events.add("error:" + error.msg);
        }
    };

    /** The SDK keeps its state in statics; then a game starts (getInstance in onCreate). */
    @Before
    public void startGame() throws Exception {
        resetSdk();
        // These static listeners and this flag outlive a test just like the SDK's other state, so
        // each must be reset.
        GameSDKApi.sOnPayStatusChanged = null;
        GameSDKApi.mSwitchListener = null;
        FloatWebActivity.closeFromWebAtAddiction = false;
        // A fixed ANDROID_ID, so getBaseData's androidId can be compared with this exact value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d1e7a90c3b24f6e");

        game = newGame();
        api = GameSDKApi.getInstance(game);
    }

    private List<String> startedUrls() {
        List<String> urls = new ArrayList<>();
        Intent i;
        // Drains the application's queue of started activities, so a later call sees only newer
        // starts. Intents without a url extra add null.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            urls.add(i.getStringExtra("url"));
        }
        return urls;
    }

    /** True while the SDK's toast (DialogUtil) shows this message. */
    private static boolean toasted(String msg) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only showing dialogs are read, and the instanceof check also rejects a null result
            // when a dialog has no tv_msg view.
            View text = dialog.isShowing() ? find(dialog, "tv_msg") : null;
            if (text instanceof TextView && msg.equals(((TextView) text).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    private static String settings(Intent page) {
        // The extra is read as Serializable, and its toString ("Settings{…}") is what the tests
        // match by substring.
        return page.getSerializableExtra("settings").toString();
    }

    private void logIn(String user) throws Exception {
        api.showLogin(game, listener);
        logInOnScreen(user);
    }

    private void logInAndWait(String user) throws Exception {
        logIn(user);
        // Waits for both the login flag and the listener's callback, so lastLogin is set before
        // the test uses it.
        await(() -> SDKAppService.isLogin && lastLogin != null);
    }

    private static JsBridge bridgeOf(Activity page) {
        WebView web = (WebView) find(page, "wx");
        return (JsBridge) shadowOf(web).getJavascriptInterface("ix");
    }

    /** Opens a page the way the SDK does, then the page's activity as the system would. */
    private FloatWebActivity openPage(String url) throws Exception {
        // The SDK's own jump call starts the intent; started() checks that it targets
        // FloatWebActivity with this URL before the page is built.
        FloatWebActivity.jump(game, url, FloatWebActivity.Settings.create(), false);
        return Robolectric.buildActivity(FloatWebActivity.class, started(FloatWebActivity.class, url)).setup().get();
    }

    /** Runs a bridge call the way the WebView does: on its own thread. */
    private static void fromBridge(Runnable call) throws InterruptedException {
        // Join makes the bridge call finish before any assertion. Exceptions thrown on that thread
        // are not passed back to the test.
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
    }

    private void installApp(String pkg, String launcher) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, launcher);
        // A launcher activity with a MAIN/LAUNCHER filter is what the package manager needs to
        // resolve the app's launch intent. Installing the package alone would make it look
        // installed but not launchable.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    private static String digest(String algorithm, byte[] data) throws Exception {
        byte[] hash = MessageDigest.getInstance(algorithm).digest(data);
        // The BigInteger is positive (signum 1), and the width is twice the byte count with zero
        // padding, so leading zero bytes survive. MD5 gives 32 lowercase hex characters and SHA-1
        // gives 40.
        return String.format("%0" + hash.length * 2 + "x", new BigInteger(1, hash));
    }

    // ---- jobs

    @Test
    public void showPayRefusesBadCallsThenOpensTheRechargePageWhichReportsToTheGame() throws Exception {
        final List<String> results = new ArrayList<>();
        // Records every pay callback as "code:productOrderNo", so the status mapping below can be
        // compared as a list.
        GameSDKApi.setOnPayStatusChanged(r -> results.add(r.code + ":" + r.productOrderNo));
        HashMap<String, Object> order = new HashMap<>();
        order.put("roleId", "r1");
        order.put("serverId", "s1");
        order.put("productName", "60 gems");
        order.put("productDesc", "a bag of gems");
        order.put("attach", "cp-order-9");
        order.put("uId", "u1");
        order.put("money", "600");
        api.showPay(game, order);
        // Without a sign the call is refused with a toast, before any login check.
        assertTrue(toasted("支付参数错误: sign 不能为空"));

        // The sign is computed over uId, roleId, money, attach and serverId with the key "cp-key",
        // and is handed back unchanged by getRechargeParams.
        String sign = JSUtils.sign("u1", "r1", "600", "cp-order-9", "s1", "cp-key");
        order.put("sign", sign);
        api.showPay(game, order);
        assertTrue(toasted("请先登录！"));

        logInAndWait("payer01");
        // A money value of "6.5" is refused as not being a whole-number amount, and no recharge
        // page is started.
        order.put("money", "6.5");
        api.showPay(game, order);
        assertTrue(toasted("请输入金额,金额为数字"));
        String recharge = Constants.WEBVIEWURL + "/cp/recharge";
        assertFalse(startedUrls().contains(recharge));

        assertNotNull("the float ball shows after the login", find(game, "tv_float_red_point"));
        order.put("money", "600");
        api.showPay(game, order);
        Intent intent = started(FloatWebActivity.class, recharge);
        // The page is started with FLAG_ACTIVITY_NEW_TASK, and its settings mark it as centred, as
        // pay and as clipped.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        String settings = settings(intent);
        assertTrue(settings, settings.contains("isCenter='true'") && settings.contains("isPay=true")
                && settings.contains("isClip=true"));
        // Opening the recharge page removes the float ball from the game's screen.
        assertNull("the float ball is hidden", find(game, "tv_float_red_point"));

        ActivityController<FloatWebActivity> page = Robolectric.buildActivity(FloatWebActivity.class, intent).setup();
        JsBridge ix = bridgeOf(page.get());
        // The order keys come back under the page's names: roleId becomes roleid, sign becomes
        // payCpSign and uId becomes cpUid.
        JSONObject params = new JSONObject(ix.getRechargeParams());
        assertEquals("r1", params.getString("roleid"));
        assertEquals("s1", params.getString("serverid"));
        assertEquals("600", params.getString("money"));
        assertEquals("cp-order-9", params.getString("attach"));
        assertEquals("60 gems", params.getString("productname"));
        assertEquals("a bag of gems", params.getString("productdesc"));
        assertEquals(sign, params.getString("payCpSign"));
        assertEquals("u1", params.getString("cpUid"));

        for (String status : new String[]{"0", "1", "2", "3", "4"}) {
            ix.onPayStatusChange("NO" + status, status);
        }
        // Statuses "0" to "3" reach the game as codes 1, 2, 3 and 5, while "4" produces no
        // callback. So five calls give four results.
        assertEquals(Arrays.asList("1:NO0", "2:NO1", "3:NO2", "5:NO3"), results);
        ix.onCloseView();
        assertTrue(page.get().isFinishing());
        // Destroying the closed page sends one last callback with code 0 and no order number,
        // which makes the fifth result.
        page.pause().stop().destroy();
        assertEquals("0:null", results.get(results.size() - 1));
        assertEquals(5, results.size());
    }

    @Test
    public void changeAntiAddictionNeedsALoginThenHandsTheNewCpTokenToTheGame() throws Exception {
        final List<String> answers = new ArrayList<>();
        IBaseCallBack<String> callBack = new IBaseCallBack<String>() {
            @Override
            public void onSuccess(String cpToken) {
                answers.add("ok:" + cpToken);
            }

            @Override
            public void onFail(String msg) {
                answers.add("fail:" + msg);
            }
        };
        api.changeAntiAddiction(game, callBack);
        // Without a login the call shows a toast and starts no page.
        assertTrue(toasted("请先登陆"));
        assertTrue(startedUrls().isEmpty());

        logInAndWait("adult01");
        api.changeAntiAddiction(game, callBack);
        Intent intent = started(FloatWebActivity.class, Constants.WEBVIEWURL + "/anti/addiction/change");
        String settings = settings(intent);
        assertTrue(settings, settings.contains("isCenter='true'") && settings.contains("canCancel=false")
                && settings.contains("canFinishTouchOutside=false") && settings.contains("isClip=true"));

        JsBridge ix = bridgeOf(Robolectric.buildActivity(FloatWebActivity.class, intent).setup().get());
        // Code 0 with data.cpToken goes to onSuccess with that token.
        ix.changeAntiAddiction(new JSONObject().put("code", 0).put("message", "")
                .put("data", new JSONObject().put("cpToken", "cp-after-change")).toString());
        // Any other code goes to onFail with the page's message.
        ix.changeAntiAddiction(new JSONObject().put("code", 1).put("message", "身份证号有误").toString());
        // A reply that is not JSON goes to onFail with the generic unknown-error text instead of
        // throwing.
        ix.changeAntiAddiction("<html>");
        assertEquals(Arrays.asList("ok:cp-after-change", "fail:身份证号有误", "fail:未知错误"), answers);
    }

    @Test
    public void antiAddictionPageAtLoginCompletesTheLogin() throws Exception {
        // The server is set so that this login must pass the anti-addiction page before it
        // completes.
        server.setAntiAddiction(1, 0);
        logIn("minor01");
        Intent intent = started(FloatWebActivity.class, Constants.WEBVIEWURL + "/anti/addiction");
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        String settings = settings(intent);
        assertTrue(settings, settings.contains("isCenter='true'") && settings.contains("canCancel=false")
                && settings.contains("canFinishTouchOutside=false"));
        // While the page is open the login is held back: isLogin is false and the game has heard
        // nothing.
        assertFalse(SDKAppService.isLogin);
        assertTrue(events.isEmpty());

        ActivityController<FloatWebActivity> page = Robolectric.buildActivity(FloatWebActivity.class, intent).setup();
        JsBridge ix = bridgeOf(page.get());
        // The page's antiAddiction call from the bridge thread completes the held login, and the
        // game gets exactly one loginSuccess with the server's CP token.
        fromBridge(ix::antiAddiction);
        await(() -> SDKAppService.isLogin);
        assertEquals(Arrays.asList("login:minor01:" + server.cpToken("minor01")), events);

        // the page then closes itself: no second login
        ix.onCloseView();
        page.pause().stop().destroy();
        // Idling runs anything the close posted, so a second login from the page closing would be
        // in events by now.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        // The flag is back to false after the page closes, so it does not leak into the next page.
        assertFalse(FloatWebActivity.closeFromWebAtAddiction);
    }

    @Test
    public void bridgeDescribesThePlayerAndTheAppAndQueuesPageEvents() throws Exception {
        logInAndWait("player21");
        JsBridge ix = bridgeOf(openPage(server.webUrl() + "/user/center"));

        JSONObject base = new JSONObject(ix.getBaseData());
        // token and username are those of the SDK account logged in on the page, while
        // gameUsername and gameUserid repeat what the game received.
        assertEquals(server.loginToken("player21"), base.getString("token"));
        assertEquals("player21", base.getString("username"));
        assertEquals(lastLogin.username, base.getString("gameUsername"));
        assertEquals(lastLogin.userId, base.getString("gameUserid"));
        assertFalse(lastLogin.userId.isEmpty());
        // gameid, agent, sdkVersion and versionCode are the SDK's configured values for this test
        // build.
        assertEquals("1001", base.getString("gameid"));
        assertEquals("1", base.getString("agent"));
        assertEquals("8.5", base.getString("sdkVersion"));
        assertEquals("85", base.getString("versionCode"));
        assertEquals(Build.MODEL, base.getString("phoneModel"));
        assertEquals(Build.VERSION.RELEASE, base.getString("phoneOSVer"));
        assertFalse(base.getString("guestid").isEmpty());
        assertEquals(BffKit.getGuestId(), base.getString("guestid"));
        assertEquals("5d1e7a90c3b24f6e", base.getString("androidId"));
        assertEquals("yes", base.getString("isAutoLogin"));
        assertEquals(1, base.getInt("closeStatus"));
        assertEquals(0, base.getInt("isbt"));

        // Turning auto-login off through the bridge updates the static flag, the stored preference
        // and the next getBaseData.
        ix.setAutoLogin("no");
        assertFalse(SDKAppService.isAutomatic);
        assertEquals("no", game.getSharedPreferences("config", Context.MODE_PRIVATE).getString("is_auto_login_5.3", null));
        assertEquals("no", new JSONObject(ix.getBaseData()).getString("isAutoLogin"));

        // an H5 record is queued with the player and the game, then sent with the next upload
        ix.collectUserEventWithJson(new JSONObject().put("module", 2001).put("event", 4).put("page", "recharge").toString());
        // The batch count is taken before the upload, so the new batch is the one at index sent.
        final int sent = server.statistics().size();
        CollectData.getInstance().upload(game);
        await(() -> server.statistics().size() > sent);
        JSONArray records = server.statistics().get(sent).getJSONArray("dataList");
        // The H5 record is the last one in the batch, stamped with the player's username and the
        // game id.
        JSONObject record = records.getJSONObject(records.length() - 1);
        assertEquals(2001, record.getInt("module"));
        assertEquals("recharge", record.getString("page"));
        assertEquals("player21", record.getString("username"));
        assertEquals("1001", record.getString("gameId"));
        assertFalse("H5 records carry no sendTime", record.has("sendTime"));

        // clear_token empties token and username in getBaseData.
        ix.clear_token();
        base = new JSONObject(ix.getBaseData());
        assertEquals("", base.getString("token"));
        assertEquals("", base.getString("username"));

        PackageInfo own = game.getPackageManager().getPackageInfo(game.getPackageName(), 0);
        JSONObject pkg = new JSONObject(ix.getPackageInfo());
        assertEquals(game.getPackageName(), pkg.getString("packageName"));
        assertEquals(String.valueOf(own.versionCode), pkg.getString("versionCode"));
        assertEquals(String.valueOf(own.versionName), pkg.getString("versionName"));

        // signature digests of the game and of another app, lowercase hex; "" for no such app
        byte[] ownCert = "game certificate".getBytes("UTF-8");
        byte[] otherCert = "wallet certificate".getBytes("UTF-8");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The game's own signature is set through the package manager's mutable package info,
        // because it was installed without one.
        pm.getInternalMutablePackageInfo(game.getPackageName()).signatures = new Signature[]{new Signature(ownCert)};
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.example.wallet";
        wallet.signatures = new Signature[]{new Signature(otherCert)};
        pm.installPackage(wallet);
        assertEquals(digest("MD5", ownCert), ix.getsignMD5String());
        assertEquals(digest("SHA1", ownCert), ix.getsignSHA1String());
        assertEquals(digest("MD5", otherCert), ix.getsignMD5String_pack("com.example.wallet"));
        assertEquals(digest("SHA1", otherCert), ix.getsignSHA1String_pack("com.example.wallet"));
        // An app that is not installed yields an empty string, not an exception.
        assertEquals("", ix.getsignMD5String_pack("com.example.absent"));
    }

    @Test
    public void pageSwitchesTheAccountOrEndsTheGame() throws Exception {
        logInAndWait("player22");
        // The callback records isLogin at the moment of the switch, so "switch:false" proves it
        // ran after the logout.
        api.setSwitchCallback(() -> events.add("switch:" + SDKAppService.isLogin));
        FloatWebActivity page = openPage(server.webUrl() + "/user/center");

        fromBridge(bridgeOf(page)::logoutGame);
        // logoutGame runs on the bridge thread, and the page finishes after the work reaches the
        // main thread.
        await(page::isFinishing);
        assertFalse(SDKAppService.isLogin);
        assertNull(SDKAppService.yxfUserInfo);
        assertTrue(events.toString(), events.contains("switch:false"));
        assertFalse(SDKAppService.isAutomatic);
        // Logging out from a page also turns auto-login off, so the next login screen will not log
        // in silently.
        assertEquals("no", game.getSharedPreferences("config", Context.MODE_PRIVATE).getString("is_auto_login_5.3", null));
        // the login screen is open again; the game hears of the new account through its listener
        logInOnScreen("player23");
        // The login screen reopened by the SDK serves the new account, and the original listener
        // receives it.
        await(() -> events.contains("login:player23:" + server.cpToken("player23")));

        // a page that ends the game: its message, then the login-expired dialog over the game
        FloatWebActivity notice = openPage(server.webUrl() + "/notice");
        // exitGame shows a non-cancelable alert with the given message and a single positive
        // button.
        bridgeOf(notice).exitGame("今日游戏时间已用完");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("今日游戏时间已用完", shadowOf(alert).getMessage().toString());
        assertFalse(shadowOf(alert).isCancelable());
        assertEquals("确定", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's work run: the page finishes and the login-expired dialog
        // appears over the game.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notice.isFinishing());
        TextView title = (TextView) find(ShadowDialog.getLatestDialog(), "tv_tip_title");
        assertNotNull("the login-expired dialog shows", title);
        assertEquals("登录失效", title.getText().toString());
    }

    @Test
    public void pageOpensPagesAndCustomerService() throws Exception {
        FloatWebActivity page = openPage(server.webUrl() + "/service");
        JsBridge ix = bridgeOf(page);
        // the page steps back in its history: on the UI thread, though it asks from the bridge's
        final List<Thread> wentBack = new ArrayList<>();
        // The replacement WebView always reports history and records the thread that goBack runs
        // on.
        ix.setWebView(new WebView(page) {
            @Override
            public boolean canGoBack() {
                return true;
            }

            @Override
            public void goBack() {
                wentBack.add(Thread.currentThread());
            }
        });
        fromBridge(ix::webviewGoBack);
        shadowOf(Looper.getMainLooper()).idle();
        // webviewGoBack was called from the bridge thread, yet goBack ran exactly once on the main
        // thread after idling.
        assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), wentBack);

        String news = server.webUrl() + "/news";
        // A full page opened with "h" is not centred and has orientation 'h'.
        ix.jumpNewFullWebView(news, "h");
        String full = settings(started(FloatWebActivity.class, news));
        assertTrue(full, full.contains("isCenter='false'") && full.contains("orientation='h'"));
        // The custom page's JSON fields become the settings. center becomes isCenter, isLand
        // becomes orientation and canCancel is copied, while the rest keep their defaults.
        ix.jumpCustomWebView(new JSONObject().put("url", news + "?id=2").put("center", "protocol")
                .put("isLand", "s").put("canCancel", false).toString());
        assertEquals("Settings{isCenter='protocol', canFinishTouchOutside=true, orientation='s', isPay=true,"
                        + " canCancel=false, isClip=true, backgroundTransparent=false}",
                settings(started(FloatWebActivity.class, news + "?id=2")));

        // A phone entry starts ACTION_DIAL with a tel: URI, so the number is only dialled once the
        // player confirms.
        ix.onCustomerService("{\"type\":\"phone\",\"value\":\"4008001234\"}");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without the QQ app the number is copied to the clipboard, a toast says so and nothing is
        // started.
        ix.onCustomerService("{\"type\":\"qq\",\"value\":\"800123\"}");
        assertTrue(toasted("请先安装手机QQ，QQ号已复制"));
        assertEquals("800123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        installApp("com.tencent.mobileqq", "com.tencent.mobileqq.Main");
        ix.onCustomerService("{\"type\":\"qq\",\"value\":\"800123\"}");
        // Once the QQ package is installed, the same call opens a mqqwpa chat URI for that number.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800123", shadowOf(app).getNextStartedActivity().getDataString());

        installApp("com.tencent.mm", "com.tencent.mm.Main");
        // WeChat support copies the id, shows a toast and launches the app's launcher activity.
        ix.onCustomerService("{\"type\":\"wechat\",\"value\":\"kefu01\"}");
        assertEquals("kefu01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(toasted("微信号已复制，请在微信中添加"));
        assertEquals("com.tencent.mm.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageFindsAndOpensOtherApps() throws Exception {
        FloatWebActivity page = openPage(server.webUrl() + "/games");
        JsBridge ix = bridgeOf(page);
        String partner = "com.example.partner";
        // Availability is returned as the strings "true" and "false", as the page's script reads
        // them.
        assertEquals("false", ix.isAppAvailable(partner));
        assertEquals("false", ix.isBuffAvailable());
        installApp(partner, partner + ".Main");
        assertEquals("true", ix.isAppAvailable(partner));
        assertEquals("true", ix.isContainsPackageName(partner));
        assertEquals("false", ix.isGuardianAvailable());

        // openApp starts the launcher activity that installApp registered.
        ix.openApp(partner);
        assertEquals(new ComponentName(partner, partner + ".Main"), shadowOf(app).getNextStartedActivity().getComponent());
        ix.openAppActivity(partner, partner + ".Detail");
        assertEquals(new ComponentName(partner, partner + ".Detail"), shadowOf(app).getNextStartedActivity().getComponent());
        // Asking for an app that is not installed shows a toast and starts nothing.
        ix.openAppForPackageName("com.example.absent");
        assertTrue(toasted("未安装该应用"));
        assertNull(shadowOf(app).getNextStartedActivity());

        String buff = BuffTypeHelper.getPackageName();
        installApp(buff, buff + ".Main");
        assertEquals("true", ix.isBuffAvailable());
        // The Buff game-info screen receives the game id as the classifygameId extra.
        ix.openBuffGameInfoActivity("g42");
        Intent gameInfo = shadowOf(app).getNextStartedActivity();
        assertEquals(buff, gameInfo.getComponent().getPackageName());
        assertEquals("g42", gameInfo.getStringExtra("classifygameId"));
        // openBuffApp hands its start to the main thread, so the looper must idle before the
        // intent appears.
        fromBridge(ix::openBuffApp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ComponentName(buff, buff + ".Main"), shadowOf(app).getNextStartedActivity().getComponent());

        // a link out of the page may not name a component
        ix.leaveWebview("intent://pay?id=1#Intent;scheme=alipays;component=com.example.partner/.Detail;end");
        // The intent: URI is parsed but its component is dropped, the data becomes the scheme URI,
        // and the BROWSABLE category is added.
        Intent out = shadowOf(app).getNextStartedActivity();
        assertEquals("alipays://pay?id=1", out.getDataString());
        assertNull(out.getComponent());
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));
        // nor a selector, from the bridge or from the page's own links
        String selected = "intent://platformapi/startApp?id=2#Intent;scheme=alipays;SEL;component=com.example.partner/.Detail;end";
        ix.leaveWebview(selected);
        assertNull(shadowOf(app).getNextStartedActivity().getSelector());
        installApp("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.Main");
        WebView web = (WebView) find(page, "wx");
        // The WebViewClient takes over the link (returns true) and starts the same URI, with no
        // selector, itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, selected));
        Intent alipay = shadowOf(app).getNextStartedActivity();
        assertEquals("alipays://platformapi/startApp?id=2", alipay.getDataString());
        assertNull(alipay.getSelector());
    }
}
