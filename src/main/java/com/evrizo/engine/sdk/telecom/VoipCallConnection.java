/*
 * Bridges an engine VoIP call to an Android telecom connection. The constructors bind a call to
 * the connection in one of three ways: placing an outgoing call (after sign-in if the engine is
 * not signed in), wrapping a given call, or looking one up by id. Each then registers the
 * connection for call-state updates. onCallStateChanged maps the engine's call states onto telecom
 * states and disconnect causes, and on Terminated it unregisters the listener and destroys the
 * connection. A display name or address given at construction takes precedence over the call's own
 * values. Mute changes from the telecom side are passed on to the bound call.
 */
package com.evrizo.engine.sdk.telecom;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telecom.CallAudioState;
import android.telecom.DisconnectCause;
import android.telecom.StatusHints;
import android.text.TextUtils;
import android.util.Log;

import com.evrizo.engine.logger.LogUtils;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallStateListener;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.EngineListener;
import com.evrizo.engine.sdk.impl.CallServiceImpl;

@TargetApi(Build.VERSION_CODES.M)
public class VoipCallConnection extends CallConnection implements CallStateListener {

    private final String LOG_TAG = VoipCallConnection.class.getSimpleName();

    /**
     * Name supplied by the caller; when empty, updateCallInfoData uses the call's remote party
     * display name instead.
     */
    private String mDisplayName = null;

    /**
     * Set only by the outgoing-number constructor; when null, updateCallInfoData builds a tel URI
     * from the call's remote number.
     */
    private Uri remoteAddress = null;

    private Engine mEngine = null;

    public VoipCallConnection(final Engine engine, final String number, String displayName) {
        super();
        mEngine = engine;

        // The number is prefixed with the tel scheme, so 5551234 becomes tel:5551234.
        remoteAddress = Uri.parse("tel:" + number);
        mDisplayName = displayName;

        // Without sign-in the call can't be placed yet, so the connection shows a status hint and
        // the raw number, and placing the call waits for a sign-in callback.
        if (!engine.isLoggedIn()) {
            setStatusHints(new StatusHints("Signing in...", null, null));

            setCallerDisplayName(number, 1);

            LogUtils.d(LOG_TAG, "setCallerDisplayName : " + number);

            setAddress(remoteAddress, 1);

            // The anonymous listener unregisters itself on both sign-in success and sign-in
            // failure, so a later sign-in does not place a second call for this connection.
            engine.registerEngineListener(new EngineListener() {
                @Override
                public void onSigningInFailed(SigningInFailureCode code) {
                    setStatusHints(new StatusHints("Failed", null, null));
                    // Disconnects and destroys the connection directly, since getCall() is still
                    // unset at this point; setCall runs only after a successful sign-in.
                    VoipCallConnection.this.setDisconnected(new DisconnectCause(DisconnectCause.ERROR));
                    VoipCallConnection.this.destroy();

                    engine.unregisterEngineListener(this);
                }

                @Override
                public void onSigningIn() {

                }

                @Override
                public void onSignedIn() {
                    setStatusHints(new StatusHints("Initializing...", null, null));
                    engine.unregisterEngineListener(this);

                    // Posts the placement to a Handler on the current thread's looper instead of
                    // placing the call inside the sign-in callback itself.
                    new android.os.Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            CallServiceImpl callService = (CallServiceImpl)engine.getCallService();
                            // Unlike the signed-in branch, this path does not replay the current
                            // state, so telecom state is first set when the call service reports a
                            // change.
                            Call call = callService.placeVoipCall(number);

                            mEngine.getCallService().registerCallStateListener(VoipCallConnection.this);
                            setCallerDisplayName(call.getRemotePartyDisplayName(), 1);
                            VoipCallConnection.this.setCall(call);
                            updateCallInfoData();

                            // Clears the Initializing hint once the call is bound and its info
                            // applied.
                            setStatusHints(null);
                        }
                    });



                }

                @Override
                public void onSigningOut(SingingOutReason reason) {

                }

                @Override
                public void onSignedOut(SingingOutReason reason) {

                }
            });
        } else {

            // Already signed in: the call is placed synchronously inside the constructor, and its
            // current state is applied at once at the end.
            CallServiceImpl callService = (CallServiceImpl)engine.getCallService();
            com.evrizo.engine.sdk.Call call = callService.placeVoipCall(number);

            setAddress(remoteAddress, 1);
            LogUtils.d(LOG_TAG, "setAddress : " + remoteAddress);

            setCallerDisplayName(call.getRemotePartyDisplayName(), 1);

            mEngine.getCallService().registerCallStateListener(this);
            this.setCall(call);
            updateCallInfoData();

            setCurrentCallState();
        }



    }

    /**
     * Wraps an existing engine call, as VoipConnectionService does for incoming requests.
     */
    public VoipCallConnection(final Engine engine, Call call) {
        super();

        mEngine = engine;

        // Registers this listener, so this connection gets state updates from the call service
        // after its state is applied once below.
        engine.getCallService().registerCallStateListener(this);
        this.setCall(call);
        updateCallInfoData();

        setCurrentCallState();
    }




    /**
     * Replays the call's current state through onCallStateChanged, so a call that is already
     * ringing or connected is reflected without waiting for the next change; setCall must have run
     * first.
     */
    private void setCurrentCallState() {
        onCallStateChanged(getCall(), getCall().getCallState());
    }

    public VoipCallConnection(final Engine engine, final String callId, boolean isIncoming) {
        super();

        mEngine = engine;

        // The call is looked up by id at once, so state changes from here on are handled; a call
        // the engine no longer has fails the connection.
        LogUtils.e("VoipCallConn", "setting call");
        Call call = engine.getCallService().getCall(callId);
        // Returning here skips listener registration, so a failed lookup leaves nothing registered
        // to undo.
        if (call == null) {
            this.setDisconnected(new DisconnectCause(DisconnectCause.ERROR));
            this.destroy();
            return;
        }
        mEngine.getCallService().registerCallStateListener(this);
        this.setCall(call);
        updateCallInfoData();

        setCurrentCallState();


    }

    /**
     * Prefers the constructor's values over the call's: with mDisplayName Alice and remoteAddress
     * null, it shows Alice and tel: followed by the call's remote display number.
     */
    private void updateCallInfoData() {
        String displayName = TextUtils.isEmpty(mDisplayName) ? getCall().getRemotePartyDisplayName() : mDisplayName;
        Uri remoteAddress = this.remoteAddress == null ? Uri.parse("tel:" + getCall().getRemotePartyDisplayNumber()) : this.remoteAddress;

        this.setCallerDisplayName(displayName, 1);
        this.setAddress(remoteAddress, 1);


        LogUtils.d(LOG_TAG, "updating call data : " + displayName + " , " + remoteAddress.toString());
    }

    @Override
    public void onCallStateChanged(Call call, Call.CallStates newState) {
        Log.d(LOG_TAG, "onCallStateChanged : " + newState.name());
        // Updates for a call other than this connection's are ignored by comparing unique ids.
        if (!TextUtils.equals(call.getUniqueId(), getCall().getUniqueId())) {
            return;
        }

        switch (newState) {
            case Connecting: {
                updateCallInfoData();
                // Outgoing setup maps to the telecom dialing state, with the caller info refreshed
                // first.
                this.setDialing();
                break;
            }
            case Calling:
                break;
            case Ringing: {
                updateCallInfoData();
                this.setRinging();
                break;
            }
            case Busy:
                // Busy, Declined and Failed each end the connection with a matching cause, but
                // keep the listener registered until Terminated arrives.
                this.setDisconnected(new DisconnectCause(DisconnectCause.BUSY));
                break;
            case Declined:
                this.setDisconnected(new DisconnectCause(DisconnectCause.REJECTED));
                break;
            case Failed:
                this.setDisconnected(new DisconnectCause(DisconnectCause.ERROR));
                break;
            case Connected: {
                updateCallInfoData();
                // The hold capability is OR-ed into the existing capabilities only once connected,
                // so the others are kept; setInitialized runs before setActive.
                this.setConnectionCapabilities(this.getConnectionCapabilities() | CAPABILITY_HOLD);
                setInitialized();
                this.setActive();
            }
            break;
            // Local hold, a hold in progress and remote hold (below) all map to the telecom
            // on-hold state.
            case OnHold:
            case Holding: {
                this.setOnHold();
                break;
            }
            case Resuming: {
                this.setActive();
                break;
            }
            case Idle:
                break;
            case Disconnecting:
                break;
            case Disconnected:
                // Marks the connection disconnected with cause REMOTE, but only Terminated
                // unregisters the listener and destroys the connection.
                this.setDisconnected(new DisconnectCause(DisconnectCause.REMOTE));
                break;
            case Declining:
                break;
            case RemoteHold:
                this.setOnHold();
                break;
            case Transferring:
                break;
            case BlindTransferring:
                break;
            case Terminated: {
                // Unregistering before destroy keeps later updates from reaching a destroyed
                // connection.
                mEngine.getCallService().unRegisterCallStateListener(this);
                this.setDisconnected(new DisconnectCause(DisconnectCause.REMOTE));
                this.destroy();

                return;
            }
            default:
                // any state without a case of its own
                this.setInitializing();
                break;
        }
    }




    @Override
    public void onCallRemotePartyChanged(Call call) {

    }

    @Override
    public void onCallDurationChanged(Call call, long duration) {

    }

    //----------------------------------------------------------------------------------------------
    // Methods override from Connection
    //----------------------------------------------------------------------------------------------


    @Override
    public void onCallAudioStateChanged(CallAudioState state) {
        super.onCallAudioStateChanged(state);

        // While the connection still waits for sign-in there is no call, so mute changes are
        // dropped.
        if (getCall() == null) {
            return;
        }

        if (state.isMuted()) {
            getCall().mute();
        } else {
            getCall().unMute();
        }

    }


}
