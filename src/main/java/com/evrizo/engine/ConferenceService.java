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

  public long getConference(String arg1, ConferenceAsyncResultListener conferenceAsyncResultListener) {
    return enginesdkJNI.ConferenceService_getConference(swigCPtr, this, arg1, ConferenceAsyncResultListener.getCPtr(conferenceAsyncResultListener), conferenceAsyncResultListener);
  }

  public long createConference(Conference conference, ConferenceAsyncResultListener conferenceAsyncResultListener) {
    return enginesdkJNI.ConferenceService_createConference(swigCPtr, this, Conference.getCPtr(conference), conference, ConferenceAsyncResultListener.getCPtr(conferenceAsyncResultListener), conferenceAsyncResultListener);
  }

  public long updateConference(Conference conference, ConferenceAsyncResultListener conferenceAsyncResultListener) {
    return enginesdkJNI.ConferenceService_updateConference(swigCPtr, this, Conference.getCPtr(conference), conference, ConferenceAsyncResultListener.getCPtr(conferenceAsyncResultListener), conferenceAsyncResultListener);
  }

  public long deleteConference(String arg1, AsyncTransactionListener asyncTransactionListener) {
    return enginesdkJNI.ConferenceService_deleteConference(swigCPtr, this, arg1, AsyncTransactionListener.getCPtr(asyncTransactionListener), asyncTransactionListener);
  }

  public long getConferences(ConferencesAsyncResultListener conferencesAsyncResultListener) {
    return enginesdkJNI.ConferenceService_getConferences(swigCPtr, this, ConferencesAsyncResultListener.getCPtr(conferencesAsyncResultListener), conferencesAsyncResultListener);
  }

  public long joinConference(String arg1, AnswerPlace value, AsyncTransactionListener asyncTransactionListener) {
    return enginesdkJNI.ConferenceService_joinConference__SWIG_0(swigCPtr, this, arg1, value.swigValue(), AsyncTransactionListener.getCPtr(asyncTransactionListener), asyncTransactionListener);
  }

  public long joinConference(String arg1, String arg2, AsyncTransactionListener asyncTransactionListener) {
    return enginesdkJNI.ConferenceService_joinConference__SWIG_1(swigCPtr, this, arg1, arg2, AsyncTransactionListener.getCPtr(asyncTransactionListener), asyncTransactionListener);
  }
}
