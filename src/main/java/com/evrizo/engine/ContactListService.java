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

  public long addContact(String arg1, AsyncTransactionListener asyncTransactionListener) {
    return enginesdkJNI.ContactListService_addContact(swigCPtr, this, arg1, AsyncTransactionListener.getCPtr(asyncTransactionListener), asyncTransactionListener);
  }

  public long removeContact(String arg1, AsyncTransactionListener asyncTransactionListener) {
    return enginesdkJNI.ContactListService_removeContact(swigCPtr, this, arg1, AsyncTransactionListener.getCPtr(asyncTransactionListener), asyncTransactionListener);
  }

  public long setContactStatus(String arg1, ContactStatus value, AsyncTransactionListener asyncTransactionListener) {
    return enginesdkJNI.ContactListService_setContactStatus(swigCPtr, this, arg1, value.swigValue(), AsyncTransactionListener.getCPtr(asyncTransactionListener), asyncTransactionListener);
  }

  public long isFavoriteContact(String arg1, BooleanAsyncResultListener booleanAsyncResultListener) {
    return enginesdkJNI.ContactListService_isFavoriteContact(swigCPtr, this, arg1, BooleanAsyncResultListener.getCPtr(booleanAsyncResultListener), booleanAsyncResultListener);
  }
}
