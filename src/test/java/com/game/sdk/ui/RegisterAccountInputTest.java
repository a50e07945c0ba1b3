package com.game.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Editable;
import android.widget.EditText;

import com.game.sdk.GameSDKApi;
import com.game.sdk.testsupport.SdkTestBase;
import com.game.sdk.ui.mainUI.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Quick registration: the account field takes only letters and digits, at most 12 of them
 * (InputFilterLetterOrDigit), both for the suggested account and for what the player types.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterAccountInputTest extends SdkTestBase {

    private static void type(EditText field, String keys) {
        for (char c : keys.toCharArray()) {
            Editable text = field.getText();
            text.insert(field.getSelectionEnd(), String.valueOf(c));
        }
    }

    @Test
    public void accountFieldKeepsOnlyTwelveLettersOrDigits() throws Exception {
        resetSdk();
        GameSDKApi.getInstance(Robolectric.buildActivity(Activity.class).setup().get());

        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(screen, "login_topbar_ll3");
        EditText account = (EditText) find(screen.getSupportFragmentManager()
                .findFragmentByTag("login_tab3").getView(), "et_account");
        // the suggested account arrives from the server and passes the filter unchanged
        await(() -> account.length() > 0);
        assertTrue(account.getText().toString().matches("[A-Za-z0-9]{1,12}"));

        account.setText("");
        type(account, "Ab_1 中c-2");
        assertEquals("Ab1c2", account.getText().toString());
        type(account, "defghijk");
        assertEquals("Ab1c2defghij", account.getText().toString());
        account.setText("user@2024_long_name");
        assertEquals("user2024long", account.getText().toString());
    }
}
