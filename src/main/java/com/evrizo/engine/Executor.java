package com.evrizo.engine;

/**
 * Java side of the native Executor.
 */
public class Executor {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Executor(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Executor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_Executor(swigCPtr);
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
    enginesdkJNI.Executor_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.Executor_change_ownership(this, swigCPtr, true);
  }

  public Executor() {
    this(enginesdkJNI.new_Executor(), true);
    enginesdkJNI.Executor_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void cancel(String id) {
    if (getClass() == Executor.class) enginesdkJNI.Executor_cancel(swigCPtr, this, id); else enginesdkJNI.Executor_cancelSwigExplicitExecutor(swigCPtr, this, id);
  }

  public String post(Runnable runnable) {
    return (getClass() == Executor.class) ? enginesdkJNI.Executor_post(swigCPtr, this, Runnable.getCPtr(runnable), runnable) : enginesdkJNI.Executor_postSwigExplicitExecutor(swigCPtr, this, Runnable.getCPtr(runnable), runnable);
  }

  public String postDelayed(Runnable runnable, int timeout) {
    return (getClass() == Executor.class) ? enginesdkJNI.Executor_postDelayed(swigCPtr, this, Runnable.getCPtr(runnable), runnable, timeout) : enginesdkJNI.Executor_postDelayedSwigExplicitExecutor(swigCPtr, this, Runnable.getCPtr(runnable), runnable, timeout);
  }
}
