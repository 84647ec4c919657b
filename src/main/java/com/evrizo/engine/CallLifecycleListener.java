/*
 * Reports the creation and termination of calls from the native engine to Java through overridable
 * handlers, installed via CallService.setCallLifecycleListener.
 */
package com.evrizo.engine;

public class CallLifecycleListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CallLifecycleListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CallLifecycleListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_CallLifecycleListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public void onCallCreated(Call pCall) {
    // Instances of exactly this class call the native handler; subclasses call the explicit base
    // variant, so super from an override reaches the native default rather than looping back into
    // Java.
    if (getClass() == CallLifecycleListener.class) enginesdkJNI.CallLifecycleListener_onCallCreated(swigCPtr, this, Call.getCPtr(pCall), pCall); else enginesdkJNI.CallLifecycleListener_onCallCreatedSwigExplicitCallLifecycleListener(swigCPtr, this, Call.getCPtr(pCall), pCall);
  }

  public void onCallTerminated(Call pCall) {
    if (getClass() == CallLifecycleListener.class) enginesdkJNI.CallLifecycleListener_onCallTerminated(swigCPtr, this, Call.getCPtr(pCall), pCall); else enginesdkJNI.CallLifecycleListener_onCallTerminatedSwigExplicitCallLifecycleListener(swigCPtr, this, Call.getCPtr(pCall), pCall);
  }

  protected void swigDirectorDisconnect() {
    // Ownership is cleared first so the following delete only zeroes the address and does not free
    // the native listener.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    // After release, delete and finalize no longer free the native listener; swigTakeOwnership
    // reverses this.
    swigCMemOwn = false;
    enginesdkJNI.CallLifecycleListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.CallLifecycleListener_change_ownership(this, swigCPtr, true);
  }

  public CallLifecycleListener() {
    this(enginesdkJNI.new_CallLifecycleListener(), true);
    enginesdkJNI.CallLifecycleListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
