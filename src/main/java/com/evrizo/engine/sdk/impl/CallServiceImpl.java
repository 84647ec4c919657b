/*
 * Adapts the engine's call service to the SDK call API and keeps each engine call paired with an
 * SDK wrapper. The constructor installs three engine listeners. On creation, the engine Call goes
 * into ongoingCalls and a CallImpl or CallImplCS wrapper goes into callWrappers, both under the
 * call's unique id. On termination, SDK lifecycle listeners are told before both entries are
 * dropped. The per-id methods look up the engine call and delegate to it, returning neutral
 * defaults for unknown ids. placeCall with a result listener goes through the self-managed
 * ConnectionService, else the system-managed one, else the engine directly; ConnectionService
 * outcomes come back through connectionServiceCallSuccess/Failure, keyed by a random request id.
 */
package com.evrizo.engine.sdk.impl;

import android.content.Context;

import com.evrizo.engine.Call;
import com.evrizo.engine.ICall;
import com.evrizo.engine.logger.LogUtils;
import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.AudioControllerCS;
import com.evrizo.engine.sdk.CallControlListener;
import com.evrizo.engine.sdk.CallLifecycleListener;
import com.evrizo.engine.sdk.CallOperationResultListener;
import com.evrizo.engine.sdk.CallPresentationListener;
import com.evrizo.engine.sdk.CallService;
import com.evrizo.engine.sdk.CallStateListener;
import com.evrizo.engine.sdk.telecom.impl.SelfManagedTelecomConnectionServiceImpl;
import com.evrizo.engine.sdk.telecom.impl.TelecomConnectioServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallServiceImpl implements CallService, CallControl {
    private static final String LOG_TAG = "CallService";

    /**
     * Engine-side service that creates the native calls and raises every lifecycle, state and
     * control callback handled in this class.
     */
    private com.evrizo.engine.CallService callService;
    private com.evrizo.engine.CallLifecycleListener callLifecycleListener;
    private CallStateImpl callStateImpl;
    private com.evrizo.engine.CallControlListener callControlListener;

    /**
     * Engine calls keyed by unique id; every per-id getter and action below looks here first, so
     * an id absent from this map gets a default value or no action.
     */
    private HashMap<String, Call> ongoingCalls = new HashMap<String, Call>();
    /**
     * SDK wrappers under the same keys as ongoingCalls; onCallCreated fills both maps together and
     * onCallTerminated empties both together.
     */
    private HashMap<String, CallImpl> callWrappers = new HashMap<String, CallImpl>();
    /**
     * Copy-on-write lists let a listener register or unregister from inside a callback without
     * disturbing the loop that is dispatching it.
     */
    private CopyOnWriteArrayList<CallLifecycleListener> callLifecycleListeners = new CopyOnWriteArrayList<CallLifecycleListener>();
    private CopyOnWriteArrayList<CallStateListener> callStateListeners = new CopyOnWriteArrayList<CallStateListener>();
    private CopyOnWriteArrayList<CallControlListener> callControlListeners = new CopyOnWriteArrayList<CallControlListener>();
    /**
     * One-shot result listeners keyed by the random connection request id made in placeCall; each
     * entry is removed once success or failure is reported for it.
     */
    private HashMap<String, CallOperationResultListener> mCallOperationResultListeners = new HashMap<>();
    private CopyOnWriteArrayList<CallPresentationListener> callPresentationListeners = new CopyOnWriteArrayList<CallPresentationListener>();
    /**
     * Rebuilt by every initConnectionService call, as an AudioControllerCS when the self-managed
     * ConnectionService is enabled and a plain AudioController otherwise.
     */
    private AudioController audioController;
    private boolean isActive;
    private Context context;

    /**
     * Created eagerly because the constructor's initConnectionService call already needs it to
     * query, toggle and register this service.
     */
    private SelfManagedTelecomConnectionServiceImpl mSelfManagedTelecomConnectionService = new SelfManagedTelecomConnectionServiceImpl();
    /**
     * Cached result of SelfManagedTelecomConnectionServiceImpl.isEnabled from the last
     * initConnectionService run; it decides which wrapper class each newly created call gets.
     */
    private boolean mSelfManagedTelecomConnectionServiceEnabled = false;
    /**
     * Created lazily on the first activateSystemManagedConnectionService(true) and kept
     * afterwards, so a later disable and re-enable reuse the same instance.
     */
    private TelecomConnectioServiceImpl mSystemManagedTelecomConnectionService;

    public CallServiceImpl(Context context, com.evrizo.engine.CallService callService) {
        this.callService = callService;
        this.context = context;

        callStateImpl = new CallStateImpl();

        // Always starts with the self-managed ConnectionService switched off, which also creates
        // the first audio controller, before any engine listener is installed.
        initConnectionService(false);

        callLifecycleListener = new com.evrizo.engine.CallLifecycleListener() {
            @Override
            public void onCallCreated(Call nativeCall) {

                // Both maps are filled before listeners are notified, so a listener that calls
                // getCall or any per-id getter from onCallCreated already finds the call.
                ongoingCalls.put(nativeCall.getUniqueId(), nativeCall);
                // The wrapper type is fixed when the call is created; switching the
                // ConnectionService mode later does not change the wrappers of calls already in
                // progress.
                if (mSelfManagedTelecomConnectionServiceEnabled) {
                    callWrappers.put(nativeCall.getUniqueId(), new CallImplCS(nativeCall.getUniqueId(), CallServiceImpl.this));
                }
                else {
                    callWrappers.put(nativeCall.getUniqueId(), new CallImpl(nativeCall.getUniqueId(), CallServiceImpl.this));
                }
                notifyOnCallCreated(callWrappers.get(nativeCall.getUniqueId()));
            }

            @Override
            public void onCallTerminated(Call nativeCall) {

                // Listeners hear about termination while the call is still in both maps, so they
                // can still read its details; after the removals below, getCallState reports
                // Terminated for this id.
                notifyOnCallTerminated(callWrappers.get(nativeCall.getUniqueId()));

                ongoingCalls.remove(nativeCall.getUniqueId());
                callWrappers.remove(nativeCall.getUniqueId());
            }
        };

        callControlListener = new com.evrizo.engine.CallControlListener() {
            @Override
            public void onCallAnswerRequested(Call _call) {
                // An answer request raised by the engine is applied to the SDK wrapper first, and
                // only then passed on to SDK control listeners; requests for ids with no wrapper
                // are ignored.
                com.evrizo.engine.sdk.Call call = getCall(_call.getUniqueId());
                if (call != null) {
                    call.answer();
                    LogUtils.d(LOG_TAG, "onCallAnswerRequested for call - " + _call.getUniqueId());

                    for (CallControlListener callControlListener : callControlListeners) {
                        callControlListener.onCallAnswerRequested(call);
                    }
                }
            }

            @Override
            public void onCallHoldRequested(Call _call) {
                com.evrizo.engine.sdk.Call call = getCall(_call.getUniqueId());
                if (call != null) {
                    LogUtils.d(LOG_TAG, "onCallHoldRequested for call - " + _call.getUniqueId());
                    call.hold();

                    for (CallControlListener callControlListener : callControlListeners) {
                        callControlListener.onCallHoldRequested(call);
                    }
                }
            }

            @Override
            public void onCallResumeRequested(Call _call) {
                com.evrizo.engine.sdk.Call call = getCall(_call.getUniqueId());
                if (call != null) {
                    LogUtils.d(LOG_TAG, "onCallResumeRequested for call - " + _call.getUniqueId());
                    call.resume();

                    for (CallControlListener callControlListener : callControlListeners) {
                        callControlListener.onCallResumeRequested(call);
                    }
                }
            }
        };

        // Installing the listeners at the end means no engine callback reaches this object before
        // the maps, the audio controller and the listener objects exist.
        this.callService.setCallLifecycleListener(callLifecycleListener);
        this.callService.setCallStateListener(callStateImpl);
        this.callService.setCallControlListener(callControlListener);

        this.isActive = true;
    }

    /**
     * Enabling activates the system-managed service and registers it as a lifecycle listener,
     * which is deduplicated so repeated enables add it once; disabling does nothing if it was
     * never created.
     */
    private void activateSystemManagedConnectionService(boolean enable) {
        if (enable) {
            if (mSystemManagedTelecomConnectionService == null) {
                mSystemManagedTelecomConnectionService = new TelecomConnectioServiceImpl();
            }

            mSystemManagedTelecomConnectionService.enableTelecomConnectionService(context);

            registerCallServiceListener(mSystemManagedTelecomConnectionService);
        }
        else {
            if (mSystemManagedTelecomConnectionService != null) {
                unregisterCallServiceListener(mSystemManagedTelecomConnectionService);

                mSystemManagedTelecomConnectionService.disableTelecomConnectionService();
            }
        }
    }

    private com.evrizo.engine.sdk.Call getCallObject(String callId) {
        return callWrappers.get(callId);
    }

    @Override
    public void answer(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            // The audio controller is prepared before the engine answers, so audio routing is
            // ready when the call connects; audioController is non-null here because the
            // constructor always creates one.
            audioController.prepareConnectedCall();
            ongoingCalls.get(callId).answer();
        }
    }

    /**
     * The service is enabled or disabled only when its current state differs from the request. The
     * cached flag is then re-read, the old audio controller's callbacks are cleared and a matching
     * controller is built. Finally, the self-managed service is added to or removed from the
     * lifecycle listeners.
     */
    private void initConnectionService(boolean enableSelfmanagedCS) {
        if (enableSelfmanagedCS) {
            if (!SelfManagedTelecomConnectionServiceImpl.isEnabled(context)) {
                mSelfManagedTelecomConnectionService.enableTelecomConnectionService(context);
            }
        }
        else{
            if (SelfManagedTelecomConnectionServiceImpl.isEnabled(context)) {
                mSelfManagedTelecomConnectionService.disableTelecomConnectionService(context);
            }
        }

        // Re-reads the real state instead of trusting the argument, so the flag, the audio
        // controller type and the wrapper type agree with the actual enabled state.
        mSelfManagedTelecomConnectionServiceEnabled = SelfManagedTelecomConnectionServiceImpl.isEnabled(context);

        if (audioController != null) {
            // The cast reaches AudioControllerCS's own clearCallbacks when the old controller is
            // the ConnectionService variant.
            if (audioController instanceof AudioControllerCS)
                ((AudioControllerCS)audioController).clearCallbacks();
            else
                audioController.clearCallbacks();

            audioController = null;
        }

        audioController = mSelfManagedTelecomConnectionServiceEnabled ? new AudioControllerCS(context, this) : new AudioController(context, this);


        if (mSelfManagedTelecomConnectionServiceEnabled) {
            LogUtils.i(LOG_TAG, "Self-managed ConnectionService enabled.");
            registerCallServiceListener(mSelfManagedTelecomConnectionService);
        }
        else {
            unregisterCallServiceListener(mSelfManagedTelecomConnectionService);
            LogUtils.i(LOG_TAG, "Self-managed ConnectionService NOT enabled.");
        }
    }

    /**
     * Marks the service inactive, drops the lifecycle listeners and the engine call references,
     * and switches off the self-managed ConnectionService if it is on.
     */
    protected void clean() {
        this.isActive = false;
        this.callLifecycleListeners.clear();
        this.ongoingCalls.clear();

        if (SelfManagedTelecomConnectionServiceImpl.isEnabled(context)) {
            mSelfManagedTelecomConnectionService.disableTelecomConnectionService(context);
        }
    }

    /**
     * Called back by a ConnectionService with the id handed out by placeCall; a failure is always
     * reported as NotPermitted, and removing the entry means a request id is answered at most
     * once.
     */
    public void connectionServiceCallFailure(String connectionRequestId) {
        CallOperationResultListener resultListener = mCallOperationResultListeners.get(connectionRequestId);
        if (resultListener != null) {
            resultListener.callOperationFailure(CallOperationResultListener.FailureReasons.NotPermitted);
            mCallOperationResultListeners.remove(connectionRequestId);
        }
        else {
            LogUtils.e(LOG_TAG, "connectionServiceCallFailure - no result listener found for id " + connectionRequestId);
        }
    }

    /**
     * Counterpart of connectionServiceCallFailure: hands the created SDK call to the waiting
     * listener, then forgets the request id; an unknown or already answered id is only logged.
     */
    public void connectionServiceCallSuccess(String connectionRequestId, com.evrizo.engine.sdk.Call call) {
        CallOperationResultListener resultListener = mCallOperationResultListeners.get(connectionRequestId);
        if (resultListener != null) {
            resultListener.callOperationSuccess(call);
            mCallOperationResultListeners.remove(connectionRequestId);
        }
        else {
            LogUtils.e(LOG_TAG, "connectionServiceCallSuccess - no result listener found for id " + connectionRequestId);
        }
    }
    
    /**
     * Shows the incoming call UI only for calls that already have a wrapper; an unknown id
     * notifies no presentation listener.
     */
    public void connectionServiceOnShowIncomingCallUi(String callId) {
        com.evrizo.engine.sdk.Call call = getCall(callId);
        if (call != null) {
            for (CallPresentationListener listener : callPresentationListeners) {
                listener.onShowIncomingCallUi(call);
            }
        }
    }

    @Override
    public void decline(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            ongoingCalls.get(callId).decline();
        }
    }

    protected AudioController getAudioController() {
        return audioController;
    }

    @Override
    public com.evrizo.engine.sdk.Call getCall(String callId) {
        return callWrappers.get(callId);
    }

    @Override
    public String getCallId(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            return ongoingCalls.get(callId).getCallId();
        }
        return null;
    }

    @Override
    public ICall.CallState getCallState(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            return ongoingCalls.get(callId).getCallState();
        }
        // An unknown id reads as Terminated, which is also what any call reports once
        // onCallTerminated has removed it.
        return ICall.CallState.Terminated;
    }

    @Override
    public List<com.evrizo.engine.sdk.Call> getCalls() {
        // Builds a fresh list from the engine calls, mapping each one to its wrapper; the order
        // follows HashMap iteration and is not stable.
        List<com.evrizo.engine.sdk.Call> calls = new ArrayList<com.evrizo.engine.sdk.Call>();
        for (Call call : ongoingCalls.values()) {
            calls.add(callWrappers.get(call.getUniqueId()));
        }
        return calls;
    }

    @Override
    public String getCtiCallId(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            return ongoingCalls.get(callId).getCtiCallId();
        }
        return null;
    }

    @Override
    public long getDuration(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            return ongoingCalls.get(callId).getDuration();
        }
        return 0;
    }

    @Override
    public com.evrizo.engine.sdk.Call.CallFailure getLastCallFailure(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            // Converts between the two enums by using the engine value's swig value as an index
            // into the SDK CallFailure values, so both enums must list their constants in the same
            // order.
            return com.evrizo.engine.sdk.Call.CallFailure.values()[ongoingCalls.get(callId).getLastCallFailure().swigValue()];
        }
        return com.evrizo.engine.sdk.Call.CallFailure.UnknownFailure;
    }

    @Override
    public String getLastCallFailureReason(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            return ongoingCalls.get(callId).getLastCallFailureReason();
        }
        // Unknown ids get the literal text "UnknownFailure", matching the enum default returned by
        // getLastCallFailure.
        return "UnknownFailure";
    }

    @Override
    public String getRemotePartyDisplayName(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            return ongoingCalls.get(callId).getRemotePartyDisplayName();
        }
        return null;
    }

    @Override
    public String getRemotePartyDisplayNumber(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            return ongoingCalls.get(callId).getRemotePartyDisplayNumber();
        }
        return null;
    }

    @Override
    public String getRemotePartyId(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            return ongoingCalls.get(callId).getRemotePartyId();
        }
        return null;
    }

    @Override
    public long getStartTime(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            return ongoingCalls.get(callId).getStartTime();
        }
        return 0;
    }

    @Override
    public String getUniqueId(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            return ongoingCalls.get(callId).getUniqueId();
        }
        return null;
    }

    @Override
    public void hangup(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            ongoingCalls.get(callId).hangup();
        }
    }

    @Override
    public void hold(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            ongoingCalls.get(callId).hold();
        }
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    @Override
    public boolean isIncoming(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            return ongoingCalls.get(callId).isIncoming();
        }
        return false;
    }

    @Override
    public boolean isMuted(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            return ongoingCalls.get(callId).isMuted();
        }
        return false;
    }

    @Override
    public boolean isPlaceCallAllowed() {
        return callService.isPlaceCallAllowed();
    }

    @Override
    public boolean isReferred(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            return ongoingCalls.get(callId).isReferred();
        }
        return false;
    }

    @Override
    public void mute(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            ongoingCalls.get(callId).mute();
        }
    }

    @Override
    public com.evrizo.engine.sdk.Call placeCall(String number) {
        // Uses clirMode 0.
        return placeCall(number, 0);
    }

    /**
     * Returns the wrapper stored under the new call's unique id, or null when the engine returns
     * no call.
     */
    public com.evrizo.engine.sdk.Call placeCall(String number, int clirMode) {
        com.evrizo.engine.Call call = callService.placeCall(number);
        if (call != null) {
            return callWrappers.get(call.getUniqueId());
        }
        return null;
    }

    public com.evrizo.engine.sdk.Call placeVoipCall(String uri) {
        return placeVoipCall(uri, 0);
    }

    public com.evrizo.engine.sdk.Call placeVoipCall(String uri, int clirMode) {
        com.evrizo.engine.Call call = callService.placeCall(uri, clirMode);
        // Finds the wrapper by going from the returned engine call to its ongoingCalls entry and
        // using that entry's unique id as the key.
        return callWrappers.get(ongoingCalls.get(call.getUniqueId()).getUniqueId());
    }

    @Override
    public com.evrizo.engine.sdk.Call placeCall(String calleeNumber, String calleeName, CallOperationResultListener resultListener) {
        if (SelfManagedTelecomConnectionServiceImpl.isEnabled(context)) {
            String connectionRequestId = UUID.randomUUID().toString();
            // The listener is stored before placing so that a callback arriving during placeCall
            // finds it; if placing fails at once, the entry is removed again.
            mCallOperationResultListeners.put(connectionRequestId, resultListener);
            if (!mSelfManagedTelecomConnectionService.placeCall(calleeNumber, calleeName, connectionRequestId)) {
                LogUtils.e(LOG_TAG, "placeCall - placing call via Self-managed ConnectionService failed!");
                mCallOperationResultListeners.remove(connectionRequestId);
            }
        }
        else if (TelecomConnectioServiceImpl.isEnabled(context)) {
            // With the system service enabled but this instance never created, no request is made
            // and null is returned.
            if (mSystemManagedTelecomConnectionService != null) {
                String connectionRequestId = UUID.randomUUID().toString();
                mCallOperationResultListeners.put(connectionRequestId, resultListener);
                if (!mSystemManagedTelecomConnectionService.placeCall(calleeNumber, calleeName, connectionRequestId)) {
                    LogUtils.e(LOG_TAG, "placeCall - placing call via System-managed ConnectionService failed!");
                    mCallOperationResultListeners.remove(connectionRequestId);
                }
            }
        }
        else {
            LogUtils.i(LOG_TAG, "placeCall - cannot use ConnectionService, placing call directly.");
            // The direct path goes through placeCall(number), so CLIR mode 0 applies.
            com.evrizo.engine.sdk.Call call = placeCall(calleeNumber);

            if (call == null) {
                LogUtils.i(LOG_TAG, "placeCall - place call failed");
                resultListener.callOperationFailure(CallOperationResultListener.FailureReasons.Unknown);
            }
            else {
                LogUtils.i(LOG_TAG, "placeCall - place call succeeded");
                resultListener.callOperationSuccess(call);
            }

            return call;
        }

        return null;
    }

    @Override
    public void registerCallControlListener(CallControlListener callControlListener) {
        // Adds the listener only if absent, so each listener is notified once per event however
        // often it is registered.
        if (!this.callControlListeners.contains(callControlListener)) {
            this.callControlListeners.add(callControlListener);
        }
    }

    @Override
    public void registerCallPresentationListener(CallPresentationListener presentationListener) {
        if (!this.callPresentationListeners.contains(presentationListener)) {
            this.callPresentationListeners.add(presentationListener);
        }
    }
    
    @Override
    public void registerCallServiceListener(CallLifecycleListener callServiceListener) {
        if (!this.callLifecycleListeners.contains(callServiceListener)) {
            this.callLifecycleListeners.add(callServiceListener);
        }
    }

    @Override
    public void registerCallStateListener(CallStateListener callStateListener) {
        if (!this.callStateListeners.contains(callStateListener)) {
            this.callStateListeners.add(callStateListener);
        }
    }

    @Override
    public void resume(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            ongoingCalls.get(callId).resume();
        }
    }

    @Override
    public void sendDtmf(ICall.DtmfTone dialDigit, String callId) {
        if (ongoingCalls.containsKey(callId)) {
            ongoingCalls.get(callId).sendDtmf(dialDigit);
        }
    }

    @Override
    public void setUseSelfManagedConnectionService(boolean use) {
        if (use) {
            if (!SelfManagedTelecomConnectionServiceImpl.isEnabled(context)) {
                initConnectionService(true);
            }
        }
        else {
            initConnectionService(false);
        }
    }

    @Override
    public void setUseSystemManagedConnectionService(boolean use) {
        activateSystemManagedConnectionService(use);
    }

    @Override
    public void transferTo(String target, String callId) {
        if (ongoingCalls.containsKey(callId)) {
            ongoingCalls.get(callId).transferTo(target);
        }
    }

    @Override
    public void transferToAttended(String consultId, String callId) {
        if (ongoingCalls.containsKey(callId)) {
            // The consultation call is passed to the engine as its engine object, looked up by
            // consultId; only callId is checked against ongoingCalls.
            ongoingCalls.get(callId).transferTo(ongoingCalls.get(consultId));
        }
    }

    @Override
    public void unMute(String callId) {
        if (ongoingCalls.containsKey(callId)) {
            ongoingCalls.get(callId).unmute();
        }
    }

    @Override
    public void unRegisterCallControlListener(CallControlListener callControlListener) {
        this.callControlListeners.remove(callControlListener);
    }

    @Override
    public void unRegisterCallStateListener(CallStateListener callStateListener) {
        this.callStateListeners.remove(callStateListener);
    }

    @Override
    public void unregisterCallPresentationListener(CallPresentationListener presentationListener) {
        this.callPresentationListeners.remove(presentationListener);
    }

    @Override
    public void unregisterCallServiceListener(CallLifecycleListener callServiceListener) {
        this.callLifecycleListeners.remove(callServiceListener);
    }

    private void notifyOnCallCreated(com.evrizo.engine.sdk.Call call) {
        // Dispatches to SDK lifecycle listeners, which include whichever ConnectionService
        // implementations are currently registered.
        for (CallLifecycleListener listener : callLifecycleListeners) {
            listener.onCallCreated(call);
        }
    }

    private void notifyOnCallTerminated(com.evrizo.engine.sdk.Call call) {
        for (CallLifecycleListener listener : callLifecycleListeners) {
            listener.onCallTerminated(call);
        }
    }

    /**
     * Forwards engine state callbacks to SDK state listeners, turning each engine call into its
     * wrapper by unique id. Call states are mapped by swig value used as an index into CallStates,
     * so both enums must keep the same order.
     */
    private class CallStateImpl extends com.evrizo.engine.CallStateListener {
        @Override
        public void onCallDurationChanged(com.evrizo.engine.Call _call, long duration) {
            for (CallStateListener callStateListener : callStateListeners) {
                callStateListener.onCallDurationChanged(getCallObject(_call.getUniqueId()), duration);
            }
        }

        @Override
        public void onCallRemotePartyChanged(com.evrizo.engine.Call _call) {
            for (CallStateListener callStateListener : callStateListeners) {
                callStateListener.onCallRemotePartyChanged(getCallObject(_call.getUniqueId()));
            }
        }

        @Override
        public void onCallStateChanged(com.evrizo.engine.Call _call, ICall.CallState callState) {
            for (CallStateListener callStateListener : callStateListeners) {
                callStateListener.onCallStateChanged(getCallObject(_call.getUniqueId()), com.evrizo.engine.sdk.Call.CallStates.values()[callState.swigValue()]);
            }
        }
    }


}
