/*
 * Robolectric tests that call the release package's entry points the way a host app would, then
 * check what reached the test server and what the callbacks heard. Each callback appends a line to
 * events, and await with eventCount blocks until enough lines exist. This lets background network
 * work finish before the asserts read the list in arrival order.
 */
package com.dralato.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.dralato.release.api.InterceptApi;
import com.dralato.release.model.UserInfoModel;
import com.dralato.release.net.newnet.PostRequest;
import com.dralato.release.net.newnet.PostRequestCDN;
import com.dralato.release.net.newnet.bean.RError;
import com.dralato.release.net.newnet.bean.RResult;
import com.dralato.release.net.newnet.interfaces.YYNetCallBack;
import com.dralato.release.networkRoute.CheckHostApi;
import com.dralato.release.networkRoute.HostCallback;
import com.dralato.release.networkRoute.RouteCallBack;
import com.dralato.release.networkRoute.RouteService;
import com.dralato.release.platform.Iplatform;
import com.dralato.release.service.InterceptService;
import com.dralato.release.util.DeviceInfo;
import com.dralato.release.util.OAIdReflector;
import com.dralato.release.util.PhoneInformation;
import com.dralato.release.view.AgreementDialog;
import com.game.sdk.testsupport.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The entry points of com.dralato.release, called as a host would call them, against the
 * platform-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DralatoJobsTest extends SdkTestBase {

    /**
     * Shared log of callback results. JUnit makes a new instance for each test, so the list starts
     * empty every time.
     */
    private final List<String> events = new ArrayList<>();

    private Callable<Boolean> eventCount(int n) {
        // Uses >= so the wait also ends if later callbacks add more lines; the asserts that follow
        // check the exact entries.
        return () -> events.size() >= n;
    }

    /** A loopback address nobody listens on, so requests to it fail at once. */
    private static String deadUrl() throws Exception {
        // Port 0 lets the system pick a free port. Closing the socket at once leaves that port
        // with no listener, so a connection to it is refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return "http://127.0.0.1:" + port + "/release/intercept";
    }

    @Test
    public void oaidLookupAnswersEmptyWithoutTheMsaLibrary() {
        OAIdReflector.getOAId(RuntimeEnvironment.getApplication(), new OAIdReflector.Callback() {
            @Override
            public void onResult(String oaId) {
                // Records whatever id the lookup delivers, including an empty one.
                events.add(oaId);
            }
        });
        // Runs any work queued on the main looper, so a result delivered there arrives before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertEquals("", events.get(0));
    }

    /** A platform that knows one OAID and Android id and counts how often it is asked. */
    private class Platform implements Iplatform {
        private final String oaId;
        private final String androidId;

        Platform(String oaId, String androidId) {
            this.oaId = oaId;
            this.androidId = androidId;
        }

        @Override
        public String getOaId(Context context) {
            // Each query leaves a line in events, which is how the device-info test tells whether
            // the platform was asked.
            events.add("oaid " + oaId);
            return oaId;
        }

        @Override
        public String getAndroidId(Context context) {
            events.add("androidId " + androidId);
            return androidId;
        }
    }

    @Test
    public void deviceInfoKeepsIdsFromMemoryThenPrefsThenPlatform() {
        Context context = RuntimeEnvironment.getApplication();
        DeviceInfo info = DeviceInfo.getInstance();
        // The first prepare finds no ids in memory or prefs, so it asks the platform once for each
        // id; that gives the two events.
        info.prepare(context, new Platform("oaid-1", "aid-1"));
        assertEquals("oaid-1", info.getOaId());
        assertEquals("aid-1", info.getAndroidId());
        assertEquals(2, events.size());

        // Same process: the ids in memory win, the platform is not asked again.
        info.prepare(context, new Platform("oaid-2", "aid-2"));
        assertEquals("oaid-1", info.getOaId());
        assertEquals("aid-1", info.getAndroidId());

        // A later run of the process starts empty and reads the saved ids back.
        DeviceInfo nextRun = new DeviceInfo();
        // A fresh instance has nothing in memory but reads back the ids the first one saved, so
        // oaid-3 and aid-3 are never used.
        nextRun.prepare(context, new Platform("oaid-3", "aid-3"));
        assertEquals("oaid-1", nextRun.getOaId());
        assertEquals("aid-1", nextRun.getAndroidId());
        // Still two: neither the second prepare nor the new instance called the platform.
        assertEquals(2, events.size());
    }

    @Test
    public void postRequestsReachTheServerAndReportSuccessOrFailure() throws Exception {
        YYNetCallBack callBack = new YYNetCallBack() {
            @Override
            public void onSucces(RResult rResult) {
                // The whole reply body is kept after an ok prefix so the test can parse it.
                events.add("ok " + rResult.body);
            }

            @Override
            public void onFail(RError rError) {
                events.add("fail " + rError.msg);
            }
        };
        // The body carries a non-ASCII uid, so the server-side check also shows that the body's
        // encoding survived.
        new PostRequest(server.interceptUrl(), "{\"appId\":\"1001\",\"uid\":\"玩家1\"}", callBack).execute();
        await(eventCount(1));
        assertEquals("玩家1", server.requests("release/intercept").get(0).getString("uid"));
        // substring(3) drops the ok prefix, leaving the reply JSON, whose code must be 0.
        assertEquals(0, new JSONObject(events.get(0).substring(3)).getInt("code"));

        // No body: the route lookup still answers.
        new PostRequestCDN(server.releaseRouteUrl(), callBack).execute();
        await(eventCount(2));
        // The event text is the assert message, so a failure shows the reply that lacked result.
        assertTrue(events.get(1), new JSONObject(events.get(1).substring(3)).has("result"));

        // The server does not serve this path; the callback reports the HTTP status in its
        // message, here 404.
        new PostRequest(server.url() + "release/unknown", "{}", callBack).execute();
        await(eventCount(3));
        assertEquals("fail responseCode=404", events.get(2));

        new PostRequestCDN(deadUrl(), callBack).execute();
        await(eventCount(4));
        // Only the prefix is checked: a refused connection must still end in onFail rather than in
        // no answer.
        assertTrue(events.get(3), events.get(3).startsWith("fail "));
    }

    @Test
    public void routeServiceDecodesTheRouteReply() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // initRoute asks the server for the route and answers through one of the two callback
        // methods.
        new RouteService().initRoute(activity, new RouteCallBack() {
            @Override
            public void onSuccess(String route) {
                events.add("route " + route);
            }

            @Override
            public void onFail(String error) {
                events.add("fail " + error);
            }
        });
        await(eventCount(1));
        // The decoded route must be the server's own base URL.
        assertEquals("route " + server.url(), events.get(0));
    }

    @Test
    public void checkHostApiReportsAReachableLoopbackHost() throws Exception {
        // Entries come as in the server's JSON list: quoted URLs.
        CheckHostApi.getInstance().obtainPreferredLine(new String[]{"\"http://127.0.0.1\""}, new HostCallback() {
            @Override
            public void getHost(String host, int index, boolean reachable) {
                // host is reported as it was passed in, so the expected text keeps the quotes.
                events.add(host + " " + index + " " + reachable);
            }
        });
        await(eventCount(1));
        // Index 0 is the position of the only entry, and that entry is reported reachable.
        assertEquals("\"http://127.0.0.1\" 0 true", events.get(0));
    }

    @Test
    public void interceptServiceAllowsShowsMessageOrReportsError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Static phone data read by the intercept request; its id appears as deviceId in the body
        // checked below.
        YYReleaseSDK.phoneInformation = new PhoneInformation("device-7");
        final UserInfoModel user = new UserInfoModel();
        ICallback callback = new ICallback() {
            @Override
            public void loginSuccess(UserInfoModel userInfoModel) {
                // Compares by identity, so the host must get back the very UserInfoModel passed to
                // the service.
                events.add(userInfoModel == user ? "loginSuccess" : "loginSuccess of another user");
            }

            @Override
            public void onError(int code, String msg) {
                events.add("onError " + code + " " + msg);
            }
        };

        // The constructor alone sends the intercept request; no start call follows.
        new InterceptService(activity, "1001", "7", "u1", user, callback, "oaid-1", "aid-1");
        await(eventCount(1));
        assertEquals("loginSuccess", events.get(0));
        // The first recorded intercept request, decoded as JSON, to check each field the service
        // sent.
        JSONObject sent = server.requests("release/intercept").get(0);
        assertEquals("device-7", sent.getString("deviceId"));
        assertEquals("aid-1", sent.getString("androidId"));
        assertEquals("oaid-1", sent.getString("oaid"));
        // This constructor takes no guest id, yet the field is still sent, empty.
        assertEquals("", sent.getString("guestid"));

        // Code 1: the server's message is shown, the host is not called.
        server.blockIntercept("u2", "该账号暂不能登录");
        // u2 is now blocked, so the reply carries code 1 and the message.
        new InterceptService(activity, "1001", "7", "u2", user, callback, "oaid-1", "aid-1");
        // Waits on the latest toast, because this branch calls neither callback method.
        await(() -> "该账号暂不能登录".equals(ShadowToast.getTextOfLatestToast()));
        // Still one event: loginSuccess was not called for u2.
        assertEquals(1, events.size());

        // Points the intercept endpoint at a port without a listener, so the next request fails.
        InterceptApi.URL = deadUrl();
        new InterceptService(activity, "1001", "7", "u3", user, callback, "oaid-1", "aid-1");
        await(eventCount(2));
        // A failed request reaches the host as onError with code 2 and this fixed message.
        assertEquals("onError 2 InterceptService Failed", events.get(1));
    }

    @Test
    public void agreementDialogButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Records each button's callback by name so the order can be checked at the end.
        AgreementDialog.DialogClickListener listener = new AgreementDialog.DialogClickListener() {
            @Override
            public void onOpen() {
                events.add("open");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void jumpProto() {
                events.add("proto");
            }
        };
        // The dialog is built on the activity from setup, so show can attach a window.
        AgreementDialog dialog = new AgreementDialog(activity, listener);
        dialog.show();
        // tap finds the view by its id name; the protocol link reports proto and keeps the dialog
        // open.
        tap(dialog, "jump_proto");
        assertTrue(dialog.isShowing());
        // Cancel both reports and dismisses.
        tap(dialog, "tv_cancel");
        assertFalse(dialog.isShowing());

        // The first dialog is dismissed, so a second one is built to try the open button.
        AgreementDialog again = new AgreementDialog(activity, listener);
        again.show();
        tap(again, "tv_open");
        assertFalse(again.isShowing());
        // One line per tap, in tap order.
        assertEquals("[proto, cancel, open]", events.toString());
    }
}
