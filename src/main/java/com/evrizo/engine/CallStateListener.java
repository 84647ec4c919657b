/*
 * Lets Java code follow changes in a call's duration, remote party and state by overriding the
 * three handlers; instances are installed with CallService.setCallStateListener. The public
 * constructor creates an owned native listener and then connects this object to it, which uses the
 * address the delegating constructor has just stored.
 */
package com.evrizo.engine;

public class CallStateListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CallStateListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CallStateListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_CallStateListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public void onCallDurationChanged(Call pCall, long ulDuration) {
    // Exact CallStateListener instances call the native handler; subclasses call the explicit base
    // variant, so super from an override reaches the native default rather than looping back into
    // Java.
    if (getClass() == CallStateListener.class) enginesdkJNI.CallStateListener_onCallDurationChanged(swigCPtr, this, Call.getCPtr(pCall), pCall, ulDuration); else enginesdkJNI.CallStateListener_onCallDurationChangedSwigExplicitCallStateListener(swigCPtr, this, Call.getCPtr(pCall), pCall, ulDuration);
  }

  public void onCallRemotePartyChanged(Call pCall) {
    if (getClass() == CallStateListener.class) enginesdkJNI.CallStateListener_onCallRemotePartyChanged(swigCPtr, this, Call.getCPtr(pCall), pCall); else enginesdkJNI.CallStateListener_onCallRemotePartyChangedSwigExplicitCallStateListener(swigCPtr, this, Call.getCPtr(pCall), pCall);
  }

  public void onCallStateChanged(Call pCall, ICall.CallState eNewState) {
    // The new state is sent as its numeric value, so a null eNewState throws NullPointerException
    // before any native call.
    if (getClass() == CallStateListener.class) enginesdkJNI.CallStateListener_onCallStateChanged(swigCPtr, this, Call.getCPtr(pCall), pCall, eNewState.swigValue()); else enginesdkJNI.CallStateListener_onCallStateChangedSwigExplicitCallStateListener(swigCPtr, this, Call.getCPtr(pCall), pCall, eNewState.swigValue());
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.CallStateListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.CallStateListener_change_ownership(this, swigCPtr, true);
  }

  public CallStateListener() {
    this(enginesdkJNI.new_CallStateListener(), true);
    enginesdkJNI.CallStateListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
