package com.evrizo.engine;

/**
 * Java side of the native ConferenceAsyncResult.
 */
public class ConferenceAsyncResult {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ConferenceAsyncResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConferenceAsyncResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ConferenceAsyncResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getResultCode() {
    return enginesdkJNI.ConferenceAsyncResult_getResultCode(swigCPtr, this);
  }

  public Conference getValue() {
    long cPtr = enginesdkJNI.ConferenceAsyncResult_getValue(swigCPtr, this);
    return (cPtr == 0) ? null : new Conference(cPtr, false);
  }
}
