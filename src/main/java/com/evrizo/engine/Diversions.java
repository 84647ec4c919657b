package com.evrizo.engine;

/**
 * Java side of the native Diversions.
 */
public class Diversions {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Diversions(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Diversions obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_Diversions(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Diversions() {
    this(enginesdkJNI.new_Diversions__SWIG_0(), true);
  }

  public Diversions(long n) {
    this(enginesdkJNI.new_Diversions__SWIG_1(n), true);
  }

  public void add(DiversionMapping x) {
    enginesdkJNI.Diversions_add(swigCPtr, this, DiversionMapping.getCPtr(x), x);
  }

  public void clear() {
    enginesdkJNI.Diversions_clear(swigCPtr, this);
  }

  public void reserve(long n) {
    enginesdkJNI.Diversions_reserve(swigCPtr, this, n);
  }

  public DiversionMapping get(int i) {
    long cPtr = enginesdkJNI.Diversions_get(swigCPtr, this, i);
    return (cPtr == 0) ? null : new DiversionMapping(cPtr, false);
  }

  public void set(int i, DiversionMapping val) {
    enginesdkJNI.Diversions_set(swigCPtr, this, i, DiversionMapping.getCPtr(val), val);
  }

  public long size() {
    return enginesdkJNI.Diversions_size(swigCPtr, this);
  }

  public long capacity() {
    return enginesdkJNI.Diversions_capacity(swigCPtr, this);
  }

  public boolean isEmpty() {
    return enginesdkJNI.Diversions_isEmpty(swigCPtr, this);
  }
}
