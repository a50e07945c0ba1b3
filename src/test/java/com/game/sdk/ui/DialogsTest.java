/*
 * Checks the SDK's other dialogs under Robolectric. It opens each one through the public API, a
 * JsBridge page or the offline callback, then taps their buttons by resource id. freshGame resets
 * the SDK's statics, PushDialog's lock and Robolectric's dialog record, and opens a new game
 * before each test. Popups, online status, update info and served files come from the loopback
 * server set up by SdkTestBase. shown and latest idle the main looper before looking, because the
 * SDK posts its dialogs there. Callback results gather in events as strings, which tests compare
 * as whole lists.
 */
package com.game.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.testsupport.SdkTestBase;
import com.game.sdk.ui.dialog.ChooseExitDialog;
import com.game.sdk.ui.dialog.PushDialog;
import com.game.sdk.ui.dialog.RequestPermissionDialog;
import com.game.sdk.ui.dialog.SafeDialog;
import com.game.sdk.ui.dialog.ShowDownApkDialog;
import com.game.sdk.ui.dialog.ShowDowningDialog;
import com.game.sdk.ui.mainUI.FloatWebActivity;
import com.game.sdk.ui.mainUI.PermissonActivity;
import com.game.sdk.ui.weight.JsBridge;
import com.game.sdk.util.BitmapCache;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.ImgUtil;
import com.game.sdk.util.LruCacheUtils;
import com.game.sdk.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Issue 5: the SDK's other dialogs open with their layouts, the way the code opens them, show the
 * player their texts and do what their buttons say.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends SdkTestBase {

    private Application app;
    private Activity game;
    /**
     * Filled in call order by the exit and login callbacks. logIn removes its own entry, so later
     * asserts see only exit results.
     */
    private final List<String> events = new ArrayList<>();

    /** The SDK keeps its state in statics, which outlive a test in the same sandbox. */
    @Before
    public void freshGame() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetSdk();
        // A static like the ones resetSdk clears, so it is set back before each test as well.
        PushDialog.isLock = false;
        // Clears Robolectric's record of shown dialogs, so showing and latest cannot return a
        // dialog from an earlier test.
        ShadowDialog.reset();
        // Comes after resetSdk nulled GameSDKApi's instance, so newGame's getInstance builds a
        // fresh one bound to this game.
        game = newGame();
    }

    @Test
    public void exitDialogWithAndWithoutACallback() throws Exception {
        // With no login yet, the dialog takes its text variant, not the ad.
        GameSDKApi.showExitView(game, reallyExit -> events.add("exit:" + reallyExit));
        ChooseExitDialog dialog = shown(ChooseExitDialog.class);
        // no player online: the text variant
        assertEquals(View.VISIBLE, view(dialog, "yxf_show_txt").getVisibility());
        assertTrue(tip(view(dialog, "yxf_show_txt")).contains("退出游戏"));
        assertEquals(View.GONE, view(dialog, "yxf_show_ad").getVisibility());
        assertEquals("继续游戏", text(dialog, "no"));
        assertEquals("退出游戏", text(dialog, "yes"));
        // Tapping "no" closes the dialog and calls the callback with false, which gives the first
        // entry checked below.
        tap(dialog, "no");
        assertFalse(dialog.isShowing());

        GameSDKApi.showExitView(game, reallyExit -> events.add("exit:" + reallyExit));
        tap(shown(ChooseExitDialog.class), "yes");
        assertEquals(Arrays.asList("exit:false", "exit:true"), events);
        // When a callback is given, yes only reports true; with no callback, below, the SDK
        // finishes the activity itself.
        assertFalse("the game quits itself when it gave a callback", game.isFinishing());

        GameSDKApi.showExitView(game);
        tap(shown(ChooseExitDialog.class), "yes");
        assertTrue(game.isFinishing());
    }

    @Test
    public void afterLoginThePopupTheTipBannerAndTheExitAd() throws Exception {
        // closeable 0 yields the locked popup: no exit button, and back does not close it.
        server.setLoginPopup(new JSONObject().put("popType", 2).put("pushFrequency", 3).put("closeable", 0)
                .put("popTitle", "停服维护").put("popContent", "今晚22点停服维护")
                .put("linkUrl", "/notice/1").put("linkType", 2).put("popImg", "").put("icon", ""));
        // The logout popup's icon is served by the server just below and becomes the exit ad's
        // image.
        server.setLogoutPopup(new JSONObject().put("popType", 2).put("pushFrequency", 3).put("closeable", 1)
                .put("popTitle", "").put("popContent", "").put("linkUrl", "/ad").put("linkType", 2)
                .put("popImg", "").put("icon", server.url() + "img/ad.png"));
        server.addFile("img/ad.png", png());
        server.setOnlineStatus(3, "您今日已游戏2小时");
        logIn("player21");

        // the locked popup: no close button, back does not close it, the text leads to its page
        PushDialog popup = await(() -> shown(PushDialog.class));
        assertEquals("停服维护", text(popup, "title"));
        assertEquals("今晚22点停服维护", text(popup, "content"));
        assertEquals(View.VISIBLE, view(popup, "content").getVisibility());
        assertEquals(View.GONE, view(popup, "exit").getVisibility());
        assertEquals(View.GONE, view(popup, "img").getVisibility());
        popup.onBackPressed();
        assertTrue(popup.isShowing());
        tap(popup, "ll_scroll_content");
        // The page url is WEBVIEWURL joined with the popup's linkUrl, e.g. WEBVIEWURL +
        // "/notice/1".
        assertEquals(Constants.WEBVIEWURL + "/notice/1", started(FloatWebActivity.class).getStringExtra("url"));
        assertTrue(popup.isShowing());

        // the heartbeat's warning: a banner at the top with the tip icon, no arrow, closing itself
        PopupWindow banner = await(() -> shadowOf(app).getLatestPopupWindow());
        View bannerView = banner.getContentView();
        assertEquals("您今日已游戏2小时", ((TextView) find(bannerView, "tv_content")).getText().toString());
        assertEquals(View.INVISIBLE, find(bannerView, "img_right").getVisibility());
        // A tap on the banner does not close it; only the clock moving on, below, does.
        bannerView.performClick();
        assertTrue(banner.isShowing());
        // Moves the main looper's clock ten seconds ahead so the banner's delayed self-close runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(banner.isShowing());

        // the exit dialog shows the online player the exit ad, which opens its page
        await(() -> GameSDKApi.getShowExitAd() && GameSDKApi.sBitmap != null);
        GameSDKApi.showExitView(game, reallyExit -> events.add("exit:" + reallyExit));
        ChooseExitDialog exit = shown(ChooseExitDialog.class);
        assertEquals(View.GONE, view(exit, "yxf_show_txt").getVisibility());
        assertEquals(View.VISIBLE, view(exit, "yxf_show_ad").getVisibility());
        // The image's click listener is set after the dialog shows, so the tap waits for it.
        await(() -> view(exit, "img").hasOnClickListeners());
        tap(exit, "img");
        // Tapping the ad closes the dialog without calling the callback, which is why events holds
        // only the exit entry at the end.
        assertFalse(exit.isShowing());
        assertEquals(Constants.WEBVIEWURL + "/ad", started(FloatWebActivity.class).getStringExtra("url"));

        // "exit" logs the player out before the game hears of it
        GameSDKApi.showExitView(game, reallyExit -> events.add("exit:" + reallyExit + ",login:" + SDKAppService.isLogin));
        tap(shown(ChooseExitDialog.class), "yes");
        assertEquals(Arrays.asList("exit:true,login:false"), events);
    }

    @Test
    public void permissionDialogAsksFirstThenSendsToTheSettings() throws Exception {
        JsBridge page = new JsBridge(game, null);
        // Under Robolectric the storage permissions start ungranted, so the status is false and
        // the first-time dialog opens.
        assertFalse(new JSONObject(page.newHasPermission()).getBoolean("status"));
        RequestPermissionDialog dialog = shown(RequestPermissionDialog.class);
        assertEquals(View.VISIBLE, view(dialog, "a_sdk_permission_first_tips").getVisibility());
        assertTrue(tip(view(dialog, "a_sdk_permission_first_tips")).contains("存储权限"));
        assertEquals(View.GONE, view(dialog, "a_sdk_permission_second_tips").getVisibility());
        assertEquals("确定", text(dialog, "tv_open"));
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // The open button closes the dialog and starts PermissonActivity with the two storage
        // permissions.
        tap(dialog, "tv_open");
        assertFalse(dialog.isShowing());

        // the system prompt, refused by the player
        Intent request = started(PermissonActivity.class);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                request.getStringArrayListExtra("needRequest"));
        PermissonActivity screen = Robolectric.buildActivity(PermissonActivity.class, request).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Answers the activity's own request as denied for both permissions, the way the system
        // would pass back the player's refusal.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
        // Drains every pending start, so the later assertNull sees only starts made by the second
        // dialog.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the system's permission prompt
        }

        // asked again: the second tips and "go to settings"; cancel just closes
        page.newHasPermission();
        RequestPermissionDialog again = shown(RequestPermissionDialog.class);
        assertEquals(View.GONE, view(again, "a_sdk_permission_first_tips").getVisibility());
        assertEquals(View.VISIBLE, view(again, "a_sdk_permission_second_tips").getVisibility());
        assertTrue(tip(view(again, "a_sdk_permission_second_tips")).contains("系统设置"));
        assertEquals("去设置", text(again, "tv_open"));
        tap(again, "tv_cancel");
        assertFalse(again.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updateDialogThenTheDownloadProgress() throws Exception {
        // A 300 KB body, large enough that the download reports several progress steps.
        server.addFile("apk/game-v9.apk", new byte[300 * 1024]);
        server.setUpdate("9.0", server.url() + "apk/game-v9.apk", "0");
        GameSDKApi.checkVer(game);
        ShowDownApkDialog update = await(() -> shown(ShowDownApkDialog.class));
        assertEquals("暂不更新", text(update, "btn_no"));
        assertEquals("立即更新", text(update, "btn_yes"));
        // Sends a full down and up pair, as a real back press would, to show that the dialog
        // swallows it.
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue("back is blocked", update.isShowing());
        // the click alone, so the download's posted steps wait for the loop below
        assertTrue(view(update, "btn_yes").performClick());
        assertFalse(update.isShowing());

        // every progress step the player sees, until the installer (or the browser) is started
        Set<String> seen = new LinkedHashSet<>();
        long end = System.currentTimeMillis() + 15000;
        // peek leaves the installer or browser start in place, so the loop ends on it without
        // consuming it.
        while (shadowOf(app).peekNextStartedActivity() == null) {
            assertTrue("download did not end", System.currentTimeMillis() < end);
            // Nothing is posted yet while the worker thread downloads, so the loop waits briefly
            // instead of spinning.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
                continue;
            }
            // Runs one posted step, then reads the dialog, so every intermediate value can be
            // seen.
            shadowOf(Looper.getMainLooper()).runOneTask();
            ShowDowningDialog progress = showing(ShowDowningDialog.class);
            if (progress != null) {
                ProgressBar bar = (ProgressBar) view(progress, "progressBar");
                // The text must match the bar, e.g. progress 42 shows "42%".
                assertEquals(bar.getProgress() + "%", text(progress, "tv_tip_content"));
                seen.add(text(progress, "tv_tip_content"));
            }
        }
        assertTrue(seen.toString(), seen.contains("100%"));
        // More than two distinct texts means the player saw values between the start and "100%".
        assertTrue(seen.toString(), seen.size() > 2);
        assertNull("the progress dialog is gone", shown(ShowDowningDialog.class));
    }

    @Test
    public void pageOpensTheSafetyDialogAndTheToast() throws Exception {
        JsBridge page = new JsBridge(game, null);
        String verify = server.webUrl() + "/verify";
        // popupWindowType 0 is the type whose dialog also closes on a tap beside the card, as
        // checked below. button2 carries the verify url with actionType "2", which opens a browser
        // view intent.
        String json = new JSONObject().put("code", 3).put("popupWindowType", 0).put("popupWindow", new JSONObject()
                .put("title", "账号安全提示").put("description", "检测到异地登录，请验证身份")
                .put("button1", new JSONObject().put("text", "稍后").put("action", "").put("actionType", "0"))
                .put("button2", new JSONObject().put("text", "去验证").put("action", verify).put("actionType", "2")))
                .toString();

        page.showSafetyDialog(json);
        SafeDialog dialog = shown(SafeDialog.class);
        assertEquals("账号安全提示", text(dialog, "yxf_safe_title"));
        assertEquals("检测到异地登录，请验证身份", text(dialog, "yxf_safe_des"));
        // Two buttons are given, so the two-button row shows and the single big button stays
        // hidden.
        assertEquals(View.VISIBLE, view(dialog, "yxf_safe_two").getVisibility());
        assertEquals(View.GONE, view(dialog, "yxf_safe_bt_big").getVisibility());
        assertEquals("稍后", text(dialog, "no"));
        assertEquals("去验证", text(dialog, "yes"));
        tap(dialog, "yes");
        assertFalse(dialog.isShowing());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(verify, browser.getDataString());

        page.showSafetyDialog(json);
        tap(shown(SafeDialog.class), "no");
        assertNull(shown(SafeDialog.class));
        // type 0: a tap beside the card closes it too
        page.showSafetyDialog(json);
        SafeDialog third = shown(SafeDialog.class);
        ((ViewGroup) third.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(third.isShowing());

        page.showToast("复制成功");
        // The toast is posted, so the clock moves on briefly before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("复制成功", ((TextView) find(toast.getView(), "text")).getText().toString());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals(Gravity.BOTTOM, toast.getGravity());
    }

    @Test
    public void floatTipDialogThenTheLoginExpiredDialog() throws Exception {
        GameSDKApi api = GameSDKApi.getInstance(game);
        api.showTip();
        Dialog tip = latest();
        assertEquals("悬浮球已隐藏", text(tip, "tv_tip_title"));
        assertEquals("不再提醒", text(tip, "tv_tip_none"));
        assertEquals("知道了", text(tip, "btn_cancel"));
        // Back does not close the tip; only its buttons do.
        tip.onBackPressed();
        assertTrue(tip.isShowing());
        tap(tip, "btn_cancel");
        assertFalse(tip.isShowing());

        api.showTip();
        Dialog second = latest();
        // "Do not remind" writes is_show_float_tip false to the "config" preferences, so the next
        // showTip opens nothing.
        tap(second, "tv_tip_none");
        assertFalse(second.isShowing());
        assertFalse(app.getSharedPreferences("config", 0).getBoolean("is_show_float_tip", true));
        api.showTip();
        // latest returns the last recorded dialog even when dismissed, so the same object means no
        // new dialog was built.
        assertSame("not reminded again", second, latest());

        // the account is taken over elsewhere: the login-expired dialog, once
        GameSDKApi.sOnOfflineCallBack.Finish();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog expired = latest();
        assertEquals("登录失效", text(expired, "tv_tip_title"));
        assertEquals("请退出游戏重新登录", text(expired, "tv_tip_content"));
        assertEquals("我知道了", text(expired, "btn_cancel"));
        // The same layout as the float tip, with the "do not remind" line hidden.
        assertEquals(View.GONE, view(expired, "tv_tip_none").getVisibility());
        // A second takeover notice must not stack another dialog on top.
        GameSDKApi.sOnOfflineCallBack.Finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(expired, latest());

        // The button dismisses the dialog, starts the home screen, then calls System.exit(0),
        // which assertQuits turns into a caught exception.
        assertQuits(() -> tap(expired, "btn_cancel"));
        assertFalse(expired.isShowing());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    // ------------------------------------------------------------------ helpers

    @Test
    public void loadingDialogIsBuiltAnewAfterTheCancelledOne() throws Exception {
        // a cancelable message on a screen that the player cancels, then leaves
        ActivityController<Activity> left = Robolectric.buildActivity(Activity.class).setup();
        // The second argument makes the message cancelable, which lets the player cancel it before
        // the screen is destroyed.
        DialogUtil.showDialog(left.get(), true, "登录失败");
        Dialog cancelled = latest();
        cancelled.cancel();
        left.pause().stop().destroy();
        DialogUtil.showDialog(game, false, "正在登录...");
        Dialog loading = latest();
        // DialogUtil must build a new dialog here, not reuse the cancelled one tied to the
        // destroyed screen; the base context check confirms it belongs to the game.
        assertNotSame(cancelled, loading);
        assertSame(game, ((ContextWrapper) loading.getContext()).getBaseContext());
        // Dismissed so the loading dialog does not stay open after the test.
        DialogUtil.dismissDialog();
    }

    @Test
    public void imageWithoutAViewIsCachedAndItsFilesAreClosed() throws Exception {
        String url = server.url() + "img/news.png";
        server.addFile("img/news.png", png());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // A null view means nothing on screen to fill, so the result appears only in the memory
        // cache and the file awaited below.
        ImgUtil.onNetAcition(null, url, 0);
        await(() -> LruCacheUtils.getInstance().getBitmapFromMemCache(url));
        // The url string is joined as a child path under the picture cache directory, the path the
        // file is expected at.
        File cached = new File(Util.getPhoneRootPath() + "/yxfimgcache/pics", url);
        assertTrue(cached.isFile());
        assertFalse("stored and closed", isOpen(cached));
        // Reading the file back through BitmapCache must also leave no descriptor open.
        assertNotNull(new BitmapCache().getBitmapFromLocal(url, app));
        assertFalse("read and closed", isOpen(cached));
    }

    /** Whether this process holds the file open. */
    private static boolean isOpen(File file) throws IOException {
        // toRealPath resolves links, so it compares equal to the targets that the descriptor links
        // point to, and it throws if the file is missing.
        Path path = file.toPath().toRealPath();
        // /proc/self/fd holds one link per descriptor this process has open, so this check works
        // only on Linux.
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : descriptors) {
                try {
                    if (path.equals(Files.readSymbolicLink(fd))) {
                        return true;
                    }
                } catch (IOException closedMeanwhile) {
                    // the descriptor of the listing itself, or one closed since
                }
            }
        }
        // No descriptor pointed at the file.
        return false;
    }

    /** The game calls showLogin; the player logs in on the password tab. */
    private void logIn(String user) throws Exception {
        GameSDKApi.getInstance(game).showLogin(game, new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack cb) {
                events.add("login:" + cb.username);
            }

            @Override
            public void loginError(LoginErrorMsg msg) {
                events.add("error:" + msg.msg);
            }
        });
        // Adds the account, then logs in with the password on the login screen the SDK starts.
        logInOnScreen(user);
        // remove returns true only once the success entry has arrived, and it also takes that
        // entry out of events.
        await(() -> SDKAppService.isLogin && events.remove("login:" + user));
    }

    private <T extends Dialog> T shown(Class<T> type) {
        // Idles first so any dialog the SDK posted is shown before the search; null when none of
        // that type shows.
        shadowOf(Looper.getMainLooper()).idle();
        return showing(type);
    }

    private static Dialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        // The most recent dialog created, whether showing or not; tests use it to prove that no
        // newer dialog appeared.
        return ShadowDialog.getLatestDialog();
    }

    private static View view(Dialog dialog, String id) {
        View v = find(dialog, id);
        // Fails with the id as the message when the dialog has no such view.
        assertNotNull(id, v);
        return v;
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x8 bitmap encoded as PNG bytes, served by the server as a real decodable image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
