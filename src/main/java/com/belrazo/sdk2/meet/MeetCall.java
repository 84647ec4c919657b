/*
 * Contract for a call placed over a meet session. Callers read its state, meet and peer, hang it
 * up or play DTMF, and register a Listener that receives state changes, reconnect progress and the
 * end of the session.
 */
package com.belrazo.sdk2.meet;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.CallStatus;

public interface MeetCall {

    public static interface Listener {
        void onCallSessionEnded(MeetCall meetCall);

        void onCallSessionReconnectFailed(MeetCall meetCall);

        void onCallSessionReconnected(MeetCall meetCall);

        void onCallSessionReconnecting(MeetCall meetCall);

        void onCallStateChanged(CallStatus callStatus);
    }

    CallStatus getCallState();

    Meet getMeet();

    User getPeer();

    void hangup(ApiCallback<String> apiCallback);

    boolean isInCall();

    void markEnded();

    void playDtmf(char c);

    void setListener(Listener listener);

    MeetSession getSession();
}
