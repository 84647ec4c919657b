/*
 * Wraps a native call object behind a Java handle and forwards each control action and query to a
 * native function, passing the stored address together with this wrapper. An upcast copy of the
 * address goes to the ICall base, so both layers refer to the same native object. Wrappers built
 * without ownership, as CallService and Calls build them, only drop their address on delete and
 * leave the native call in place.
 */
package com.evrizo.engine;

public class Call extends ICall {
  /**
   * Native address of this call; it becomes zero once delete has run, and from then on every
   * method passes zero to the native side.
   */
  private transient long swigCPtr;

  protected Call(long cPtr, boolean cMemoryOwn) {
    // The base class needs the address converted to its own type, so the upcast is passed to super
    // before the raw address is stored here.
    super(enginesdkJNI.Call_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Call obj) {
    // A null wrapper maps to address zero, which is how a missing call is passed to native
    // functions.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void answer() {
    enginesdkJNI.Call_answer(swigCPtr, this);
  }

  public void decline() {
    enginesdkJNI.Call_decline(swigCPtr, this);
  }

  /**
   * Synchronized and guarded by the zero check, so repeated or concurrent calls free the native
   * object at most once; ownership is cleared before freeing, and the base is told to drop its
   * handle on every call.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_Call(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  public String getCallId() {
    return enginesdkJNI.Call_getCallId(swigCPtr, this);
  }

  public ICall.CallState getCallState() {
    return ICall.CallState.swigToEnum(enginesdkJNI.Call_getCallState(swigCPtr, this));
  }

  public String getCtiCallId() {
    return enginesdkJNI.Call_getCtiCallId(swigCPtr, this);
  }

  public long getDuration() {
    return enginesdkJNI.Call_getDuration(swigCPtr, this);
  }

  public ICall.CallFailure getLastCallFailure() {
    return ICall.CallFailure.swigToEnum(enginesdkJNI.Call_getLastCallFailure(swigCPtr, this));
  }

  public String getLastCallFailureReason() {
    return enginesdkJNI.Call_getLastCallFailureReason(swigCPtr, this);
  }

  public String getRemotePartyDisplayName() {
    return enginesdkJNI.Call_getRemotePartyDisplayName(swigCPtr, this);
  }

  public String getRemotePartyDisplayNumber() {
    return enginesdkJNI.Call_getRemotePartyDisplayNumber(swigCPtr, this);
  }

  public String getRemotePartyId() {
    return enginesdkJNI.Call_getRemotePartyId(swigCPtr, this);
  }

  public long getStartTime() {
    return enginesdkJNI.Call_getStartTime(swigCPtr, this);
  }

  public ICall.TerminatedReason getTerminatedReason() {
    return ICall.TerminatedReason.swigToEnum(enginesdkJNI.Call_getTerminatedReason(swigCPtr, this));
  }

  public ICall.TerminatedReasonCause getTerminatedReasonCause() {
    return ICall.TerminatedReasonCause.swigToEnum(enginesdkJNI.Call_getTerminatedReasonCause(swigCPtr, this));
  }

  public String getUniqueId() {
    return enginesdkJNI.Call_getUniqueId(swigCPtr, this);
  }

  public void hangup() {
    enginesdkJNI.Call_hangup(swigCPtr, this);
  }

  public void hold() {
    enginesdkJNI.Call_hold(swigCPtr, this);
  }

  public boolean isIncoming() {
    return enginesdkJNI.Call_isIncoming(swigCPtr, this);
  }

  public boolean isMuted() {
    return enginesdkJNI.Call_isMuted(swigCPtr, this);
  }

  public boolean isPending() {
    return enginesdkJNI.Call_isPending(swigCPtr, this);
  }

  public boolean isReferred() {
    return enginesdkJNI.Call_isReferred(swigCPtr, this);
  }

  public void mute() {
    enginesdkJNI.Call_mute(swigCPtr, this);
  }

  public void playAlertSound(String pszFullFileName) {
    enginesdkJNI.Call_playAlertSound(swigCPtr, this, pszFullFileName);
  }

  public void resume() {
    enginesdkJNI.Call_resume(swigCPtr, this);
  }

  public void sendDtmf(ICall.DtmfTone tone) {
    // A null tone throws NullPointerException here, before any native call is made.
    enginesdkJNI.Call_sendDtmf(swigCPtr, this, tone.swigValue());
  }

  public void transferTo(String destination) {
    enginesdkJNI.Call_transferTo__SWIG_0(swigCPtr, this, destination);
  }

  public void unmute() {
    enginesdkJNI.Call_unmute(swigCPtr, this);
  }

  public void transferTo(ICall pInitiatedThirdPartyCall) {
    enginesdkJNI.Call_transferTo__SWIG_1(swigCPtr, this, ICall.getCPtr(pInitiatedThirdPartyCall), pInitiatedThirdPartyCall);
  }

}
