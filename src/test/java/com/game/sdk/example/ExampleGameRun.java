package com.game.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.game.sdk.testsupport.TestServer;
import com.game.sdk.util.MResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.PlatformServer;

/**
 * Starts the example game with the SDK in it, under Robolectric, against the platform-server
 * stand-in on loopback, and prints what the SDK did: the screen it opened, the player's login on
 * it, the listener's result and the role upload. README: mvn test -Dtest=ExampleGameRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void gameLogsInAndUploadsItsRole() throws Exception {
        PlatformServer server = TestServer.start();
        try {
            server.addAccount("player01", "secret1");
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();

            Intent[] opened = new Intent[1];
            await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            game.print("SDK opened " + opened[0].getComponent().getClassName());
            Activity login = Robolectric.buildActivity(Class.forName(opened[0].getComponent().getClassName())
                    .asSubclass(Activity.class), opened[0]).setup().get();

            game.print("player types player01 / secret1 on the password tab and taps login");
            shown(login, "login_topbar_ll2").performClick();
            ((EditText) shown(login, "et_account")).setText("player01");
            ((EditText) shown(login, "et_pwd")).setText("secret1");
            shown(login, "a_sdk_protocol_check_box").performClick();
            shown(login, "btn_login").performClick();

            await(() -> game.log.stream().anyMatch(l -> l.startsWith("getRoleInfo")));
            assertTrue(game.log.get(0).endsWith(".LoginActivity"));
            assertTrue(game.log.get(2).startsWith("loginSuccess: username=player01 userId="));
            assertTrue(game.log.get(2).endsWith(" udtoken=" + server.cpToken("player01")));
            assertEquals("getRoleInfo onSuccess: code=0", game.log.get(3));
            assertEquals("hero", server.roleInfos().get(0).getString("rolename"));
        } finally {
            server.stop();
        }
    }

    private static View shown(Activity a, String id) {
        View v = find(a.getWindow().getDecorView(), MResource.getIdentifier(a, "id", id));
        if (v == null) {
            fail("no shown view " + id);
        }
        return v;
    }

    /**
     * The shown view with that id: the login screen's hidden tabs hold views with the same ids.
     */
    private static View find(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 20 s");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
