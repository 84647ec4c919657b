/*
 * Builds session credentials from the user name, domain, ticket and server address saved in the
 * preference store, each read as an empty string when unset.
 */
package com.evrizo.mobile.android.api.client;

import com.evrizo.mobile.android.PreferenceStore;

public class DefaultSessionCredentials extends SessionCredentials {
    public DefaultSessionCredentials() {
        super(PreferenceStore.getInstance().getString(
                        PreferenceStore.PreferenceKey.UserName, ""), PreferenceStore
                        .getInstance().getString(
                                PreferenceStore.PreferenceKey.UserDomain, ""),
                PreferenceStore.getInstance().getString(
                        PreferenceStore.PreferenceKey.Ticket, ""),
                PreferenceStore.getInstance().getString(
                        PreferenceStore.PreferenceKey.ServerAddress, ""));
    }

    /**
     * Reads the preference on every call, so a domain saved after construction is still returned.
     */
    @Override
    public String getDomain() {
        return PreferenceStore.getInstance().getString(
                PreferenceStore.PreferenceKey.UserDomain, "");
    }
}
