/*
 * Receives each payment status as a PayResult with a code and an optional order number.
 */
package com.game.sdk.domain;

/**
 * 游戏接入的支付状态回调。
 */
public interface OnPayStatusChanged {
    void onPayStatusChanged(PayResult payResult);
}
