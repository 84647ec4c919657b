package com.evrizo.engine;

/**
 * Java side of the native DiversionServiceListener.
 */
public class DiversionServiceListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DiversionServiceListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DiversionServiceListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DiversionServiceListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.DiversionServiceListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.DiversionServiceListener_change_ownership(this, swigCPtr, true);
  }

  public DiversionServiceListener() {
    this(enginesdkJNI.new_DiversionServiceListener(), true);
    enginesdkJNI.DiversionServiceListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void OnDiversionStatusChanged(String phoneNumber) {
    enginesdkJNI.DiversionServiceListener_OnDiversionStatusChanged(swigCPtr, this, phoneNumber);
  }

  public void OnGetRequestStatusChanged(RequestStatus status, OperationResult result) {
    enginesdkJNI.DiversionServiceListener_OnGetRequestStatusChanged(swigCPtr, this, status.swigValue(), OperationResult.getCPtr(result), result);
  }

  public void OnSetRequestStatusChanged(RequestStatus status, OperationResult result) {
    enginesdkJNI.DiversionServiceListener_OnSetRequestStatusChanged(swigCPtr, this, status.swigValue(), OperationResult.getCPtr(result), result);
  }
}
