package com.evrizo.engine;

/**
 * Java side of the native DeviceActivationService.
 */
public class DeviceActivationService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DeviceActivationService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DeviceActivationService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DeviceActivationService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public long requestActivationCode(String arg1, String arg2, String arg3, DeviceType value, AsyncTransactionListener asyncTransactionListener) {
    return enginesdkJNI.DeviceActivationService_requestActivationCode(swigCPtr, this, arg1, arg2, arg3, value.swigValue(), AsyncTransactionListener.getCPtr(asyncTransactionListener), asyncTransactionListener);
  }

  public long activateDeviceWithActivationCode(String arg1, String arg2, String arg3, DeviceType value, String arg5, DeviceActivationAsyncResultListener deviceActivationAsyncResultListener) {
    return enginesdkJNI.DeviceActivationService_activateDeviceWithActivationCode(swigCPtr, this, arg1, arg2, arg3, value.swigValue(), arg5, DeviceActivationAsyncResultListener.getCPtr(deviceActivationAsyncResultListener), deviceActivationAsyncResultListener);
  }

  public long activateDeviceWithPassword(String arg1, String arg2, String arg3, DeviceType value, String arg5, DeviceActivationAsyncResultListener deviceActivationAsyncResultListener) {
    return enginesdkJNI.DeviceActivationService_activateDeviceWithPassword(swigCPtr, this, arg1, arg2, arg3, value.swigValue(), arg5, DeviceActivationAsyncResultListener.getCPtr(deviceActivationAsyncResultListener), deviceActivationAsyncResultListener);
  }
}
