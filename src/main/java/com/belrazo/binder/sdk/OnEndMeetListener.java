package com.belrazo.binder.sdk;

/**
 * This interface defines the callback to be invoked when end meet action is done.
 */
public interface OnEndMeetListener {
    /**
     * Receives notification that the end meet action is done.
     *
     * @param binderId the binder id of the meet
     */
    void onMeetEnded(String binderId);

    /**
     * Receives notification that the end meet action is failed.
     *
     * @param errorCode the error code
     * @param errorMsg  the error message
     */
    void onMeetEndFailed(int errorCode, String errorMsg);
}
