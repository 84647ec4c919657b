package com.evrizo.engine;

/**
 * Java side of the native AsyncTransaction.
 */
public class AsyncTransaction {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected AsyncTransaction(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AsyncTransaction obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_AsyncTransaction(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getResultCode() {
    return enginesdkJNI.AsyncTransaction_getResultCode(swigCPtr, this);
  }
}
