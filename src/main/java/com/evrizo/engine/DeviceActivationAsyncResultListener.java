package com.evrizo.engine;

/**
 * Java side of the native DeviceActivationAsyncResultListener.
 */
public class DeviceActivationAsyncResultListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DeviceActivationAsyncResultListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DeviceActivationAsyncResultListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DeviceActivationAsyncResultListener(swigCPtr);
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
    enginesdkJNI.DeviceActivationAsyncResultListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.DeviceActivationAsyncResultListener_change_ownership(this, swigCPtr, true);
  }

  public DeviceActivationAsyncResultListener() {
    this(enginesdkJNI.new_DeviceActivationAsyncResultListener(), true);
    enginesdkJNI.DeviceActivationAsyncResultListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void onFailure(DeviceActivationAsyncResult deviceActivationAsyncResult) {
    if (getClass() == DeviceActivationAsyncResultListener.class) enginesdkJNI.DeviceActivationAsyncResultListener_onFailure(swigCPtr, this, DeviceActivationAsyncResult.getCPtr(deviceActivationAsyncResult), deviceActivationAsyncResult); else enginesdkJNI.DeviceActivationAsyncResultListener_onFailureSwigExplicitDeviceActivationAsyncResultListener(swigCPtr, this, DeviceActivationAsyncResult.getCPtr(deviceActivationAsyncResult), deviceActivationAsyncResult);
  }

  public void onSuccess(DeviceActivationAsyncResult deviceActivationAsyncResult) {
    if (getClass() == DeviceActivationAsyncResultListener.class) enginesdkJNI.DeviceActivationAsyncResultListener_onSuccess(swigCPtr, this, DeviceActivationAsyncResult.getCPtr(deviceActivationAsyncResult), deviceActivationAsyncResult); else enginesdkJNI.DeviceActivationAsyncResultListener_onSuccessSwigExplicitDeviceActivationAsyncResultListener(swigCPtr, this, DeviceActivationAsyncResult.getCPtr(deviceActivationAsyncResult), deviceActivationAsyncResult);
  }

  public void onTimeout(DeviceActivationAsyncResult deviceActivationAsyncResult) {
    if (getClass() == DeviceActivationAsyncResultListener.class) enginesdkJNI.DeviceActivationAsyncResultListener_onTimeout(swigCPtr, this, DeviceActivationAsyncResult.getCPtr(deviceActivationAsyncResult), deviceActivationAsyncResult); else enginesdkJNI.DeviceActivationAsyncResultListener_onTimeoutSwigExplicitDeviceActivationAsyncResultListener(swigCPtr, this, DeviceActivationAsyncResult.getCPtr(deviceActivationAsyncResult), deviceActivationAsyncResult);
  }
}
