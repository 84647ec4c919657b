package com.evrizo.engine.sdk.audiohandling;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Routes call audio between the speaker phone, a wired headset, the earpiece and a Bluetooth
 * headset: a device the user selected wins while it is there, then Bluetooth, then a wired
 * headset, then the default device.
 */
public class AppRTCAudioManager {

    public enum AudioDevice {
        SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE
    }

    private final Context context;
    private final AudioManager audioManager;
    private final AppRTCBluetoothManager bluetoothManager;
    private AudioManagerEvents audioManagerEvents;
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private int savedRingerMode = AudioManager.RINGER_MODE_NORMAL;
    private boolean savedIsSpeakerPhoneOn;
    private boolean hasWiredHeadset;
    private boolean running;
    private AudioDevice defaultAudioDevice = AudioDevice.EARPIECE;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;
    private AudioDevice userSelectedAudioDevice = AudioDevice.NONE;
    private Set<AudioDevice> audioDevices = new HashSet<>();

    private final BroadcastReceiver wiredHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hasWiredHeadset = intent.getIntExtra("state", 0) == 1;
            updateAudioDeviceState();
        }
    };

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    private AppRTCAudioManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.bluetoothManager = new AppRTCBluetoothManager();
        if (audioManager != null) {
            savedAudioMode = audioManager.getMode();
            savedRingerMode = audioManager.getRingerMode();
        }
    }

    public void start(AudioManagerEvents audioManagerEvents) {
        this.audioManagerEvents = audioManagerEvents;
        if (running || audioManager == null) {
            return;
        }
        running = true;
        savedAudioMode = audioManager.getMode();
        savedRingerMode = audioManager.getRingerMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        context.registerReceiver(wiredHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        bluetoothManager.start();
        updateAudioDeviceState();
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        context.unregisterReceiver(wiredHeadsetReceiver);
        bluetoothManager.stop();
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMode(savedAudioMode);
        audioManagerEvents = null;
    }

    /**
     * The earpiece can be the default only on a device that has one (telephony).
     */
    public void setDefaultAudioDevice(AudioDevice defaultDevice) {
        if (defaultDevice == AudioDevice.EARPIECE && !hasEarpiece()) {
            defaultDevice = AudioDevice.SPEAKER_PHONE;
        }
        defaultAudioDevice = defaultDevice;
        updateAudioDeviceState();
    }

    /**
     * NONE hands the choice back to the automatic order.
     */
    public void selectAudioDevice(AudioDevice device) {
        userSelectedAudioDevice = device;
        updateAudioDeviceState();
    }

    public Set<AudioDevice> getAudioDevices() {
        return Collections.unmodifiableSet(new HashSet<>(audioDevices));
    }

    public AudioDevice getSelectedAudioDevice() {
        return selectedAudioDevice;
    }

    public int getSavedAudioMode() {
        return savedAudioMode;
    }

    public int getSavedRingerMode() {
        return savedRingerMode;
    }

    public void setModeForCall() {
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    public AppRTCBluetoothManager getAppRTCBluetoothManager() {
        return bluetoothManager;
    }

    private boolean hasEarpiece() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    private void updateAudioDeviceState() {
        Set<AudioDevice> available = new LinkedHashSet<>();
        if (bluetoothManager.headsetConnected) {
            available.add(AudioDevice.BLUETOOTH);
        }
        if (hasWiredHeadset) {
            available.add(AudioDevice.WIRED_HEADSET);
        } else if (hasEarpiece()) {
            available.add(AudioDevice.EARPIECE);
        }
        available.add(AudioDevice.SPEAKER_PHONE);

        AudioDevice device;
        if (userSelectedAudioDevice != AudioDevice.NONE && available.contains(userSelectedAudioDevice)) {
            device = userSelectedAudioDevice;
        } else if (available.contains(AudioDevice.BLUETOOTH)) {
            device = AudioDevice.BLUETOOTH;
        } else if (available.contains(AudioDevice.WIRED_HEADSET)) {
            device = AudioDevice.WIRED_HEADSET;
        } else {
            device = defaultAudioDevice;
        }
        boolean changed = device != selectedAudioDevice || !available.equals(audioDevices);
        audioDevices = available;
        selectedAudioDevice = device;
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
            if (device == AudioDevice.BLUETOOTH) {
                bluetoothManager.startScoAudio();
            } else if (audioManager.isBluetoothScoOn()) {
                bluetoothManager.stopScoAudio(false);
            }
        }
        if (changed && audioManagerEvents != null) {
            audioManagerEvents.onAudioDeviceChanged(selectedAudioDevice, getAudioDevices());
        }
    }

    /**
     * Follows the Bluetooth headset's connection and drives its SCO audio link.
     */
    public class AppRTCBluetoothManager {
        private final Set<BluetoothHeadsetButtonEvents> bluetoothEventsListeners = new HashSet<>();
        private boolean headsetConnected;
        private String headsetName;
        private boolean started;

        private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                headsetConnected = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED) == BluetoothProfile.STATE_CONNECTED;
                headsetName = null;
                if (headsetConnected && device != null) {
                    try {
                        headsetName = device.getName();
                    } catch (SecurityException e) {
                        headsetName = null;
                    }
                }
                updateAudioDeviceState();
            }
        };

        public void start() {
            if (started) {
                return;
            }
            started = true;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            try {
                headsetConnected = adapter != null && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
            } catch (SecurityException e) {
                headsetConnected = false;
            }
            context.registerReceiver(headsetReceiver, new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"));
        }

        public void stop() {
            if (!started) {
                return;
            }
            started = false;
            context.unregisterReceiver(headsetReceiver);
            stopScoAudio(true);
            headsetConnected = false;
            updateAudioDeviceState();
        }

        public String getBluetoothHeadsetName() {
            return headsetName;
        }

        void startScoAudio() {
            if (!audioManager.isBluetoothScoOn()) {
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
            }
        }

        /**
         * force stops the link even where the headset still asks for it.
         */
        public void stopScoAudio(boolean force) {
            if (force || audioManager.isBluetoothScoOn()) {
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            }
        }

        public void registerBluetoothEventsListener(BluetoothHeadsetButtonEvents listener) {
            bluetoothEventsListeners.add(listener);
        }

        public void unRegisterBluetoothEventsListener(BluetoothHeadsetButtonEvents listener) {
            bluetoothEventsListeners.remove(listener);
        }
    }
}
