/*
 * Java view of a native list of calls, with list operations such as add, get, set, size, reserve
 * and clear, each forwarded to a native function. Both public constructors create an owned native
 * list, and CallService.getCalls also returns an owned one, so delete or finalize frees it.
 */
package com.evrizo.engine;

public class Calls {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Calls(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Calls obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void add(Call x) {
    enginesdkJNI.Calls_add(swigCPtr, this, Call.getCPtr(x), x);
  }

  public long capacity() {
    return enginesdkJNI.Calls_capacity(swigCPtr, this);
  }

  public void clear() {
    enginesdkJNI.Calls_clear(swigCPtr, this);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_Calls(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public Call get(int i) {
    long cPtr = enginesdkJNI.Calls_get(swigCPtr, this, i);
    // Elements come back as new non-owning wrappers, so each get yields a fresh Call object and
    // deleting it leaves the native call in the list untouched.
    return (cPtr == 0) ? null : new Call(cPtr, false);
  }

  public boolean isEmpty() {
    return enginesdkJNI.Calls_isEmpty(swigCPtr, this);
  }

  public void reserve(long n) {
    enginesdkJNI.Calls_reserve(swigCPtr, this, n);
  }

  public void set(int i, Call val) {
    enginesdkJNI.Calls_set(swigCPtr, this, i, Call.getCPtr(val), val);
  }

  public long size() {
    return enginesdkJNI.Calls_size(swigCPtr, this);
  }

  public Calls() {
    this(enginesdkJNI.new_Calls__SWIG_0(), true);
  }

  public Calls(long n) {
    this(enginesdkJNI.new_Calls__SWIG_1(n), true);
  }

}
