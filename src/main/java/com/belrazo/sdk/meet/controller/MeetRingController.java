package com.belrazo.sdk.meet.controller;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.meet.model.Meet;

/**
 * Controller for an incoming meet ring; the accept listener receives the Meet being joined.
 */
public interface MeetRingController extends BaseController {

    /**
     * Set MeetRingController's actionlistener for the accepting calling
     * @param actionListener
     */
    void setAcceptActionListener(ActionListener<Meet> actionListener);

    /**
     * Mark MeetRing has been finished handle call status.
     * @param isFinished
     */
    void setMeetRingEnabled(boolean isFinished);
}
