package com.belrazo.sdk2.call;

import com.belrazo.sdk2.meet.model.Call;

import java.util.List;

/**
 * Only groups the nested CallListener contract, so implementers react to the initial call list and
 * to later updates separately.
 */
public interface CallEventsBase {
    /**
     * Listener to receive call list changes events
     */
    interface CallListener {

        /**
         * Called when call list is received
         */
        void onCallsReceived(List<Call> callList);

        /**
         * Called when call list is updated
         */
        void onCallsUpdated(List<Call> updatedList);
    }
}
