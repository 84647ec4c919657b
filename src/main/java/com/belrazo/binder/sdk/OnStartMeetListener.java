package com.belrazo.binder.sdk;

/**
 * This interface defines the callback to be invoked when start meet action is done.
 */
public interface OnStartMeetListener {

    /**
     * Receives notification that the starting meet action is done.
     *
     * @param meetId   the id of the meet started
     * @param binderId the binder id of the meet started
     */
    void onStartMeetDone(String meetId, String binderId);


    /**
     * Receives notification that the starting meet action is failed.
     *
     * @param errCode the error code
     * @param errMsg  the error message
     */
    void onStartMeetFailed(int errCode, String errMsg);
}
