package com.evrizo.engine;

/**
 * Java side of the native PhoneLabelService.
 */
public class PhoneLabelService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PhoneLabelService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PhoneLabelService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_PhoneLabelService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public long getLabels(String locale, PhoneLabelsAsyncResultListener listener) {
    return enginesdkJNI.PhoneLabelService_getLabels(swigCPtr, this, locale, PhoneLabelsAsyncResultListener.getCPtr(listener), listener);
  }
}
