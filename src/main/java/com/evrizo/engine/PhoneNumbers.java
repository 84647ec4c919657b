package com.evrizo.engine;

/**
 * Java side of the native PhoneNumbers.
 */
public class PhoneNumbers {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PhoneNumbers(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PhoneNumbers obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_PhoneNumbers(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PhoneNumbers() {
    this(enginesdkJNI.new_PhoneNumbers__SWIG_0(), true);
  }

  public PhoneNumbers(long n) {
    this(enginesdkJNI.new_PhoneNumbers__SWIG_1(n), true);
  }

  public void add(PhoneNumber x) {
    enginesdkJNI.PhoneNumbers_add(swigCPtr, this, PhoneNumber.getCPtr(x), x);
  }

  public void clear() {
    enginesdkJNI.PhoneNumbers_clear(swigCPtr, this);
  }

  public void reserve(long n) {
    enginesdkJNI.PhoneNumbers_reserve(swigCPtr, this, n);
  }

  public PhoneNumber get(int i) {
    long cPtr = enginesdkJNI.PhoneNumbers_get(swigCPtr, this, i);
    return (cPtr == 0) ? null : new PhoneNumber(cPtr, false);
  }

  public void set(int i, PhoneNumber val) {
    enginesdkJNI.PhoneNumbers_set(swigCPtr, this, i, PhoneNumber.getCPtr(val), val);
  }

  public long size() {
    return enginesdkJNI.PhoneNumbers_size(swigCPtr, this);
  }

  public long capacity() {
    return enginesdkJNI.PhoneNumbers_capacity(swigCPtr, this);
  }

  public boolean isEmpty() {
    return enginesdkJNI.PhoneNumbers_isEmpty(swigCPtr, this);
  }
}
