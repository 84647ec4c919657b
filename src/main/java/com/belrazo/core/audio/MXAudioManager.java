package com.belrazo.core.audio;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Routes a meeting's audio between the speaker and the earpiece, and hands the proximity sensor to
 * a listener while it runs. stop() puts back the mode and speaker state found at start().
 */
public class MXAudioManager {

    public interface SpeakerStateListener {
        void onSpeakerStateUpdated(boolean isSpeakerOn);
    }

    private final AudioManager audioManager;
    private final SensorManager sensorManager;
    private final boolean communicationMode;
    private final boolean hasEarpiece;
    private final CopyOnWriteArrayList<SpeakerStateListener> speakerStateListeners =
            new CopyOnWriteArrayList<SpeakerStateListener>();
    private SensorEventListener sensorEventListener;
    private boolean started;
    private int savedMode;
    private boolean savedSpeakerOn;

    /**
     * @param communicationMode whether the audio mode is set to in-communication while it runs
     * @param hasEarpiece whether the device has an earpiece (a phone); without one the speaker
     *                    stays on
     */
    public MXAudioManager(Context context, boolean communicationMode, boolean hasEarpiece) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.communicationMode = communicationMode;
        this.hasEarpiece = hasEarpiece;
    }

    public void setSensorEventListener(SensorEventListener listener) {
        this.sensorEventListener = listener;
    }

    public void addSpeakerStateListener(SpeakerStateListener listener) {
        speakerStateListeners.addIfAbsent(listener);
    }

    public void removeSpeakerStateListener(SpeakerStateListener listener) {
        speakerStateListeners.remove(listener);
    }

    public void start(boolean speakerOn) {
        if (started) {
            return;
        }
        started = true;
        savedMode = audioManager.getMode();
        savedSpeakerOn = audioManager.isSpeakerphoneOn();
        if (communicationMode) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        forceSpeakerOn(speakerOn);
        if (sensorEventListener != null && sensorManager != null) {
            Sensor proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (proximity != null) {
                sensorManager.registerListener(sensorEventListener, proximity, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        if (sensorEventListener != null && sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
        audioManager.setSpeakerphoneOn(savedSpeakerOn);
        if (communicationMode) {
            audioManager.setMode(savedMode);
        }
    }

    public boolean isSpeakerphoneOn() {
        return audioManager.isSpeakerphoneOn();
    }

    /**
     * Turns the speaker on or off (on always, without an earpiece) and tells the listeners.
     */
    public void forceSpeakerOn(boolean on) {
        boolean speakerOn = on || !hasEarpiece;
        audioManager.setSpeakerphoneOn(speakerOn);
        for (SpeakerStateListener listener : speakerStateListeners) {
            listener.onSpeakerStateUpdated(speakerOn);
        }
    }
}
