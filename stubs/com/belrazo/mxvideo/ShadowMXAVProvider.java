/*
 * Stand-in for the native video library libmxvideo behind MXAVProvider, which can't be had. Under
 * Robolectric (the host) joining is answered later on the main thread with the Joined status (as
 * the library reports it through onAVStatus); leaving and turning one's camera on and off succeed
 * at once, as the library's synchronous NO_ERROR answers do, with no picture. The library's folder isn't looked
 * up, since there is none. Registered in src/test/resources/robolectric.properties.
 */
package com.belrazo.mxvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXNativeLogTracer;
import com.belrazo.mxtracer.MXServerLogTracer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = MXAVProvider.class, isInAndroidSdk = false)
public class ShadowMXAVProvider {

    private static final int PENDING = -2;

    @RealObject
    private MXAVProvider provider;

    private boolean joined;
    private boolean myVideoStarted;

    @Implementation
    protected void __constructor__(Context context, AVProvider.IAVProviderSink providerSink) {
        ReflectionHelpers.setField(provider, "mProviderSink", providerSink);
        ReflectionHelpers.setField(provider, "mServerLogTracer", new MXServerLogTracer());
        ReflectionHelpers.setField(provider, "mNativeLogTracer", new MXNativeLogTracer());
        ReflectionHelpers.setField(provider, "mNativeProviderHandle", 1L);
        ReflectionHelpers.setField(provider, "mInvalid", true);
    }

    @Implementation
    protected int NJoinVideo(long nativeHandle, AVProvider.VideoConfig videoConfig, NetworkProxy networkProxy) {
        joined = true;
        // As the library does, the join is pending until it reports the Joined status.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                provider.onAVStatus(AVProvider.MXVideoStatus.kAVVideoStatusJoined.getValue(), false);
            }
        });
        return PENDING;
    }

    @Implementation
    protected int NLeaveVideo(long nativeHandle) {
        joined = false;
        myVideoStarted = false;
        return 0;
    }

    @Implementation
    protected int NStartMyVideo(long nativeHandle, int cameraType) {
        myVideoStarted = joined;
        return joined ? 0 : -1;
    }

    @Implementation
    protected int NStopMyVideo(long nativeHandle) {
        myVideoStarted = false;
        return 0;
    }

    @Implementation
    protected boolean NIsMyVideoStarted(long nativeHandle) {
        return myVideoStarted;
    }
}
