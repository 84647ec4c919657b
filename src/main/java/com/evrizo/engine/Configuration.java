package com.evrizo.engine;

/**
 * Java side of the native Configuration.
 */
public class Configuration {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Configuration(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Configuration obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_Configuration(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String getUsername() {
    return enginesdkJNI.Configuration_getUsername(swigCPtr, this);
  }

  public String getPassword() {
    return enginesdkJNI.Configuration_getPassword(swigCPtr, this);
  }

  public String getApplicationName() {
    return enginesdkJNI.Configuration_getApplicationName(swigCPtr, this);
  }

  public String getUserAgentHeader() {
    return enginesdkJNI.Configuration_getUserAgentHeader(swigCPtr, this);
  }

  public String getServerUrl() {
    return enginesdkJNI.Configuration_getServerUrl(swigCPtr, this);
  }

  public String getAuthenticationToken() {
    return enginesdkJNI.Configuration_getAuthenticationToken(swigCPtr, this);
  }

  public int getIncomingCallsLimit() {
    return enginesdkJNI.Configuration_getIncomingCallsLimit(swigCPtr, this);
  }

  public String getVendorName() {
    return enginesdkJNI.Configuration_getVendorName(swigCPtr, this);
  }

  public String getPushNotificationUri() {
    return enginesdkJNI.Configuration_getPushNotificationUri(swigCPtr, this);
  }

  public String getSipInstanceId() {
    return enginesdkJNI.Configuration_getSipInstanceId(swigCPtr, this);
  }

  public DeviceActivationInfo getDeviceActivationInfo() {
    long cPtr = enginesdkJNI.Configuration_getDeviceActivationInfo(swigCPtr, this);
    return (cPtr == 0) ? null : new DeviceActivationInfo(cPtr, true);
  }

  public boolean hasDeviceActivationInfo() {
    return enginesdkJNI.Configuration_hasDeviceActivationInfo(swigCPtr, this);
  }

  public String getCertificateStorePath() {
    return enginesdkJNI.Configuration_getCertificateStorePath(swigCPtr, this);
  }

  public boolean getValidateCertificates() {
    return enginesdkJNI.Configuration_getValidateCertificates(swigCPtr, this);
  }

  public void setUsername(String arg1) {
    enginesdkJNI.Configuration_setUsername(swigCPtr, this, arg1);
  }

  public void setPassword(String arg1) {
    enginesdkJNI.Configuration_setPassword(swigCPtr, this, arg1);
  }

  public void setApplicationName(String arg1) {
    enginesdkJNI.Configuration_setApplicationName(swigCPtr, this, arg1);
  }

  public void setUserAgentHeader(String arg1) {
    enginesdkJNI.Configuration_setUserAgentHeader(swigCPtr, this, arg1);
  }

  public void setServerUrl(String arg1) {
    enginesdkJNI.Configuration_setServerUrl(swigCPtr, this, arg1);
  }

  public void setAuthenticationToken(String arg1) {
    enginesdkJNI.Configuration_setAuthenticationToken(swigCPtr, this, arg1);
  }

  public void setIncomingCallsLimit(int arg1) {
    enginesdkJNI.Configuration_setIncomingCallsLimit(swigCPtr, this, arg1);
  }

  public void setVendorName(String arg1) {
    enginesdkJNI.Configuration_setVendorName(swigCPtr, this, arg1);
  }

  public void setPushNotificationUri(String arg1) {
    enginesdkJNI.Configuration_setPushNotificationUri(swigCPtr, this, arg1);
  }

  public void setDeviceActivationInfo(DeviceActivationInfo deviceActivationInfo) {
    enginesdkJNI.Configuration_setDeviceActivationInfo(swigCPtr, this, DeviceActivationInfo.getCPtr(deviceActivationInfo), deviceActivationInfo);
  }

  public void setCertificateStorePath(String arg1) {
    enginesdkJNI.Configuration_setCertificateStorePath(swigCPtr, this, arg1);
  }

  public void setValidateCertificates(boolean arg1) {
    enginesdkJNI.Configuration_setValidateCertificates(swigCPtr, this, arg1);
  }
}
