package com.evrizo.engine;

/**
 * Java side of the native DiversionService.
 */
public class DiversionService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DiversionService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DiversionService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DiversionService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void AddDiversionServiceListener(DiversionServiceListener diversionServiceListener) {
    enginesdkJNI.DiversionService_AddDiversionServiceListener(swigCPtr, this, DiversionServiceListener.getCPtr(diversionServiceListener), diversionServiceListener);
  }

  public void RemoveDiversionServiceListener(DiversionServiceListener diversionServiceListener) {
    enginesdkJNI.DiversionService_RemoveDiversionServiceListener(swigCPtr, this, DiversionServiceListener.getCPtr(diversionServiceListener), diversionServiceListener);
  }

  public String GetDiversionPhoneNumber() {
    return enginesdkJNI.DiversionService_GetDiversionPhoneNumber(swigCPtr, this);
  }

  public RequestStatus GetQueryDiversionRequestStatus() {
    return RequestStatus.swigToEnum(enginesdkJNI.DiversionService_GetQueryDiversionRequestStatus(swigCPtr, this));
  }

  public RequestStatus GetSetDiversionRequestStatus() {
    return RequestStatus.swigToEnum(enginesdkJNI.DiversionService_GetSetDiversionRequestStatus(swigCPtr, this));
  }

  public void QueryDiversionPhoneNumber(String arg1, String arg2, String arg3, String arg4) {
    enginesdkJNI.DiversionService_QueryDiversionPhoneNumber(swigCPtr, this, arg1, arg2, arg3, arg4);
  }

  public void SetDiversionPhoneNumber(String arg1, String arg2, String arg3, String arg4, String arg5, boolean arg6) {
    enginesdkJNI.DiversionService_SetDiversionPhoneNumber__SWIG_0(swigCPtr, this, arg1, arg2, arg3, arg4, arg5, arg6);
  }

  public void SetDiversionPhoneNumber(String arg1, String arg2, String arg3, String arg4, String arg5) {
    enginesdkJNI.DiversionService_SetDiversionPhoneNumber__SWIG_1(swigCPtr, this, arg1, arg2, arg3, arg4, arg5);
  }
}
