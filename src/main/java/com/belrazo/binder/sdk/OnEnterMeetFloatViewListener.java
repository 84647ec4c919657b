package com.belrazo.binder.sdk;

/**
 * This interface defines the callback to be invoked when a meet is brought to the front from the system float view.
 */
public interface OnEnterMeetFloatViewListener {

    /**
     * Receives notification that a meet is brought to the front from the system float view.
     */
    void onEnterMeetFloatView();
}
