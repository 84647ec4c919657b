package com.evrizo.engine;

/**
 * Java side of the native PhoneLabelsAsyncResultListener.
 */
public class PhoneLabelsAsyncResultListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PhoneLabelsAsyncResultListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PhoneLabelsAsyncResultListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_PhoneLabelsAsyncResultListener(swigCPtr);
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
    enginesdkJNI.PhoneLabelsAsyncResultListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.PhoneLabelsAsyncResultListener_change_ownership(this, swigCPtr, true);
  }

  public PhoneLabelsAsyncResultListener() {
    this(enginesdkJNI.new_PhoneLabelsAsyncResultListener(), true);
    enginesdkJNI.PhoneLabelsAsyncResultListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void onFailure(PhoneLabelsAsyncResult phoneLabelsAsyncResult) {
    if (getClass() == PhoneLabelsAsyncResultListener.class) enginesdkJNI.PhoneLabelsAsyncResultListener_onFailure(swigCPtr, this, PhoneLabelsAsyncResult.getCPtr(phoneLabelsAsyncResult), phoneLabelsAsyncResult); else enginesdkJNI.PhoneLabelsAsyncResultListener_onFailureSwigExplicitPhoneLabelsAsyncResultListener(swigCPtr, this, PhoneLabelsAsyncResult.getCPtr(phoneLabelsAsyncResult), phoneLabelsAsyncResult);
  }

  public void onSuccess(PhoneLabelsAsyncResult phoneLabelsAsyncResult) {
    if (getClass() == PhoneLabelsAsyncResultListener.class) enginesdkJNI.PhoneLabelsAsyncResultListener_onSuccess(swigCPtr, this, PhoneLabelsAsyncResult.getCPtr(phoneLabelsAsyncResult), phoneLabelsAsyncResult); else enginesdkJNI.PhoneLabelsAsyncResultListener_onSuccessSwigExplicitPhoneLabelsAsyncResultListener(swigCPtr, this, PhoneLabelsAsyncResult.getCPtr(phoneLabelsAsyncResult), phoneLabelsAsyncResult);
  }

  public void onTimeout(PhoneLabelsAsyncResult phoneLabelsAsyncResult) {
    if (getClass() == PhoneLabelsAsyncResultListener.class) enginesdkJNI.PhoneLabelsAsyncResultListener_onTimeout(swigCPtr, this, PhoneLabelsAsyncResult.getCPtr(phoneLabelsAsyncResult), phoneLabelsAsyncResult); else enginesdkJNI.PhoneLabelsAsyncResultListener_onTimeoutSwigExplicitPhoneLabelsAsyncResultListener(swigCPtr, this, PhoneLabelsAsyncResult.getCPtr(phoneLabelsAsyncResult), phoneLabelsAsyncResult);
  }
}
