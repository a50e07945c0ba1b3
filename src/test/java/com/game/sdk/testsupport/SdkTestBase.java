package com.game.sdk.testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.game.sdk.util.LogcatHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.server.PlatformServer;

/**
 * Base of the SDK's tests: a fresh stand-in server for each test, with every setting pointed at
 * it (see TestServer). Subclasses carry @RunWith(RobolectricTestRunner.class).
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

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds: network jobs answer on worker threads and
     * post their results to the main thread. Fails the test after 10 s.
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            Thread.sleep(10);
        }
    }
}
