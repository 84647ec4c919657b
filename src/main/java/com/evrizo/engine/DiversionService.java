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

  public void AddDiversionServiceListener(DiversionServiceListener listener) {
    enginesdkJNI.DiversionService_AddDiversionServiceListener(swigCPtr, this, DiversionServiceListener.getCPtr(listener), listener);
  }

  public void RemoveDiversionServiceListener(DiversionServiceListener listener) {
    enginesdkJNI.DiversionService_RemoveDiversionServiceListener(swigCPtr, this, DiversionServiceListener.getCPtr(listener), listener);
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

  public void QueryDiversionPhoneNumber(String serverUrl, String certificate, String username, String password) {
    enginesdkJNI.DiversionService_QueryDiversionPhoneNumber(swigCPtr, this, serverUrl, certificate, username, password);
  }

  public void SetDiversionPhoneNumber(String serverUrl, String certificate, String username, String password, String newPhoneNumber, boolean notify) {
    enginesdkJNI.DiversionService_SetDiversionPhoneNumber__SWIG_0(swigCPtr, this, serverUrl, certificate, username, password, newPhoneNumber, notify);
  }

  public void SetDiversionPhoneNumber(String serverUrl, String certificate, String username, String password, String newPhoneNumber) {
    enginesdkJNI.DiversionService_SetDiversionPhoneNumber__SWIG_1(swigCPtr, this, serverUrl, certificate, username, password, newPhoneNumber);
  }
}
