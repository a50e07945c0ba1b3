/*
 * Four public string fields, each null until other code assigns it.
 */
package com.game.sdk.domain;

/**
 * 手机信息：型号、系统、系统版本、品牌。
 */
public class PhoneDeviceMsg {
    public String phoneModel;
    public String phoneOS;
    public String phoneOSVer;
    public String phoneSupplier;
}
