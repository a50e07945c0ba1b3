/*
 * Login outcome for the game: either the account data or an error code and message.
 */
package com.game.sdk.domain;

/**
 * 游戏接入的登录回调。
 */
public interface OnLoginListener {
    void loginSuccess(LogincallBack logincallBack);

    void loginError(LoginErrorMsg errorMsg);
}
