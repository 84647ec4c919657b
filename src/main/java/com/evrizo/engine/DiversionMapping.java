package com.evrizo.engine;

/**
 * Java side of the native DiversionMapping.
 */
public class DiversionMapping {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DiversionMapping(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DiversionMapping obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DiversionMapping(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DiversionMapping() {
    this(enginesdkJNI.new_DiversionMapping__SWIG_0(), true);
  }

  public DiversionMapping(DiversionMapping other) {
    this(enginesdkJNI.new_DiversionMapping__SWIG_1(DiversionMapping.getCPtr(other), other), true);
  }

  public DiversionMapping(String arg1, String arg2) {
    this(enginesdkJNI.new_DiversionMapping__SWIG_2(arg1, arg2), true);
  }

  public String GetActivityId() {
    return enginesdkJNI.DiversionMapping_GetActivityId(swigCPtr, this);
  }

  public String GetPhoneNumber() {
    return enginesdkJNI.DiversionMapping_GetPhoneNumber(swigCPtr, this);
  }

  public void SetActivityId(String arg1) {
    enginesdkJNI.DiversionMapping_SetActivityId(swigCPtr, this, arg1);
  }

  public void SetPhoneNumber(String arg1) {
    enginesdkJNI.DiversionMapping_SetPhoneNumber(swigCPtr, this, arg1);
  }

  public boolean equals(DiversionMapping diversionMapping) {
    return enginesdkJNI.DiversionMapping_equals(swigCPtr, this, DiversionMapping.getCPtr(diversionMapping), diversionMapping);
  }
}
