package com.evrizo.engine;

/**
 * Java side of the native DeviceActivationAsyncResult.
 */
public class DeviceActivationAsyncResult {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DeviceActivationAsyncResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DeviceActivationAsyncResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DeviceActivationAsyncResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getResultCode() {
    return enginesdkJNI.DeviceActivationAsyncResult_getResultCode(swigCPtr, this);
  }

  public DeviceActivationInfo getValue() {
    long cPtr = enginesdkJNI.DeviceActivationAsyncResult_getValue(swigCPtr, this);
    return (cPtr == 0) ? null : new DeviceActivationInfo(cPtr, false);
  }
}
