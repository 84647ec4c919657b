package com.evrizo.engine;

/**
 * Java side of the native ContactDocumentAsyncResultListener.
 */
public class ContactDocumentAsyncResultListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ContactDocumentAsyncResultListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ContactDocumentAsyncResultListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ContactDocumentAsyncResultListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.ContactDocumentAsyncResultListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.ContactDocumentAsyncResultListener_change_ownership(this, swigCPtr, true);
  }

  public ContactDocumentAsyncResultListener() {
    this(enginesdkJNI.new_ContactDocumentAsyncResultListener(), true);
    enginesdkJNI.ContactDocumentAsyncResultListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void onFailure(ContactDocumentAsyncResult contactDocumentAsyncResult) {
    if (getClass() == ContactDocumentAsyncResultListener.class) enginesdkJNI.ContactDocumentAsyncResultListener_onFailure(swigCPtr, this, ContactDocumentAsyncResult.getCPtr(contactDocumentAsyncResult), contactDocumentAsyncResult); else enginesdkJNI.ContactDocumentAsyncResultListener_onFailureSwigExplicitContactDocumentAsyncResultListener(swigCPtr, this, ContactDocumentAsyncResult.getCPtr(contactDocumentAsyncResult), contactDocumentAsyncResult);
  }

  public void onSuccess(ContactDocumentAsyncResult contactDocumentAsyncResult) {
    if (getClass() == ContactDocumentAsyncResultListener.class) enginesdkJNI.ContactDocumentAsyncResultListener_onSuccess(swigCPtr, this, ContactDocumentAsyncResult.getCPtr(contactDocumentAsyncResult), contactDocumentAsyncResult); else enginesdkJNI.ContactDocumentAsyncResultListener_onSuccessSwigExplicitContactDocumentAsyncResultListener(swigCPtr, this, ContactDocumentAsyncResult.getCPtr(contactDocumentAsyncResult), contactDocumentAsyncResult);
  }

  public void onTimeout(ContactDocumentAsyncResult contactDocumentAsyncResult) {
    if (getClass() == ContactDocumentAsyncResultListener.class) enginesdkJNI.ContactDocumentAsyncResultListener_onTimeout(swigCPtr, this, ContactDocumentAsyncResult.getCPtr(contactDocumentAsyncResult), contactDocumentAsyncResult); else enginesdkJNI.ContactDocumentAsyncResultListener_onTimeoutSwigExplicitContactDocumentAsyncResultListener(swigCPtr, this, ContactDocumentAsyncResult.getCPtr(contactDocumentAsyncResult), contactDocumentAsyncResult);
  }
}
