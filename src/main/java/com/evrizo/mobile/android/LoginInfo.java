/*
 * Holds a server address, ticket and account for one login. Values come from setters or from the
 * PreferenceStore constructor, and equals compares all three.
 */
package com.evrizo.mobile.android;

import android.text.TextUtils;

import com.evrizo.mobile.android.PreferenceStore.PreferenceKey;

public class LoginInfo {
    private String serverAddress;
    private String ticket;
    private String account;

    public LoginInfo() {
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public String getAccount() {
        return account;
    }

    public String getTicket() {
        return ticket;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Compares ticket, then server address, then account with TextUtils.equals, so two nulls
     * match. The first mismatch returns false, and a null or non-LoginInfo argument is never
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof LoginInfo) {
            LoginInfo that = (LoginInfo) obj;

            if (!TextUtils.equals(this.ticket, that.getTicket()))
                return false;

            if (!TextUtils.equals(this.serverAddress, that.getServerAddress()))
                return false;

            if (!TextUtils.equals(this.account, that.getAccount()))
                return false;
            return true;
        }

        return false;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /**
     * With a null store, all three fields stay null. Missing keys give "" instead, so an instance
     * read from empty preferences has ticket "" and is not equal to a no-argument instance whose
     * ticket is null. The account is never read here.
     */
    public LoginInfo(PreferenceStore prefs) {
        if (prefs != null) {
            this.ticket = prefs.getString(PreferenceKey.Ticket, "");
            this.serverAddress = prefs.getString(PreferenceKey.ServerAddress, "");
        }
    }

}
