package com.game.sdk.ui.mainUI;

/**
 * What the login fragments ask of the activity that hosts them.
 */
public interface ILoginOperate {

    /**
     * false hides the whole login form while a silent login runs (and just before the host
     * finishes on success); true shows it again after the silent login failed.
     */
    void setLayoutVisible(boolean visible);
}
