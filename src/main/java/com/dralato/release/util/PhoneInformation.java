package com.dralato.release.util;

/**
 * Device data the host hands to the library through YYReleaseSDK.phoneInformation.
 */
public class PhoneInformation {
    private final String deviceCode;

    public PhoneInformation(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    //设备号
    public String getDeviceCode() {
        return deviceCode;
    }
}
