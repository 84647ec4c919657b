package com.evrizo.engine;

/**
 * Java side of the native DiversionMappingService.
 */
public class DiversionMappingService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DiversionMappingService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DiversionMappingService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DiversionMappingService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Diversions GetDiversions() {
    long cPtr = enginesdkJNI.DiversionMappingService_GetDiversions(swigCPtr, this);
    return (cPtr == 0) ? null : new Diversions(cPtr, true);
  }

  public void QueryDiversions(String serverUrl, String certificate, String username, String password) {
    enginesdkJNI.DiversionMappingService_QueryDiversions(swigCPtr, this, serverUrl, certificate, username, password);
  }

  public void SetDiversions(String serverUrl, String certificate, String username, String password, Diversions diversions) {
    enginesdkJNI.DiversionMappingService_SetDiversions(swigCPtr, this, serverUrl, certificate, username, password, Diversions.getCPtr(diversions), diversions);
  }

  public void AddDiversionMappingListener(DiversionMappingServiceListener listener) {
    enginesdkJNI.DiversionMappingService_AddDiversionMappingListener(swigCPtr, this, DiversionMappingServiceListener.getCPtr(listener), listener);
  }

  public void RemoveDiversionMappingListener(DiversionMappingServiceListener listener) {
    enginesdkJNI.DiversionMappingService_RemoveDiversionMappingListener(swigCPtr, this, DiversionMappingServiceListener.getCPtr(listener), listener);
  }
}
