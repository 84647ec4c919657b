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

  public void add(DiversionMapping diversionMapping) {
    enginesdkJNI.Diversions_add(swigCPtr, this, DiversionMapping.getCPtr(diversionMapping), diversionMapping);
  }

  public void clear() {
    enginesdkJNI.Diversions_clear(swigCPtr, this);
  }

  public void reserve(long arg1) {
    enginesdkJNI.Diversions_reserve(swigCPtr, this, arg1);
  }

  public DiversionMapping get(int arg1) {
    long cPtr = enginesdkJNI.Diversions_get(swigCPtr, this, arg1);
    return (cPtr == 0) ? null : new DiversionMapping(cPtr, false);
  }

  public void set(int arg1, DiversionMapping diversionMapping) {
    enginesdkJNI.Diversions_set(swigCPtr, this, arg1, DiversionMapping.getCPtr(diversionMapping), diversionMapping);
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
