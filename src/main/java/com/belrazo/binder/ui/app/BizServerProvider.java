/*
 * Declares getters for server URLs, the CN and US resource servers, the user agent, the email
 * domain, the version code and a cross-DC flag.
 */
package com.belrazo.binder.ui.app;

public interface BizServerProvider {

    String getDomainUrl();

    String getWssUrl();

    String getResourceServerCN();

    String getResourceServerUS();

    String getUserAgent();

    String getDomainEmail();

    int getVersionCode();

    boolean isCrossDCEnabled();
}
