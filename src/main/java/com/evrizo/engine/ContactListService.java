package com.evrizo.engine;

/**
 * Java side of the native ContactListService.
 */
public class ContactListService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ContactListService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ContactListService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ContactListService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public long addContact(String cid, AsyncTransactionListener listener) {
    return enginesdkJNI.ContactListService_addContact(swigCPtr, this, cid, AsyncTransactionListener.getCPtr(listener), listener);
  }

  public long removeContact(String cid, AsyncTransactionListener listener) {
    return enginesdkJNI.ContactListService_removeContact(swigCPtr, this, cid, AsyncTransactionListener.getCPtr(listener), listener);
  }

  public long setContactStatus(String cid, ContactStatus status, AsyncTransactionListener listener) {
    return enginesdkJNI.ContactListService_setContactStatus(swigCPtr, this, cid, status.swigValue(), AsyncTransactionListener.getCPtr(listener), listener);
  }

  public long isFavoriteContact(String cid, BooleanAsyncResultListener listener) {
    return enginesdkJNI.ContactListService_isFavoriteContact(swigCPtr, this, cid, BooleanAsyncResultListener.getCPtr(listener), listener);
  }
}
