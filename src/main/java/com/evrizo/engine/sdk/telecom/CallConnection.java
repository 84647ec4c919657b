/*
 * Adapts Android Telecom connection callbacks to the engine's Call object. Abort, answer, reject,
 * disconnect, hold, unhold and DTMF callbacks are logged with the call's unique id, passed to the
 * Connection superclass, and then forwarded to the Call held in the call field. Callbacks with no
 * engine counterpart only log and call super. Subclasses attach the real Call with setCall and add
 * their own properties.
 */
package com.evrizo.engine.sdk.telecom;

import android.annotation.TargetApi;
import android.os.Build;
import android.telecom.CallAudioState;
import android.telecom.Connection;

import com.evrizo.engine.logger.LogUtils;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.telecom.impl.DummyCall;

@TargetApi(Build.VERSION_CODES.M)
public abstract class CallConnection extends Connection {

	private static final String LOG_TAG = "CallConnection";

	/**
	 * Bit flags combined with OR, so the connection advertises hold support, the ability to hold
	 * and muting together.
	 */
	protected static final int DEFAULT_CAPABILITIES = CAPABILITY_HOLD | CAPABILITY_SUPPORT_HOLD | CAPABILITY_MUTE;

    /**
     * Starts as a DummyCall, so the field is non-null and the callbacks below can log and forward
     * before a subclass calls setCall.
     */
    protected Call call = new DummyCall();
    
    CallConnection() {
    	// ORs into the current capabilities instead of replacing them, so any capability bits
    	// already set are kept.
    	setConnectionCapabilities(getConnectionCapabilities() | DEFAULT_CAPABILITIES);
    }
    
    public Call getCall() {
    	return call;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.telecom.Connection#onAbort()
     */
    @Override
    public void onAbort() {
    	LogUtils.i(LOG_TAG, "onAbort for call " + call.getUniqueId());
    	super.onAbort();
    	// Abort and disconnect both end the engine call with hangup; Telecom's superclass handling
    	// runs first.
    	getCall().hangup();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.telecom.Connection#onAnswer(int)
     */
    @Override
    public void onAnswer(int videoState) {
    	LogUtils.i(LOG_TAG, "onAnswer with videostate " + videoState + " for call " + call.getUniqueId());
    	super.onAnswer(videoState);
    	// The engine call is always answered as audio; videoState is only logged.
    	getCall().answer();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.telecom.Connection#onCallAudioStateChanged(android.telecom. CallAudioState)
     */
    @Override
    public void onCallAudioStateChanged(CallAudioState state) {
    	LogUtils.i(LOG_TAG, "onCallAudioStateChanged to " + state.isMuted() + " , " +  state + " for call " + call.getUniqueId());
    	super.onCallAudioStateChanged(state);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.telecom.Connection#onDisconnect()
     */
    @Override
    public void onDisconnect() {
    	LogUtils.i(LOG_TAG, "onDisconnect for call " + call.getUniqueId());
    	super.onDisconnect();
    	getCall().hangup();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.telecom.Connection#onHold()
     */
    @Override
    public void onHold() {
    	LogUtils.i(LOG_TAG, "onHold for call " + call.getUniqueId());
    	super.onHold();
    	getCall().hold();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.telecom.Connection#onPlayDtmfTone(char)
     */
    @Override
    public void onPlayDtmfTone(char c) {
    	LogUtils.i(LOG_TAG, "onPlayDtmfTone " + c + " for call " + call.getUniqueId());
    	super.onPlayDtmfTone(c);
    	// Sends the digit to the engine when the tone starts; onStopDtmfTone sends nothing, so
    	// each key press yields one DTMF digit.
    	getCall().sendDTMF(c);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.telecom.Connection#onPostDialContinue(boolean)
     */
    @Override
    public void onPostDialContinue(boolean proceed) {
    	LogUtils.i(LOG_TAG, "onPostDialContinue with proceed=" + proceed + " for call " + call.getUniqueId());
    	super.onPostDialContinue(proceed);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.telecom.Connection#onReject()
     */
    @Override
    public void onReject() {
    	LogUtils.i(LOG_TAG, "onReject for call " + call.getUniqueId());
    	super.onReject();
    	// Rejection maps to decline rather than hangup, so the engine can tell a refused incoming
    	// call from an ended one.
    	getCall().decline();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.telecom.Connection#onSeparate()
     */
    @Override
    public void onSeparate() {
    	LogUtils.i(LOG_TAG, "onSeparate for call " + call.getUniqueId());
    	super.onSeparate();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.telecom.Connection#onStateChanged(int)
     */
    @Override
    public void onStateChanged(int state) {
    	LogUtils.i(LOG_TAG, "onStateChanged to state " + Connection.stateToString(state) + " for call " + call.getUniqueId());
    	super.onStateChanged(state);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.telecom.Connection#onStopDtmfTone()
     */
    @Override
    public void onStopDtmfTone() {
    	LogUtils.i(LOG_TAG, "onStopDtmfTone for call " + call.getUniqueId());
    	super.onStopDtmfTone();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.telecom.Connection#onUnhold()
     */
    @Override
    public void onUnhold() {
    	LogUtils.i(LOG_TAG, "onUnhold for call " + call.getUniqueId());
    	super.onUnhold();
    	// Unhold maps to the engine's resume.
    	getCall().resume();
    }
    
    public void setCall(Call activeCall) {
    	// Replaces the DummyCall; every later callback logs and acts on this call.
    	this.call = activeCall;
    }

	@Override
	public void onAnswer() {
		// Only logs. Telecom's default onAnswer(int) calls this no-argument form, so the engine
		// answer is issued once, from onAnswer(int).
		LogUtils.i(LOG_TAG, "onAnswer for call " + call.getUniqueId() + " , hashCode : " + getCall().hashCode());
		super.onAnswer();
	}
}
