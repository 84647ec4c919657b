/*
 * Stand-in for the native screen-sharing library libmxds behind MXDSProvider, which can't be had.
 * Under Robolectric (the host) starting or joining a share and stopping it are accepted and
 * answered later on the main thread through the provider's own callbacks (onDSConferenceStartDS,
 * onDSConferenceStop), with no screen data. Starting and stopping a share of one's own screen is
 * told to the collaboration server's stand-in (BinderServer), as the desktop-share server would. The library's folder isn't looked up, since there is
 * none. Registered in src/test/resources/robolectric.properties.
 */
package com.belrazo.mxds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.isdk.core.BinderServer;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXNativeLogTracer;
import com.belrazo.mxtracer.MXServerLogTracer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = MXDSProvider.class, isInAndroidSdk = false)
public class ShadowMXDSProvider {

    private static final int PENDING_CALL = -2;

    @RealObject
    private MXDSProvider provider;

    private String dsId;
    /** The meet whose screen this device shares, while it does. */
    private String sharedMeet;

    @Implementation
    protected void __constructor__(Context context, DSProvider.OnDSEventListener callback) {
        ReflectionHelpers.setField(provider, "mContext", context);
        ReflectionHelpers.setField(provider, "mDSProviderCallback", callback);
        ReflectionHelpers.setField(provider, "mServerLogTracer", new MXServerLogTracer());
        ReflectionHelpers.setField(provider, "mClientLogTracer", new MXNativeLogTracer());
        ReflectionHelpers.setField(provider, "mNativeProviderHandle", 1L);
    }

    @Implementation
    protected int NStartDS(long nativeProviderHandle, final MXDSConfConfig config, NetworkProxy networkProxy) {
        dsId = config.dsId;
        if (config.isStartDS) {
            // The desktop-share server tells the collaboration server (its stand-in) that the
            // roster shares its screen; the meet's sharing page and presenter follow from it.
            sharedMeet = config.tpConfig.meetId;
            BinderServer.get().desktopShareStarted(sharedMeet, config.tpConfig.rosterId);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                provider.onDSConferenceStartDS(config.isStartDS, 0, dsId);
            }
        });
        return PENDING_CALL;
    }

    @Implementation
    protected int NStopDS(long nativeProviderHandle) {
        final String stopped = dsId;
        dsId = null;
        if (sharedMeet != null) {
            BinderServer.get().desktopShareStopped(sharedMeet);
            sharedMeet = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                provider.onDSConferenceStop(0, stopped);
            }
        });
        return PENDING_CALL;
    }
}
