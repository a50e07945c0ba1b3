/*
 * Reports a route lookup: the chosen route text or an error message.
 */
package com.dralato.release.networkRoute;

public interface RouteCallBack {
    void onSuccess(String route);

    void onFail(String error);
}
