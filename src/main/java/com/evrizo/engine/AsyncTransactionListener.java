package com.evrizo.engine;

/**
 * Java side of the native AsyncTransactionListener.
 */
public class AsyncTransactionListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected AsyncTransactionListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AsyncTransactionListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_AsyncTransactionListener(swigCPtr);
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
    enginesdkJNI.AsyncTransactionListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.AsyncTransactionListener_change_ownership(this, swigCPtr, true);
  }

  public AsyncTransactionListener() {
    this(enginesdkJNI.new_AsyncTransactionListener(), true);
    enginesdkJNI.AsyncTransactionListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void onFailure(AsyncTransaction asyncTransaction) {
    if (getClass() == AsyncTransactionListener.class) enginesdkJNI.AsyncTransactionListener_onFailure(swigCPtr, this, AsyncTransaction.getCPtr(asyncTransaction), asyncTransaction); else enginesdkJNI.AsyncTransactionListener_onFailureSwigExplicitAsyncTransactionListener(swigCPtr, this, AsyncTransaction.getCPtr(asyncTransaction), asyncTransaction);
  }

  public void onSuccess(AsyncTransaction asyncTransaction) {
    if (getClass() == AsyncTransactionListener.class) enginesdkJNI.AsyncTransactionListener_onSuccess(swigCPtr, this, AsyncTransaction.getCPtr(asyncTransaction), asyncTransaction); else enginesdkJNI.AsyncTransactionListener_onSuccessSwigExplicitAsyncTransactionListener(swigCPtr, this, AsyncTransaction.getCPtr(asyncTransaction), asyncTransaction);
  }

  public void onTimeout(AsyncTransaction asyncTransaction) {
    if (getClass() == AsyncTransactionListener.class) enginesdkJNI.AsyncTransactionListener_onTimeout(swigCPtr, this, AsyncTransaction.getCPtr(asyncTransaction), asyncTransaction); else enginesdkJNI.AsyncTransactionListener_onTimeoutSwigExplicitAsyncTransactionListener(swigCPtr, this, AsyncTransaction.getCPtr(asyncTransaction), asyncTransaction);
  }
}
