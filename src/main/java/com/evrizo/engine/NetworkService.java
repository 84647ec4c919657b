package com.evrizo.engine;

/**
 * Java side of the native NetworkService.
 */
public class NetworkService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected NetworkService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(NetworkService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_NetworkService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ConnectionState getConnectionState() {
    return ConnectionState.swigToEnum(enginesdkJNI.NetworkService_getConnectionState(swigCPtr, this));
  }

  public int getNetworkType() {
    return enginesdkJNI.NetworkService_getNetworkType(swigCPtr, this);
  }

  public String getLocalIpAddress() {
    return enginesdkJNI.NetworkService_getLocalIpAddress(swigCPtr, this);
  }

  public NetworkPolicy getNetworkPolicy() {
    return NetworkPolicy.swigToEnum(enginesdkJNI.NetworkService_getNetworkPolicy(swigCPtr, this));
  }

  public void setNetworkPolicy(NetworkPolicy networkPolicy) {
    enginesdkJNI.NetworkService_setNetworkPolicy(swigCPtr, this, networkPolicy.swigValue());
  }

  public void setNetworkListener(NetworkListener networkListener) {
    enginesdkJNI.NetworkService_setNetworkListener(swigCPtr, this, NetworkListener.getCPtr(networkListener), networkListener);
  }
}
