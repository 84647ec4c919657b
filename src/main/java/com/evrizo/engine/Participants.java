package com.evrizo.engine;

/**
 * Java side of the native Participants.
 */
public class Participants {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Participants(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Participants obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_Participants(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Participants() {
    this(enginesdkJNI.new_Participants__SWIG_0(), true);
  }

  public Participants(long n) {
    this(enginesdkJNI.new_Participants__SWIG_1(n), true);
  }

  public void add(Conference.Participant x) {
    enginesdkJNI.Participants_add(swigCPtr, this, Conference.Participant.getCPtr(x), x);
  }

  public void clear() {
    enginesdkJNI.Participants_clear(swigCPtr, this);
  }

  public void reserve(long n) {
    enginesdkJNI.Participants_reserve(swigCPtr, this, n);
  }

  public Conference.Participant get(int i) {
    long cPtr = enginesdkJNI.Participants_get(swigCPtr, this, i);
    return (cPtr == 0) ? null : new Conference.Participant(cPtr, false);
  }

  public void set(int i, Conference.Participant val) {
    enginesdkJNI.Participants_set(swigCPtr, this, i, Conference.Participant.getCPtr(val), val);
  }

  public long size() {
    return enginesdkJNI.Participants_size(swigCPtr, this);
  }

  public long capacity() {
    return enginesdkJNI.Participants_capacity(swigCPtr, this);
  }

  public boolean isEmpty() {
    return enginesdkJNI.Participants_isEmpty(swigCPtr, this);
  }
}
