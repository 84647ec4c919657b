package com.evrizo.engine;

/**
 * Java side of the native ContactDocumentAsyncResult.
 */
public class ContactDocumentAsyncResult {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ContactDocumentAsyncResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ContactDocumentAsyncResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ContactDocumentAsyncResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getResultCode() {
    return enginesdkJNI.ContactDocumentAsyncResult_getResultCode(swigCPtr, this);
  }

  public ContactDocument getValue() {
    long cPtr = enginesdkJNI.ContactDocumentAsyncResult_getValue(swigCPtr, this);
    return (cPtr == 0) ? null : new ContactDocument(cPtr, false);
  }
}
