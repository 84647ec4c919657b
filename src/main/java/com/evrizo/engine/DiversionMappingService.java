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

  public void QueryDiversions(String arg1, String arg2, String arg3, String arg4) {
    enginesdkJNI.DiversionMappingService_QueryDiversions(swigCPtr, this, arg1, arg2, arg3, arg4);
  }

  public void SetDiversions(String arg1, String arg2, String arg3, String arg4, Diversions diversions) {
    enginesdkJNI.DiversionMappingService_SetDiversions(swigCPtr, this, arg1, arg2, arg3, arg4, Diversions.getCPtr(diversions), diversions);
  }

  public void AddDiversionMappingListener(DiversionMappingServiceListener diversionMappingServiceListener) {
    enginesdkJNI.DiversionMappingService_AddDiversionMappingListener(swigCPtr, this, DiversionMappingServiceListener.getCPtr(diversionMappingServiceListener), diversionMappingServiceListener);
  }

  public void RemoveDiversionMappingListener(DiversionMappingServiceListener diversionMappingServiceListener) {
    enginesdkJNI.DiversionMappingService_RemoveDiversionMappingListener(swigCPtr, this, DiversionMappingServiceListener.getCPtr(diversionMappingServiceListener), diversionMappingServiceListener);
  }
}
