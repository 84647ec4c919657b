package com.evrizo.engine;

/**
 * Java side of the native PathStrategy.
 */
public class PathStrategy {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PathStrategy(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PathStrategy obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_PathStrategy(swigCPtr);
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
    enginesdkJNI.PathStrategy_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.PathStrategy_change_ownership(this, swigCPtr, true);
  }

  public PathStrategy() {
    this(enginesdkJNI.new_PathStrategy(), true);
    enginesdkJNI.PathStrategy_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public String getUserPath() {
    return (getClass() == PathStrategy.class) ? enginesdkJNI.PathStrategy_getUserPath(swigCPtr, this) : enginesdkJNI.PathStrategy_getUserPathSwigExplicitPathStrategy(swigCPtr, this);
  }
}
