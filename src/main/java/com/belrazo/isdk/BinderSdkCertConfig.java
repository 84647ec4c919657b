package com.belrazo.isdk;

/**
 * Certificate configuration for the binder sdk connection.
 */
public class BinderSdkCertConfig {
    public String certOrgnization;  // "company Inc."
    public String certCommonName;   // "common name"
    /**
     * When true, the connection ignores certificate checks instead of failing on a bad
     * certificate.
     */
    public boolean ignorBadCert;

    /**
     * Brackets mark the start and end of each value, so empty or space-padded strings stay visible
     * in logs.
     */
    @Override
    public String toString() {
        return "certOrgnization=[" + certOrgnization + "]"
                + ", certCommonName=[" + certCommonName + "]"
                + ", IgnorBadCert=[" + ignorBadCert + "]";
    }
}
