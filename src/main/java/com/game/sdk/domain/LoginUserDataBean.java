/*
 * Serializable, so it can go into a Bundle or Intent. The game name is fixed at construction and
 * has no setter.
 */
package com.game.sdk.domain;

import java.io.Serializable;

/**
 * 验证码登录返回的账号信息：该账号最近玩的游戏名。
 */
public class LoginUserDataBean implements Serializable {
    private String gameName;

    public LoginUserDataBean(String gameName) {
        this.gameName = gameName;
    }

    public String getGameName() {
        return gameName;
    }
}
