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

  public void setUsername(String username) {
    enginesdkJNI.Configuration_setUsername(swigCPtr, this, username);
  }

  public void setPassword(String password) {
    enginesdkJNI.Configuration_setPassword(swigCPtr, this, password);
  }

  public void setApplicationName(String applicationName) {
    enginesdkJNI.Configuration_setApplicationName(swigCPtr, this, applicationName);
  }

  public void setUserAgentHeader(String userAgentHeader) {
    enginesdkJNI.Configuration_setUserAgentHeader(swigCPtr, this, userAgentHeader);
  }

  public void setServerUrl(String serverUrl) {
    enginesdkJNI.Configuration_setServerUrl(swigCPtr, this, serverUrl);
  }

  public void setAuthenticationToken(String authenticationToken) {
    enginesdkJNI.Configuration_setAuthenticationToken(swigCPtr, this, authenticationToken);
  }

  public void setIncomingCallsLimit(int incomingCallsLimit) {
    enginesdkJNI.Configuration_setIncomingCallsLimit(swigCPtr, this, incomingCallsLimit);
  }

  public void setVendorName(String vendorName) {
    enginesdkJNI.Configuration_setVendorName(swigCPtr, this, vendorName);
  }

  public void setPushNotificationUri(String pushNotificationUri) {
    enginesdkJNI.Configuration_setPushNotificationUri(swigCPtr, this, pushNotificationUri);
  }

  public void setDeviceActivationInfo(DeviceActivationInfo deviceActivationInfo) {
    enginesdkJNI.Configuration_setDeviceActivationInfo(swigCPtr, this, DeviceActivationInfo.getCPtr(deviceActivationInfo), deviceActivationInfo);
  }

  public void setCertificateStorePath(String certificateStorePath) {
    enginesdkJNI.Configuration_setCertificateStorePath(swigCPtr, this, certificateStorePath);
  }

  public void setValidateCertificates(boolean validateCertificates) {
    enginesdkJNI.Configuration_setValidateCertificates(swigCPtr, this, validateCertificates);
  }
}
