package com.evrizo.engine;

/**
 * Java side of the native KeepAliveService.
 */
public class KeepAliveService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected KeepAliveService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(KeepAliveService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_KeepAliveService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void forceKeepAlive() {
    enginesdkJNI.KeepAliveService_forceKeepAlive(swigCPtr, this);
  }

  public void forceInitialRegistration(String pushToken) {
    enginesdkJNI.KeepAliveService_forceInitialRegistration(swigCPtr, this, pushToken);
  }

  public void forceReregistration() {
    enginesdkJNI.KeepAliveService_forceReregistration(swigCPtr, this);
  }

  public int getKeepAliveInterval() {
    return enginesdkJNI.KeepAliveService_getKeepAliveInterval(swigCPtr, this);
  }

  public void setKeepAliveInterval(int keepAliveInterval) {
    enginesdkJNI.KeepAliveService_setKeepAliveInterval(swigCPtr, this, keepAliveInterval);
  }
}
