/*
 * Front end of the native call service: it places outgoing calls, registers pending incoming
 * calls, returns the current call list and installs the control, lifecycle and state listeners.
 * Calls it returns are wrappers without ownership, so deleting them does not free the native call,
 * while the returned Calls list is owned by its wrapper.
 */
package com.evrizo.engine;

public class CallService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CallService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CallService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_CallService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public Calls getCalls() {
    // The list wrapper is created with ownership, so its delete or finalization frees the native
    // list; Call objects read from it stay non-owning.
    return new Calls(enginesdkJNI.CallService_getCalls(swigCPtr, this), true);
  }

  public boolean isPlaceCallAllowed() {
    return enginesdkJNI.CallService_isPlaceCallAllowed(swigCPtr, this);
  }

  public Call placeCall(String sCallee, int accountId) {
    long cPtr = enginesdkJNI.CallService_placeCall__SWIG_0(swigCPtr, this, sCallee, accountId);
    // An address of zero from the native side means no call was returned, and is passed back as
    // null.
    return (cPtr == 0) ? null : new Call(cPtr, false);
  }

  public Call reportPendingIncomingCall(String pszCallId, String pszRemotePartyId, String pszRemotePartyDisplayName, String pszRemotePartyDisplayNumber, String pszUniqueId, int iSipAccountId) {
    long cPtr = enginesdkJNI.CallService_reportPendingIncomingCall(swigCPtr, this, pszCallId, pszRemotePartyId, pszRemotePartyDisplayName, pszRemotePartyDisplayNumber, pszUniqueId, iSipAccountId);
    return (cPtr == 0) ? null : new Call(cPtr, false);
  }

  public void setCallControlListener(CallControlListener pCallControlListener) {
    // A null listener is passed as address zero.
    enginesdkJNI.CallService_setCallControlListener(swigCPtr, this, CallControlListener.getCPtr(pCallControlListener), pCallControlListener);
  }

  public void setCallLifecycleListener(CallLifecycleListener pCallLifecycleListener) {
    enginesdkJNI.CallService_setCallLifecycleListener(swigCPtr, this, CallLifecycleListener.getCPtr(pCallLifecycleListener), pCallLifecycleListener);
  }

  public void setCallStateListener(CallStateListener pCallStateListener) {
    enginesdkJNI.CallService_setCallStateListener(swigCPtr, this, CallStateListener.getCPtr(pCallStateListener), pCallStateListener);
  }

  public Call placeCall(String sCallee) {
    long cPtr = enginesdkJNI.CallService_placeCall__SWIG_1(swigCPtr, this, sCallee);
    return (cPtr == 0) ? null : new Call(cPtr, false);
  }

}
