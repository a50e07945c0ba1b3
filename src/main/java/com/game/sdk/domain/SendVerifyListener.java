package com.game.sdk.domain;

/**
 * 验证码发送方式（短信 / 语音）的操作回调。
 */
public interface SendVerifyListener {
    /** 选择短信验证码 */
    void clickSms();

    /** 选择语音验证码 */
    void clickVoice();

    /** 语音验证码已发送成功，开始倒计时 */
    void taskVoice();

    /** 确认发送语音验证码 */
    void yesVoice();
}
