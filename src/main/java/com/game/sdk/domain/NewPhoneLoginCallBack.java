package com.game.sdk.domain;

/**
 * 验证码登录的结果回调，bean 可能为 null（请求或解析失败）。
 */
public interface NewPhoneLoginCallBack {
    void call(NewPhoneLoginBean bean);
}
