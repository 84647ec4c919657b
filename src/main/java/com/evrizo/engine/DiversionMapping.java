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

  public DiversionMapping(String activityId, String phoneNumber) {
    this(enginesdkJNI.new_DiversionMapping__SWIG_2(activityId, phoneNumber), true);
  }

  public String GetActivityId() {
    return enginesdkJNI.DiversionMapping_GetActivityId(swigCPtr, this);
  }

  public String GetPhoneNumber() {
    return enginesdkJNI.DiversionMapping_GetPhoneNumber(swigCPtr, this);
  }

  public void SetActivityId(String activityId) {
    enginesdkJNI.DiversionMapping_SetActivityId(swigCPtr, this, activityId);
  }

  public void SetPhoneNumber(String phoneNumber) {
    enginesdkJNI.DiversionMapping_SetPhoneNumber(swigCPtr, this, phoneNumber);
  }

  public boolean equals(DiversionMapping diversionMapping) {
    return enginesdkJNI.DiversionMapping_equals(swigCPtr, this, DiversionMapping.getCPtr(diversionMapping), diversionMapping);
  }
}
