package com.belrazo.binder.sdk;

/**
 * This interface defines the callback to be invoked when VoIP status is changed.
 */
public interface OnVoipStatusChangeListener {

    /**
     * Receives notification that the VoIP audio is joined.
     */
    void onVoipJoined();

    /**
     * Receives notification that the VoIP audio is left.
     */
    void onVoipLeft();
}
