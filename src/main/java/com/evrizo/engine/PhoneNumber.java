package com.evrizo.engine;

/**
 * Java side of the native PhoneNumber.
 */
public class PhoneNumber {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PhoneNumber(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PhoneNumber obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_PhoneNumber(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PhoneNumber() {
    this(enginesdkJNI.new_PhoneNumber__SWIG_0(), true);
  }

  public PhoneNumber(PhoneNumber other) {
    this(enginesdkJNI.new_PhoneNumber__SWIG_1(PhoneNumber.getCPtr(other), other), true);
  }

  public String getPhoneNumber() {
    return enginesdkJNI.PhoneNumber_phoneNumber_get(swigCPtr, this);
  }

  public void setPhoneNumber(String phoneNumber) {
    enginesdkJNI.PhoneNumber_phoneNumber_set(swigCPtr, this, phoneNumber);
  }

  public boolean getPreferredNumber() {
    return enginesdkJNI.PhoneNumber_preferredNumber_get(swigCPtr, this);
  }

  public void setPreferredNumber(boolean preferredNumber) {
    enginesdkJNI.PhoneNumber_preferredNumber_set(swigCPtr, this, preferredNumber);
  }

  public String getType() {
    return enginesdkJNI.PhoneNumber_type_get(swigCPtr, this);
  }

  public void setType(String type) {
    enginesdkJNI.PhoneNumber_type_set(swigCPtr, this, type);
  }

  public String getAbbreviatedNumber() {
    return enginesdkJNI.PhoneNumber_abbreviatedNumber_get(swigCPtr, this);
  }

  public void setAbbreviatedNumber(String abbreviatedNumber) {
    enginesdkJNI.PhoneNumber_abbreviatedNumber_set(swigCPtr, this, abbreviatedNumber);
  }

  public boolean equals(PhoneNumber phoneNumber) {
    return enginesdkJNI.PhoneNumber_equals(swigCPtr, this, PhoneNumber.getCPtr(phoneNumber), phoneNumber);
  }
}
