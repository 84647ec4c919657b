/*
 * Adds Android Telecom audio routing to a call. A SelfManagedVoipCallConnection must be attached
 * with setCallConnection, which also subscribes this object to the connection's audio-state
 * changes. Each change is converted from CallAudioState routes to AppRTCAudioManager devices and
 * sent to the registered listeners, and the last non-speaker route is remembered.
 * setSpeakerPhoneOn uses that remembered route to switch back when the speaker is turned off. It
 * checks the connection's supported-route mask before each switch.
 */
package com.evrizo.engine.sdk.impl;

import android.annotation.TargetApi;
import android.os.Build;
import android.telecom.CallAudioState;

import com.evrizo.engine.logger.LogUtils;
import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.audiohandling.AppRTCAudioManager;
import com.evrizo.engine.sdk.telecom.SelfManagedVoipCallConnection;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Relies on CallAudioState and the Telecom connection, so the class targets Android O (API 26) and
 * later.
 */
@TargetApi(Build.VERSION_CODES.O)
public class CallImplCS extends CallImpl implements SelfManagedVoipCallConnection.AudioStateChangeListener {
    private static final String LOG_TAG = "CallImplCS";

    /**
     * Optional. When set, it answers whether speakerphone is on; otherwise the connection's
     * current route is checked.
     */
    private AudioController mAudioController;
    private SelfManagedVoipCallConnection mCallConnection;
    private CopyOnWriteArrayList<AudioStateChangeListener> mAudioStateChangeListeners;
    /**
     * Last route other than speaker, starting as earpiece; setSpeakerPhoneOn restores it when
     * speaker is turned off. It holds a single route flag, so ANDing it with a supported-route
     * mask tests whether that route is still available.
     */
    private int mPreviousAudioRoute;

    public CallImplCS(String uniqueId, CallControl callControl) {
        super(uniqueId, callControl);
        mPreviousAudioRoute = CallAudioState.ROUTE_EARPIECE;
        mAudioStateChangeListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Translates the connection's single current route into one device for the listeners.
     */
    private AppRTCAudioManager.AudioDevice getAudioDeviceFromRoute(int audioRoute) {
        AppRTCAudioManager.AudioDevice selectedAudioDevice;
        switch (audioRoute) {
            case CallAudioState.ROUTE_BLUETOOTH:
                selectedAudioDevice = AppRTCAudioManager.AudioDevice.BLUETOOTH;
                break;
            case CallAudioState.ROUTE_EARPIECE:
                selectedAudioDevice = AppRTCAudioManager.AudioDevice.EARPIECE;
                break;
            case CallAudioState.ROUTE_SPEAKER:
                selectedAudioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
                break;
            case CallAudioState.ROUTE_WIRED_HEADSET:
                selectedAudioDevice = AppRTCAudioManager.AudioDevice.WIRED_HEADSET;
                break;
            default:
                // only bluetooth, earpiece, speakerphone and wired-headset supported
                selectedAudioDevice = AppRTCAudioManager.AudioDevice.EARPIECE;
                break;
        }
        return selectedAudioDevice;
    }

    /**
     * Tests each of the four route flags separately, since a mask can have several set. With
     * Android's values EARPIECE=1 and SPEAKER=8, a mask of 9 yields {EARPIECE, SPEAKER_PHONE}.
     * Other bits are ignored, and a mask of 0 gives an empty set.
     */
    private Set<AppRTCAudioManager.AudioDevice> getAudioDevicesFromRouteMask(int mask) {
        Set<AppRTCAudioManager.AudioDevice> audioDevices = new HashSet<>();
        if ((mask & CallAudioState.ROUTE_SPEAKER) != 0)
            audioDevices.add(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        if ((mask & CallAudioState.ROUTE_BLUETOOTH) != 0)
            audioDevices.add(AppRTCAudioManager.AudioDevice.BLUETOOTH);
        if ((mask & CallAudioState.ROUTE_EARPIECE) != 0)
            audioDevices.add(AppRTCAudioManager.AudioDevice.EARPIECE);
        if ((mask & CallAudioState.ROUTE_WIRED_HEADSET) != 0)
            audioDevices.add(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
        return audioDevices;
    }

    /**
     * Needs a source either way: without an AudioController, the connection must already be set,
     * or getCallAudioState() is called on null.
     */
    private boolean isSpeakerPhoneOn() {
        if (mAudioController != null) {
            return mAudioController.isSpeakerPhoneOn();
        } else {
            return mCallConnection.getCallAudioState().getRoute() == CallAudioState.ROUTE_SPEAKER;
        }
    }

    public SelfManagedVoipCallConnection getCallConnection() {
        return mCallConnection;
    }

    @Override
    public void onAudioStateChanged(CallAudioState audioState) {
        LogUtils.i(LOG_TAG, "onAudioStateChanged for call " + getUniqueId());

        // Speaker is excluded so that, after switching to speaker, the route that was active
        // before it stays recorded for restoring.
        if (audioState.getRoute() != CallAudioState.ROUTE_SPEAKER) {
            mPreviousAudioRoute = audioState.getRoute();
        }
        AppRTCAudioManager.AudioDevice selectedAudioDevice = getAudioDeviceFromRoute(audioState.getRoute());
        int audioRouteMask = audioState.getSupportedRouteMask();
        Set<AppRTCAudioManager.AudioDevice> availableAudioDevices = getAudioDevicesFromRouteMask(audioRouteMask);

        LogUtils.i(LOG_TAG, "onAudioStateChanged for call " + getUniqueId() + " mPreviousAudioRoute : " + mPreviousAudioRoute + " selectedRoute : " + selectedAudioDevice + " availableRoutes : " + availableAudioDevices);
        // CopyOnWriteArrayList iterates over a snapshot, so listeners may register or unregister
        // during dispatch without a ConcurrentModificationException; each listener gets the same
        // device and set.
        for (AudioStateChangeListener listener : mAudioStateChangeListeners) {
            listener.onAudioStateChanged(selectedAudioDevice, availableAudioDevices);
        }
    }

    /**
     * Add a new {@link AudioStateChangeListener}.
     *
     * @param listener the {@link AudioStateChangeListener} instance to notify of changes.
     */
    public void registerAudioStateChangeListener(AudioStateChangeListener listener) {
        // A duplicate registration is ignored, so each listener is notified once per change.
        if (!mAudioStateChangeListeners.contains(listener)) {
            mAudioStateChangeListeners.add(listener);
        }
    }

    /**
     * Set the {@link AudioController} which controls the audio-route of the call.
     *
     * @param audioController the {@link AudioController} that controls the audio-route of call.
     */
    public void setAudioController(AudioController audioController) {
        mAudioController = audioController;
    }

    /**
     * Set the {@link SelfManagedVoipCallConnection} used to control the call.
     *
     * @param callConnection the {@link SelfManagedVoipCallConnection} used to control the call.
     */
    public void setCallConnection(SelfManagedVoipCallConnection callConnection) {
        // callConnection must be non-null. From now on its audio changes arrive in
        // onAudioStateChanged. This must happen before setSpeakerPhoneOn, which reads the
        // connection.
        mCallConnection = callConnection;
        mCallConnection.registerAudioStateChangeListener(this);
    }

    public void setSpeakerPhoneOn(boolean needToUseSpeakerPhone) {
        LogUtils.d(LOG_TAG, "setSpeakerPhoneOn - " + needToUseSpeakerPhone);
        try {
            CallAudioState callAudioState = mCallConnection.getCallAudioState();
            int supportedRouteMask = callAudioState.getSupportedRouteMask();
            // Switches only when speaker is wanted and not already on, and only if the supported
            // mask includes speaker; otherwise it just logs an error.
            if (needToUseSpeakerPhone && !isSpeakerPhoneOn()) {
                if ((supportedRouteMask & CallAudioState.ROUTE_SPEAKER) != 0) {
                    LogUtils.d(LOG_TAG, "setSpeakerPhoneOn - Switching audio route of call " + getUniqueId() + " from " + CallAudioState.audioRouteToString(mPreviousAudioRoute) + " to " + CallAudioState.audioRouteToString(CallAudioState.ROUTE_SPEAKER));
                    mCallConnection.setAudioRoute(CallAudioState.ROUTE_SPEAKER);
                } else {
                    LogUtils.e(LOG_TAG, "setSpeakerPhoneOn - Speaker-phone not supported for call " + getUniqueId());
                }
            } else if (!needToUseSpeakerPhone && isSpeakerPhoneOn()) {
                // Example: a previous route of BLUETOOTH (2) with supported mask 11 gives 2 & 11 =
                // 2, so bluetooth is restored. If bluetooth has gone and the mask is 9, then 2 & 9
                // = 0 and earpiece is used instead.
                if ((mPreviousAudioRoute & supportedRouteMask) != 0) {
                    LogUtils.i(LOG_TAG, "setSpeakerPhoneOn - Restoring audio-route of call " + getUniqueId() + " to " + CallAudioState.audioRouteToString(mPreviousAudioRoute));
                    mCallConnection.setAudioRoute(mPreviousAudioRoute);
                } else {
                    LogUtils.e(LOG_TAG, "setSpeakerPhoneOn - Unable to restore audio-route of call " + getUniqueId() + " to " + CallAudioState.audioRouteToString(mPreviousAudioRoute) + ", falling back to " + CallAudioState.audioRouteToString(CallAudioState.ROUTE_EARPIECE));
                    mCallConnection.setAudioRoute(CallAudioState.ROUTE_EARPIECE);
                }
            } else {
                LogUtils.d(LOG_TAG, "setSpeakerPhoneOn - nothing to do, current audio route: " + CallAudioState.audioRouteToString(callAudioState.getRoute()));
            }
        } catch (Exception ex) {
            LogUtils.e(LOG_TAG, "setSpeakerPhoneOn - exception occurred: ", ex);
        }
    }

    /**
     * Remove an already added {@link AudioStateChangeListener}.
     *
     * @param listener the {@link AudioStateChangeListener} to be removed.
     */
    public void unregisterAudioStateChangeListener(AudioStateChangeListener listener) {
        // Removing a listener that was never registered has no effect.
        mAudioStateChangeListeners.remove(listener);
    }

    /**
     * Receives the current device and every device the connection reports as supported, already
     * mapped from Telecom route flags.
     */
    public interface AudioStateChangeListener {
        void onAudioStateChanged(AppRTCAudioManager.AudioDevice selectedAudioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices);
    }
}
