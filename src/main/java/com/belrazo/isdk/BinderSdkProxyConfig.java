/*
 * Holds proxy settings as plain public fields that are stored without validation.
 * BinderSdkConfig's toString embeds this class's toString, which prints every field; the password
 * prints as "***" when set and as "null" when absent.
 */
package com.belrazo.isdk;

/**
 * Proxy configuration collection
 */
public class BinderSdkProxyConfig {
    public boolean httpEnabled;
    public boolean socket5Enabled;
    public boolean httpsEnabled;
    public boolean isSuccessed;
    public int tryCounts;
    public String proxy;
    public int port;
    public boolean authentication;
    public String name;
    public String pass;

    /**
     * Lists every field in declaration order, with each value wrapped in brackets.
     * The password value is masked.
     */
    @Override
    public String toString() {
        // The pass value stays null when unset because string concatenation turns a null reference
        // into the text "null", so output shows whether a password exists without revealing it.
        return ""
                + "httpEnabled=[" + httpEnabled + "]"
                + ", socket5Enabled=[" + socket5Enabled + "]"
                + ", httpsEnabled=[" + httpsEnabled + "]"
                + ", isSuccessed=[" + isSuccessed + "]"
                + ", tryCounts=[" + tryCounts + "]"
                + ", proxy=[" + proxy + "]"
                + ", port=[" + port + "]"
                + ", authentication=[" + authentication + "]"
                + ", name=[" + name + "]"
                + ", pass=[" + (pass == null ? null : "***") + "]";
    }
}
