/*
 * Mutable code and message pair; code is 0 and msg is null until their setters run.
 */
package com.game.sdk.domain;

/**
 * 上报角色信息的结果，供 GetInfoActivity 显示。
 */
public class RoleResult {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
