package com.evrizo.engine;

/**
 * Java side of the native PhoneLabelsAsyncResult.
 */
public class PhoneLabelsAsyncResult {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PhoneLabelsAsyncResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PhoneLabelsAsyncResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_PhoneLabelsAsyncResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getResultCode() {
    return enginesdkJNI.PhoneLabelsAsyncResult_getResultCode(swigCPtr, this);
  }

  public PhoneLabels getValue() {
    long cPtr = enginesdkJNI.PhoneLabelsAsyncResult_getValue(swigCPtr, this);
    return (cPtr == 0) ? null : new PhoneLabels(cPtr, false);
  }
}
