package com.belrazo.binder.sdk;

/**
 * This interface defines the callback to be invoked when video status is changed.
 */
public interface OnVideoStatusChangeListener {

    /**
     * Receives notification that the video is joined.
     */
    void onVideoJoined();

    /**
     * Receives notification that the videos is left.
     */
    void onVideoLeft();
}
