/*
 * Abstract credential holder whose subclasses decide how the domain is obtained.
 */
package com.evrizo.mobile.android.api.client;

public abstract class SessionCredentials {

    public SessionCredentials(String username, String domain, String ticket,
                              String serverAddress) {
    }

    public abstract String getDomain();

}
