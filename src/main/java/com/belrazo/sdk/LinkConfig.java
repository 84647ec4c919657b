/*
 * Settings holder for linking: a certificate common name, a certificate organization and a flag
 * about bad certificates, read and written only through its accessors.
 */
package com.belrazo.sdk;

public class LinkConfig {
    private String certCommonName;
    private String certOrganization;
    /**
     * Starts false until setIgnoreBadCert(true) is called.
     */
    private boolean ignoreBadCert;

    public String getCertCommonName() {
        return certCommonName;
    }

    public String getCertOrganization() {
        return certOrganization;
    }

    public boolean isIgnoreBadCert() {
        return ignoreBadCert;
    }

    public void setCertCommonName(String certCommonName) {
        this.certCommonName = certCommonName;
    }

    public void setCertOrganization(String certOrganization) {
        this.certOrganization = certOrganization;
    }

    public void setIgnoreBadCert(boolean ignoreBadCert) {
        this.ignoreBadCert = ignoreBadCert;
    }
}
