package com.evrizo.engine;

/**
 * Java side of the native PhoneLabel.
 */
public class PhoneLabel {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PhoneLabel(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PhoneLabel obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_PhoneLabel(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PhoneLabel() {
    this(enginesdkJNI.new_PhoneLabel__SWIG_0(), true);
  }

  public PhoneLabel(String first, String second) {
    this(enginesdkJNI.new_PhoneLabel__SWIG_1(first, second), true);
  }

  public PhoneLabel(PhoneLabel other) {
    this(enginesdkJNI.new_PhoneLabel__SWIG_2(PhoneLabel.getCPtr(other), other), true);
  }

  public void setFirst(String first) {
    enginesdkJNI.PhoneLabel_first_set(swigCPtr, this, first);
  }

  public String getFirst() {
    return enginesdkJNI.PhoneLabel_first_get(swigCPtr, this);
  }

  public void setSecond(String second) {
    enginesdkJNI.PhoneLabel_second_set(swigCPtr, this, second);
  }

  public String getSecond() {
    return enginesdkJNI.PhoneLabel_second_get(swigCPtr, this);
  }
}
