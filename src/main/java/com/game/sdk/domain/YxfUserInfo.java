/*
 * Serializable account record. username, mobile and date are public fields, and the two tokens are
 * private behind getters and setters.
 */
package com.game.sdk.domain;

import java.io.Serializable;

/**
 * 平台账号：账号名、手机号、最近登录时间（yyMMddHHmmss 数字）和登录 token。
 */
public class YxfUserInfo implements Serializable {
    public String username;
    public String mobile;
    /**
     * A boxed Long, so it can be null when no login time is set; unboxing null throws.
     */
    public Long date;
    private String token;
    private String CPToken;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCPToken() {
        return CPToken;
    }

    public void setCPToken(String CPToken) {
        this.CPToken = CPToken;
    }
}
