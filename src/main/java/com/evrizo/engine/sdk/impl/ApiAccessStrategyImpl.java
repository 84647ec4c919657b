/*
 * Supplies fixed server, ticket, domain and user id values to the engine through ApiAccessStrategy
 * getter overrides.
 */
package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.ApiAccessStrategy;

public class ApiAccessStrategyImpl extends ApiAccessStrategy {

    private String server;
    private String ticket;
    private String domain;
    private String userId;

    /**
     * The argument order is server, ticket, domain, userId, unlike DeviceActivationInfo's userId,
     * domain, ticket, baseUrl; all four are strings, so a swap compiles silently.
     */
    public ApiAccessStrategyImpl(String server, String ticket, String domain, String userId) {
        this.server = server;
        this.ticket = ticket;
        this.domain = domain;
        this.userId = userId;
    }

    @Override
    public String getDomain() {
        return this.domain;
    }

    @Override
    public String getServer() {
        return this.server;
    }

    @Override
    public String getTicket() {
        return this.ticket;
    }

    @Override
    public String getUserId() {
        return this.userId;
    }
}
