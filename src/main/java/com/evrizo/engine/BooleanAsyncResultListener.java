package com.evrizo.engine;

/**
 * Java side of the native BooleanAsyncResultListener.
 */
public class BooleanAsyncResultListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected BooleanAsyncResultListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(BooleanAsyncResultListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_BooleanAsyncResultListener(swigCPtr);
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
    enginesdkJNI.BooleanAsyncResultListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.BooleanAsyncResultListener_change_ownership(this, swigCPtr, true);
  }

  public BooleanAsyncResultListener() {
    this(enginesdkJNI.new_BooleanAsyncResultListener(), true);
    enginesdkJNI.BooleanAsyncResultListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void onFailure(BooleanAsyncResult booleanAsyncResult) {
    if (getClass() == BooleanAsyncResultListener.class) enginesdkJNI.BooleanAsyncResultListener_onFailure(swigCPtr, this, BooleanAsyncResult.getCPtr(booleanAsyncResult), booleanAsyncResult); else enginesdkJNI.BooleanAsyncResultListener_onFailureSwigExplicitBooleanAsyncResultListener(swigCPtr, this, BooleanAsyncResult.getCPtr(booleanAsyncResult), booleanAsyncResult);
  }

  public void onSuccess(BooleanAsyncResult booleanAsyncResult) {
    if (getClass() == BooleanAsyncResultListener.class) enginesdkJNI.BooleanAsyncResultListener_onSuccess(swigCPtr, this, BooleanAsyncResult.getCPtr(booleanAsyncResult), booleanAsyncResult); else enginesdkJNI.BooleanAsyncResultListener_onSuccessSwigExplicitBooleanAsyncResultListener(swigCPtr, this, BooleanAsyncResult.getCPtr(booleanAsyncResult), booleanAsyncResult);
  }

  public void onTimeout(BooleanAsyncResult booleanAsyncResult) {
    if (getClass() == BooleanAsyncResultListener.class) enginesdkJNI.BooleanAsyncResultListener_onTimeout(swigCPtr, this, BooleanAsyncResult.getCPtr(booleanAsyncResult), booleanAsyncResult); else enginesdkJNI.BooleanAsyncResultListener_onTimeoutSwigExplicitBooleanAsyncResultListener(swigCPtr, this, BooleanAsyncResult.getCPtr(booleanAsyncResult), booleanAsyncResult);
  }
}
