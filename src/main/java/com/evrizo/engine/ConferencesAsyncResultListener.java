package com.evrizo.engine;

/**
 * Java side of the native ConferencesAsyncResultListener.
 */
public class ConferencesAsyncResultListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ConferencesAsyncResultListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConferencesAsyncResultListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ConferencesAsyncResultListener(swigCPtr);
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
    enginesdkJNI.ConferencesAsyncResultListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.ConferencesAsyncResultListener_change_ownership(this, swigCPtr, true);
  }

  public ConferencesAsyncResultListener() {
    this(enginesdkJNI.new_ConferencesAsyncResultListener(), true);
    enginesdkJNI.ConferencesAsyncResultListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void onFailure(ConferencesAsyncResult conferencesAsyncResult) {
    if (getClass() == ConferencesAsyncResultListener.class) enginesdkJNI.ConferencesAsyncResultListener_onFailure(swigCPtr, this, ConferencesAsyncResult.getCPtr(conferencesAsyncResult), conferencesAsyncResult); else enginesdkJNI.ConferencesAsyncResultListener_onFailureSwigExplicitConferencesAsyncResultListener(swigCPtr, this, ConferencesAsyncResult.getCPtr(conferencesAsyncResult), conferencesAsyncResult);
  }

  public void onSuccess(ConferencesAsyncResult conferencesAsyncResult) {
    if (getClass() == ConferencesAsyncResultListener.class) enginesdkJNI.ConferencesAsyncResultListener_onSuccess(swigCPtr, this, ConferencesAsyncResult.getCPtr(conferencesAsyncResult), conferencesAsyncResult); else enginesdkJNI.ConferencesAsyncResultListener_onSuccessSwigExplicitConferencesAsyncResultListener(swigCPtr, this, ConferencesAsyncResult.getCPtr(conferencesAsyncResult), conferencesAsyncResult);
  }

  public void onTimeout(ConferencesAsyncResult conferencesAsyncResult) {
    if (getClass() == ConferencesAsyncResultListener.class) enginesdkJNI.ConferencesAsyncResultListener_onTimeout(swigCPtr, this, ConferencesAsyncResult.getCPtr(conferencesAsyncResult), conferencesAsyncResult); else enginesdkJNI.ConferencesAsyncResultListener_onTimeoutSwigExplicitConferencesAsyncResultListener(swigCPtr, this, ConferencesAsyncResult.getCPtr(conferencesAsyncResult), conferencesAsyncResult);
  }
}
