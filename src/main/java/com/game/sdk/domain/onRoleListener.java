package com.game.sdk.domain;

/**
 * 上报角色信息的回调：code 为 0 时 onSuccess，否则 onError。
 */
public interface onRoleListener {
    void onSuccess(RolecallBack rolecallBack);

    void onError(RolecallBack rolecallBack);
}
