package com.evrizo.engine;

/**
 * Java side of the native ConferencesAsyncResult.
 */
public class ConferencesAsyncResult {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ConferencesAsyncResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConferencesAsyncResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ConferencesAsyncResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getResultCode() {
    return enginesdkJNI.ConferencesAsyncResult_getResultCode(swigCPtr, this);
  }

  public Conferences getValue() {
    long cPtr = enginesdkJNI.ConferencesAsyncResult_getValue(swigCPtr, this);
    return (cPtr == 0) ? null : new Conferences(cPtr, false);
  }
}
