package com.belrazo.sdk.common;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.app.BizServerProvider;

import org.apache.commons.lang3.StringUtils;

/**
 * SDK BizServerFactory
 *
 */

public class SDKBizServerFactory implements BizServerFactory {

    private final String domain;
    private final String domainUrl;
    private final String wssUrl;

    private SdkBizServerProvider provider;

    /**
     * Constructor of SDKBizServerFactory
     *
     * @param domain server domain
     */
    public SDKBizServerFactory(String domain) {
        this.domain = domain;
        this.domainUrl = null;
        this.wssUrl = null;
    }

    /**
     * Constructor of SDKBizServerFactory
     *
     * @param url  url address
     * @param wssUrl wssUrl address
     */
    public SDKBizServerFactory(String url, String wssUrl) {
        this.domain = null;
        this.domainUrl = url;
        this.wssUrl = wssUrl;
    }

    @Override
    public BizServerProvider getProvider() {
        // Double-checked creation. The lock is the provider class object, so it is shared by every
        // factory instance.
        if (provider == null) {
            synchronized (SdkBizServerProvider.class) {
                if (provider == null)
                    provider = new SdkBizServerProvider();
            }
        }
        return provider;
    }

    private class SdkBizServerProvider implements BizServerProvider {

        @Override
        public String getDomainEmail() {
            return SDKConstant.BINDER_EMAIL_DOMAIN;
        }

        @Override
        public String getDomainUrl() {
            if (!StringUtils.isEmpty(domain)) {
                return "https://" + domain;
            }
            return domainUrl;
        }

        @Override
        public String getUserAgent() {
            return "Chat SDK";
        }

        @Override
        public String getResourceServerCN() {
            // && binds tighter than ||, so this is true when either the domain or the URL is
            // non-empty and ends with the suffix. The same test chooses the US server below.
            if (!StringUtils.isEmpty(domain) && domain.endsWith("regionhost.example") ||
                    !StringUtils.isEmpty(domainUrl) && domainUrl.endsWith("regionhost.example")) {
                return "https://rscn.regionhost.example";
            } else {
                return "https://rscn.sdkhost.example";
            }
        }

        @Override
        public String getResourceServerUS() {
            if (!StringUtils.isEmpty(domain) && domain.endsWith("regionhost.example") ||
                    !StringUtils.isEmpty(domainUrl) && domainUrl.endsWith("regionhost.example")) {
                return "https://rsc.regionhost.example";
            } else {
                return "https://rsc.sdkhost.example";
            }
        }

        @Override
        public int getVersionCode() {
            return 200407;
        }

        @Override
        public String getWssUrl() {
            // Mirrors getDomainUrl: a configured domain always overrides the explicit WSS URL.
            if (!StringUtils.isEmpty(domain)) {
                return "wss://" + domain;
            }
            return wssUrl;
        }

        @Override
        public boolean isCrossDCEnabled() {
            return false;
        }
    }

}
