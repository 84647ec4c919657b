package com.evrizo.engine;

/**
 * Java side of the native DialInNumbers.
 */
public class DialInNumbers {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DialInNumbers(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DialInNumbers obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DialInNumbers(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DialInNumbers() {
    this(enginesdkJNI.new_DialInNumbers__SWIG_0(), true);
  }

  public DialInNumbers(long n) {
    this(enginesdkJNI.new_DialInNumbers__SWIG_1(n), true);
  }

  public void add(String x) {
    enginesdkJNI.DialInNumbers_add(swigCPtr, this, x);
  }

  public void clear() {
    enginesdkJNI.DialInNumbers_clear(swigCPtr, this);
  }

  public void reserve(long n) {
    enginesdkJNI.DialInNumbers_reserve(swigCPtr, this, n);
  }

  public String get(int i) {
    return enginesdkJNI.DialInNumbers_get(swigCPtr, this, i);
  }

  public void set(int i, String val) {
    enginesdkJNI.DialInNumbers_set(swigCPtr, this, i, val);
  }

  public long size() {
    return enginesdkJNI.DialInNumbers_size(swigCPtr, this);
  }

  public long capacity() {
    return enginesdkJNI.DialInNumbers_capacity(swigCPtr, this);
  }

  public boolean isEmpty() {
    return enginesdkJNI.DialInNumbers_isEmpty(swigCPtr, this);
  }
}
