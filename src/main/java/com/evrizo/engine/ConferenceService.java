package com.evrizo.engine;

/**
 * Java side of the native ConferenceService.
 */
public class ConferenceService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ConferenceService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConferenceService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ConferenceService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public long getConference(String id, ConferenceAsyncResultListener listener) {
    return enginesdkJNI.ConferenceService_getConference(swigCPtr, this, id, ConferenceAsyncResultListener.getCPtr(listener), listener);
  }

  public long createConference(Conference conference, ConferenceAsyncResultListener listener) {
    return enginesdkJNI.ConferenceService_createConference(swigCPtr, this, Conference.getCPtr(conference), conference, ConferenceAsyncResultListener.getCPtr(listener), listener);
  }

  public long updateConference(Conference conference, ConferenceAsyncResultListener listener) {
    return enginesdkJNI.ConferenceService_updateConference(swigCPtr, this, Conference.getCPtr(conference), conference, ConferenceAsyncResultListener.getCPtr(listener), listener);
  }

  public long deleteConference(String id, AsyncTransactionListener listener) {
    return enginesdkJNI.ConferenceService_deleteConference(swigCPtr, this, id, AsyncTransactionListener.getCPtr(listener), listener);
  }

  public long getConferences(ConferencesAsyncResultListener listener) {
    return enginesdkJNI.ConferenceService_getConferences(swigCPtr, this, ConferencesAsyncResultListener.getCPtr(listener), listener);
  }

  public long joinConference(String id, AnswerPlace answerPlace, AsyncTransactionListener listener) {
    return enginesdkJNI.ConferenceService_joinConference__SWIG_0(swigCPtr, this, id, answerPlace.swigValue(), AsyncTransactionListener.getCPtr(listener), listener);
  }

  public long joinConference(String id, String phoneNumber, AsyncTransactionListener listener) {
    return enginesdkJNI.ConferenceService_joinConference__SWIG_1(swigCPtr, this, id, phoneNumber, AsyncTransactionListener.getCPtr(listener), listener);
  }
}
