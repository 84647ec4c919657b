/*
 * Connects one engine VoIP call to Telecom as a self-managed connection. One constructor wraps an
 * existing incoming call found by its unique id. The other places an outgoing call and reports
 * success or failure to the call service under a caller-supplied operation id. Both constructors
 * register this object as a call state listener, link the call back to this connection and sync
 * the current state. From then on, onCallStateChanged turns engine states into Telecom states
 * until Terminated unregisters and destroys the connection. Telecom audio changes flow the other
 * way, into engine mute and into registered AudioStateChangeListeners.
 */
package com.evrizo.engine.sdk.telecom;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.telecom.CallAudioState;
import android.telecom.DisconnectCause;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.text.TextUtils;

import com.evrizo.engine.logger.LogUtils;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallStateListener;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.impl.CallImplCS;
import com.evrizo.engine.sdk.impl.CallServiceImpl;

import java.util.concurrent.CopyOnWriteArrayList;

@TargetApi(Build.VERSION_CODES.O)
public class SelfManagedVoipCallConnection extends CallConnection implements CallStateListener {

	private static final String LOG_TAG = "SelfManagedVoipCallConnection";

	public interface AudioStateChangeListener {
		void onAudioStateChanged(CallAudioState audioState);
	}

	/**
	 * Copy-on-write, so a listener may register or unregister during notification without breaking
	 * the loop in onCallAudioStateChanged.
	 */
	private CopyOnWriteArrayList<AudioStateChangeListener> mAudioStateChangeListeners;
	private Engine mEngine = null;
	/**
	 * Name fixed at construction; updateCallInfoData prefers it over the name the engine reports.
	 */
	private String mDisplayName = null;

	public SelfManagedVoipCallConnection(Engine engine, String callUniqueId) {
		super();
		LogUtils.d(LOG_TAG, "Ctor - callUniqueId: " + callUniqueId);
		mAudioStateChangeListeners = new CopyOnWriteArrayList<AudioStateChangeListener>();
		mEngine = engine;
		// Marks the connection self-managed, so the app shows its own call UI instead of the
		// system dialer.
		setConnectionProperties(getConnectionProperties() | PROPERTY_SELF_MANAGED);
		try {
			Call call = ((CallServiceImpl) mEngine.getCallService()).getCall(callUniqueId);
			LogUtils.d(LOG_TAG, "setting registerCallStateListener on id : " + call.getUniqueId() + " , hashCode : " + call.hashCode());
			// The listener is registered with the whole call service, so onCallStateChanged
			// filters events by unique id.
			mEngine.getCallService().registerCallStateListener(this);
			((CallImplCS) call).setCallConnection(this);
			((CallImplCS) call).setAudioController(mEngine.getAudioController());
			setCall(call);
			// Pushes the call's current state through onCallStateChanged, so Telecom matches a
			// call that may already be past its first state.
			setCurrentCallState();
			String displayName = null;
			if (call.getRemotePartyDisplayName() != null) {
				displayName = call.getRemotePartyDisplayName();
			} else {
				// Falls back to the number when the engine gives no display name; an empty result
				// leaves the caller name unset.
				displayName = call.getRemotePartyDisplayNumber();
			}
			if (displayName != null && !displayName.isEmpty()) {
				mDisplayName = displayName;
				setCallerDisplayName(displayName, TelecomManager.PRESENTATION_ALLOWED);
			}
			setAudioModeIsVoip(true);
			// Set last, so an incoming connection ends up ringing even after setCurrentCallState.
			setRinging();
		} catch (Exception e) {
			// Any failure is logged only; the connection is still returned with whatever state had
			// been set.
			LogUtils.e(LOG_TAG, "Exception when trying to process incoming call: ", e);
		}
	}

	public SelfManagedVoipCallConnection(Engine engine, Uri dialUri, String displayName, String callOpUUID) {
		super();
		LogUtils.d(LOG_TAG, "Ctor - remoteParty: " + dialUri + ", displayName: " + displayName + ", callOpUUID: " + callOpUUID);
		mAudioStateChangeListeners = new CopyOnWriteArrayList<AudioStateChangeListener>();
		mEngine = engine;
		setConnectionProperties(getConnectionProperties() | PROPERTY_SELF_MANAGED);
		setVideoState(VideoProfile.STATE_AUDIO_ONLY);
		String remoteParty = null;
		if (dialUri.getScheme().equalsIgnoreCase("tel")) {
			// A tel URI keeps only its number, e.g. "tel:+15551234" dials "+15551234", while a sip
			// URI is passed whole.
			remoteParty = dialUri.getSchemeSpecificPart();
		} else if (dialUri.getScheme().equalsIgnoreCase("sip")) {
			remoteParty = dialUri.toString();
		} else {
			LogUtils.e(LOG_TAG, "Cannot place call, unsupported URI scheme in remoteParty: " + dialUri);
			((CallServiceImpl) mEngine.getCallService()).connectionServiceCallFailure(callOpUUID);
			// Returns without a call attached, after the failure has been reported under
			// callOpUUID.
			return;
		}
		try {
			Call call = ((CallServiceImpl) mEngine.getCallService()).placeVoipCall(remoteParty);
			mEngine.getCallService().registerCallStateListener(this);
			((CallImplCS) call).setCallConnection(this);
			((CallImplCS) call).setAudioController(mEngine.getAudioController());
			setCall(call);
			setCurrentCallState();
			if (displayName != null && !displayName.isEmpty()) {
				mDisplayName = displayName;
				setCallerDisplayName(displayName, TelecomManager.PRESENTATION_ALLOWED);
			}
			setAudioModeIsVoip(true);
			((CallServiceImpl) mEngine.getCallService()).connectionServiceCallSuccess(callOpUUID, call);
		} catch (Exception e) {
			LogUtils.e(LOG_TAG, "Exception when trying to place call: ", e);
			((CallServiceImpl) mEngine.getCallService()).connectionServiceCallFailure(callOpUUID);
		}
	}

	private void setCurrentCallState() {
		// Uses the same state-to-Telecom mapping as live engine events.
		onCallStateChanged(getCall(), getCall().getCallState());
	}

	@Override
	public void onCallAudioStateChanged(CallAudioState audioState) {
		super.onCallAudioStateChanged(audioState);
		// Mute is mirrored into the engine only while it reports a managed call; listeners are
		// notified either way.
		if (mEngine != null && mEngine.isInManagedCall()) {
			if (audioState.isMuted()) {
				getCall().mute();
			} else {
				getCall().unMute();
			}
		}
		for (AudioStateChangeListener listener : mAudioStateChangeListeners) {
			listener.onAudioStateChanged(audioState);
		}
	}

	@Override
	public void onCallDurationChanged(Call call, long duration) {
		// nothing here for now
	}

	@Override
	public void onCallRemotePartyChanged(Call call) {
		// nothing here for now
	}

	@Override
	public void onCallStateChanged(Call call, Call.CallStates state) {
		LogUtils.d(LOG_TAG, "onCallStateChanged to state " + state + " for call " + call.getUniqueId());
		// TextUtils.equals also treats two null ids as equal.
		if (TextUtils.equals(call.getUniqueId(), getCall().getUniqueId())) {
			// Maps engine states onto Telecom connection states; states with no case body leave
			// the Telecom state unchanged.
			switch (state) {
				case Connecting:
					setDialing();
					break;
				case Calling:
				case CallingWithEarlyMedia:
					setDialing();
					setRingbackRequested(false);
					updateCallInfoData();
					break;
				case Ringing:
					setRinging();
					updateCallInfoData();
					break;
				case Busy:
					setDisconnected(new DisconnectCause(DisconnectCause.BUSY));
					break;
				case Declined:
					setDisconnected(new DisconnectCause(DisconnectCause.REJECTED));
					break;
				case Failed:
					setDisconnected(new DisconnectCause(DisconnectCause.ERROR));
					break;
				case Connected:
				case Holding:
					setActive();
					setAudioModeIsVoip(true);
					break;
				case Resuming:
				case OnHold:
					setOnHold();
					setAudioModeIsVoip(false);
					break;
				case Idle:
				case Disconnecting:
					break;
				case Disconnected:
					setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
					break;
				case Declining:
					break;
				case RemoteHold:
					setOnHold();
					break;
				case Transferring:
				case BlindTransferring:
					break;
				case Terminated:
					// Unregisters before disconnecting and destroying, so no further engine events
					// reach a destroyed connection.
					mEngine.getCallService().unRegisterCallStateListener(this);
					setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
					destroy();
					break;
			}
		}
	}

	@Override
	public void onReject(String replyMessage) {
		LogUtils.i(LOG_TAG, "onReject for call " + call.getUniqueId() + " with message " + replyMessage);
		super.onReject(replyMessage);
		getCall().decline();
	}

	@Override
	public void onShowIncomingCallUi() {
		super.onShowIncomingCallUi();
		LogUtils.d(LOG_TAG, "onShowIncomingCallUi for call: " + getCall().getUniqueId() + " , CallState : " + getCall().getCallState() + ", SIP call id: " + getCall().getCallId());
		// The incoming-call UI request is sent only while the call is still ringing.
		if (getCall() != null && getCall().getCallState() == Call.CallStates.Ringing) {
			((CallServiceImpl) mEngine.getCallService()).connectionServiceOnShowIncomingCallUi(getCall().getUniqueId());
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.Q)
	public void onSilence() {
		// Connection.onSilence was added in API level 29, so super is called only from that level
		// on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			super.onSilence();
		}

		LogUtils.d(LOG_TAG, "onSilence()");
		// Silencing stops the engine's sound through its audio controller.
		mEngine.getAudioController().StopSound();
	}

	public void registerAudioStateChangeListener(AudioStateChangeListener listener) {
		// The duplicate check means a listener is notified once and one unregister call removes
		// it.
		if (!mAudioStateChangeListeners.contains(listener)) {
			mAudioStateChangeListeners.add(listener);
		}

	}

	public void unregisterAudioStateChangeListener(AudioStateChangeListener listener) {
		mAudioStateChangeListeners.remove(listener);
	}

	public void updateCallInfoData() {
		LogUtils.d(LOG_TAG, "updating call data");
		setCallerDisplayName(
				(mDisplayName != null && !mDisplayName.isEmpty()) ? mDisplayName : getCall().getRemotePartyDisplayName(),
				TelecomManager.PRESENTATION_ALLOWED);
		// Builds a tel address from the remote number, e.g. "1001" gives "tel:1001".
		setAddress(Uri.parse("tel:" + getCall().getRemotePartyDisplayNumber()), TelecomManager.PRESENTATION_ALLOWED);
	}
}
