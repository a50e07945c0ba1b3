package com.game.sdk.testsupport;

import com.dralato.release.api.InterceptApi;
import com.dralato.release.networkRoute.RouteApi;
import com.game.sdk.util.Constants;

import stubs.server.PlatformServer;

/**
 * Starts a platform-server stand-in on loopback and points every server setting of the SDK at it,
 * so no test reaches the fixed addresses written in the code.
 */
public final class TestServer {

    private TestServer() {
    }

    public static PlatformServer start() {
        PlatformServer server = new PlatformServer().start();
        Constants.LINK = server.url();
        Constants.WEBVIEWURL = server.webUrl();
        Constants.GET_HOST_API = server.routeUrl();
        InterceptApi.URL = server.interceptUrl();
        RouteApi.URL = server.releaseRouteUrl();
        return server;
    }
}
