package com.game.sdk.networkRoute;

/**
 * CheckHostApi 逐个 ping 线路后的回调（主线程）
 */
public interface HostCallback {
    /**
     * @param ipAddress the entry as passed in ("" when the list could not be walked)
     * @param index     its position in the list (-1 when the list could not be walked)
     * @param isSuccess whether ping reached it
     */
    void getHost(String ipAddress, int index, boolean isSuccess);
}
