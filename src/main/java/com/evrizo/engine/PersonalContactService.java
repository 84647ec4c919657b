package com.evrizo.engine;

/**
 * Java side of the native PersonalContactService.
 */
public class PersonalContactService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PersonalContactService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PersonalContactService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_PersonalContactService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public long getPersonalContact(String cid, ContactDocumentAsyncResultListener listener) {
    return enginesdkJNI.PersonalContactService_getPersonalContact(swigCPtr, this, cid, ContactDocumentAsyncResultListener.getCPtr(listener), listener);
  }

  public long createPersonalContact(ContactDocument contactDocument, ContactDocumentAsyncResultListener listener) {
    return enginesdkJNI.PersonalContactService_createPersonalContact(swigCPtr, this, ContactDocument.getCPtr(contactDocument), contactDocument, ContactDocumentAsyncResultListener.getCPtr(listener), listener);
  }

  public long updatePersonalContact(ContactDocument contactDocument, AsyncTransactionListener listener) {
    return enginesdkJNI.PersonalContactService_updatePersonalContact(swigCPtr, this, ContactDocument.getCPtr(contactDocument), contactDocument, AsyncTransactionListener.getCPtr(listener), listener);
  }

  public long deletePersonalContact(String cid, AsyncTransactionListener listener) {
    return enginesdkJNI.PersonalContactService_deletePersonalContact(swigCPtr, this, cid, AsyncTransactionListener.getCPtr(listener), listener);
  }
}
