package com.game.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.game.sdk.testsupport.SdkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the example game with the SDK in it, under Robolectric, against the platform-server
 * stand-in on loopback, and prints what the SDK did: the screen it opened, the player's login on
 * it, the listener's result and the role upload. README: mvn test -Dtest=ExampleGameRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun extends SdkTestBase {

    @Test
    public void gameLogsInAndUploadsItsRole() throws Exception {
        server.addAccount("player01", "secret1");
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();

        Intent opened = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        game.print("SDK opened " + opened.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
                .asSubclass(Activity.class), opened).setup().get();

        game.print("player types player01 / secret1 on the password tab and taps login");
        passwordLogin(login, "player01", "secret1", true);

        await(() -> game.log.stream().anyMatch(l -> l.startsWith("getRoleInfo")));
        assertTrue(game.log.get(0).endsWith(".LoginActivity"));
        assertTrue(game.log.get(2).startsWith("loginSuccess: username=player01 userId="));
        assertTrue(game.log.get(2).endsWith(" udtoken=" + server.cpToken("player01")));
        assertEquals("getRoleInfo onSuccess: code=0", game.log.get(3));
        assertEquals("hero", server.roleInfos().get(0).getString("rolename"));
    }
}
