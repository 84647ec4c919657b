/*
 * Keeps the single current audio MeetCall for the process and acts as that session's listener.
 * setCallSession stores a session and registers this manager on it. After that, state changes are
 * republished as CallSessionEvent objects on the default EventBus. When the session reports that
 * it has ended, the reference and the stored hash are cleared. The three reconnect notifications
 * are ignored.
 */
package com.belrazo.binder.ui.call.mxaudio;

import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.MeetCall;
import com.belrazo.sdk2.meet.model.CallStatus;

import org.greenrobot.eventbus.EventBus;

public class MXAudioCallManager implements MeetCall.Listener {
    private static final String TAG = "MXAudioCallManager";
    private static MXAudioCallManager instance;
    /**
     * An int set by callers through setCallbackHash. It is reset to 0 when the session ends, so 0
     * means none is held.
     */
    private int callbackHash;
    private MeetCall callSession;

    private MXAudioCallManager() {
    }

    public static MXAudioCallManager getInstance() {
        if (instance == null) {
            synchronized (MXAudioCallManager.class) {
                if (instance == null) {
                    instance = new MXAudioCallManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCallSessionEnded(MeetCall endedSession) {
        releaseCallSession();
    }

    @Override
    public void onCallSessionReconnecting(MeetCall session) {
    }

    @Override
    public void onCallSessionReconnected(MeetCall session) {
    }

    @Override
    public void onCallSessionReconnectFailed(MeetCall session) {
    }


    @Override
    public void onCallStateChanged(CallStatus state) {
        // The event refers to the held session, which may already be null, and carries the new
        // state as its data.
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.CALL_STATE_CHANGED);
        event.setData(state);
        EventBus.getDefault().post(event);
    }

    public void onMeetStarted(MeetCall callSession, MeetSession meetSession) {
        // Uses the session passed in as the argument, not the held one, so subscribers get the
        // session the meet started for.
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.MEET_STARTED);
        EventBus.getDefault().post(event);
    }

    public MeetCall getCallSession() {
        return callSession;
    }

    public void setCallSession(MeetCall callSession) {
        this.callSession = callSession;
        if (callSession != null) {
            // Registering this manager as the listener is what routes the session's state changes
            // and its end notice here.
            callSession.setListener(this);
        }
    }

    public int getCallbackHash() {
        return callbackHash;
    }

    public void setCallbackHash(int callbackHash) {
        this.callbackHash = callbackHash;
    }

    private void releaseCallSession() {
        if (callSession != null) {
            // Unregisters before dropping the reference so that the ended session stops calling
            // back into this manager.
            callSession.setListener((MeetCall.Listener) null);
            callSession = null;
        }
        callbackHash = 0;
    }

    public class CallSessionEvent {
        private MeetCall callSession;
        private CallSessionEventType eventType;
        private Object data;

        public CallSessionEvent(MeetCall callSession, CallSessionEventType eventType) {
            this.callSession = callSession;
            this.eventType = eventType;
        }

        public MeetCall getCallSession() {
            return callSession;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public Object getData() {
            return data;
        }

        public CallSessionEventType getEventType() {
            return eventType;
        }
    }

    public enum CallSessionEventType {
        MEET_STARTED,
        ENDED,
        CALL_STATE_CHANGED
    }
}
