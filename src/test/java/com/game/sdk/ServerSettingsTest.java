package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.game.sdk.domain.BuffPhoneRes;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.task.NewLoginNet;
import com.game.sdk.testsupport.SdkTestBase;
import com.game.sdk.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The server settings: the route lookup is asked at Constants.GET_HOST_API and its answer becomes
 * the new LINK; the GET requests work over the stand-in's plain http.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest extends SdkTestBase {

    private final List<LoginErrorMsg> loginErrors = new ArrayList<>();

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
        resetSdk();
    }

    private void showLoginWithStaleLink() {
        Constants.LINK = server.url() + "old/";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSDKApi.getInstance(activity).showLogin(activity, listener);
    }

    @Test
    public void unanswerableLinkIsReplacedByTheRouteFromGetHostApi() throws Exception {
        showLoginWithStaleLink();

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
        server.setRoute("android_yxf_sdk", null);
        showLoginWithStaleLink();

        await(() -> !loginErrors.isEmpty());
        assertEquals(1, loginErrors.get(0).code);
        assertTrue(loginErrors.get(0).msg.contains("result is empty"));
        assertEquals(server.url() + "old/", Constants.LINK);
    }

    @Test
    public void buffPhoneLookupGoesOverPlainHttp() throws Exception {
        SDKAppService.gameid = "1";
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

        NewLoginNet.getBuffPhone("buff-token-1", callBack);
        await(() -> answers.size() == 1);
        NewLoginNet.getBuffPhone("unknown-token", callBack);
        await(() -> answers.size() == 2);

        assertEquals("13800138000", answers.get(0));
        assertEquals("fail: Buff授权已失效", answers.get(1));
        assertEquals("buff-token-1", server.requests("sdkapi/apiv2/getbuffphone").get(0).getString("bufToken"));
    }
}
