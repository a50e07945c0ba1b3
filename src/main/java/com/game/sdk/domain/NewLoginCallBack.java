package com.game.sdk.domain;

/**
 * 账号密码登录的结果回调，bean 可能为 null（请求或解析失败）。
 */
public interface NewLoginCallBack {
    void call(NewLoginBean bean);
}
