package com.belrazo.isdk.core;

import com.belrazo.mxtracer.OnNativeLogListener;

import java.util.ArrayList;

/**
 * Core action for Binder SDK (C++ implementation)
 *
 */
public interface MxBinderSdkCore {

    /**
     * Return codes of core requests. The numbers must match what the native core sends back, since
     * they are looked up by value.
     */
    public enum  CoreRetCode {
        /**
         * The interface execute done, and returned result successfully.
         */
        RET_DONE(10000),

        /**
         * Pending status for wait listener to get result.
         */
        RET_PENDING(10001),

        /**
         * Error has occurred from core
         */
        RET_ERROR(10002),

        /**
         * The invalid status is for init or null return.
         */
        RET_INVALID(-1);

        /**
         * The raw value the native core uses for this outcome.
         */
        private int mCode;

        CoreRetCode(int code) {
            mCode = code;
        }

        /**
         * Looks a raw core code up among the constants. Any value that is not defined, for example
         * 0, becomes RET_INVALID instead of null, so callers never have to check for null.
         */
        static CoreRetCode fromLong(int value) {
            // Linear scan over the four constants. The first match wins, so codes must stay
            // unique.
            for(CoreRetCode c : CoreRetCode.values()) {
                if(c.getValue() == value) {
                    return c;
                }
            }
            return CoreRetCode.RET_INVALID;
        }

        /**
         * Gives the native code, for example 10000 for RET_DONE. RET_INVALID gives -1.
         */
        public int getValue() {
            return mCode;
        }
    }

    /**
     * The result of a synchronous core request: a parsed return code plus the response body text.
     */
    public static class CoreRequestResult {
        private CoreRetCode retCode;
        private String response;

        /**
         * The raw int code is converted once here. An unknown code is stored as RET_INVALID.
         */
        public CoreRequestResult(int code, String response) {
            super();
            // Never null, because fromLong falls back to RET_INVALID.
            this.retCode = CoreRetCode.fromLong(code);
            this.response = response;
        }

        /**
         * Check for RET_PENDING: in that case the real result comes later through the registered
         * OnCoreResponseListener.
         */
        public CoreRetCode getCode() {
            return retCode;
        }

        /**
         * The body text after the code prefix. It is empty for results built locally on invalid
         * input.
         */
        public String getResponse() {
            return response;
        }
    }
    /**
     * Base response callback from native C++ Core Wrapper to notify client.
     *
     * <p>This client need to implement this interface to pass to C++ Core,
     * when C++ Core response to Client, it will get the listener and notify for
     * ui to update.
     */
    public interface OnCoreResponseListener {

        /**
         * Response callback from C++ Core
         *
         * @param response the string content of response
         * @param requestId the request Id, it correspond to the request ID
         *                   when calling {@link MxBinderSdkCoreWrapper#sendRequest(String, String, boolean)}
         *
         * @see MxBinderSdkCoreWrapper#sendRequest(String, String, boolean)
         */
        public void onResponse(String response, String requestId);
    }

    /**
     * Init the Binder SDK corresponding to the C++ Core initialization.
     *
     * @param nativeLibraryDir The path of native library directory
     * @param appName The application name
     * @param cachePath the cache path of JSON files
     * @param domainUrl The migration server domain
     * @param domainWss The websocket url for cached data used
     * @param isCrossDCEnable Cross Data Center state
     * @param domainResourceURL_CN Data center URL in China
     * @param domainResourceURL_US Data center URL out China
     * @param isLongConnectionPushNotificationOff Turn on or off for long connection push notification
     * @param isSubscriptionDataOff If true, the subscriptions should be always not received.
     * @param domainEmail email domain
     * @param isProxySuccessed if the last connection for proxy is failed
     * @param appVersion the application version
     * @param deviceId the device UUID
     *
     * @return true if init successfully, otherwise false
     */
    public boolean init(
            String nativeLibraryDir,
            String appName,
            String cachePath,
            String domainUrl,
            String domainWss,
            boolean isCrossDCEnable,
            String domainResourceURL_CN,
            String domainResourceURL_US,
            boolean isLongConnectionPushNotificationOff,
            boolean isSubscriptionDataOff,
            String domainEmail,
            boolean isProxySuccessed,
            String appVersion,
            String deviceId);

    /**
     * Init the Binder SDK corresponding to the C++ Core initialization.
     *
     * @param nativeLibraryDir The path of native library directory
     * @param appName The application name
     * @param cachePath the cache path of JSON files
     * @param domainUrl The migration server domain
     * @param domainWss The websocket url for cached data used
     * @param isCrossDCEnable Cross Data Center state
     * @param domainResourceURL_CN Data center URL in China
     * @param domainResourceURL_US Data center URL out China
     * @param isLongConnectionPushNotificationOff Turn on or off for long connection push notification
     * @param isSubscriptionDataOff If true, the subscriptions should be always not received.
     * @param domainEmail email domain
     * @param hasProxy is Proxy enabled
     * @param useHttpProxy is Http Proxy enabled
     * @param useHttpsProxy is Https Proxy enabled
     * @param useSocks5Proxy is Socket5 Proxy enabled
     * @param tryCounts the count for proxy connection attempting
     * @param proxy the proxy setting
     * @param proxyPort the port for proxy
     * @param hasCredentials is authentication enabled for proxy
     * @param proxyName the user name for proxy
     * @param proxyPassword the user password for proxy
     * @param isProxySuccessed if the last connection for proxy is failed
     * @param appVersion application version
     * @param deviceId the device UUID
     *
     * @return true if init successfully, otherwise false
     */
    public boolean init(
            String nativeLibraryDir,
            String appName,
            String cachePath,
            String domainUrl,
            String domainWss,
            boolean isCrossDCEnable,
            String domainResourceURL_CN,
            String domainResourceURL_US,
            boolean isLongConnectionPushNotificationOff,
            boolean isSubscriptionDataOff,
            String domainEmail,
            boolean hasProxy,
            boolean useHttpProxy,
            boolean useHttpsProxy,
            boolean useSocks5Proxy,
            int tryCounts,
            String proxy,
            int proxyPort,
            boolean hasCredentials,
            String proxyName,
            String proxyPassword,
            boolean isProxySuccessed,
            String appVersion,
            String deviceId);

    /**
     * Reconnect the server through proxy
     *
     * @param enableHttpProxy If the http proxy can be used
     * @param enableHttpsProxy If the https proxy can be used
     * @param enableSocks5Proxy If the socket5 proxy can be used
     * @param isAuthentication If the authentication of proxy is enabled
     * @param hasProxy If the proxy can be used
     * @param tryCounts the count of proxy connection attempting
     * @param proxy the proxy address
     * @param proxyPort the port of proxy
     * @param verifyCredentials if the proxy user credentials are verified
     * @param username the user name of proxy
     * @param password the password of proxy
     *
     * @return              Will return the error code if proxy has some problem,
     *                      such as error port format and username/password and etc.
     */
    public long reconnectWithProxy(
            boolean enableHttpProxy,
            boolean enableHttpsProxy,
            boolean enableSocks5Proxy,
            boolean isAuthentication,
            boolean hasProxy,
            int tryCounts,
            String proxy,
            int proxyPort,
            boolean verifyCredentials,
            String username,
            String password);
    /**
     * Cleanup native functions who occupied by the Java Object when release
     * current SDK in init() function.
     */
    public void cleanup();

    /**
     * Specify the native C++ Core log level, and then,
     * you can set your {@code OnNativeLogListener} to get log
     * content when detail logs should be printed.
     *
     * @param level The log level need to be set:
     *              0 - None.
     *              1 - Error.
     *              2 - Warning.
     *              3 - Debug.
     *
     * @see {@code OnNativeLogListener}, {@code MXLogLevel}
     */
    public void setLogLevel(int level);

    /**
     * Set the listener for callbacks of native logs.
     *
     * @param l the event for log status changed.
     */
    public void setOnNativeLogListener(OnNativeLogListener l);


    /**
     * Set the calendar parsing implementation which is used when C++ Core
     * asks the Java layer to resolve event recurrences.
     *
     * @param parser some parse callback interface to parse the calendar string
     *                   in app layer.
     */
    public void setIcalParserImpl(IcalParser parser);

    /**
     * Set reachability network status of platform.
     */
    public boolean setReachabilityNetworkStatus(final int networkStatus);


    /**
     * Send request to C++ Core for pending.
     *
     * <p>As result, C++ Core will send the response by listener which user register by {@code
     * #registerOnResponseListener(String, OnCoreResponseListener)},
     * in API will call the call method when finish pending a request.
     *
     * @param request the request context host
     * @param requestId the unique ID for modular code, which make unique for a kind of request
     *                      register on-response listener on C++ core, and then could easy find next action for
     *                      needed loop operation in response callback.
     * @param isBinary true to send the request as bytes
     * @return Return the error code if request has some problem.
     * @see CoreRetCode#RET_DONE, CoreRetCode#RET_ERROR, CoreRetCode#RET_INVALID and etc.
     */
    public CoreRequestResult sendRequest(String request, String requestId, boolean isBinary);

    /**
     * Register the on response listener, it is used to receive the response from C++ Core
     * asynchronously.
     *
     * @param requestId unique ID for modular code, which make unique for a kind of request
     *                      register on-response listener on C++ core, and then could easy find next action for
     *                      needed loop operation in response callback.
     * @param listener the on Response listener
     */
    public void registerOnResponseListener(final String requestId, OnCoreResponseListener listener);

    /**
     * Unregister the on response listener.
     *
     * @param requestId unique ID for modular code, which make unique for a kind of request
     *                      register on-response listener on C++ core, and then could easy find next action for
     *                      needed loop operation in response callback.
     */
    public void unregisterOnResponseListener(final String requestId);

    /**
     * Retrieve property value with boolean type identified by {@code objectId}
     * and {@code propertyName} if it has.
     *
     * @param objectId the uid of object
     * @param category the category of property item
     * @param propertyName the key path of property item
     * @return the boolean value of the property
     */
    public boolean getPropertyBoolValue(String objectId, String category, String propertyName);

    /**
     * Retrieve property value with integer type identified by {@code objectId}
     * and {@code propertyName} if it has.
     *
     * @param objectId the uid of object
     * @param category the category of property item
     * @param propertyName the key path of property item
     * @return the integer value of the property
     */
    public int getPropertyIntValue(String objectId, String category, String propertyName);

    /**
     * Retrieve property value with long type identified by {@code objectId}
     * and {@code propertyName} if it has.
     *
     * @param objectId the uid of object
     * @param category the category of property item
     * @param propertyName the key path of property item
     * @return the long value of the property
     */
    public long getPropertyLongValue(String objectId, String category, String propertyName);

    /**
     * Retrieve property value with string array type identified by {@code objectId}
     * and {@code propertyName} if it has.
     *
     * @param objectId the uid of object
     * @param category the category of property item
     * @param propertyName the key path of property item
     * @return the string array value of the property
     */
    public ArrayList<String> getPropertyStringArrayValue(String objectId,
                                                         String category, String propertyName);

    /**
     * Retrieve property value with string type identified by {@code objectId}
     * and {@code propertyName} if it has.
     *
     * @param objectId the uid of object
     * @param category the category of property item
     * @param propertyName the key path of property item
     * @return the string value of the property
     */
    public String getPropertyStringValue(String objectId, String category, String propertyName);

}
