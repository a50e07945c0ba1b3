/*
 * Public code and msg fields, set directly before the result is passed on.
 */
package com.game.sdk.domain;

/**
 * 上报角色信息的结果，交给游戏的 onRoleListener。
 */
public class RolecallBack {
    public int code;
    public String msg;
}
