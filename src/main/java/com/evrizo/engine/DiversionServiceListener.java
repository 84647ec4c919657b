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

  public void OnDiversionStatusChanged(String arg1) {
    enginesdkJNI.DiversionServiceListener_OnDiversionStatusChanged(swigCPtr, this, arg1);
  }

  public void OnGetRequestStatusChanged(RequestStatus value, OperationResult operationResult) {
    enginesdkJNI.DiversionServiceListener_OnGetRequestStatusChanged(swigCPtr, this, value.swigValue(), OperationResult.getCPtr(operationResult), operationResult);
  }

  public void OnSetRequestStatusChanged(RequestStatus value, OperationResult operationResult) {
    enginesdkJNI.DiversionServiceListener_OnSetRequestStatusChanged(swigCPtr, this, value.swigValue(), OperationResult.getCPtr(operationResult), operationResult);
  }
}
