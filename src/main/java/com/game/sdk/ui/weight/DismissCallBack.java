/*
 * Single-method callback interface whose implementers supply one action taking no arguments and
 * returning nothing.
 */
package com.game.sdk.ui.weight;

public interface DismissCallBack  {
    void  onDismissCallBack();
}
