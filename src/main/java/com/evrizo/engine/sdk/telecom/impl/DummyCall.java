/*
 * Implements Call with no behaviour and no state. Every action method (answer, hangup, mute,
 * transfer, DTMF and so on) has an empty body. Every String or enum getter returns null, both long
 * getters return 0, and every boolean getter returns false. Callers can therefore pass it anywhere
 * a Call is expected, but they must be ready for null ids and names.
 */
package com.evrizo.engine.sdk.telecom.impl;

import com.evrizo.engine.sdk.Call;

public class DummyCall implements Call {
    @Override // com.evrizo.engine.sdk.Call
    public void answer() {
    }

    @Override // com.evrizo.engine.sdk.Call
    public void decline() {
    }

    /**
     * Both this id and getUniqueId return null, so code that logs or bundles a call's id gets null
     * from this class.
     */
    @Override // com.evrizo.engine.sdk.Call
    public String getCallId() {
        return null;
    }

    @Override // com.evrizo.engine.sdk.Call
    public Call.CallStates getCallState() {
        return null;
    }

    @Override // com.evrizo.engine.sdk.Call
    public String getCtiCallId() {
        return null;
    }

    /**
     * Duration and start time are both 0, so any elapsed-time arithmetic on this call yields 0.
     */
    @Override // com.evrizo.engine.sdk.Call
    public long getDuration() {
        return 0L;
    }

    @Override // com.evrizo.engine.sdk.Call
    public Call.CallFailure getLastCallFailure() {
        return null;
    }

    @Override // com.evrizo.engine.sdk.Call
    public String getLastCallFailureReason() {
        return null;
    }

    @Override // com.evrizo.engine.sdk.Call
    public String getRemotePartyDisplayName() {
        return null;
    }

    @Override // com.evrizo.engine.sdk.Call
    public String getRemotePartyDisplayNumber() {
        return null;
    }

    @Override // com.evrizo.engine.sdk.Call
    public String getRemotePartyId() {
        return null;
    }

    @Override // com.evrizo.engine.sdk.Call
    public long getStartTime() {
        return 0L;
    }

    @Override // com.evrizo.engine.sdk.Call
    public String getUniqueId() {
        return null;
    }

    @Override // com.evrizo.engine.sdk.Call
    public void hangup() {
    }

    @Override // com.evrizo.engine.sdk.Call
    public void hold() {
    }

    /**
     * Returning false means SelfManagedTelecomConnectionServiceImpl.onCallCreated ignores this
     * call, while TelecomConnectioServiceImpl.onCallCreated tags it with callType "outgoing".
     */
    @Override // com.evrizo.engine.sdk.Call
    public boolean isIncoming() {
        return false;
    }

    @Override // com.evrizo.engine.sdk.Call
    public boolean isMuted() {
        return false;
    }

    @Override // com.evrizo.engine.sdk.Call
    public boolean isReferred() {
        return false;
    }

    @Override // com.evrizo.engine.sdk.Call
    public void mute() {
    }

    @Override // com.evrizo.engine.sdk.Call
    public void resume() {
    }

    /**
     * The char overload further down is also a no-op, so neither form of DTMF input has any
     * effect.
     */
    @Override // com.evrizo.engine.sdk.Call
    public void sendDTMF(Call.DtmfTones dtmfTone) {
    }

    @Override // com.evrizo.engine.sdk.Call
    public void transferTo(Call toCall) {
    }

    @Override // com.evrizo.engine.sdk.Call
    public void transferTo(String toNumber) {
    }

    @Override // com.evrizo.engine.sdk.Call
    public void unMute() {
    }

    @Override // com.evrizo.engine.sdk.Call
    public void sendDTMF(char dtmfChar) {
    }
}
