package com.game.sdk.domain;

/**
 * 游戏接入的切换账号监听，由 GameSDKApi.setSwitchCallback 保存。
 */
public interface SwitchAccountListener {
    /**
     * 玩家在SDK页面中切换了账号（已登出并重新打开登录界面）
     */
    void onSwitchAccount();
}
