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

  public long requestActivationCode(String server, String uid, String instanceId, DeviceType deviceType, AsyncTransactionListener listener) {
    return enginesdkJNI.DeviceActivationService_requestActivationCode(swigCPtr, this, server, uid, instanceId, deviceType.swigValue(), AsyncTransactionListener.getCPtr(listener), listener);
  }

  public long activateDeviceWithActivationCode(String server, String uid, String instanceId, DeviceType deviceType, String activationCode, DeviceActivationAsyncResultListener listener) {
    return enginesdkJNI.DeviceActivationService_activateDeviceWithActivationCode(swigCPtr, this, server, uid, instanceId, deviceType.swigValue(), activationCode, DeviceActivationAsyncResultListener.getCPtr(listener), listener);
  }

  public long activateDeviceWithPassword(String server, String uid, String instanceId, DeviceType deviceType, String password, DeviceActivationAsyncResultListener listener) {
    return enginesdkJNI.DeviceActivationService_activateDeviceWithPassword(swigCPtr, this, server, uid, instanceId, deviceType.swigValue(), password, DeviceActivationAsyncResultListener.getCPtr(listener), listener);
  }
}
