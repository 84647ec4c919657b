package com.evrizo.engine.sdk;

import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;

/*!
 \brief This interface enables authentication resources setting and retrieval, allows Push Notification support, update state for Push-Notification and Identity service support
 */
public interface Configuration {
    /**
     * Application and vendor names identify this client to the server.
     */
    void setApplicationName(String applicationName);
    void setVendorName(String vendorName);

    String getApplicationName();
    String getVendorName();
    /**
     * Read-only here; there is no setter, so the SIP instance id is fixed by the engine.
     */
    String getSipInstanceId();
    String getUserAgentHeader();
    /**
     * Overrides the User-Agent header value sent with requests.
     */
    void setUserAgentHeader(String userAgentHeader);

    /*!
     \brief User name to authenticate sign-in.
     */
    String getUsername();
    /**
     * Used with the password for sign-in unless an authentication token is set.
     */
    void setUsername(String username);
    /*!
     \brief User password to authenticate sign-in.
     */
    String getPassword();
    /**
     * Not needed when an authentication token is provided.
     */
    void setPassword(String password);
    /*!
     \brief Server URL to resolve the authentication..
     */
    void setServerUrl(String serverUrl);
    /**
     * Returns the URL last given to setServerUrl.
     */
    String getServerUrl();
    /*!
     \brief Whether server certificates are validated.
     */
    boolean getValidateCertificates();
    /**
     * The store at getCertificateStorePath holds the root authorities that certificates are
     * checked against.
     */
    void setValidateCertificates(boolean validateCertificates);
    /*!
     \brief Full-path to a root certification authority storage (*.pem)
     */
    String getCertificateStorePath();
    /*!
     \brief Full-path to a root certification authority storage (*.pem)
     */
    void setCertificateStorePath(String certificateStorePath);
    /*!
     \brief Token that if provided will be used for authentication in a way that neither username nor password are needed
     */
    void setAuthenticationToken(String authenticationToken);

    /*!
     \brief Get maximum allowed number of incoming calls supported by the Engine during call-processing.
     */
    int getIncomingCallsLimit();
    /*!
     \brief Set maximum allowed number of incoming calls supported by the Engine during call-processing.
     */
    void setIncomingCallsLimit(int incomingCallsLimit);
    /*!
     \brief Set push notification support on the Engine
     */
    void setPushNotificationUri(String uri, String type);

    /**
     * Returns only the URI; the type given with it in setPushNotificationUri has no getter.
     */
    String getPushNotificationUri();
    /*!
     \brief Update the state for push notification "Identify service" for incoming call scenario.
     */
    void setDeviceActivationInfo(DeviceActivationInfo deviceActivationInfo);
    /*!
     \brief Get the state for push notification "Identify service" for incoming call scenario.
     */
    DeviceActivationInfo getDeviceActivationInfo();
    /*!
     \brief Provides validation\print state for current push notification "Identify service" state.
     */
    boolean hasDeviceActivationInfo();

}
