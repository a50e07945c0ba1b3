package com.game.sdk.domain;

/**
 * 登录成功时交给游戏的数据。
 */
public class LogincallBack {
    /** 游戏账号名 */
    public String username;
    /** 游戏账号 id */
    public String userId;
    /** 给游戏服务端校验的 token */
    public String udtoken;
}
