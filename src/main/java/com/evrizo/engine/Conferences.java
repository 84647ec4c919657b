package com.evrizo.engine;

/**
 * Java side of the native Conferences.
 */
public class Conferences {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Conferences(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Conferences obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_Conferences(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Conferences() {
    this(enginesdkJNI.new_Conferences__SWIG_0(), true);
  }

  public Conferences(long n) {
    this(enginesdkJNI.new_Conferences__SWIG_1(n), true);
  }

  public void add(Conference conference) {
    enginesdkJNI.Conferences_add(swigCPtr, this, Conference.getCPtr(conference), conference);
  }

  public void clear() {
    enginesdkJNI.Conferences_clear(swigCPtr, this);
  }

  public void reserve(long arg1) {
    enginesdkJNI.Conferences_reserve(swigCPtr, this, arg1);
  }

  public Conference get(int arg1) {
    long cPtr = enginesdkJNI.Conferences_get(swigCPtr, this, arg1);
    return (cPtr == 0) ? null : new Conference(cPtr, false);
  }

  public void set(int arg1, Conference conference) {
    enginesdkJNI.Conferences_set(swigCPtr, this, arg1, Conference.getCPtr(conference), conference);
  }

  public long size() {
    return enginesdkJNI.Conferences_size(swigCPtr, this);
  }

  public long capacity() {
    return enginesdkJNI.Conferences_capacity(swigCPtr, this);
  }

  public boolean isEmpty() {
    return enginesdkJNI.Conferences_isEmpty(swigCPtr, this);
  }
}
