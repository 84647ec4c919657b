package com.evrizo.engine.sdk;

/*!
 \brief A call of the engine, incoming or outgoing.
 */
public interface Call {
    /*!
     \brief The states of a call, in the engine's order.
     */
    enum CallStates {
        Connecting,
        Calling,
        CallingWithEarlyMedia,
        Ringing,
        Busy,
        Declined,
        Failed,
        Connected,
        OnHold,
        Holding,
        Resuming,
        Idle,
        Disconnecting,
        Disconnected,
        Declining,
        RemoteHold,
        Transferring,
        BlindTransferring,
        Terminated
    }

    /*!
     \brief Why a call failed, in the engine's order.
     */
    enum CallFailure {
        UnknownFailure
    }

    /*!
     \brief The DTMF tones; star is 10 and hash is 11.
     */
    enum DtmfTones {
        Tone0(0), Tone1(1), Tone2(2), Tone3(3), Tone4(4), Tone5(5), Tone6(6), Tone7(7), Tone8(8), Tone9(9), ToneStar(10), ToneHash(11);

        private final int value;

        DtmfTones(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    void answer();

    void decline();

    void hangup();

    void hold();

    void resume();

    void mute();

    void unMute();

    boolean isMuted();

    boolean isIncoming();

    boolean isReferred();

    String getCallId();

    String getUniqueId();

    String getCtiCallId();

    CallStates getCallState();

    long getDuration();

    long getStartTime();

    CallFailure getLastCallFailure();

    String getLastCallFailureReason();

    String getRemotePartyDisplayName();

    String getRemotePartyDisplayNumber();

    String getRemotePartyId();

    void sendDTMF(char tone);

    void sendDTMF(DtmfTones tone);

    void transferTo(String target);

    void transferTo(Call otherCall);
}
