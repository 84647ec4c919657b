/*
 * Exposes a single call as a Call object by forwarding every operation to a shared CallControl,
 * keyed by the unique id given at construction. No call state is kept here; each getter asks
 * CallControl again. The only local logic is translation. DTMF tones and call states are mapped
 * between the SDK enums and the ICall types, and the start time is scaled. Attended transfer also
 * checks its partner call before forwarding.
 */
package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.ICall;
import com.evrizo.engine.sdk.Call;

public class CallImpl implements Call {

    /**
     * Holds the unique id passed to the constructor, not the value getCallId() returns; it is the
     * key sent with every CallControl call.
     */
    private String callId;
    private CallControl callControl;

    public CallImpl(String uniqueId, CallControl callControl) {
        this.callId = uniqueId;
        this.callControl = callControl;
    }

    /**
     * Maps by the tone's numeric value: 0 to 9 become the matching digit, 10 becomes star and 11
     * becomes hash. Any other value falls back to DtmfTone0 rather than failing.
     */
    private ICall.DtmfTone callDtmfEnumToSwigClass(Call.DtmfTones tone) {
        switch (tone.getValue()) {
            case 0:
                return ICall.DtmfTone.DtmfTone0;
            case 1:
                return ICall.DtmfTone.DtmfTone1;
            case 2:
                return ICall.DtmfTone.DtmfTone2;
            case 3:
                return ICall.DtmfTone.DtmfTone3;
            case 4:
                return ICall.DtmfTone.DtmfTone4;
            case 5:
                return ICall.DtmfTone.DtmfTone5;
            case 6:
                return ICall.DtmfTone.DtmfTone6;
            case 7:
                return ICall.DtmfTone.DtmfTone7;
            case 8:
                return ICall.DtmfTone.DtmfTone8;
            case 9:
                return ICall.DtmfTone.DtmfTone9;
            case 10:
                return ICall.DtmfTone.DtmfToneStar;
            case 11:
                return ICall.DtmfTone.DtmfToneHash;
            default:
                return ICall.DtmfTone.DtmfTone0;
        }
    }

    @Override
    public void answer() {
        callControl.answer(callId);
    }

    @Override
    public void decline() {
        callControl.decline(callId);
    }

    @Override
    public String getCallId() {
        return callControl.getCallId(callId);
    }

    @Override
    public Call.CallStates getCallState() {
        ICall.CallState callState = callControl.getCallState(callId);
        // Indexes Call.CallStates by the engine state's swigValue, so both enums must list their
        // states in the same order starting at 0. A swigValue of 3 yields the fourth CallStates
        // constant, and a value past the end throws ArrayIndexOutOfBoundsException.
        return Call.CallStates.values()[callState.swigValue()];
    }

    @Override
    public String getCtiCallId() {
        return callControl.getCtiCallId(callId);
    }

    @Override
    public long getDuration() {
        return callControl.getDuration(callId);
    }

    @Override
    public Call.CallFailure getLastCallFailure() {
        return callControl.getLastCallFailure(callId);
    }

    @Override
    public String getLastCallFailureReason() {
        return callControl.getLastCallFailureReason(callId);
    }

    @Override
    public String getRemotePartyDisplayName() {
        return callControl.getRemotePartyDisplayName(callId);
    }

    @Override
    public String getRemotePartyDisplayNumber() {
        return callControl.getRemotePartyDisplayNumber(callId);
    }

    @Override
    public String getRemotePartyId() {
        return callControl.getRemotePartyId(callId);
    }

    @Override
    public long getStartTime() {
        // Multiplies the CallControl value by 1000, so 42 becomes 42000; getDuration passes its
        // value through unscaled.
        return callControl.getStartTime(callId) * 1000L;
    }

    @Override
    public String getUniqueId() {
        return callControl.getUniqueId(callId);
    }

    @Override
    public void hangup() {
        callControl.hangup(callId);
    }

    @Override
    public void hold() {
        callControl.hold(callId);
    }

    @Override
    public boolean isIncoming() {
        return callControl.isIncoming(callId);
    }

    @Override
    public boolean isMuted() {
        return callControl.isMuted(callId);
    }

    @Override
    public boolean isReferred() {
        return callControl.isReferred(callId);
    }

    @Override
    public void mute() {
        callControl.mute(callId);
    }

    @Override
    public void resume() {
        callControl.resume(callId);
    }

    @Override
    public void sendDTMF(Call.DtmfTones tone) {
        // Converts the SDK tone to the ICall enum first; CallControl takes the tone before the
        // call key.
        callControl.sendDtmf(callDtmfEnumToSwigClass(tone),callId);
    }

    @Override
    public void transferTo(String target) {
        callControl.transferTo(target, callId);
    }

    @Override
    public void unMute() {
        callControl.unMute(callId);
    }

    /**
     * Only '0' to '9', '*' and '#' are sent; any other character is ignored with no error and no
     * log.
     */
    @Override
    public void sendDTMF(char tone) {
        if (tone == '0') {
            sendDTMF(DtmfTones.Tone0);
        } else if (tone == '1') {
            sendDTMF(DtmfTones.Tone1);
        } else if (tone == '2') {
            sendDTMF(DtmfTones.Tone2);
        } else if (tone == '3') {
            sendDTMF(DtmfTones.Tone3);
        } else if (tone == '4') {
            sendDTMF(DtmfTones.Tone4);
        } else if (tone == '5') {
            sendDTMF(DtmfTones.Tone5);
        } else if (tone == '6') {
            sendDTMF(DtmfTones.Tone6);
        } else if (tone == '7') {
            sendDTMF(DtmfTones.Tone7);
        } else if (tone == '8') {
            sendDTMF(DtmfTones.Tone8);
        } else if (tone == '9') {
            sendDTMF(DtmfTones.Tone9);
        } else if (tone == '*') {
            sendDTMF(DtmfTones.ToneStar);
        } else if (tone == '#') {
            sendDTMF(DtmfTones.ToneHash);
        }
    }

    @Override
    public void transferTo(Call otherCall) {
        // Transferring a call to itself does nothing.
        if(this == otherCall) return;
        // A null otherCall also lands here, because null fails instanceof, and it gets an
        // IllegalArgumentException.
        if (!(otherCall instanceof CallImpl)) {
            throw new IllegalArgumentException("Argument otherCall of incorrect implementation type");
        }
        // The partner's id comes from its own getUniqueId() and goes first, with this call's key
        // second, matching transferToAttended(otherCallId, callId).
        callControl.transferToAttended(otherCall.getUniqueId(), callId);
    }
}
