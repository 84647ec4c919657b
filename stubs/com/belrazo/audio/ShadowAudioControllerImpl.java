/*
 * Stand-in for the native audio library libmxaudio behind AudioControllerImpl, which can't be had.
 * Under Robolectric (the host) it joins, mutes and leaves a meeting's audio as the library would
 * report it, with no sound: each request is answered later on the main thread through the
 * controller's own callbacks (onACStatusNotification, onACRostersUpdate); joining lists
 * the user's own SSRC, unmuted; a mute is told to the meet's server as the audio server would (the
 * roster's is_voip_muted on the core's stand-in). The library's folder
 * isn't looked up, since there is none. Registered in src/test/resources/robolectric.properties.
 */
package com.belrazo.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.mxtracer.MXNativeLogTracer;
import com.belrazo.mxtracer.MXServerLogTracer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@Implements(value = AudioControllerImpl.class, isInAndroidSdk = false)
public class ShadowAudioControllerImpl {

    private static final int RET_PENDING = -2;

    @RealObject
    private AudioControllerImpl controller;

    private boolean muted;
    private boolean joined;
    /** The user's own stream: the number of the roster it joins as (the core's stand-in gives rosters that SSRC). */
    private long ssrc = 1L;
    /** The roster it joins as, whose mute the audio server tells the meet's server (the core's stand-in). */
    private String rosterId;

    @Implementation
    protected void __constructor__(Context ctx, AudioController.OnACEventListener eventListener) {
        ReflectionHelpers.setField(controller, "mOnACEventListener", eventListener);
        ReflectionHelpers.setField(controller, "mServerLogTracer", new MXServerLogTracer());
        ReflectionHelpers.setField(controller, "mClientLogTracer", new MXNativeLogTracer());
        ReflectionHelpers.setField(controller, "mSessionState", AudioController.AudioSessionState.None);
        ReflectionHelpers.setField(controller, "RET_PENDING", RET_PENDING);
        ReflectionHelpers.setField(controller, "mNativeHandle", 1L);
    }

    @Implementation
    protected int nativeJoinAudio(long nativeHandle, AudioConfig cfg, com.belrazo.mxtp.NetworkProxy proxy) {
        if (cfg != null && cfg.tpConfig != null && cfg.tpConfig.rosterId != null) {
            rosterId = cfg.tpConfig.rosterId;
            ssrc = Long.parseLong(cfg.tpConfig.rosterId.replaceAll("\\D", ""));
        }
        joined = true;
        status(AudioController.AudioSessionState.Joined);
        // The library then lists the joined user's own stream (its SSRC), unmuted.
        return mute(false);
    }

    @Implementation
    protected int nativeLeaveAudio(long nativeHandle) {
        joined = false;
        return status(AudioController.AudioSessionState.Left);
    }

    @Implementation
    protected int nativeMuteSelf(long nativeHandle) {
        return mute(true);
    }

    @Implementation
    protected int nativeUnmuteSelf(long nativeHandle) {
        return mute(false);
    }

    @Implementation
    protected boolean nativeIsMuted(long nativeHandle) {
        return muted;
    }

    @Implementation
    protected long nativeGetSSRC(long nativeHandle) {
        return ssrc;
    }

    /** Only the user's own stream is in this stand-in's audio: muted (1) or unmuted (2); others not joined (0). */
    @Implementation
    protected int nativeGetPeerAudioStatus(long nativeHandle, long peerSsrc) {
        return joined && peerSsrc == ssrc ? (muted ? 1 : 2) : 0;
    }

    private int status(final AudioController.AudioSessionState state) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                controller.onACStatusNotification(state.getValue());
            }
        });
        return RET_PENDING;
    }

    private int mute(boolean mute) {
        muted = mute;
        if (rosterId != null) {
            com.belrazo.isdk.core.BinderServer.get().voipMuted(rosterId, mute);
        }
        final AudioRoster self = new AudioRoster(ssrc, mute);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                controller.onACRostersUpdate(Collections.singletonList(self));
            }
        });
        return RET_PENDING;
    }
}
