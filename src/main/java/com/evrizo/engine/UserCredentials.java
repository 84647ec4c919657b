package com.evrizo.engine;

/**
 * Java side of the native UserCredentials.
 */
public class UserCredentials {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected UserCredentials(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UserCredentials obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_UserCredentials(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public UserCredentials(String username, String password) {
    this(enginesdkJNI.new_UserCredentials(username, password), true);
  }

  public String getUsername() {
    return enginesdkJNI.UserCredentials_getUsername(swigCPtr, this);
  }

  public String getPassword() {
    return enginesdkJNI.UserCredentials_getPassword(swigCPtr, this);
  }
}
