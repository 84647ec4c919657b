/*
 * Bridges the Java SDK layer to a native core through JNI methods that all take a handle returned
 * by nativeInit. A zero handle means init was never called, failed or was undone by cleanup, and
 * each native-backed method checks it first and returns a sentinel instead. Synchronous requests
 * go through sendRequest, which splits the native reply into a status code and a body.
 * Asynchronous replies arrive through onResponse and are routed by request id to listeners kept in
 * a map. The native side also calls onGetRecurrenceEvents, which delegates to the installed
 * IcalParser. init must run before the request, property and proxy methods can reach the core.
 */
package com.belrazo.isdk.core;

import com.belrazo.isdk.util.Log;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXNativeLogTracer;
import com.belrazo.mxtracer.OnNativeLogListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MxBinderSdkCoreWrapper implements MxBinderSdkCore {

    private static final String TAG = "MxBinderSdkCoreWrapper";

    /**
     * While false, sendRequest skips logging the request text and id.
     */
    private static boolean DEBUG = false;

    /**
     * Used only by onGetRecurrenceEvents; while null, recurrence callbacks get a null result.
     */
    private IcalParser mIcalParser;

    /**
     * Keyed by request id strings; one listener per id, and registering the same id again replaces
     * the earlier listener.
     */
    private HashMap<Object, OnCoreResponseListener> mOnRespListeners =
            new HashMap<Object, OnCoreResponseListener>();

    /**
     * Passed to nativeInit and configured by setLogLevel and setOnNativeLogListener; cleanup sets
     * it to null, after which both of those skip it.
     */
    private MXNativeLogTracer mClientLogTracer = new MXNativeLogTracer();
    /**
     * Zero until init succeeds and again after cleanup; every native call passes this value back
     * to the core.
     */
    private long mNativePointer = 0;

    public MxBinderSdkCoreWrapper() {
    }

    @Override
    public void cleanup() {
        Log.d(TAG, "cleanup mNativePointer=" + mNativePointer);
        // A second cleanup finds the handle already zero and skips nativeUninit, but the listener
        // map is still cleared.
        if (mNativePointer != 0) {
            nativeUninit(mNativePointer);
            // the native core is released, don't use the stale pointer anymore
            mNativePointer = 0;
            // From here on setLogLevel and setOnNativeLogListener no longer touch a tracer.
            mClientLogTracer = null;
        }

        // release all listeners
        mOnRespListeners.clear();
    }

    private native boolean nativeGetPropertyBoolValue(long nativePointer, String objectId, String category,
            String propertyName);

    @Override
    public boolean getPropertyBoolValue(String objectId, String category, String propertyName) {
        // Argument checks run before the handle check; both failures return false, so a caller
        // cannot tell them apart from a stored false.
        if (propertyName != null && objectId != null) {
            if (mNativePointer == 0) {
                Log.e(TAG, "getPropertyBoolValue invalid native pointer");
                return false;
            }
            // A null category is sent to the core as an empty string; the other getters do the
            // same.
            if (category == null) {
                category = "";
            }
            return nativeGetPropertyBoolValue(mNativePointer, objectId, category, propertyName);
        }
        Log.e(TAG, "getPropertyBoolValue invalid objectId or propertyName!");
        return false;
    }

    private native int nativeGetPropertyIntValue(long nativePointer, String objectId, String category,
            String propertyName);

    @Override
    public int getPropertyIntValue(String objectId, String category, String propertyName) {
        if (propertyName != null && objectId != null) {
            if (mNativePointer == 0) {
                Log.e(TAG, "getPropertyIntValue invalid native pointer");
                // -1 marks failure here, which a caller cannot distinguish from a stored value of
                // -1.
                return -1;
            }
            if (category == null) {
                category = "";
            }

            return nativeGetPropertyIntValue(mNativePointer, objectId, category, propertyName);
        }
        Log.e(TAG, "getPropertyIntValue invalid objectId or propertyName!");
        return -1;
    }

    private native long nativeGetPropertyUInt64Value(long nativePointer, String objectId, String category,
            String propertyName);

    @SuppressWarnings("ConstantConditions")
    @Override
    public long getPropertyLongValue(String objectId, String category, String propertyName) {
        if (propertyName != null && objectId != null) {
            if (mNativePointer == 0) {
                Log.e(TAG, "getPropertyLongValue invalid native pointer");
                return -1;
            }
            if (category == null) {
                category = "";
            }
            // The core reads an unsigned 64-bit value into a signed Java long, so values above
            // Long.MAX_VALUE come back negative; 2^63 arrives as -9223372036854775808.
            return nativeGetPropertyUInt64Value(mNativePointer, objectId, category, propertyName);
        }
        Log.e(TAG, "getPropertyLongValue invalid objectId or propertyName!");
        return -1;
    }

    private native String[] nativeGetPropertyStringArrayValue(long nativePointer, String objectId, String category,
            String propertyName);

    @SuppressWarnings("ConstantConditions")
    @Override
    public ArrayList<String> getPropertyStringArrayValue(String objectId, String category, String propertyName) {
        if (propertyName != null && objectId != null) {
            if (mNativePointer == 0) {
                Log.e(TAG, "getPropertyStringArrayValue invalid native pointer");
                return null;
            }
            if (category == null) {
                category = "";
            }
            // The native array is copied into a new list in the same order; an empty array gives
            // an empty list, unlike the null returned for bad arguments or a missing handle.
            ArrayList<String> list = new ArrayList<String>();
            String[] strings = nativeGetPropertyStringArrayValue(mNativePointer, objectId, category, propertyName);
            for (String s : strings) {
                list.add(s);
            }
            return list;
        }
        Log.e(TAG, "getPropertyStringArrayValue invalid objectId or propertyName!");
        return null;
    }

    private native String nativeGetPropertyStringValue(long nativePointer, String objectId, String category,
            String propertyName);

    @SuppressWarnings("ConstantConditions")
    @Override
    public String getPropertyStringValue(String objectId, String category, String propertyName) {
        if (propertyName != null && objectId != null) {
            // Returns null both for a missing handle and for invalid arguments.
            if (mNativePointer == 0) {
                Log.e(TAG, "getPropertyStringValue invalid native pointer");
                return null;
            }
            if (category == null) {
                category = "";
            }
            return nativeGetPropertyStringValue(mNativePointer, objectId, category, propertyName);
        }
        Log.e(TAG, "getPropertyStringValue invalid objectId or propertyName!");
        return null;
    }

    /**
     * The native signature takes domainWss before domainUrl, the reverse of the public init, so
     * both overloads swap the two when calling it. hasProxyConfig tells the core which overload
     * was used.
     */
    private native long nativeInit(
            String nativeLibraryDir,
            String appName,
            String cachePath,
            String domainWss,
            String domainUrl,
            boolean isCrossDCEnable,
            String domainResourceURL_CN,
            String domainResourceURL_US,
            boolean isLongConnectionPushNotificationOff,
            boolean isSubscriptionDataOff,
            String domainEmail,
            MXNativeLogTracer clientLogTracer,
            boolean hasProxyConfig,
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

    @Override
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
            String deviceId) {
        Log.d(TAG, "nativeLibraryDir=" + nativeLibraryDir);
        // This overload sends hasProxyConfig false with zero, false and empty-string proxy fields,
        // but still forwards isProxySuccessed, appVersion and deviceId.
        mNativePointer = nativeInit(
                nativeLibraryDir,
                appName,
                cachePath,
                domainWss,
                domainUrl,
                isCrossDCEnable,
                domainResourceURL_CN,
                domainResourceURL_US,
                isLongConnectionPushNotificationOff,
                isSubscriptionDataOff,
                domainEmail,
                mClientLogTracer,
                false,
                false,
                false,
                false,
                false,
                0,
                "",
                0,
                false,
                "",
                "",
                isProxySuccessed,
                appVersion,
                deviceId);
        // Success is judged only by a non-zero handle; a zero return leaves every other method in
        // its not-initialized branch.
        return mNativePointer != 0;
    }

    @Override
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
            String deviceId) {
        Log.d(TAG, "nativeLibraryDir=" + nativeLibraryDir);
        // This overload sends hasProxyConfig true and forwards every proxy value unchanged,
        // credentials included.
        mNativePointer = nativeInit(
                nativeLibraryDir,
                appName,
                cachePath,
                domainWss,
                domainUrl,
                isCrossDCEnable,
                domainResourceURL_CN,
                domainResourceURL_US,
                isLongConnectionPushNotificationOff,
                isSubscriptionDataOff,
                domainEmail,
                mClientLogTracer,
                true,
                hasProxy,
                useHttpProxy,
                useHttpsProxy,
                useSocks5Proxy,
                tryCounts,
                proxy,
                proxyPort,
                hasCredentials,
                proxyName,
                proxyPassword,
                isProxySuccessed,
                appVersion,
                deviceId);
        return mNativePointer != 0;
    }

    private native long nativeReconnectWithProxy(long nativePointer,
                                                 boolean enableHttpProxy,
                                                 boolean enableHttpsProxy,
                                                 boolean enableSocks5Proxy,
                                                 boolean isAuthentication,
                                                 boolean hasProxy,
                                                 int tryCounts,
                                                 String proxy,
                                                 int proxyPort,
                                                 boolean verifyCredentials,
                                                 String userName,
                                                 String password);

    @Override
    public long reconnectWithProxy(boolean enableHttpProxy,
                                   boolean enableHttpsProxy,
                                   boolean enableSocks5Proxy,
                                   boolean isAuthentication,
                                   boolean hasProxy,
                                   int tryCounts,
                                   String proxy,
                                   int proxyPort,
                                   boolean verifyCredentials,
                                   String userName,
                                   String password) {
        // Without a core, the method returns RET_INVALID's value of -1 instead of a native error
        // code.
        if (mNativePointer == 0) {
            Log.e(TAG, "sendRequest invalid native pointer");
            return CoreRetCode.RET_INVALID.getValue();
        }
        return nativeReconnectWithProxy(
                mNativePointer,
                enableHttpProxy,
                enableHttpsProxy,
                enableSocks5Proxy,
                isAuthentication,
                hasProxy,
                tryCounts,
                proxy,
                proxyPort,
                verifyCredentials,
                userName,
                password);
    }

    private native void nativeUninit(long nativePointer);

    // Called from the native core to compute event recurrences.
    public long[] onGetRecurrenceEvents(String tzID, long dtStart,
                              String recurrence,
                              long pendingStartTime, long pendingEndTime) {
        // The native side passes the start time before the rule, while IcalParser.parse takes the
        // rule first, so the arguments are reordered below.
        Log.d(TAG, "onGetRecurrenceEvents timezone=" + tzID
                + " start=" + dtStart
                + " rrule=" + recurrence
                + " periodStart=" + pendingStartTime
                + " periodEnd=" + pendingEndTime);
        if (mIcalParser != null) {
            // Whatever the parser returns goes back to the native core as is, including null,
            // which the parser uses to report an error.
            long[] result = mIcalParser.parse(tzID, recurrence,
                    dtStart, pendingStartTime, pendingEndTime);
            return result;
        }
        return null;
    }

    // Called from the native core to deliver the response of a request.
    @SuppressWarnings("ConstantConditions")
    public void onResponse(String response, String requestId) {
        Log.d(TAG, "onResponse response=" + response + " requestId=" + requestId);

        // A response whose id has no listener is dropped. A listener stays registered after
        // delivery, so one id can receive many responses until it is unregistered.
        OnCoreResponseListener listener = mOnRespListeners.get(requestId);
        if (listener != null) {
            listener.onResponse(response, requestId);
        }
    }

    private native String nativeSendRequest(long nativePointer, String request, String requestId);
    private native String nativeSendBinaryRequest(long nativePointer, byte[] request, String requestId);

    @Override
    public CoreRequestResult sendRequest(String request, String requestId, boolean isBinary) {
        if (DEBUG) {
            Log.d(TAG, "sendRequest request=" + request + "  requestId=" + requestId);
        }

        // Null arguments are rejected before the handle check; both cases give RET_INVALID with an
        // empty body.
        if (request == null || requestId == null) {
            Log.e(TAG, "sendRequest invalid Request or requestId");
            return new CoreRequestResult(CoreRetCode.RET_INVALID.getValue(), "");
        }

        if (mNativePointer == 0) {
            Log.e(TAG, "sendRequest invalid native pointer");
            return new CoreRequestResult(CoreRetCode.RET_INVALID.getValue(), "");
        }

        String response;
        if (isBinary) {
            // The no-argument getBytes encodes with the platform default charset before the binary
            // native call.
            byte[] arr = request.getBytes();
            response = nativeSendBinaryRequest(mNativePointer, arr, requestId);
        } else {
            response = nativeSendRequest(mNativePointer, request, requestId);
        }

        // AS the result is [xxx]{...}, so the algorithm is to split it
        int strIndex = response.indexOf("]");
        // For a reply "[10000]{"a":1}", indexOf gives 6, the code text is "10000" from index 1 up
        // to 6, and the body is "{"a":1}" starting at index 7.
        String leftString = response.substring(1, strIndex); // exclude "["
        String rightString = response.substring(strIndex + 1);
        // The code is parsed as a long, then cast to int; CoreRequestResult maps any value that
        // matches no CoreRetCode, such as 42, to RET_INVALID, while 10001 becomes RET_PENDING.
        long num = Long.parseLong(leftString);
        return new CoreRequestResult((int)num, rightString);
    }

    @Override
    public void registerOnResponseListener(String requestId, OnCoreResponseListener listener) {
        // Ids that TextUtils.isEmpty rejects are only logged. A null listener can be stored, and
        // onResponse then skips it through its null check.
        if (!TextUtils.isEmpty(requestId)) {
            Log.w(TAG, "registerOnResponseListener add requestId=" + requestId);
            mOnRespListeners.put(requestId, listener);
        } else {
            Log.w(TAG, "registerOnResponseListener invalid requestId=" + requestId);
        }
    }

    @Override
    public void unregisterOnResponseListener(String requestId) {
        if (!TextUtils.isEmpty(requestId)) {
            Log.w(TAG, "unregisterOnResponseListener remove requestId=" + requestId);
            // Removing an id that was never registered leaves the map unchanged.
            mOnRespListeners.remove(requestId);
        } else {
            Log.w(TAG, "unregisterOnResponseListener invalid requestId=" + requestId);
        }
    }

    @Override
    public void setIcalParserImpl(IcalParser parser) {
        // Can be replaced at any time; passing null makes later recurrence callbacks return null.
        mIcalParser = parser;
    }

    @Override
    public void setLogLevel(int level) {
        Log.d(TAG, "setLogLevel to level=" + level);
        // The Java tracer's level is updated even before init, while the native core only receives
        // the level once a handle exists.
        if (mClientLogTracer != null) {
            mClientLogTracer.setLogLevel(MXLogLevel.valueOf(level));
        }

        if (mNativePointer == 0) {
            Log.e(TAG, "setLogLevel invalid native pointer, please initialize SDK firstly!");
            return;
        }

        nativeSetLogLevel(mNativePointer, level);
    }

    @Override
    public void setOnNativeLogListener(OnNativeLogListener l) {
        Log.d(TAG, "setOnNativeLogListener listener=" + l);
        // After cleanup the tracer is null and the listener is silently not attached.
        if (mClientLogTracer != null) {
            mClientLogTracer.setOnLogListener(l);
        }
    }

    private native long nativeSetReachabilityNetworkStatus(long nativePointer, final int networkStatus);
    private native void nativeSetLogLevel(long nativePointer, int level);

    @Override
    public boolean setReachabilityNetworkStatus(int networkStatus) {
        if (mNativePointer == 0) {
            Log.e(TAG, "setReachabilityNetworkStatus invalid native pointer");
            return false;
        }
        // Only a native return of -1 counts as failure; any other value, such as 0, yields true.
        return nativeSetReachabilityNetworkStatus(mNativePointer, networkStatus) != -1;
    }
}
