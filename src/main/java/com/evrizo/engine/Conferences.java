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

  public void add(Conference x) {
    enginesdkJNI.Conferences_add(swigCPtr, this, Conference.getCPtr(x), x);
  }

  public void clear() {
    enginesdkJNI.Conferences_clear(swigCPtr, this);
  }

  public void reserve(long n) {
    enginesdkJNI.Conferences_reserve(swigCPtr, this, n);
  }

  public Conference get(int i) {
    long cPtr = enginesdkJNI.Conferences_get(swigCPtr, this, i);
    return (cPtr == 0) ? null : new Conference(cPtr, false);
  }

  public void set(int i, Conference val) {
    enginesdkJNI.Conferences_set(swigCPtr, this, i, Conference.getCPtr(val), val);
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
