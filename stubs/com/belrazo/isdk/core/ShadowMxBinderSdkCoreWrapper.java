/*
 * Stand-in for the native core libmxisdkcore behind MxBinderSdkCoreWrapper's native methods, which
 * can't be had. Under Robolectric (the host) it takes the place of those methods: each core is a
 * session on the in-memory BinderServer, requests go to the server as the wrapper sends them, and
 * what the server pushes comes back through the wrapper's own onResponse on the main thread, as the
 * native core's callbacks did. Registered in src/test/resources/robolectric.properties.
 */
package com.belrazo.isdk.core;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.mxtracer.MXNativeLogTracer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.List;

@Implements(className = "com.belrazo.isdk.core.MxBinderSdkCoreWrapper", isInAndroidSdk = false)
public class ShadowMxBinderSdkCoreWrapper implements BinderServer.Pusher {

    @RealObject
    private Object wrapper;

    private BinderServer.Session session;

    @Implementation
    protected long nativeInit(String nativeLibraryDir, String appName, String cachePath, String domainWss,
            String domainUrl, boolean isCrossDCEnable, String domainResourceURL_CN, String domainResourceURL_US,
            boolean isLongConnectionPushNotificationOff, boolean isSubscriptionDataOff, String domainEmail,
            MXNativeLogTracer clientLogTracer, boolean hasProxyConfig, boolean hasProxy, boolean useHttpProxy,
            boolean useHttpsProxy, boolean useSocks5Proxy, int tryCounts, String proxy, int proxyPort,
            boolean hasCredentials, String proxyName, String proxyPassword, boolean isProxySuccessed,
            String appVersion, String deviceId) {
        session = BinderServer.get().open(domainUrl, cachePath, this);
        return session.handle;
    }

    @Implementation
    protected void nativeUninit(long nativePointer) {
        BinderServer.get().close(session);
        session = null;
    }

    @Implementation
    protected String nativeSendRequest(long nativePointer, String request, String requestId) {
        return BinderServer.get().request(session, request);
    }

    @Implementation
    protected String nativeSendBinaryRequest(long nativePointer, byte[] request, String requestId) {
        return BinderServer.get().request(session, new String(request));
    }

    @Implementation
    protected boolean nativeGetPropertyBoolValue(long nativePointer, String objectId, String category, String name) {
        return Boolean.TRUE.equals(BinderServer.get().property(session, objectId, category, name));
    }

    @Implementation
    protected int nativeGetPropertyIntValue(long nativePointer, String objectId, String category, String name) {
        Object value = BinderServer.get().property(session, objectId, category, name);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Implementation
    protected long nativeGetPropertyUInt64Value(long nativePointer, String objectId, String category, String name) {
        Object value = BinderServer.get().property(session, objectId, category, name);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    @Implementation
    protected String nativeGetPropertyStringValue(long nativePointer, String objectId, String category, String name) {
        Object value = BinderServer.get().property(session, objectId, category, name);
        // The native string of a property that isn't set is empty, never null.
        return value == null ? "" : String.valueOf(value);
    }

    @Implementation
    protected String[] nativeGetPropertyStringArrayValue(long nativePointer, String objectId, String category,
            String name) {
        Object value = BinderServer.get().property(session, objectId, category, name);
        return value instanceof List ? ((List<?>) value).toArray(new String[0]) : new String[0];
    }

    @Implementation
    protected long nativeReconnectWithProxy(long nativePointer, boolean enableHttpProxy, boolean enableHttpsProxy,
            boolean enableSocks5Proxy, boolean isAuthentication, boolean hasProxy, int tryCounts, String proxy,
            int proxyPort, boolean verifyCredentials, String userName, String password) {
        return 0;
    }

    @Implementation
    protected long nativeSetReachabilityNetworkStatus(long nativePointer, int networkStatus) {
        return 0;
    }

    @Implementation
    protected void nativeSetLogLevel(long nativePointer, int level) {
    }

    @Override
    public void push(final String json, final String requestId, boolean now) {
        if (now) {
            deliver(json, requestId);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(json, requestId);
                }
            });
        }
    }

    private void deliver(String json, String requestId) {
        try {
            wrapper.getClass().getMethod("onResponse", String.class, String.class).invoke(wrapper, json, requestId);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
