/*
 * Singleton that turns the engine's call callbacks into intents for a CallIntentListener and
 * answers queries about the engine's call list. Lifecycle and state callbacks build NEW_TASK
 * intents that carry the call's unique id under "callId" and are limited to a fixed package.
 * setListener must be called before any callback arrives, because each dispatch uses the listener
 * directly. State changes also keep heldCallIds up to date for isHeld. Queries read the
 * CallService afresh each time, sort by start time and pick calls by state.
 */
package com.evrizo.mobile.android;

import android.content.Intent;
import android.text.TextUtils;

import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallLifecycleListener;
import com.evrizo.engine.sdk.CallService;
import com.evrizo.engine.sdk.CallStateListener;
import com.evrizo.engine.sdk.Engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CallManager2 implements CallLifecycleListener, CallStateListener {

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static CallManager2 instance;
    private CallIntentListener listener;
    private Call currentCall;
    /**
     * A call id is added once when its state ordinal is 7 and removed on the other state ordinals
     * listed in onCallStateChanged.
     */
    private ArrayList<String> heldCallIds = new ArrayList<>();

    private CallManager2() {
    }

    public static CallManager2 getInstance() {
        if (instance == null)
            instance = new CallManager2();
        return instance;
    }

    /**
     * With more than one call, only non-terminated calls count against the limit; with zero or one
     * call, the raw count is used. For example, limit 2 with three calls, one terminated, gives 2
     * >= 2, so false; limit 2 with one call gives true. It returns false when there is no engine
     * or call service.
     */
    public boolean canAcceptIncomingCall() {
        Engine engine = EvrizoApplication.getInstance().getSession().getEngine();
        boolean flag = false;
        if (engine != null && engine.getCallService() != null) {
            int call_limit = engine.getConfiguration().getIncomingCallsLimit();
            int totalCalls = engine.getCallService().getCalls().size();

            if (totalCalls > 1) {
                int callCount = 0;
                for (Call c : engine.getCallService().getCalls())
                    if (c.getCallState() != Call.CallStates.Terminated)
                        ++callCount;

                if (callCount >= call_limit)
                    return flag;
            } else
                if (totalCalls >= call_limit)
                    return flag;

            flag = true;
        }

        return flag;
    }

    private boolean isActiveState(Call call) {
        switch (call.getCallState()) {
            case Calling:
            case CallingWithEarlyMedia:
            case Connecting:
            case Connected:
            case Ringing:
            case Resuming:
                return true;
        }
        return false;
    }

    /**
     * A lone call is returned whatever its state, even Terminated. Otherwise the oldest call in an
     * active state is returned, or null.
     */
    public Call getActiveCall() {
        ArrayList<Call> callLogs = (ArrayList<Call>) getSortedCalls();

        if (callLogs != null && callLogs.size() == 1)
            return callLogs.get(0);

        if (callLogs != null) {
            for (int i = 0; i < callLogs.size(); i++) {
                if (isActiveState(callLogs.get(i)))
                    return callLogs.get(i);
            }
        }

        return null;
    }

    public Call getCurrentCall() {
        return this.currentCall;
    }

    /**
     * Returns null when the engine has no call service.
     */
    public Call getCallById(String id) {
        Engine engine = EvrizoApplication.getInstance().getSession().getEngine();
        CallService callService = engine.getCallService();
        if (callService != null)
            return callService.getCall(id);
        else
            return null;
    }

    /**
     * Like getActiveCall, a lone call is returned whatever its state. Otherwise the oldest OnHold
     * or Holding call is returned, or null.
     */
    public Call getHeldCall() {
        ArrayList<Call> callLogs = (ArrayList<Call>) getSortedCalls();

        if (callLogs != null && callLogs.size() == 1)
            return callLogs.get(0);

        if (callLogs != null) {
            for (int i = 0; i < callLogs.size(); i++) {
                if (callLogs.get(i).getCallState() == Call.CallStates.OnHold || callLogs.get(i).getCallState() == Call.CallStates.Holding)
                    return callLogs.get(i);
            }
        }

        return null;
    }

    /**
     * Returns a new empty list when there is no call service. Otherwise Collections.sort orders
     * the list returned by getCalls in place, oldest start time first.
     */
    public List<Call> getSortedCalls() {
        List<Call> calls = new ArrayList<>();
        Engine engine = EvrizoApplication.getInstance().getSession().getEngine();
        CallService callService = engine.getCallService();
        if (callService != null) {
            calls = callService.getCalls();
            Collections.sort(calls, new Comparator<Call>() {
                @Override
                public int compare(Call call1, Call call2) {
                    return Long.compare(call1.getStartTime(), call2.getStartTime());
                }
            });
        }
        return calls;
    }

    /**
     * A null call clears only the local field; the session's current call is left as it was.
     */
    public void setCurrentCall(Call call) {
        this.currentCall = call;
        if (this.currentCall != null)
            EvrizoApplication.getInstance().getSession().setCurrentCall(this.currentCall);
    }

    public boolean isHeld(String id) {
        return heldCallIds.contains(id);
    }

    /**
     * A null call or a null remote id gives false. Otherwise the id is lowercased and compared
     * with a fixed anonymous address, so case does not matter.
     */
    public boolean isAnonymous(Call call) {
        return call == null || call.getRemotePartyId() == null ? false :
            TextUtils.equals(call.getRemotePartyId().toLowerCase(), "anonymous@anonymous.invalid");
    }

    /**
     * Treats hold, remote-hold and transfer states as connected too; null gives false.
     */
    public boolean isConnectedState(Call call) {
        if (call != null) {
            switch (call.getCallState()) {
                case Resuming:
                case Connected:
                case OnHold:
                case Holding:
                case RemoteHold:
                case Transferring:
                case BlindTransferring:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * The same as isDialing, plus Ringing.
     */
    public boolean isOutgoingOrRinging(Call call) {
        if (call != null)
            switch (call.getCallState()) {
                case Connecting:
                case Calling:
                case CallingWithEarlyMedia:
                case Ringing:
                    return true;
                default:
                    return false;
            }
        return false;
    }

    /**
     * True only when more than one call is not Terminated. For example, three calls with two
     * terminated gives a count of 1, so false.
     */
    public boolean hasMultipleActiveCalls() {
        Engine engine = EvrizoApplication.getInstance().getSession().getEngine();
        CallService callService = engine.getCallService();
        boolean flag = false;

        if (callService != null && callService.getCalls().size() > 1) {
            int j = 0;
            for (Call c : callService.getCalls())
                if (c.getCallState() != Call.CallStates.Terminated)
                    ++j;

            if (j > 1)
                flag = true;
        }
        return flag;
    }

    private Intent buildCallIntent(String action, String id) {
        Intent intent = new Intent(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("callId", id);
        intent.setPackage("com.evrizo.mobile.android.efftel");
        return intent;
    }

    public boolean isDialing(Call call) {
        if (call != null)
            switch (call.getCallState()) {
                case Connecting:
                case Calling:
                case CallingWithEarlyMedia:
                    return true;
                default:
                    return false;
            }
        return false;
    }

    @Override
    public void onCallCreated(Call call) {
        listener.dispatch(buildCallIntent("com.evrizo.mobile.android.voipcall", call.getUniqueId()));
    }

    @Override
    public void onCallStateChanged(Call call, Call.CallStates callState) {
        // cases are Call.CallStates ordinals
        switch (callState.ordinal()) {

            case 0:
            case 1:
            case 2:
            case 3:
                listener.dispatch(buildCallIntent("com.evrizo.mobile.android.voipcall", call.getUniqueId()));
                break;

            case 7:
                listener.dispatch(buildCallIntent("com.evrizo.mobile.android.voipcall", call.getUniqueId()));
                if (!heldCallIds.contains(call.getUniqueId())) {
                    heldCallIds.add(call.getUniqueId());
                }
                break;

            case 8:
            case 9:
            case 10:
            case 15:
            case 16:
            case 17:
                heldCallIds.remove(call.getUniqueId());
                break;

            case 6:
            case 14:
            case 18:
                listener.dispatch(buildCallIntent("com.evrizo.mobile.android.terminated", call.getUniqueId()));
                heldCallIds.remove(call.getUniqueId());
                break;
        }

    }

    @Override
    public void onCallTerminated(Call call) {
        // currentCall is cleared only when the list holds exactly one call and that call is
        // Terminated; with several calls it is kept.
        listener.dispatch(buildCallIntent("com.evrizo.mobile.android.terminated", call.getUniqueId()));
        List<Call> calls = getSortedCalls();

        if (calls != null && !calls.isEmpty())
            if (calls.size() == 1) {
                Call call1 = calls.get(0);
                if (call1.getCallState() == Call.CallStates.Terminated)
                    currentCall = null;
            }

    }

    @Override
    public void onCallRemotePartyChanged(Call call) {
    }

    @Override
    public void onCallDurationChanged(Call call, long l) {
    }

    public void setListener(CallIntentListener listener) {
        this.listener = listener;
    }

    /**
     * Receives every intent built by the call callbacks; the implementer decides how to deliver
     * it.
     */
    public interface CallIntentListener {
        void dispatch(Intent intent);
    }
}
