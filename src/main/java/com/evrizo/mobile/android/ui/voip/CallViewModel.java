package com.evrizo.mobile.android.ui.voip;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import androidx.databinding.BaseObservable;
import androidx.fragment.app.FragmentActivity;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.BR;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SimpleCallback;

/**
 * The view model of the call shown on the in-call screen: its caller and state texts, the
 * mute/hold/keypad controls, and the property changes the screen listens to (BR ids).
 */
public class CallViewModel extends BaseObservable {
    /** Set while the screen hides its call controls. */
    public boolean controlsHidden;

    private Call call;
    private boolean connecting;
    private boolean dialpadVisible;
    private boolean controlsExpanded;
    private boolean recording;
    private char lastDialedDigit;

    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
        notifyChange();
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
        notifyChange();
    }

    /** Whether the call has been answered, that is it is past ringing and not yet over. */
    public boolean isCallStarted(Call call) {
        if (call == null || call.getCallState() == null) {
            return false;
        }
        switch (call.getCallState()) {
            case Connected:
            case OnHold:
            case Holding:
            case Resuming:
            case RemoteHold:
            case Transferring:
            case BlindTransferring:
                return true;
            default:
                return false;
        }
    }

    /** An incoming call that is still ringing. */
    public boolean isIncoming(Call call) {
        return call != null && call.isIncoming() && !isCallStarted(call);
    }

    public String formatCallerName(Call call, Context context) {
        return getName(call, context);
    }

    /** The call's state in words (voip_call_states, in the order of the engine's states). */
    public String formatCallerStatus(Call call) {
        if (call == null || call.getCallState() == null) {
            return "";
        }
        Call.CallStates state = connecting && !isCallStarted(call) ? Call.CallStates.Connecting : call.getCallState();
        return EvrizoApplication.getInstance().getResources().getStringArray(R.array.voip_call_states)[state.ordinal()];
    }

    public String getName(Call call, Context context) {
        if (call == null) {
            return "";
        }
        if (!TextUtils.isEmpty(call.getRemotePartyDisplayName())) {
            return call.getRemotePartyDisplayName();
        }
        if (!TextUtils.isEmpty(call.getRemotePartyDisplayNumber())) {
            return call.getRemotePartyDisplayNumber();
        }
        return context.getString(R.string.appui_unknown_caller);
    }

    public String getPhone(Call call) {
        return call == null ? "" : call.getRemotePartyDisplayNumber();
    }

    public boolean isVisibleName(Call call) {
        return call != null;
    }

    public boolean isVisibleTimer(Call call) {
        return isCallStarted(call);
    }

    public boolean isDividerVisible() {
        return isCallStarted(call) && !dialpadVisible;
    }

    public boolean isMute() {
        return call != null && call.isMuted();
    }

    public void setMuted(boolean muted) {
        if (call == null) {
            return;
        }
        if (muted) {
            call.mute();
        } else {
            call.unMute();
        }
        notifyPropertyChanged(BR.mute);
    }

    public void mute() {
        setMuted(true);
    }

    public void unmute() {
        setMuted(false);
    }

    public boolean isOnHold() {
        return call != null && (call.getCallState() == Call.CallStates.OnHold
                || call.getCallState() == Call.CallStates.Holding);
    }

    public void hold() {
        if (call != null) {
            call.hold();
            notifyChange();
        }
    }

    public void unhold() {
        if (call != null) {
            call.resume();
            notifyChange();
        }
    }

    /** Recording goes through the phone system, which knows the call by its CTI id. */
    public boolean isRecordingAvailable() {
        return call != null && !TextUtils.isEmpty(call.getCtiCallId());
    }

    public boolean isRecording() {
        return recording && isRecordingAvailable();
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        notifyChange();
    }

    public boolean isKeypadVisible() {
        return dialpadVisible;
    }

    public boolean isDialpadVisible() {
        return dialpadVisible;
    }

    public void setDialpadVisible(boolean visible) {
        dialpadVisible = visible;
        notifyPropertyChanged(BR.dialpadVisible);
    }

    public void showKeypad(boolean show) {
        setDialpadVisible(show);
    }

    /** Sends the key as a DTMF tone and tells the screen, which appends it to the dialed digits. */
    public void onKeyPressed(char key) {
        if (call != null) {
            call.sendDTMF(key);
        }
        lastDialedDigit = key;
        notifyPropertyChanged(BR.lastDialedDigit);
    }

    public char getLastDialedDigit() {
        return lastDialedDigit;
    }

    /** Opens the dialer to call someone else while this call goes on. */
    public void showAddCall(boolean show) {
        if (show) {
            notifyPropertyChanged(BR.closeRequested);
        }
    }

    /** Opens the dialer in transfer mode over the in-call screen (the dialog's context wraps its activity). */
    public void startTransfer(Context context) {
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof FragmentActivity && call != null) {
            DialerFragment.newTransferDialer(call.getUniqueId())
                    .show(((FragmentActivity) context).getSupportFragmentManager(), "transfer");
        }
    }

    /** Answers a ringing incoming call; hangs up any other. */
    public void performCallAction(SimpleCallback callback) {
        if (call == null) {
            callback.onFailure();
            return;
        }
        if (isIncoming(call)) {
            call.answer();
        } else {
            call.hangup();
        }
        callback.onSuccess();
    }

    /** Declines or hangs up the call; the screen closes once no call is left (VoipDialogFragment.onCallTerminated). */
    public void endCall() {
        if (call == null) {
            return;
        }
        if (isIncoming(call)) {
            call.decline();
        } else {
            call.hangup();
        }
    }

    public boolean getControlsExpanded() {
        return controlsExpanded;
    }

    public void setControlsExpanded(boolean expanded) {
        controlsExpanded = expanded;
        notifyChange();
    }

    public boolean getChevronVisible() {
        return !controlsExpanded;
    }

    public void showAudioRoutes(Context context) {
        new AudioRouteHelper(context).showAudioRouteMenu(context, null);
    }
}
