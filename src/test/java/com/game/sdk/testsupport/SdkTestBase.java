package com.game.sdk.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.ui.mainUI.LoginActivity;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.JSUtils;
import com.game.sdk.util.LogcatHelper;
import com.game.sdk.util.MResource;
import com.game.sdk.util.helper.NetStatusUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.PlatformServer;

/**
 * Base of the SDK's tests: a fresh stand-in server for each test, with every setting pointed at
 * it (see TestServer), and what a game and a player do. Subclasses carry
 * @RunWith(RobolectricTestRunner.class).
 */
public abstract class SdkTestBase {

    protected PlatformServer server;

    @Before
    public void startServer() {
        server = TestServer.start();
        // The log dumper outlives a test in the sandbox, and a new GameSDKApi restarts it: start
        // from a fresh one.
        LogcatHelper.getInstance(RuntimeEnvironment.getApplication()).stop();
    }

    /**
     * Network tasks run one after another on AsyncTask's serial executor, which outlives a test in
     * the sandbox: one still queued at the end of a test could reach the next test's server.
     */
    @After
    public void stopServer() throws Exception {
        CountDownLatch queuedTasksDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queuedTasksDone::countDown);
        queuedTasksDone.await(15, TimeUnit.SECONDS);
        server.stop();
    }

    /** The SDK keeps its state in statics, which outlive a test in the same sandbox. */
    protected static void resetSdk() throws Exception {
        SDKAppService.clean();
        SDKAppService.preLoadBuffInfo = null;
        SDKAppService.preLoadBuffToken = null;
        Field instance = GameSDKApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        JSUtils.isExit = false;
        DialogUtil.lastRequestFailed = false;
        DialogUtil.dismissDialog();
        NetStatusUtils.setEnableLoginSimulatorEnv(false);
    }

    /** Like a game: GameSDKApi.getInstance in onCreate, then the activity comes to the front. */
    protected static Activity newGame() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        GameSDKApi.getInstance(controller.get());
        return controller.start().resume().visible().get();
    }

    /**
     * Runs the main looper, its clock moving on in small steps (so delayed steps happen too), until
     * the callable gives neither null nor false, and returns what it gave: network jobs answer on
     * worker threads and post their results to the main thread. Fails the test after 15 s.
     */
    protected static <T> T await(Callable<T> found) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        T result;
        while ((result = found.call()) == null || Boolean.FALSE.equals(result)) {
            assertTrue("condition not met within 15 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        return result;
    }

    /** Waits for the start of an activity of that class (and page url, if given); starts before it are dropped. */
    protected static Intent started(Class<?> cls, String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return await(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())
                        && (url == null || url.equals(i.getStringExtra("url")))) {
                    return i;
                }
            }
            return null;
        });
    }

    protected static Intent started(Class<?> cls) throws Exception {
        return started(cls, null);
    }

    /** Opens the next screen of that class the SDK starts, as Android would. */
    protected static <T extends Activity> T next(Class<T> screen) throws Exception {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** The player logs in with the password "secret1" (the account is added) on the login screen the SDK starts. */
    protected void logInOnScreen(String user) throws Exception {
        server.addAccount(user, "secret1");
        passwordLogin(next(LoginActivity.class), user, "secret1", true);
    }

    /** On the password tab: types the account and password, ticks the agreement (if tick), taps login. */
    protected static void passwordLogin(Activity login, String user, String pwd, boolean tick) {
        tap(login, "login_topbar_ll2");
        type(login, "et_account", user);
        type(login, "et_pwd", pwd);
        if (tick && !((CheckBox) find(login, "a_sdk_protocol_check_box")).isChecked()) {
            tap(login, "a_sdk_protocol_check_box");
        }
        tap(login, "btn_login");
    }

    protected static View find(View root, String id) {
        return root.findViewById(MResource.getIdentifier(root.getContext(), "id", id));
    }

    protected static View find(Dialog dialog, String id) {
        return find(dialog.getWindow().getDecorView(), id);
    }

    /** The shown view of that id (the login screen's hidden tabs hold views of the same ids), else the first, else null. */
    protected static View find(Activity activity, String id) {
        List<View> all = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), MResource.getIdentifier(activity, "id", id), all);
        for (View v : all) {
            if (v.isShown()) {
                return v;
            }
        }
        return all.isEmpty() ? null : all.get(0);
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    /** The text of the view of that id, or null when there is none. */
    protected static String text(View root, String id) {
        TextView view = (TextView) find(root, id);
        return view == null ? null : view.getText().toString();
    }

    protected static String text(Dialog dialog, String id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The words in a tip area: the text of its one TextView. */
    protected static String tip(View area) {
        return ((TextView) ((ViewGroup) area).getChildAt(0)).getText().toString();
    }

    /** The shown dialog of that type, or null. */
    protected static <T extends Dialog> T showing(Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    /** A player's tap: the view is there, enabled and (a check box aside) handles it; then what is due runs. */
    protected static void tap(View v, String id) {
        assertNotNull("no view " + id, v);
        assertTrue(id + " enabled", v.isEnabled());
        assertTrue(id + " has a click handler", v.performClick() || v instanceof CompoundButton);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(Activity activity, String id) {
        tap(find(activity, id), id);
    }

    protected static void tap(Dialog dialog, String id) {
        tap(find(dialog, id), id);
    }

    protected static void type(Activity activity, String id, String text) {
        ((EditText) find(activity, id)).setText(text);
    }

    /** The action quits the game with System.exit(0), stopped here by a security manager. */
    protected static void assertQuits(Runnable action) {
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            action.run();
            fail("the game did not quit");
        } catch (SecurityException expected) {
            assertEquals(Integer.valueOf(0), trap.status);
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** Turns System.exit into an exception the test can catch. */
    private static class ExitTrap extends SecurityManager {
        Integer status;

        @Override
        public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("exit " + status);
        }

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }
    }
}
