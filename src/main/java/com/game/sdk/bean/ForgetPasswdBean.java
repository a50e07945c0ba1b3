/*
 * Mutable record of the forgotten-password account lookup, filled field by field through setters.
 * Any String left unset stays null and any int stays 0.
 */
package com.game.sdk.bean;

/**
 * 忘记密码时查询账号的返回（见 ResultCode.ForGetJson）。popupWindow 是弹窗数据的 JSON 文本。
 */
public class ForgetPasswdBean {
    /**
     * Not a BaseBean: it carries its own code and message fields instead of inheriting them.
     */
    private int code;
    /**
     * Contact details for the found account, each null until its setter runs.
     */
    private String email;
    private String userid;
    private String mobile;
    private String username;
    private String message;
    private String popupWindow;
    private int popupWindowType;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPopupWindow(String popupWindow) {
        this.popupWindow = popupWindow;
    }

    public void setPopupWindowType(int popupWindowType) {
        this.popupWindowType = popupWindowType;
    }
}
