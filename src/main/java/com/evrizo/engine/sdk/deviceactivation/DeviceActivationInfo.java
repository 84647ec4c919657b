/*
 * Holds the user id, domain, ticket and base URL produced by a successful device activation; there
 * are no setters, so the values cannot change after construction.
 */
package com.evrizo.engine.sdk.deviceactivation;

public class DeviceActivationInfo {

    private String userId;
    private String domain;
    private String ticket;
    private String baseUrl;

    public DeviceActivationInfo(String userId, String domain, String ticket, String baseUrl) {
        this.userId = userId;
        this.domain = domain;
        this.ticket = ticket;
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getDomain() {
        return domain;
    }

    public String getTicket() {
        return ticket;
    }

    public String getUserId() {
        return userId;
    }
}
