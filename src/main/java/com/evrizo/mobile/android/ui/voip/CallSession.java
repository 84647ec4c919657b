package com.evrizo.mobile.android.ui.voip;

import android.content.Context;
import android.text.TextUtils;

import androidx.databinding.BaseObservable;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.BR;
import com.evrizo.mobile.android.EvrizoApplication;

import java.util.Collections;
import java.util.List;

/**
 * The state of the in-call screen's session of up to two calls: which one is active, swapping and
 * holding between them, and whether a transfer has completed.
 */
public class CallSession extends BaseObservable {
    private String activeCallId;
    private boolean locked;
    private boolean transferComplete;

    private List<Call> getCalls() {
        List<Call> calls = EvrizoApplication.getInstance().getSession().getEngine().getCallService().getCalls();
        return calls == null ? Collections.<Call>emptyList() : calls;
    }

    private Call getActiveCall() {
        for (Call call : getCalls()) {
            if (TextUtils.equals(call.getUniqueId(), activeCallId)) {
                return call;
            }
        }
        return null;
    }

    public void setActiveCall(Call call) {
        activeCallId = call == null ? null : call.getUniqueId();
        notifyChange();
    }

    public String getActiveCallId() {
        return activeCallId;
    }

    public boolean isMultiCall() {
        return getCalls().size() > 1;
    }

    /** Set while a swap waits for the other call to connect. */
    public boolean isLocked() {
        return locked;
    }

    public boolean canSwapCalls() {
        return isMultiCall() && !locked;
    }

    /** Holds the active call and resumes the other one, which becomes active. */
    public void swapCalls() {
        if (!canSwapCalls()) {
            return;
        }
        Call active = getActiveCall();
        for (Call call : getCalls()) {
            if (call != active) {
                if (active != null) {
                    active.hold();
                }
                call.resume();
                // Only a held call reports Connected again; one still connected has nothing to wait for.
                locked = call.getCallState() == Call.CallStates.OnHold;
                setActiveCall(call);
                return;
            }
        }
    }

    /** With two calls the session holds and resumes them, not the single call's controls. */
    public boolean managesHold() {
        return isMultiCall();
    }

    public void toggleHold() {
        Call active = getActiveCall();
        if (active == null) {
            return;
        }
        if (active.getCallState() == Call.CallStates.OnHold || active.getCallState() == Call.CallStates.Holding) {
            active.resume();
        } else {
            active.hold();
        }
        notifyChange();
    }

    /** The resumed call is up: the session takes commands again. */
    public void onCallConnected() {
        locked = false;
        notifyChange();
    }

    public boolean isTransferComplete() {
        return transferComplete;
    }

    public void setTransferComplete(boolean transferComplete) {
        this.transferComplete = transferComplete;
        notifyPropertyChanged(BR.transferComplete);
    }

    /** A third call can't be added. */
    public boolean isAddCallHidden() {
        return isMultiCall();
    }

    public boolean isAvatarVisible() {
        return !isMultiCall();
    }

    public boolean isTimerVisible() {
        return !isMultiCall();
    }

    public boolean isAvatarClickable() {
        return isMultiCall();
    }

    /** With two calls, the avatar swaps them. */
    public void onAvatarClicked(Context context) {
        swapCalls();
    }
}
