/*
 * Exposes the native credentials type under the SDK package, built from a login and a password.
 */
package com.evrizo.engine.sdk.impl;

public class UserCredentials extends com.evrizo.engine.UserCredentials {

    public UserCredentials(String login, String password) {
        super(login, password);
    }
}
