package com.evrizo.engine;

/**
 * Java side of the native DocumentObject.
 */
public class DocumentObject {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DocumentObject(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DocumentObject obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DocumentObject(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DocumentObject() {
    this(enginesdkJNI.new_DocumentObject(), true);
  }
}
