/*
 * Holds the web control values from the heartbeat, all given to the constructor. Only jumpUrl is
 * public and can be reassigned afterwards.
 */
package com.game.sdk.bean;

/**
 * 心跳返回的网页控制（floatingWindowData）：status 为 1 时生效，webViewType 为 2 时以悬浮窗打开，
 * 否则打开 FloatWebActivity。
 */
public class WebControlBean {
    private int status;
    private int webViewType;
    private int jumpType;
    /**
     * Public as well as behind getJumpUrl, so other code may read or replace it directly.
     */
    public String jumpUrl;
    private int screenType;

    /**
     * Arguments follow field order: status, webViewType, jumpType, jumpUrl, screenType.
     */
    public WebControlBean(int status, int webViewType, int jumpType, String jumpUrl, int screenType) {
        this.status = status;
        this.webViewType = webViewType;
        this.jumpType = jumpType;
        this.jumpUrl = jumpUrl;
        this.screenType = screenType;
    }

    public int getStatus() {
        return status;
    }

    public int getWebViewType() {
        return webViewType;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public int getScreenType() {
        return screenType;
    }
}
