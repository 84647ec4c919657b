package com.belrazo.binder.sdk;

/**
 * Tells the host app where the chat's header bar ends: its height and the content's top on
 * screen.
 */
public interface OnHeaderBarHeightChangedCallback {

    void onHeightChanged(int height, int contentTopOnScreen);
}
