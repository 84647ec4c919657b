package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.sdk2.call.CallEventsBase;
import com.belrazo.sdk2.call2.CallManager;
import com.belrazo.sdk2.meet.MeetCall;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallStatus;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Process-wide holder of the current PBX (phone system) call. While the user is online it listens
 * to the call manager's call list and forwards each received or updated call, and the changes of
 * the running call session, to the default EventBus; a received (ringing) call opens the incoming
 * call screen.
 */
public class PBXCallManager implements CallEventsBase.CallListener, MeetCall.Listener {
    private static PBXCallManager instance;
    private int callbackHash;
    private MeetCall callSession;
    private Call lastRingCall;
    private boolean initialized;

    private PBXCallManager() {
    }

    public static synchronized PBXCallManager getInstance() {
        if (instance == null) {
            instance = new PBXCallManager();
        }
        return instance;
    }

    public void initialize() {
        if (!initialized) {
            initialized = true;
            CallManager.getInstance().setCallsListener(this);
        }
    }

    public void cleanup() {
        if (initialized) {
            initialized = false;
            CallManager.getInstance().setCallsListener(null);
        }
        setCallSession(null);
        lastRingCall = null;
        callbackHash = 0;
    }

    @Override
    public void onCallsReceived(List<Call> callList) {
        postUpdates(callList);
        // The call manager hands on only a call that now rings here: the incoming call screen
        // answers it.
        if (callList != null && !callList.isEmpty()) {
            Navigator.navigateToIncomingCall(ApplicationDelegate.getContext(), callList.get(0), null);
        }
    }

    @Override
    public void onCallsUpdated(List<Call> updatedList) {
        postUpdates(updatedList);
    }

    private void postUpdates(List<Call> calls) {
        if (calls == null) {
            return;
        }
        for (Call call : calls) {
            EventBus.getDefault().post(new CallEvent(call, CallEventType.UPDATE));
        }
    }

    @Override
    public void onCallSessionEnded(MeetCall meetCall) {
        setCallSession(null);
        callbackHash = 0;
        EventBus.getDefault().post(new CallSessionEvent(meetCall, CallSessionEventType.ENDED));
    }

    @Override
    public void onCallSessionReconnectFailed(MeetCall meetCall) {
        EventBus.getDefault().post(new CallSessionEvent(meetCall, CallSessionEventType.RECONNECT_FAILED));
    }

    @Override
    public void onCallSessionReconnected(MeetCall meetCall) {
        EventBus.getDefault().post(new CallSessionEvent(meetCall, CallSessionEventType.RECONNECTED));
    }

    @Override
    public void onCallSessionReconnecting(MeetCall meetCall) {
        EventBus.getDefault().post(new CallSessionEvent(meetCall, CallSessionEventType.RECONNECTING));
    }

    @Override
    public void onCallStateChanged(CallStatus callStatus) {
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.CALL_STATE_CHANGED);
        event.data = callStatus;
        EventBus.getDefault().post(event);
    }

    public MeetCall getCallSession() {
        return callSession;
    }

    public void setCallSession(MeetCall session) {
        if (callSession != null && callSession != session) {
            callSession.setListener(null);
        }
        callSession = session;
        if (session != null) {
            session.setListener(this);
        }
    }

    public Call getLastRingCall() {
        return lastRingCall;
    }

    public void setLastRingCall(Call call) {
        lastRingCall = call;
    }

    public int getCallbackHash() {
        return callbackHash;
    }

    public void setCallbackHash(int callbackHash) {
        this.callbackHash = callbackHash;
    }

    public enum CallEventType {
        UPDATE
    }

    public enum CallSessionEventType {
        CALL_STATE_CHANGED,
        RECONNECTING,
        RECONNECTED,
        RECONNECT_FAILED,
        ENDED
    }

    public static class CallEvent {
        private final Call call;
        private final CallEventType eventType;

        public CallEvent(Call call, CallEventType eventType) {
            this.call = call;
            this.eventType = eventType;
        }

        public Call getCall() {
            return call;
        }

        public CallEventType getEventType() {
            return eventType;
        }
    }

    public static class CallSessionEvent {
        private final MeetCall callSession;
        private final CallSessionEventType eventType;
        private Object data;

        public CallSessionEvent(MeetCall callSession, CallSessionEventType eventType) {
            this.callSession = callSession;
            this.eventType = eventType;
        }

        public MeetCall getCallSession() {
            return callSession;
        }

        public CallSessionEventType getEventType() {
            return eventType;
        }

        public Object getData() {
            return data;
        }
    }
}
