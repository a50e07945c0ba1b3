/*
 * Stand-in for com.meituan.android.walle.ChannelInfo of the outside library Walle (not available
 * from any registry; written from SignV2Utils' calls, not from the library). Only the member the
 * SDK calls.
 */
package com.meituan.android.walle;

import java.util.Map;

/**
 * The channel data read from an APK's signing block.
 */
public class ChannelInfo {

    private final Map<String, String> extraInfo;

    ChannelInfo(Map<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * The key-value pairs written with ChannelWriter.put, or null when none were.
     */
    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }
}
