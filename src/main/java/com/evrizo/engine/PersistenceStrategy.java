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

  public boolean hasValueForKey(String key) {
    return (getClass() == PersistenceStrategy.class) ? enginesdkJNI.PersistenceStrategy_hasValueForKey(swigCPtr, this, key) : enginesdkJNI.PersistenceStrategy_hasValueForKeySwigExplicitPersistenceStrategy(swigCPtr, this, key);
  }

  public boolean readBoolValue(String key) {
    return (getClass() == PersistenceStrategy.class) ? enginesdkJNI.PersistenceStrategy_readBoolValue(swigCPtr, this, key) : enginesdkJNI.PersistenceStrategy_readBoolValueSwigExplicitPersistenceStrategy(swigCPtr, this, key);
  }

  public int readIntValue(String key) {
    return (getClass() == PersistenceStrategy.class) ? enginesdkJNI.PersistenceStrategy_readIntValue(swigCPtr, this, key) : enginesdkJNI.PersistenceStrategy_readIntValueSwigExplicitPersistenceStrategy(swigCPtr, this, key);
  }

  public String readStringValue(String key) {
    return (getClass() == PersistenceStrategy.class) ? enginesdkJNI.PersistenceStrategy_readStringValue(swigCPtr, this, key) : enginesdkJNI.PersistenceStrategy_readStringValueSwigExplicitPersistenceStrategy(swigCPtr, this, key);
  }

  public void writeBoolValue(String key, boolean boolValue) {
    if (getClass() == PersistenceStrategy.class) enginesdkJNI.PersistenceStrategy_writeBoolValue(swigCPtr, this, key, boolValue); else enginesdkJNI.PersistenceStrategy_writeBoolValueSwigExplicitPersistenceStrategy(swigCPtr, this, key, boolValue);
  }

  public void writeIntValue(String key, int intValue) {
    if (getClass() == PersistenceStrategy.class) enginesdkJNI.PersistenceStrategy_writeIntValue(swigCPtr, this, key, intValue); else enginesdkJNI.PersistenceStrategy_writeIntValueSwigExplicitPersistenceStrategy(swigCPtr, this, key, intValue);
  }

  public void writeStringValue(String key, String stringValue) {
    if (getClass() == PersistenceStrategy.class) enginesdkJNI.PersistenceStrategy_writeStringValue(swigCPtr, this, key, stringValue); else enginesdkJNI.PersistenceStrategy_writeStringValueSwigExplicitPersistenceStrategy(swigCPtr, this, key, stringValue);
  }
}
