/*
 * Adds a third outcome to IBaseCallBack for requests that can move to another route.
 */
package com.game.sdk.domain;

/**
 * 可切换线路的请求回调：除成功/失败外，回复无法解析时要求切换线路（switchRoute）。
 * 每次请求只回调三者之一。
 */
public interface ArouteCallBack<T> extends IBaseCallBack<T> {
    void switchRoute();
}
