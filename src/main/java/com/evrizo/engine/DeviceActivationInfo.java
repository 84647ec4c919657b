package com.evrizo.engine;

/**
 * Java side of the native DeviceActivationInfo.
 */
public class DeviceActivationInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DeviceActivationInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DeviceActivationInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DeviceActivationInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DeviceActivationInfo() {
    this(enginesdkJNI.new_DeviceActivationInfo(), true);
  }

  public String getUserId() {
    return enginesdkJNI.DeviceActivationInfo_userId_get(swigCPtr, this);
  }

  public void setUserId(String userId) {
    enginesdkJNI.DeviceActivationInfo_userId_set(swigCPtr, this, userId);
  }

  public String getTicket() {
    return enginesdkJNI.DeviceActivationInfo_ticket_get(swigCPtr, this);
  }

  public void setTicket(String ticket) {
    enginesdkJNI.DeviceActivationInfo_ticket_set(swigCPtr, this, ticket);
  }

  public String getDomain() {
    return enginesdkJNI.DeviceActivationInfo_domain_get(swigCPtr, this);
  }

  public void setDomain(String domain) {
    enginesdkJNI.DeviceActivationInfo_domain_set(swigCPtr, this, domain);
  }

  public String getBaseUrl() {
    return enginesdkJNI.DeviceActivationInfo_baseUrl_get(swigCPtr, this);
  }

  public void setBaseUrl(String baseUrl) {
    enginesdkJNI.DeviceActivationInfo_baseUrl_set(swigCPtr, this, baseUrl);
  }
}
