/*
 * Acts as a game hosting the SDK. onCreate takes the GameSDKApi instance and opens its login. Only
 * inside the login-success callback does it build a RoleInfo and upload it with getRoleInfo, so
 * the role upload always follows a successful login. Every callback result goes through print,
 * which appends to log and echoes it to standard output.
 */
package com.game.sdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.game.sdk.GameSDKApi;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.RoleInfo;
import com.game.sdk.domain.RolecallBack;
import com.game.sdk.domain.onRoleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * An example game: the SDK's host. On start it asks the SDK for the login, and once the player is
 * logged in it uploads its role, as a game does. What the SDK answers is printed and kept in log.
 */
public class ExampleGameActivity extends Activity {

    /**
     * ExampleGameRun checks entries by position: 0 and 1 are lines the test prints itself, 2 is
     * the login result and 3 the role result, so any extra print before the role result shifts the
     * checked indices.
     */
    public final List<String> log = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held in a final local so the nested listeners can call getRoleInfo on the same instance.
        final GameSDKApi sdk = GameSDKApi.getInstance(this);
        sdk.showLogin(this, new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack cb) {
                print("loginSuccess: username=" + cb.username + " userId=" + cb.userId + " udtoken=" + cb.udtoken);
                RoleInfo role = new RoleInfo();
                role.setRoleID("1001");
                role.setRoleName("hero");
                role.setServerID("1");
                role.setServerName("server one");
                role.setRoleLevel("10");
                role.setRoleVIP("0");
                // ExampleGameActivity.this is needed because a bare this here would be the login
                // listener, not the activity.
                sdk.getRoleInfo(ExampleGameActivity.this, role, 1, new onRoleListener() {
                    @Override
                    public void onSuccess(RolecallBack rolecallBack) {
                        print("getRoleInfo onSuccess: code=" + rolecallBack.code);
                    }

                    @Override
                    public void onError(RolecallBack rolecallBack) {
                        print("getRoleInfo onError: code=" + rolecallBack.code + " msg=" + rolecallBack.msg);
                    }
                });
            }

            @Override
            public void loginError(LoginErrorMsg errorMsg) {
                print("loginError: code=" + errorMsg.code + " msg=" + errorMsg.msg);
            }
        });
    }

    /**
     * Package-private so the test in the same package can interleave its own lines with the SDK's
     * results.
     */
    void print(String line) {
        log.add(line);
        System.out.println("[example game] " + line);
    }
}
