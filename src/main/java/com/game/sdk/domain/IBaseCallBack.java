/*
 * Generic two-outcome callback; T is the type a task parses its reply into.
 */
package com.game.sdk.domain;

/**
 * 网络任务的结果回调：成功时给出解析后的结果，失败时给出提示文字。
 */
public interface IBaseCallBack<T> {
    void onSuccess(T params);

    void onFail(String msg);
}
