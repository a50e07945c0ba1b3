package com.game.sdk.download;

import java.util.List;

/**
 * Listener of DownloadM: gets every download's state every 500 ms while the list is not empty,
 * and when a download completes.
 */
public interface OnDownloadChange {

    void update(List<DownloadBean> downloadBeans);
}
