/*
 * One callback, Finish, with no arguments; implementers must match its capitalised name.
 */
package com.game.sdk.domain;

/**
 * 被强制下线时的回调。
 */
public interface OnOfflineCallBack {
    void Finish();
}
