package com.belrazo.isdk;

import android.os.Bundle;

import com.belrazo.isdk.core.IcalParser;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.ILogger;

import java.util.ArrayList;

/**
 * Define the main functionality for mxbinder sdk.
 *
 */
public interface MxBinderSdk {

    /**
     * The user's session state. Listeners receive it through
     * OnUserStateListener.onUserStateChanged.
     */
    public enum UserState {
        /**
         * The default before any state has been reported.
         */
        NONE,

        /**
         * User has not logged, means can't read/write until login success, and no
         * data in local cache database.
         */
        OFFLINE,

        /**
         * User has logged, and can read/write any data in time.
         */
        ONLINE,

        /**
         * User state restored from the local cache data on disk.
         */
        WEAK_FROM_DISK,

        /**
         * Synchronized with server after weak from disk
         */
        SYNC_WITH_SERVER,
    }

    /**
     * Connection state sent to OnConnectionStateListener. RECONNECTING follows a lost connection,
     * while CONNECTING is the first attempt.
     */
    public enum ConnectionState {
        NONE,

        /**
         * Trying to connect the server.
         */
        CONNECTING,

        /**
         * Disconnected from server
         */
        DISCONNECTED,

        /**
         * Already connected
         */
        CONNECTED,

        /**
         * Connection was lost, trying to connect the server again.
         */
        RECONNECTING,
    }

    /**
     * Each error category carries a numeric code spaced by tens. Compare by getCode() rather than
     * ordinal, since codes and positions differ.
     */
    public enum ConnectionErrorType {
        /**
         * No error. Sent together with states that are not failures.
         */
        NONE(0),

        ERROR_TYPE_APPLICATION(10),

        ERROR_TYPE_NETWORK(20),

        ERROR_TYPE_PROXY(30),

        ERROR_TYPE_SYSTEM(40),

        ERROR_TYPE_PROTOBUF(50);

        /**
         * The numeric code of the category, fixed by its constant.
         */
        private int mCode;

        ConnectionErrorType(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }

    /**
     * The reason codes are not in ascending order: 13, 9, 4, then 100. Map them by getCode(),
     * never by ordinal().
     */
    public enum ConnectionErrorReason {
        /**
         * No specific reason is given.
         */
        NONE(0),

        PROXY_PASSWD(13),

        PROXY_FAILED(9),

        PROXY_DENIED(4),

        /**
         * Any reason not covered by the proxy-specific constants above.
         */
        OTHER(100);

        /**
         * The numeric code of the reason, fixed by its constant.
         */
        private int mCode;

        ConnectionErrorReason(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }

    /**
     * The network type of app
     */
    public enum NetworkType {
        /**
         * The codes run from 0 to 3 and match the declaration order. They are what the core
         * receives for network status.
         */
        NONE(0),
        WIFI(1),
        WAN(2),
        MOBILE(3);

        /**
         * The numeric network type code.
         */
        private int mCode;

        NetworkType(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }

    /**
     * The values match the native core levels (0 None, 1 Error, 2 Warning, 3 Debug), so getValue()
     * can be passed straight to the core's setLogLevel(int).
     */
    public enum LogLevel {
        /**
         * Turns logging off.
         */
        NONE(0),

        ERROR(1),

        /**
         * Might has issue.
         */
        WARN(2),

        /**
         * Debug mode
         */
        DEBUG(3);

        /**
         * The level number handed to the native layer.
         */
        int value;

        LogLevel(int level) {
            value = level;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * If the user has verified its primary email address
     */
    public enum EmailVerifiedState {
        /**
         * The primary email address has not been verified yet.
         */
        NOT_VERIFIED,

        VERIFIED,
    }

    /**
     * User state listener
     */
    public interface OnUserStateListener {
        /**
         * When user state is changed, core will notify ui to refresh in time.
         *
         * @param newState The new user state
         */
        public void onUserStateChanged(UserState newState, int code);
    }

    /**
     * Called when an upload exceeds a storage limit. The size variant gives the limit in megabytes
     * and the type of resource.
     */
    public interface OnStorageUsageListener {
        /**
         * The limit is given in MB, not bytes.
         */
        void onResourceUploadExceedSizeLimitation(int limitInMB, String type);

        /**
         * Details of the monthly limit come as a Bundle.
         */
        void onResourceUploadExceedMonthlyLimitation(Bundle option);
    }

    /**
     * Reports organization state changes by name and state string.
     */
    public interface OnUserOrgStateListener {
        /**
         * The current organization state has changed.
         * @param orgName the name of organization
         * @param state the state of organization
         */
        void onUserOrgStateChanged(String orgName, String state);
    }

    /**
     * Connection state listener
     */
    public interface OnConnectionStateListener {
        /**
         * reason and errorType may be NONE when the change is not caused by an error.
         */
        public void onConnectionStateChanged(ConnectionState newState,
                                             ConnectionErrorReason reason,
                                             ConnectionErrorType errorType);
    }

    /**
     * General response listener
     */
    public interface OnResponseListener {
        /**
         * id lets one listener tell apart the responses to different requests.
         */
        public void onResponse(JsonResponse resp, String id);
    }

    /**
     * Subscribe response listener
     */
    public interface OnSubscribeListener extends OnResponseListener {
        /**
         * Stub method of subscript response listener
         */
        public void onExecute(JsonResponse subInfo, String subType);
    }

    /**
     * Events listener for binder sdk
     */
    public interface OnEventsListener {
        /**
         * Indicate the sdk is initializing.
         */
        void onInitializing();

        /**
         * Indicate the sdk is initialized.
         */
        void onInitDone();
    }

    /**
     * On notification listener
     */
    public interface OnNotificationListener {
        /**
         * When notification is received.
         *
         * @param option the related data parameters
         */
        void onNotification(Bundle option);
    }

    /**
     * Init the Binder SDK, just call this once at the very first time when app start up
     *
     * @param config the configuration of binder sdk, please see {@link BinderSdkConfig}
     */
    public void init(BinderSdkConfig config);

    /**
     * Reconnect the network with proxy for server
     * @param config the proxy config
     */
    public void reconnectWithProxy(BinderSdkProxyConfig config);

    /**
     * Init IcalParser interface implementation.
     * @param parser for parsing the ics data.
     */
    public void setIcalParserImpl(final IcalParser parser);

    /**
     * Notify the sdk that the app moved to background.
     */
    public void setAppBackground();

    /**
     * Stub method for clean sdk datas.
     *
     * @hide
     */
    public void cleanup();

    /**
     * Set client log level.
     *
     * @param level The sdk log level
     */
    public void setLogLevel(LogLevel level);

    /**
     * Set extra logger after init.
     *
     * @param logger the log tool.
     */
    public void setLogger(ILogger logger);

    /**
     * Upload crash report to server
     *
     * @param toPath The path of crash report
     */
    public void uploadCrashReport(String toPath);

    /**
     * Update Device Token token to server
     *
     * @param deviceId The device Id
     */
    public void updateDeviceToken(String deviceId);

    /**
     * Set OnNotificationListener
     * @param l the OnNotificationListener
     */
    public void setOnNotificationListener(OnNotificationListener l);

    /**
     * Add the user state listener to this SDK
     *
     * @param l The user state listener
     */
    public void addUserStateListener(OnUserStateListener l);

    /**
     * Remove the exited user state listener from sdk
     *
     * @param l The user state listener will be removed from SDK
     */
    public void removeUserStateListener(OnUserStateListener l);

    /**
     * Add connection state listener
     *
     * @param l The connection state listener
     */
    public void addConnectionStateListener(OnConnectionStateListener l);

    /**
     * Remove connection state from sdk
     *
     * @param l The connection state listener will be removed from SDK
     */
    public void removeConnectionStateListener(OnConnectionStateListener l);

    /**
     * Set the user organization state listener
     * @param l the user organization state listener
     */
    public void setOnUserOrgStateListener(OnUserOrgStateListener l);

    /**
     * Set listener of storage usage
     * @param l the storage usage listener
     */
    public void setOnStorageUsageListener(OnStorageUsageListener l);

    /**
     * Add the events listener
     * @param l the events listener
     */
    public void addEventListener(OnEventsListener l);

    /**
     * Remove the events listener
     * @param l the events listener
     */
    public void removeEventListener(OnEventsListener l);


    /**
     * Send bytes request to server, if we don't care the response, just set it to null.
     *
     * @param req           the request message
     * @param listener      the response listener
     * @return              the response message
     */
    public JsonResponse sendBytesRequest(JsonRequest req, OnResponseListener listener);

    /**
     * Send request to server
     *
     * @param request the request message
     * @param listener the response listener
     * @return the response message
     */
    public JsonResponse sendRequest(JsonRequest request, OnResponseListener listener);

    /**
     * Send request to server for long connection
     *
     * @param request the request message
     */
    public void sendLongRequest(JsonRequest request);

    /**
     * Unregister the long request
     *
     * @param request The request need to unregister
     */
    public void unregisterLongRequest(JsonRequest request);

    /**
     * Registers the listener of a long request's snapshot (onExecute) and pushes (onResponse)
     * under its request id, before sendLongRequest sends it.
     */
    public void registerSubscribeListener(String requestId, OnSubscribeListener listener);

    public void unregisterSubscribeListener(String requestId);

    /**
     * Returns true if the user has logged in.
     */
    public boolean isLoggedIn();

    /**
     * Check if network is available
     *
     * @return true if network is available
     */
    public boolean isNetworkAvailable();

    /**
     * Save local cached data from memory to disk.
     */
    public void saveCacheToDisk();

    /**
     * Statistic user enter app
     */
    public void statisticUserEnterForground();

    /**
     * Get the temporary folder of resource.
     * @return the resource temporary folder
     */
    public String getResourceTempFolder();

    /**
     * Get current user id
     * @return the user id
     */
    public String getUserId();

    /**
     * Get current user state
     *
     * @return the user state
     */
    UserState getUserState();

    /**
     * Get current connection state
     *
     * @return the connection state
     */
    ConnectionState getConnectionState();

    /**
     * Send notification off or on mode setting for special request.
     * @param off True means turn on the off mode, it will never received the response of request
     *            when this mode is on.
     *            False means turn off the off mode
     * @param requestType     The request type
     */
    void setSendNotificationOff(String requestType, boolean off);

    /**
     * Return current request transmission state
     * @param requestType    The request type
     * @return True means this request can't receive responses in current pattern.
     *         False means we should received this response
     */
    boolean isSendNotificationOff(String requestType);

    /**
     * Get property value with boolean type identified by {@code objectId}
     * and {@code propertyName} if it has.
     *
     * @param objectId the uid of object
     * @param category the category of property item
     * @param propertyName the key path of property item
     *
     * @return the boolean value of the property
     */
    public boolean getPropertyBoolValue(String objectId, String category, String propertyName);

    /**
     * Get property value with integer type identified by {@code objectId}
     * and {@code propertyName} if it has.
     *
     * @param objectId the uid of object
     * @param category the category of property item
     * @param propertyName the key path of property item
     *
     * @return the integer value of the property
     */
    public int getPropertyIntValue(String objectId, String category, String propertyName);

    /**
     * Get property value with long type identified by {@code objectId}
     * and {@code propertyName} if it has.
     *
     * @param objectId the uid of object
     * @param category the category of property item
     * @param propertyName the key path of property item
     *
     * @return the long value of the property
     */
    public long getPropertyLongValue(String objectId, String category, String propertyName);

    /**
     * Get property value with string array type identified by {@code objectId}
     * and {@code propertyName} if it has.
     *
     * @param objectId the uid of object
     * @param category the category of property item
     * @param propertyName the key path of property item
     *
     * @return the string array value of the property
     */
    public ArrayList<String> getPropertyStringArrayValue(String objectId,
                                                         String category,
                                                         String propertyName);

    /**
     * Get property value with string type identified by {@code objectId}
     * and {@code propertyName} if it has.
     *
     * @param objectId the uid of object
     * @param category the category of property item
     * @param propertyName the key path of property item
     *
     * @return the string value of the property
     */
    public String getPropertyStringValue(String objectId, String category, String propertyName);
}
