package com.evrizo.engine;

/**
 * Java side of the native NetworkListener.
 */
public class NetworkListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected NetworkListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(NetworkListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_NetworkListener(swigCPtr);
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
    enginesdkJNI.NetworkListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.NetworkListener_change_ownership(this, swigCPtr, true);
  }

  public NetworkListener() {
    this(enginesdkJNI.new_NetworkListener(), true);
    enginesdkJNI.NetworkListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void onConnectionStateChanged(ConnectionState state) {
    if (getClass() == NetworkListener.class) enginesdkJNI.NetworkListener_onConnectionStateChanged(swigCPtr, this, state.swigValue()); else enginesdkJNI.NetworkListener_onConnectionStateChangedSwigExplicitNetworkListener(swigCPtr, this, state.swigValue());
  }

  public void onIpChanged(String address) {
    if (getClass() == NetworkListener.class) enginesdkJNI.NetworkListener_onIpChanged(swigCPtr, this, address); else enginesdkJNI.NetworkListener_onIpChangedSwigExplicitNetworkListener(swigCPtr, this, address);
  }
}
