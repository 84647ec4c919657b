package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * This interface defines the callback to be invoked when open chat event is fired.
 */
public interface OpenChatEventListener {

    /**
     * The key name for viewing the binder in the left tab.
     */
    String EXTRA_TARGET_VIEW_INDEX = "@BELRAZO_BINDER_TARGET_VIEW@";
    /**
     * The key name for viewing the binder with feed sequence.
     */
    String EXTRA_TARGET_FEED_SEQUENCE = "@BELRAZO_BINDER_FEED_SEQUENCE@";
    /**
     * The key name for viewing the binder with TODO sequence.
     */
    String EXTRA_TARGET_TODO_SEQUENCE = "@BELRAZO_BINDER_TARGET_TODO_SEQUENCE@";
    /**
     * The key name for viewing the binder id.
     */
    String EXTRA_TARGET_BINDER_ID = "@BELRAZO_BINDER_TARGET_BINDER_ID@";

    /**
     * Receives notification that an open chat event is fired.
     *
     * @param binderId the id of the binder to open
     * @param bundle   the extra {@link android.os.Bundle} object to pass some customer data
     */
    void intentToOpenBinder(String binderId, Bundle bundle);
}
