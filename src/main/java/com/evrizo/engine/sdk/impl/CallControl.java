package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.ICall;
import com.evrizo.engine.sdk.Call;

/**
 * Per-call operations, addressed by the call's unique id so that one controller can serve every
 * call.
 */
public interface CallControl {

    /**
     * Gets current call state
     *
     * @return call state
     */
    ICall.CallState getCallState(String uniqueId);

    /**
     * Gets call id
     *
     * @return call Id
     */
    String getCallId(String uniqueId);

    /**
     * Gets call start time
     *
     * @return call start time
     */
    long getStartTime(String uniqueId);

    /**
     * Gets call duration
     *
     * @return call duration
     */
    long getDuration(String uniqueId);

    /**
     * Answers call
     */
    void answer(String uniqueId);

    /**
     * Declines call
     */
    void decline(String uniqueId);

    /**
     * Hangup call
     */
    void hangup(String uniqueId);

    /**
     * Resume call
     */
    void resume(String uniqueId);

    /**
     * Hold call
     */
    void hold(String uniqueId);

    /**
     * Sends DTMF
     */
    void sendDtmf(ICall.DtmfTone tone, String uniqueId);

    /**
     * Mutes call
     */
    void mute(String uniqueId);

    /**
     * Unmutes call
     */
    void unMute(String uniqueId);

    /**
     * Gets remote party display name
     *
     * @return display name
     */
    String getRemotePartyDisplayName(String uniqueId);

    /**
     * Gets remote party display number
     *
     * @return display number
     */
    String getRemotePartyDisplayNumber(String uniqueId);


    /**
     * Gets identifier of remote party
     *
     * @return remote party id
     */
    String getRemotePartyId(String uniqueId);

    /**
     * Gets identifier of cti call
     *
     * @return cti call id
     */
    String getCtiCallId(String uniqueId);

    /**
     * Check is incoming call or not
     *
     * @return true if the call is incoming, false otherwise
     */
    boolean isIncoming(String uniqueId);

    /**
     * Check is referred call or not
     *
     * @return true if the call is referred, else otherwise
     */
    boolean isReferred(String uniqueId);

    /**
     * Checks that call is mute or not
     *
     * @return true if the call is muted, else otherwise
     */
    boolean isMuted(String uniqueId);

    /**
     * Gets unique id
     *
     * @return unique id
     */
    String getUniqueId(String uniqueId);

    /**
     * Gets reason of the last call failure
     *
     * @return last call failure reason
     */
    String getLastCallFailureReason(String uniqueId);

    /**
     * Gets the last call failure
     *
     * @return last call failure
     */
    Call.CallFailure getLastCallFailure(String uniqueId);

    /**
     * Blind transfer of the call identified by uniqueId to the given target.
     */
    void transferTo(String target, String uniqueId);

    /**
     * Attended transfer: the first argument is the other call's unique id, the second is this
     * call's.
     */
    void transferToAttended(String otherCallId, String callId);
}
