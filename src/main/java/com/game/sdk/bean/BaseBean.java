/*
 * Common reply part that beans such as FloatMessageBean extend and fill from their JSON.
 */
package com.game.sdk.bean;

/**
 * 接口返回的公共部分：code 为 0 表示成功，message 为提示文字。
 */
public class BaseBean {
    public int code;
    public String message;

    public BaseBean(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
