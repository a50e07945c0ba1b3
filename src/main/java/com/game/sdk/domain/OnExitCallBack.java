package com.game.sdk.domain;

/**
 * 退出对话框的回调：reallyExit 为 true 表示玩家确认退出（已注销登录），false 表示取消。
 */
public interface OnExitCallBack {
    void exit(boolean reallyExit);
}
