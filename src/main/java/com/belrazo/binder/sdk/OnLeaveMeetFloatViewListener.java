package com.belrazo.binder.sdk;

/**
 * This interface defines the callback to be invoked when a meet is sent to system float view.
 */
public interface OnLeaveMeetFloatViewListener {

    /**
     * Receives notification that a meet is sent to system float view.
     */
    void onLeaveMeetFloatView();
}
