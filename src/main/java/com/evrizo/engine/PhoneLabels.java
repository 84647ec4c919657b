package com.evrizo.engine;

/**
 * Java side of the native PhoneLabels.
 */
public class PhoneLabels {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PhoneLabels(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PhoneLabels obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_PhoneLabels(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PhoneLabels() {
    this(enginesdkJNI.new_PhoneLabels__SWIG_0(), true);
  }

  public PhoneLabels(long n) {
    this(enginesdkJNI.new_PhoneLabels__SWIG_1(n), true);
  }

  public void add(PhoneLabel x) {
    enginesdkJNI.PhoneLabels_add(swigCPtr, this, PhoneLabel.getCPtr(x), x);
  }

  public void clear() {
    enginesdkJNI.PhoneLabels_clear(swigCPtr, this);
  }

  public void reserve(long n) {
    enginesdkJNI.PhoneLabels_reserve(swigCPtr, this, n);
  }

  public PhoneLabel get(int i) {
    long cPtr = enginesdkJNI.PhoneLabels_get(swigCPtr, this, i);
    return (cPtr == 0) ? null : new PhoneLabel(cPtr, false);
  }

  public void set(int i, PhoneLabel val) {
    enginesdkJNI.PhoneLabels_set(swigCPtr, this, i, PhoneLabel.getCPtr(val), val);
  }

  public long size() {
    return enginesdkJNI.PhoneLabels_size(swigCPtr, this);
  }

  public long capacity() {
    return enginesdkJNI.PhoneLabels_capacity(swigCPtr, this);
  }

  public boolean isEmpty() {
    return enginesdkJNI.PhoneLabels_isEmpty(swigCPtr, this);
  }
}
