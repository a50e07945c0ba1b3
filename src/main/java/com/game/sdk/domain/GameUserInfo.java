/*
 * Two public fields, id and name; SDKAppService.clean drops the whole instance.
 */
package com.game.sdk.domain;

/**
 * 当前登录的游戏账号。
 */
public class GameUserInfo {
    public String gameUserid;
    public String gameUsername;
}
