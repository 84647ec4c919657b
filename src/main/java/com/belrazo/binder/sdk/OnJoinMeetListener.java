package com.belrazo.binder.sdk;

/**
 * This interface defines the callback to be invoked when join meet action is done.
 */
public interface OnJoinMeetListener {


    /**
     * Receives notification that the join meet action is done.
     *
     * @param meetId   the id of the meet joined
     * @param binderId the binder id of the meet joined
     */
    void onJoinMeetDone(String meetId, String binderId);

    /**
     * Receives notification that join meet failed.
     */
    void onJoinMeetFailed();

}
