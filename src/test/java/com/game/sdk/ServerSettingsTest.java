/*
 * Robolectric tests of how the SDK finds its server address and reports network failures, each
 * driven against the shared test HTTP server `server` and waiting on asynchronous results with
 * await. Every test starts from resetSdk. Login with a LINK the server does not answer as the API
 * must lead to a route lookup, then a retried init on the address the lookup returns. A lookup
 * with no answer must reach the game's OnLoginListener as an error. A separate local HttpServer
 * answering 502 checks on which thread task failures arrive, and two more tests cover
 * preferred-line probing and the buff phone lookup.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.game.sdk.bean.GetGuestIdBean;
import com.game.sdk.bean.InitBean;
import com.game.sdk.domain.ArouteCallBack;
import com.game.sdk.domain.BuffPhoneRes;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.networkRoute.CheckHostApi;
import com.game.sdk.task.GetGuestIdTask;
import com.game.sdk.task.InitTask;
import com.game.sdk.task.NewLoginNet;
import com.game.sdk.testsupport.SdkTestBase;
import com.game.sdk.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The server settings: the route lookup is asked at Constants.GET_HOST_API and its answer becomes
 * the new LINK; the GET requests work over the stand-in's plain http.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest extends SdkTestBase {

    /**
     * Receives every error passed to the listener's loginError, so a test can wait for the first
     * one and inspect its code and message.
     */
    private final List<LoginErrorMsg> loginErrors = new ArrayList<>();

    /**
     * Success is ignored; these tests only check the error path.
     */
    private final OnLoginListener listener = new OnLoginListener() {
        @Override
        public void loginSuccess(LogincallBack callBack) {
        }

        @Override
        public void loginError(LoginErrorMsg msg) {
            loginErrors.add(msg);
        }
    };

    @Before
    public void newSdkInstance() throws Exception {
        // Runs before each test so SDK state left by an earlier test does not change which
        // requests are sent.
        resetSdk();
    }

    /**
     * Sets LINK under an "old/" prefix, so the first init request goes to a path the server does
     * not answer as the API. The SDK must then look up a route; login is opened on a freshly
     * set-up activity.
     */
    private void showLoginWithStaleLink() {
        Constants.LINK = server.url() + "old/";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSDKApi.getInstance(activity).showLogin(activity, listener);
    }

    @Test
    public void unanswerableLinkIsReplacedByTheRouteFromGetHostApi() throws Exception {
        showLoginWithStaleLink();

        // The first init on the server's root path only arrives after the route lookup. The
        // expected order is: the stale init, then the lookup with pf=android_yxf_sdk, then the
        // init on the new LINK.
        await(() -> !server.requests("sdkapi/appdevice/sdk/init").isEmpty());
        assertEquals(server.url(), Constants.LINK);
        List<String> urls = server.requestUrls();
        assertEquals("/old/sdkapi/appdevice/sdk/init", urls.get(0));
        assertEquals("/GetSdkJson?pf=android_yxf_sdk", urls.get(1));
        assertEquals("/sdkapi/appdevice/sdk/init", urls.get(2));
        // the route request carries its own body only, not the common parameters
        assertEquals(1, server.requests("GetSdkJson").get(0).length());
    }

    @Test
    public void routeWithoutAnAnswerIsReportedToTheGame() throws Exception {
        // Gives the route key named in the lookup's pf parameter a null answer, so the lookup
        // returns nothing usable.
        server.setRoute("android_yxf_sdk", null);
        showLoginWithStaleLink();

        await(() -> !loginErrors.isEmpty());
        // The game receives code 1 with a message about an empty result, and LINK keeps its stale
        // value instead of being replaced.
        assertEquals(1, loginErrors.get(0).code);
        assertTrue(loginErrors.get(0).msg.contains("result is empty"));
        assertEquals(server.url() + "old/", Constants.LINK);
    }

    @Test
    public void badGatewayIsReportedOnTheMainThread() throws Exception {
        newGame();
        // Port 0 lets the system pick a free port, which is read back when LINK is built.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            // A length of -1 sends the 502 status with no body.
            exchange.sendResponseHeaders(502, -1);
            exchange.close();
        });
        gateway.start();
        Constants.LINK = "http://127.0.0.1:" + gateway.getAddress().getPort() + "/";
        // Synchronized because the failure callback may run on another thread while the test
        // thread polls size().
        final List<String> failures = Collections.synchronizedList(new ArrayList<>());
        try {
            // The two tasks run one after the other, each awaited, so the order of entries in the
            // list is fixed.
            new GetGuestIdTask(new FailureRecorder<GetGuestIdBean>(failures)).postExecute();
            await(() -> failures.size() == 1);
            new InitTask(new FailureRecorder<InitBean>(failures)).postExecute();
            await(() -> failures.size() == 2);
        } finally {
            gateway.stop(0);
        }
        // Both failures must arrive on the main looper, carrying the HTTP status in the message.
        assertEquals(Arrays.asList("main: responseCode=502", "main: responseCode=502"), failures);
    }

    /** Notes each failure with the thread it came on. */
    private static class FailureRecorder<T> implements ArouteCallBack<T> {
        /**
         * Shared with the test, which asserts on the exact entries in it.
         */
        private final List<String> failures;

        FailureRecorder(List<String> failures) {
            this.failures = failures;
        }

        @Override
        public void onSuccess(T result) {
            failures.add("success");
        }

        @Override
        public void onFail(String msg) {
            // A worker thread either has no looper or a different one, so anything other than the
            // main looper is tagged "worker: ".
            failures.add((Looper.myLooper() == Looper.getMainLooper() ? "main: " : "worker: ") + msg);
        }

        @Override
        public void switchRoute() {
            // Recorded under its own name, so a route switch instead of a failure makes the list
            // assertion fail.
            failures.add("switchRoute");
        }
    }

    @Test
    public void preferredLineReportsAReachableLoopbackHost() throws Exception {
        final List<String> hosts = new ArrayList<>();
        // entries come quoted, as in the server's JSON list
        CheckHostApi.getInstance().obtainPreferredLine(new String[]{"\"http://127.0.0.1\""},
                (host, index, reachable) -> hosts.add(host + " " + index + " " + reachable));
        // The probe reports once, with the host string exactly as passed in, quotes included, its
        // index 0 and whether it was reached.
        await(() -> hosts.size() == 1);
        assertEquals("\"http://127.0.0.1\" 0 true", hosts.get(0));
    }

    @Test
    public void buffPhoneLookupGoesOverPlainHttp() throws Exception {
        SDKAppService.gameid = "1";
        // The server maps this token to a phone number; any other token is refused.
        server.addBuffToken("buff-token-1", "13800138000");
        final List<String> answers = new ArrayList<>();
        IBaseCallBack<BuffPhoneRes> callBack = new IBaseCallBack<BuffPhoneRes>() {
            @Override
            public void onSuccess(BuffPhoneRes res) {
                answers.add(res.getData().getPhone());
            }

            @Override
            public void onFail(String msg) {
                answers.add("fail: " + msg);
            }
        };

        // The second call is made only after the first answer arrives, so the two answers are
        // stored in call order.
        NewLoginNet.getBuffPhone("buff-token-1", callBack);
        await(() -> answers.size() == 1);
        NewLoginNet.getBuffPhone("unknown-token", callBack);
        await(() -> answers.size() == 2);

        assertEquals("13800138000", answers.get(0));
        assertEquals("fail: Buff授权已失效", answers.get(1));
        // The request body sends the token under the key bufToken.
        assertEquals("buff-token-1", server.requests("sdkapi/apiv2/getbuffphone").get(0).getString("bufToken"));
    }
}
