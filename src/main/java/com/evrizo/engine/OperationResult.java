package com.evrizo.engine;

/**
 * Java side of the native OperationResult.
 */
public class OperationResult {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected OperationResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(OperationResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_OperationResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public OperationResult() {
    this(enginesdkJNI.new_OperationResult(), true);
  }

  public int getCurlCode_() {
    return enginesdkJNI.OperationResult_curlCode__get(swigCPtr, this);
  }

  public void setCurlCode_(int curlCode_) {
    enginesdkJNI.OperationResult_curlCode__set(swigCPtr, this, curlCode_);
  }

  public int getHttpResponseCode_() {
    return enginesdkJNI.OperationResult_httpResponseCode__get(swigCPtr, this);
  }

  public void setHttpResponseCode_(int httpResponseCode_) {
    enginesdkJNI.OperationResult_httpResponseCode__set(swigCPtr, this, httpResponseCode_);
  }
}
