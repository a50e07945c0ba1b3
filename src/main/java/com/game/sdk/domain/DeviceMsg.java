/*
 * Plain holder of device details whose public fields other code fills directly.
 */
package com.game.sdk.domain;

/**
 * 设备信息：网络类型（NetStatusUtils 的网络状态码）、UA、android_id、设备描述。
 */
public class DeviceMsg {
    public int netType;
    public String userua;
    public String android_id;
    public String deviceinfo;

    @Override
    public String toString() {
        // Prints each field with its name, strings in single quotes; null fields print as null.
        return "DeviceMsg{" +
                "netType=" + netType +
                ", userua='" + userua + '\'' +
                ", android_id='" + android_id + '\'' +
                ", deviceinfo='" + deviceinfo + '\'' +
                '}';
    }
}
