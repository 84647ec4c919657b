/*
 * Lets Java code receive answer, hold and resume requests for calls from the native engine by
 * subclassing and overriding the three handlers. The public constructor creates an owned native
 * listener and then connects it to this Java object, so native events reach the overrides; that
 * connect step relies on the address already stored by the delegating constructor. Instances are
 * installed through CallService.setCallControlListener.
 */
package com.evrizo.engine;

public class CallControlListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CallControlListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CallControlListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_CallControlListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public void onCallAnswerRequested(Call pCall) {
    // An exact CallControlListener calls the native handler normally, while a subclass calls the
    // base-class variant explicitly, so a subclass that calls super reaches the native default
    // instead of being dispatched back into its own override.
    if (getClass() == CallControlListener.class) enginesdkJNI.CallControlListener_onCallAnswerRequested(swigCPtr, this, Call.getCPtr(pCall), pCall); else enginesdkJNI.CallControlListener_onCallAnswerRequestedSwigExplicitCallControlListener(swigCPtr, this, Call.getCPtr(pCall), pCall);
  }

  public void onCallHoldRequested(Call pCall) {
    if (getClass() == CallControlListener.class) enginesdkJNI.CallControlListener_onCallHoldRequested(swigCPtr, this, Call.getCPtr(pCall), pCall); else enginesdkJNI.CallControlListener_onCallHoldRequestedSwigExplicitCallControlListener(swigCPtr, this, Call.getCPtr(pCall), pCall);
  }

  public void onCallResumeRequested(Call pCall) {
    if (getClass() == CallControlListener.class) enginesdkJNI.CallControlListener_onCallResumeRequested(swigCPtr, this, Call.getCPtr(pCall), pCall); else enginesdkJNI.CallControlListener_onCallResumeRequestedSwigExplicitCallControlListener(swigCPtr, this, Call.getCPtr(pCall), pCall);
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.CallControlListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.CallControlListener_change_ownership(this, swigCPtr, true);
  }

  public CallControlListener() {
    this(enginesdkJNI.new_CallControlListener(), true);
    enginesdkJNI.CallControlListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
