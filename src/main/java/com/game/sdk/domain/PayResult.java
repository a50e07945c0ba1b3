/*
 * Status code plus an optional order number; the one-argument constructor leaves productOrderNo
 * null.
 */
package com.game.sdk.domain;

/**
 * 支付状态，交给游戏的 OnPayStatusChanged。
 */
public class PayResult {
    public int code;
    public String productOrderNo;

    public PayResult(int code) {
        this.code = code;
    }

    public PayResult(int code, String productOrderNo) {
        this.code = code;
        this.productOrderNo = productOrderNo;
    }
}
