package com.evrizo.engine;

/**
 * Java side of the native ConferenceAsyncResultListener.
 */
public class ConferenceAsyncResultListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ConferenceAsyncResultListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConferenceAsyncResultListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ConferenceAsyncResultListener(swigCPtr);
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
    enginesdkJNI.ConferenceAsyncResultListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.ConferenceAsyncResultListener_change_ownership(this, swigCPtr, true);
  }

  public ConferenceAsyncResultListener() {
    this(enginesdkJNI.new_ConferenceAsyncResultListener(), true);
    enginesdkJNI.ConferenceAsyncResultListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void onFailure(ConferenceAsyncResult conferenceAsyncResult) {
    if (getClass() == ConferenceAsyncResultListener.class) enginesdkJNI.ConferenceAsyncResultListener_onFailure(swigCPtr, this, ConferenceAsyncResult.getCPtr(conferenceAsyncResult), conferenceAsyncResult); else enginesdkJNI.ConferenceAsyncResultListener_onFailureSwigExplicitConferenceAsyncResultListener(swigCPtr, this, ConferenceAsyncResult.getCPtr(conferenceAsyncResult), conferenceAsyncResult);
  }

  public void onSuccess(ConferenceAsyncResult conferenceAsyncResult) {
    if (getClass() == ConferenceAsyncResultListener.class) enginesdkJNI.ConferenceAsyncResultListener_onSuccess(swigCPtr, this, ConferenceAsyncResult.getCPtr(conferenceAsyncResult), conferenceAsyncResult); else enginesdkJNI.ConferenceAsyncResultListener_onSuccessSwigExplicitConferenceAsyncResultListener(swigCPtr, this, ConferenceAsyncResult.getCPtr(conferenceAsyncResult), conferenceAsyncResult);
  }

  public void onTimeout(ConferenceAsyncResult conferenceAsyncResult) {
    if (getClass() == ConferenceAsyncResultListener.class) enginesdkJNI.ConferenceAsyncResultListener_onTimeout(swigCPtr, this, ConferenceAsyncResult.getCPtr(conferenceAsyncResult), conferenceAsyncResult); else enginesdkJNI.ConferenceAsyncResultListener_onTimeoutSwigExplicitConferenceAsyncResultListener(swigCPtr, this, ConferenceAsyncResult.getCPtr(conferenceAsyncResult), conferenceAsyncResult);
  }
}
