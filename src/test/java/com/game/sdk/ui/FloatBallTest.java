/*
 * Tests the SDK's floating ball on the game's screen, with each test logging in through the real
 * login screen first. Before each test, SDK statics are reset and a shadow accelerometer is
 * registered, so shake() has a sensor to fire events from. Helpers find the ball as the parent of
 * its red point, dispatch synthetic touches straight to it, and find dialogs by a view id they
 * contain. Pages the ball opens are built as activities from the intent the SDK started. Their
 * JsBridge is then called on a separate thread, as a WebView calls it. Server settings made before
 * login decide the red-point count, the heartbeat's float window and the order pop.
 */
package com.game.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.task.CollectData;
import com.game.sdk.testsupport.SdkTestBase;
import com.game.sdk.ui.dialog.ShowPickFloatViewDialog;
import com.game.sdk.ui.mainUI.FloatWebActivity;
import com.game.sdk.ui.weight.JsBridge;
import com.game.sdk.util.Constants;
import com.game.sdk.util.JSUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Issue 7: the float ball over the game, its red point, hiding and shaking it back, the order pop
 * and the heartbeat's float window, driven after a real login against the platform-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest extends SdkTestBase {

    private Activity game;
    private GameSDKApi api;
    /**
     * One sensor object per test instance: freshSdk adds this instance to the SensorManager and
     * shake() sends events for it, so both must use the same object.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /**
     * Ignores both outcomes; tests here wait on SDKAppService.isLogin instead of the callback.
     */
    private final OnLoginListener listener = new OnLoginListener() {
        @Override
        public void loginSuccess(LogincallBack cb) {
        }

        @Override
        public void loginError(LoginErrorMsg error) {
        }
    };

    /** The SDK keeps its state in statics, which outlive a test in the same sandbox. */
    @Before
    public void freshSdk() throws Exception {
        resetSdk();
        // The accelerometer is added before any game is created, so it is already registered when
        // the SDK looks for sensors after login.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
    }

    /** A game start: getInstance in onCreate, then showLogin; the player logs in with a password. */
    private void startAndLogIn(String user) throws Exception {
        game = newGame();
        // getInstance runs before showLogin, as in a game's onCreate. The await then covers the
        // login finishing after a network round trip.
        api = GameSDKApi.getInstance(game);
        api.showLogin(game, listener);
        logInOnScreen(user);
        await(() -> SDKAppService.isLogin);
    }

    /** The ball on the game's screen (the parent of its red point), or null. */
    private View ball() {
        View redPoint = find(game, "tv_float_red_point");
        // Returns null whenever the red point is not in the hierarchy, which is how tests check
        // that the ball was removed or hidden.
        return redPoint == null ? null : (View) redPoint.getParent();
    }

    private TextView redPoint() {
        return (TextView) find(game, "tv_float_red_point");
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, and metaState is 0. The event goes straight to
        // the view with no hit testing, so x and y are in the view's own coordinates.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled only after dispatch returns, because the view handles the event synchronously.
        event.recycle();
    }

    private static void tap(View view) {
        // Down and up at the same point with no move in between, so there is no drag distance and
        // the ball sees a click.
        touch(view, MotionEvent.ACTION_DOWN, 20, 20);
        touch(view, MotionEvent.ACTION_UP, 20, 20);
    }

    /** Drags the ball down onto the RocketLauncher strip, which shows while dragging. */
    private void dragOntoLauncher() {
        View ball = ball();
        touch(ball, MotionEvent.ACTION_DOWN, 20, 20);
        // A y of 3000 is taken to lie below the content's bottom edge, so the moved ball ends over
        // the strip that appears at the bottom while dragging.
        touch(ball, MotionEvent.ACTION_MOVE, 20, 3000);
        View zone = find(game, "rl_in_hide_tip");
        assertNotNull("the hide zone shows while dragging", zone);
        assertTrue(tip(zone).contains("隐藏"));
        // The up at the same far point completes the drop onto the strip, which hides the ball and
        // records the hide.
        touch(ball, MotionEvent.ACTION_UP, 20, 3000);
    }

    private void shake() {
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        // A reading of 30 on x, about three times gravity, with z at 9.8 as for a phone lying
        // flat. This single event is what the tests rely on to count as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 0f, 9.8f}).build());
    }

    private Dialog shownWith(String id) {
        // getShownDialogs also lists dialogs that were shown and later dismissed, so only those
        // still showing count. The first match wins, and null means none is up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && find(dialog, id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Taps the ball and opens the page it starts, as the system would. */
    private FloatWebActivity openBallPage() throws Exception {
        tap(ball());
        // started() checks that the SDK asked to start FloatWebActivity with the user-center URL
        // and returns that intent. setup() then creates, starts and resumes the page, because
        // Robolectric does not launch activities by itself.
        Intent page = started(FloatWebActivity.class, Constants.WEBVIEWURL + "/user/center");
        return Robolectric.buildActivity(FloatWebActivity.class, page).setup().get();
    }

    private static JsBridge bridgeOf(Activity page, String webViewId) {
        // The page's WebView is a shadow WebView, so the bridge object is read back from the
        // interfaces added to it under the given name.
        return (JsBridge) shadowOf((WebView) find(page, webViewId)).getJavascriptInterface("ix");
    }

    /** Runs a bridge call the way the WebView does: on its own thread, which must not touch views. */
    private static void fromBridge(Runnable call) throws InterruptedException {
        // One-slot array, because a lambda cannot assign a local variable. The handler runs on the
        // worker thread before it dies, and join() makes the stored value visible here.
        final Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(call);
        thread.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        thread.start();
        thread.join();
        if (failure[0] != null) {
            // Without this rethrow, an exception on the worker thread would only be printed, and
            // the test would pass.
            throw new AssertionError("the bridge call failed on its thread", failure[0]);
        }
    }

    @Test
    public void ballShowsAfterLoginAndFollowsShowAndRemove() throws Exception {
        startAndLogIn("float01");
        assertNotNull(ball());

        // removeFloatView and showFloatView act at once: the ball leaves and returns with no await
        // between the calls.
        api.removeFloatView();
        assertNull(ball());
        api.showFloatView();
        assertNotNull(ball());

        // a drag that ends away from the hide zone keeps the ball and puts it on the nearer side
        View ball = ball();
        View content = game.findViewById(android.R.id.content);
        touch(ball, MotionEvent.ACTION_DOWN, 20, 20);
        // The move takes the ball three quarters of the content width to the right, well past the
        // middle. On release it snaps to the right edge, and with a content width of 320 and a
        // ball width of 50 it lands at x = 270.
        touch(ball, MotionEvent.ACTION_MOVE, 20 + content.getWidth() * 0.75f, 20);
        touch(ball, MotionEvent.ACTION_UP, 20 + content.getWidth() * 0.75f, 20);
        assertEquals(content.getWidth() - ball.getLayoutParams().width, ball.getX(), 0.5f);
        // The hide strip shown during the drag is gone once the drop misses it.
        assertNull(find(game, "rl_in_hide_tip"));

        // a hide chosen 4 days ago has expired, a fresh one holds
        game.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("canshowfloat", false)
                .putLong("float_time", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
        // The stored hide is 4 × 24 × 3600 × 1000 = 345,600,000 ms old. The L suffix makes that
        // product a long, so it cannot overflow an int.
        api.removeFloatView();
        api.showFloatView();
        assertNotNull(ball());
        // Records a hide as of now, which showFloatView then honours by keeping the ball off the
        // screen.
        JSUtils.setFloatStatus(game, false);
        api.removeFloatView();
        api.showFloatView();
        assertNull(ball());
    }

    @Test
    public void tapOpensTheSdkPagesAndIsRecorded() throws Exception {
        startAndLogIn("float02");
        openBallPage();

        // Click records are queued locally and reach the server only with an upload, so the upload
        // must come after the tap.
        CollectData.getInstance().upload(game);
        await(() -> {
            for (JSONObject batch : server.statistics()) {
                JSONArray records = batch.optJSONArray("dataList");
                // optJSONArray yields null when a batch has no dataList, and the loop condition
                // skips such batches instead of throwing.
                for (int i = 0; records != null && i < records.length(); i++) {
                    JSONObject record = records.getJSONObject(i);
                    if (record.getInt("module") == CollectData.FLOAT && record.getInt("event") == CollectData.FLOAT_CLICK
                            && "ball".equals(record.optString("type"))) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    @Test
    public void redPointShowsTheServerCountAndTheBridgeClearsIt() throws Exception {
        // Set before login, so the very first red-point query after login already returns 3.
        server.setRedPointCount(3);
        startAndLogIn("float03");
        await(() -> redPoint().getVisibility() == View.VISIBLE && "3".equals(redPoint().getText().toString()));

        FloatWebActivity page = openBallPage();
        // hideRedPoint runs off the main thread, so the await checks that the view change was
        // handed over to the main thread.
        fromBridge(bridgeOf(page, "wx")::hideRedPoint);
        await(() -> redPoint().getVisibility() == View.GONE);
        assertEquals(0, SDKAppService.redNoticesCount);

        // closing the page asks the server again
        server.setRedPointCount(5);
        // The count is changed on the server before the page finishes, so the refresh triggered by
        // closing can only show 5 if it queries the server again.
        page.finish();
        await(() -> redPoint().getVisibility() == View.VISIBLE && "5".equals(redPoint().getText().toString()));
    }

    @Test
    public void dragHideWithDontRemindIsKeptAcrossStarts() throws Exception {
        startAndLogIn("float04");
        dragOntoLauncher();
        assertNull(ball());
        // The drop alone turns the stored float status off, before any choice in the tip dialog.
        assertFalse(JSUtils.getFloatStatus(game));
        Dialog tip = shownWith("tv_tip_none");
        assertNotNull("the hide tip shows", tip);
        // Ticking "don't remind" in the tip is what makes the later hide in this test show no tip.
        find(tip, "tv_tip_none").performClick();
        assertFalse(tip.isShowing());

        // the game starts again: the ball stays hidden, and hiding it once more shows no tip
        api.LoginOut(false);
        // Logging out and in again as the same player stands in for a new start of the game. The
        // stored hide keeps the ball away until a shake.
        startAndLogIn("float04");
        assertNull(ball());
        shake();
        assertNotNull(ball());
        dragOntoLauncher();
        assertNull(ball());
        // The choice made in the first tip persisted across the new login, so this second drop
        // shows no tip.
        assertNull(shownWith("tv_tip_none"));
    }

    @Test
    public void shakeBringsTheHiddenBallBack() throws Exception {
        startAndLogIn("float05");
        dragOntoLauncher();
        Dialog tip = shownWith("tv_tip_none");
        assertNotNull(tip);

        // A single shake does two things: it dismisses the open hide tip and restores both the
        // ball and the stored status.
        shake();
        assertFalse("the shake closes the tip", tip.isShowing());
        assertNotNull(ball());
        assertTrue(JSUtils.getFloatStatus(game));
    }

    @Test
    public void pickDialogFromThePageChoosesWhetherTheBallShows() throws Exception {
        startAndLogIn("float06");
        FloatWebActivity page = openBallPage();
        JsBridge ix = bridgeOf(page, "wx");

        // The bridge call runs off the main thread, and the dialog appears after it is handed to
        // the main thread. That is why the test awaits the dialog instead of asserting at once.
        fromBridge(ix::setFloatBallShowStatus);
        await(() -> shownWith("btn_float_hide") instanceof ShowPickFloatViewDialog);
        find(shownWith("btn_float_hide"), "btn_float_hide").performClick();
        assertNull(ball());
        assertFalse(JSUtils.getFloatStatus(game));

        // The same bridge call shows the pick dialog again, this time used to bring the ball back.
        fromBridge(ix::setFloatBallShowStatus);
        await(() -> shownWith("btn_float_show") != null);
        find(shownWith("btn_float_show"), "btn_float_show").performClick();
        assertNotNull(ball());
        assertTrue(JSUtils.getFloatStatus(game));
    }

    @Test
    public void heartbeatOpensTheFloatWindowWhichTheBridgeCloses() throws Exception {
        String url = server.webUrl() + "/group?id=7";
        // The heartbeat reads this web control after login and opens jumpUrl in a dialog holding a
        // WebView; the other fields are passed as the server returns them.
        server.setWebControl(new JSONObject().put("status", 1).put("webViewType", 2).put("jumpType", 2)
                .put("jumpUrl", url).put("screenType", 0));
        startAndLogIn("float07");
        await(() -> shownWith("wv_float_window"));
        Dialog window = shownWith("wv_float_window");
        WebView web = (WebView) find(window, "wv_float_window");
        // The shadow WebView records the last URL loaded, which must be exactly the jumpUrl from
        // the web control.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // the page logs out through the bridge, which closes the window by its DismissCallBack
        fromBridge(((JsBridge) shadowOf(web).getJavascriptInterface("ix"))::logoutGame);
        // logoutGame runs on the bridge thread, so the window's dismissal is awaited before
        // isLogin is checked.
        await(() -> !window.isShowing());
        assertFalse(SDKAppService.isLogin);
    }

    @Test
    public void orderPopShowsWhenTheFloatMessageSaysSo() throws Exception {
        server.setFloatMessage(true);
        startAndLogIn("float08");
        await(() -> find(game, "tv_order_pop_content") != null);
        // Exactly one call to the floatball endpoint is made for a single login.
        assertEquals(1, server.requests("sdkapi/redPoint/floatball").size());

        ((View) find(game, "tv_order_pop_content").getParent()).performClick();
        // Tapping the pop's container removes the pop at once and starts the user-center page,
        // which started() asserts below.
        assertNull(find(game, "tv_order_pop_content"));
        started(FloatWebActivity.class, Constants.WEBVIEWURL + "/user/center");
    }
}
