/*
 * Callbacks for a route lookup: the new route, or error text.
 */
package com.game.sdk.networkRoute;

/**
 * 域名切换（路由查询）的结果
 */
public interface RouteCallBack {
    void onSuccess(String newRoute);

    void onFail(String error);
}
