package com.dralato.release.networkRoute;

public interface HostCallback {
    /**
     * @param host      the entry as it was passed in ("" when the list could not be walked)
     * @param index     its position in the list (-1 when the list could not be walked)
     * @param reachable whether ping reached it
     */
    void getHost(String host, int index, boolean reachable);
}
