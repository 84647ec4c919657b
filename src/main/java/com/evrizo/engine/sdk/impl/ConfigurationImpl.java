/*
 * Wraps an engine configuration object behind the SDK Configuration interface, delegating almost
 * every getter and setter to it unchanged. Device activation info is copied field by field into a
 * new object of the other type in each direction. The push notification URI is stored as "fcm:" +
 * projectId + "/" + registrationId and read back with everything up to the first slash removed.
 */
package com.evrizo.engine.sdk.impl;

import android.text.TextUtils;

import com.evrizo.engine.sdk.Configuration;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;

public class ConfigurationImpl implements Configuration {

    private com.evrizo.engine.Configuration conf;

    public ConfigurationImpl(com.evrizo.engine.Configuration conf) {
        this.conf = conf;
    }

    @Override
    public String getApplicationName() {
        return conf.getApplicationName();
    }

    @Override
    public String getCertificateStorePath() {
        return conf.getCertificateStorePath();
    }

    @Override
    public DeviceActivationInfo getDeviceActivationInfo() {
        // Returns a new SDK copy on every call, built from the user id, domain, ticket and base
        // URL; absent or null engine info yields null.
        if (conf.hasDeviceActivationInfo()) {
            com.evrizo.engine.DeviceActivationInfo val = conf.getDeviceActivationInfo();
            return (val != null
                    ? new DeviceActivationInfo(
                    val.getUserId(),
                    val.getDomain(),
                    val.getTicket(),
                    val.getBaseUrl())
                    : null);
        }
        return null;
    }

    @Override
    public int getIncomingCallsLimit() {
        return conf.getIncomingCallsLimit();
    }

    @Override
    public String getPassword() {
        return conf.getPassword();
    }

    @Override
    public String getPushNotificationUri() {
        String uri = conf.getPushNotificationUri();
        // Return only the part after the first "/" (the registration id)
        if (!TextUtils.isEmpty(uri)) {
            // For "fcm:proj/reg1" indexOf gives 8, so "reg1" is returned. With no slash, indexOf
            // is -1, the substring starts at 0 and the whole URI comes back. A project id
            // containing a slash, such as "fcm:a/b/reg1", yields "b/reg1".
            return uri.substring(uri.indexOf("/") + 1);
        }
        // Null or empty stored URIs both come back as null.
        return null;
    }

    @Override
    public String getServerUrl() {
        return conf.getServerUrl();
    }

    @Override
    public String getSipInstanceId() {
        return conf.getSipInstanceId();
    }

    @Override
    public String getUserAgentHeader() {
        return conf.getUserAgentHeader();
    }

    @Override
    public String getUsername() {
        return conf.getUsername();
    }

    @Override
    public boolean getValidateCertificates() {
        return conf.getValidateCertificates();
    }

    @Override
    public String getVendorName() {
        return conf.getVendorName();
    }

    @Override
    public boolean hasDeviceActivationInfo() {
        return conf.hasDeviceActivationInfo();
    }

    @Override
    public void setApplicationName(String applicationName) {
        conf.setApplicationName(applicationName);
    }

    @Override
    public void setAuthenticationToken(String authenticationToken) {
        conf.setAuthenticationToken(authenticationToken);
    }

    @Override
    public void setCertificateStorePath(String certificateStorePath) {
        conf.setCertificateStorePath(certificateStorePath);
    }

    @Override
    public void setDeviceActivationInfo(DeviceActivationInfo deviceActivationInfo) {
        // Builds a new engine object on each call, so the argument must be non-null and later
        // changes to it do not reach the configuration.
        com.evrizo.engine.DeviceActivationInfo val = new com.evrizo.engine.DeviceActivationInfo();
        val.setUserId(deviceActivationInfo.getUserId());
        val.setDomain(deviceActivationInfo.getDomain());
        val.setTicket(deviceActivationInfo.getTicket());
        val.setBaseUrl(deviceActivationInfo.getBaseUrl());
        conf.setDeviceActivationInfo(val);
    }

    @Override
    public void setIncomingCallsLimit(int incomingCallsLimit) {
        conf.setIncomingCallsLimit(incomingCallsLimit);
    }

    @Override
    public void setPassword(String password) {
        conf.setPassword(password);
    }

    @Override
    public void setPushNotificationUri(String projectId, String registrationId) {
        // Setting "proj" and "reg1" stores "fcm:proj/reg1", which getPushNotificationUri turns
        // back into "reg1".
        String uri = "fcm:" + projectId + "/" + registrationId;
        conf.setPushNotificationUri(uri);
    }

    @Override
    public void setServerUrl(String serverUrl) {
        conf.setServerUrl(serverUrl);
    }

    @Override
    public void setUserAgentHeader(String userAgentHeader) {
        conf.setUserAgentHeader(userAgentHeader);
    }

    @Override
    public void setUsername(String username) {
        conf.setUsername(username);
    }

    @Override
    public void setValidateCertificates(boolean validateCertificates) {
        conf.setValidateCertificates(validateCertificates);
    }

    @Override
    public void setVendorName(String vendorName) {
        conf.setVendorName(vendorName);
    }
}
