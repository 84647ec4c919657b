package com.evrizo.engine;

/**
 * Java side of the native DiversionMappingServiceListener.
 */
public class DiversionMappingServiceListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DiversionMappingServiceListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DiversionMappingServiceListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DiversionMappingServiceListener(swigCPtr);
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
    enginesdkJNI.DiversionMappingServiceListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.DiversionMappingServiceListener_change_ownership(this, swigCPtr, true);
  }

  public DiversionMappingServiceListener() {
    this(enginesdkJNI.new_DiversionMappingServiceListener(), true);
    enginesdkJNI.DiversionMappingServiceListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void OnDiversionsUpdated(Diversions diversions) {
    enginesdkJNI.DiversionMappingServiceListener_OnDiversionsUpdated(swigCPtr, this, Diversions.getCPtr(diversions), diversions);
  }

  public void OnQueryDiversionsMapping(RequestStatus status, OperationResult result) {
    enginesdkJNI.DiversionMappingServiceListener_OnQueryDiversionsMapping(swigCPtr, this, status.swigValue(), OperationResult.getCPtr(result), result);
  }

  public void OnSetDiversionsMapping(RequestStatus status, OperationResult result) {
    enginesdkJNI.DiversionMappingServiceListener_OnSetDiversionsMapping(swigCPtr, this, status.swigValue(), OperationResult.getCPtr(result), result);
  }
}
