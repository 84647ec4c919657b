package com.belrazo.isdk;

/**
 * The configuration of binder sdk, passed to {@link MxBinderSdk#init(BinderSdkConfig)}
 * when the application initializes the binder sdk.
 *
 * <p>{@code LONG connection push notification} is a mechanism which used the
 * SSL/TCP connection to receive the push notification from server side.
 */
public class BinderSdkConfig {
    /**
     * The application name
     */
    public String appName;
    /**
     * Passed to the core as the cache path for its JSON files.
     */
    public String cachePath;
    public String domainWss;
    public String domainUrl;
    public boolean isCrossDCEnable;    // Is the connection cross data center?
    /**
     * The resource locator
     */
    public String domainResourceURL_CN;    // The resource data center URL in China
    public String domainResourceURL_US;    // The recource data center URL out China
    /**
     * When true, push notifications are not delivered over the long-lived SSL/TCP connection.
     */
    public boolean isLongConnectionPushNotificationOff;
    public boolean isSubscriptionDataOff;   // If true, the subscriptions should be always not received.
    public String domainEmail;
    public boolean hasProxy;
    /**
     * Proxy settings to use when hasProxy is set.
     */
    public BinderSdkProxyConfig proxyConfig;
    public String nativeLibraryDir;
    /**
     * Certificate settings for the connection.
     */
    public BinderSdkCertConfig certConfig;

    /**
     * Null proxyConfig prints as "n/a". Nested configs print through their own toString.
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append("appName=[" + appName + "]")
                .append(", cachePath=[" + cachePath + "]")
                .append(", domainWss=[" + domainWss + "]")
                .append(", domainUrl=[" + domainUrl + "]")
                .append(", isCrossDCEnable=[" + isCrossDCEnable + "]")
                .append(", domainResourceURL_CN=[" + domainResourceURL_CN + "]")
                .append(", domainResourceURL_US=[" + domainResourceURL_US + "]")
                .append(", isLongConnectionPushNotificationOff=[" + isLongConnectionPushNotificationOff + "]")
                .append(", isSubscriptionDataOff=[" + isSubscriptionDataOff + "]")
                .append(", domainEmail=[" + domainEmail + "]")
                .append(", hasProxy=[" + hasProxy + "]")
                .append(", proxy config=[" + (proxyConfig == null ? "n/a" : proxyConfig.toString()) + "]")
                .append("nativeLibraryDir=[" + nativeLibraryDir + "]")
                .toString();
    }
}
