package com.evrizo.engine;

/**
 * Java side of the native PersistenceStrategy.
 */
public class PersistenceStrategy {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PersistenceStrategy(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PersistenceStrategy obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_PersistenceStrategy(swigCPtr);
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
    enginesdkJNI.PersistenceStrategy_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.PersistenceStrategy_change_ownership(this, swigCPtr, true);
  }

  public PersistenceStrategy() {
    this(enginesdkJNI.new_PersistenceStrategy(), true);
    enginesdkJNI.PersistenceStrategy_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public boolean hasValueForKey(String arg1) {
    return (getClass() == PersistenceStrategy.class) ? enginesdkJNI.PersistenceStrategy_hasValueForKey(swigCPtr, this, arg1) : enginesdkJNI.PersistenceStrategy_hasValueForKeySwigExplicitPersistenceStrategy(swigCPtr, this, arg1);
  }

  public boolean readBoolValue(String arg1) {
    return (getClass() == PersistenceStrategy.class) ? enginesdkJNI.PersistenceStrategy_readBoolValue(swigCPtr, this, arg1) : enginesdkJNI.PersistenceStrategy_readBoolValueSwigExplicitPersistenceStrategy(swigCPtr, this, arg1);
  }

  public int readIntValue(String arg1) {
    return (getClass() == PersistenceStrategy.class) ? enginesdkJNI.PersistenceStrategy_readIntValue(swigCPtr, this, arg1) : enginesdkJNI.PersistenceStrategy_readIntValueSwigExplicitPersistenceStrategy(swigCPtr, this, arg1);
  }

  public String readStringValue(String arg1) {
    return (getClass() == PersistenceStrategy.class) ? enginesdkJNI.PersistenceStrategy_readStringValue(swigCPtr, this, arg1) : enginesdkJNI.PersistenceStrategy_readStringValueSwigExplicitPersistenceStrategy(swigCPtr, this, arg1);
  }

  public void writeBoolValue(String arg1, boolean arg2) {
    if (getClass() == PersistenceStrategy.class) enginesdkJNI.PersistenceStrategy_writeBoolValue(swigCPtr, this, arg1, arg2); else enginesdkJNI.PersistenceStrategy_writeBoolValueSwigExplicitPersistenceStrategy(swigCPtr, this, arg1, arg2);
  }

  public void writeIntValue(String arg1, int arg2) {
    if (getClass() == PersistenceStrategy.class) enginesdkJNI.PersistenceStrategy_writeIntValue(swigCPtr, this, arg1, arg2); else enginesdkJNI.PersistenceStrategy_writeIntValueSwigExplicitPersistenceStrategy(swigCPtr, this, arg1, arg2);
  }

  public void writeStringValue(String arg1, String arg2) {
    if (getClass() == PersistenceStrategy.class) enginesdkJNI.PersistenceStrategy_writeStringValue(swigCPtr, this, arg1, arg2); else enginesdkJNI.PersistenceStrategy_writeStringValueSwigExplicitPersistenceStrategy(swigCPtr, this, arg1, arg2);
  }
}
