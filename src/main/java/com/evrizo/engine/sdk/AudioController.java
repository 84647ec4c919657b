/*
 * Plays call alert tones, rings and vibrates for incoming calls, and routes call audio in response
 * to call state changes delivered by CallService. onCallStateChanged is the hub: each state
 * chooses a tone, saves the prior audio setup through keepOldAudioMode, and on termination
 * restores the ringer and audio route. A custom tone plays through MediaPlayer and a system tone
 * through ToneGenerator or Ringtone. Device selection goes through an AppRTCAudioManager built on
 * the main thread, and its device changes fan out to registered AudioManagerEvents listeners.
 * While a call is connected, a phone-state listener saves the current device when a cellular call
 * starts and re-routes when that call ends. Custom tone resource ids persist in SharedPreferences,
 * where -1 means the system default tone.
 */
package com.evrizo.engine.sdk;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.evrizo.engine.logger.LogUtils;
import com.evrizo.engine.sdk.audiohandling.AppRTCAudioManager;
import com.evrizo.engine.sdk.audiohandling.AudioManagerEvents;
import com.evrizo.engine.sdk.audiohandling.BluetoothHeadsetButtonEvents;
import com.evrizo.engine.sdk.telecom.impl.TelecomConnectioServiceImpl;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Default Alert Handler
 *
 * The Default Alert Handler implements a simple procedure for call audio/tones.
 */
public class AudioController implements AlertToneHandler, CallStateListener {

    private final String TAG = "AlertHandlerImpl";
    /**
     * Static locks, so they guard across every AudioController instance; this one serialises
     * creating, starting, stopping and releasing mToneGenerator.
     */
    private static final Object SYNC_TONE_GENERATORS = new Object();
    protected static final Object SYNC_RINGTONE_PLAYER = new Object();
    /**
     * Guards the save step in keepOldAudioMode against the restore step in restoreOldAudioMode, so
     * one never runs while the other is checking the call count.
     */
    private static final Object SYNC_AUDIO_MODE = new Object();

    /**
     * Created lazily by playDefaultTone and released and nulled by stopDefaultTone, both under
     * SYNC_TONE_GENERATORS.
     */
    private ToneGenerator mToneGenerator;

    /**
     * The five alert tone ids hold raw resource ids, or -1 for no custom tone, in which case the
     * matching system tone or ringtone is used. init loads them from preferences and each setter
     * writes them back.
     */
    private int inboundCallAlertToneResourceId = -1;
    private int endedCallAlertToneResourceId = -1;
    private int outboundBusyCallAlertToneResourceId = -1;
    private int failedCallAlertToneResourceId = -1;
    private int outboundCallAlertToneResourceId = -1;
    protected Context context;

    /**
     * -1 means no ringer mode is saved. stopRinger saves it once, and restoreRinger writes it back
     * and resets it to -1, so the pair brackets a period of calls.
     */
    private volatile int oldRingerMode = -1;
    /**
     * Speaker state captured by keepOldAudioMode and reapplied when this call goes on hold during
     * a cellular call.
     */
    private volatile boolean oldSpeakerMode = false;
    private SharedPreferences mPersistence;
    protected AudioManager mAudioManager;
    protected CallService callService = null;
    /**
     * The single player for custom alert tones; each new tone releases the previous one before
     * creating its own.
     */
    private MediaPlayer mPlayer = null;
    private Vibrator mVibrator = null;
    /**
     * Unique ids of calls that reached Connected. On Terminated only these get the hang-up tone,
     * and the id is then removed.
     */
    protected Hashtable<String, Boolean> mConnectedCalls;

    /**
     * Gates every sound this class makes. onCallStateChanged recomputes it on each state change,
     * so a value from setEnable lasts only until the next state change.
     */
    protected boolean enabled = true;
    private boolean vibrationForInboundCallsEnabled = true;
    private boolean defaultAlertTonesEnabled = true;

    /**
     * Wanted speaker state. It is reapplied to AudioManager before each custom tone and on
     * Resuming, and refreshed from the system by isSpeakerPhoneOn.
     */
    protected boolean  isSpeakerPhone = false;
    /**
     * Handler and task for a delayed tone start; StopSound and the immediate-start path cancel the
     * pending task.
     */
    private Handler mAlertToneHandler = null;
    private Runnable mAlertToneRunnable = null;
    /**
     * Set once the remote side sends early media, so a later Calling state plays no local
     * ringback; Connecting resets it for the next outbound call.
     */
    private boolean earlyMediaDetected = false;
    private TelephonyManager telephonyManager;

    protected MediaPlayer mRingtonePlayer = null;

    private volatile boolean mIsNativeCallOngoing = false;
    private AppRTCAudioManager rtcAudioManager;
    /**
     * Last device chosen through selectAudioDeviceOutput. initAudioRoute prefers it while it is
     * still available, and NONE means no choice, the value resetAudioRoute restores.
     */
    private AppRTCAudioManager.AudioDevice userSelectedAudioDevice = AppRTCAudioManager.AudioDevice.NONE;
    /**
     * Bound to the main looper; runOnMainThread posts here when called from another thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private IntentFilter intentFilter = null;
    /**
     * Set by ringerModeReceiver when the ringer mode changes during a call, which stops
     * restoreRinger from overwriting the new setting.
     */
    private boolean ringerModeChangedDuringCall = false;
    private Ringtone ringtone;
    /**
     * Null means no cellular interruption is pending. handleAudioForGSMCall fills it and
     * handleAudioAfterGSMCall consumes and clears it.
     */
    private AppRTCAudioManager.AudioDevice audioDeviceBeforeGSMInterruption = null;

    /**
     * A set, so registering the same listener twice still delivers each event to it once.
     */
    protected HashSet<AudioManagerEvents> mAudioManagerEventsListeners = new HashSet<>();
    private AudioManagerEvents mAudioManagerEvents;
    /**
     * Last device reported that was not the speaker, kept up to date by
     * onAudioManagerDevicesChanged.
     */
    private AppRTCAudioManager.AudioDevice mSpeakerphoneTogglePreviousDevice = AppRTCAudioManager.AudioDevice.EARPIECE;
    /**
     * Non-null only while registered; registerPhoneStateListener and unRegisterPhoneStateListener
     * keep it that way.
     */
    private ACPhoneStateListener mPhoneStateListener = null;

    /**
     * Leaves every field at its default: context, callService and mAudioManager stay null until
     * init runs, and rtcAudioManager stays null, so the methods that check it for null do nothing.
     */
    public AudioController() {
    }

    /**
     * Default Constructor
     *
     * @param context A {@link Context} associated with the application,
     *                it could have been obtained from {@link Application} or {@link Activity}
     * @param callService The {@link CallService} used for Call management.
     */
    public AudioController(final Context context, CallService callService) {
        // init runs at once, but the audio manager below may be created later when this
        // constructor runs off the main thread. Until then the device getters return null and the
        // routing methods do nothing.
        init(context, callService);

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The application context is passed so the manager is tied to the process rather
                // than to the caller's context.
                rtcAudioManager = AppRTCAudioManager.create(context.getApplicationContext());

                // Select the earpiece output by default, make this default
                rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
            }
        });
    }

    /**
     * With no custom tone, plays a 400 ms prompt tone and calls the listener at once without
     * waiting for the tone to end. A custom tone plays once with no delay and reports completion
     * from MediaPlayer; playAlertTone also reports at once when sounds are disabled, so the
     * Terminated cleanup still runs.
     */
    private void AlertHangup(MediaPlayerCompleted mediaPlayerCompleted) {
        LogUtils.d(TAG, "AlertHangup : " + endedCallAlertToneResourceId);
        if (endedCallAlertToneResourceId == -1) {
            //play default AlertHangup tone
            playDefaultTone(ToneGenerator.TONE_PROP_PROMPT, 400, 70);
            if (mediaPlayerCompleted != null)
                mediaPlayerCompleted.onCompleted();
        }
        else
            playAlertTone(endedCallAlertToneResourceId, false, -1, 0,mediaPlayerCompleted);
    }

    /**
     * Lazily builds one adapter and reuses it, so every start of the audio manager gets the same
     * object, which forwards device changes to onAudioManagerDevicesChanged.
     */
    private AudioManagerEvents getAudioManagerEvents() {
        if (mAudioManagerEvents == null) {
            mAudioManagerEvents = new AudioManagerEvents() {
                @Override
                public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice currentAudioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
                    onAudioManagerDevicesChanged(currentAudioDevice, availableAudioDevices);
                }
            };
        }

        return mAudioManagerEvents;
    }

    /**
     * Runs after a cellular call returns to idle. The Bluetooth manager is restarted and the route
     * reselected only when SCO is available off call: NONE if Bluetooth was in use before the
     * interruption, EARPIECE otherwise. The saved device is cleared either way.
     */
    private void handleAudioAfterGSMCall() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "isBluetoothScoAvailableOffCall: " + mAudioManager.isBluetoothScoAvailableOffCall());
                if (mAudioManager.isBluetoothScoAvailableOffCall()) {
                    rtcAudioManager.getAppRTCBluetoothManager().start();
                    rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                    LogUtils.d(TAG, "audioDeviceBeforeGSMInterruption: " + audioDeviceBeforeGSMInterruption);
                    if (audioDeviceBeforeGSMInterruption == AppRTCAudioManager.AudioDevice.BLUETOOTH) {
                        rtcAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.NONE);
                    } else {
                        rtcAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                    }
                }
                audioDeviceBeforeGSMInterruption = null;
            }
        });
    }

    private void handleAudioForGSMCall() {
        // Save the current device before the cellular call changes routing; the IDLE branch of
        // ACPhoneStateListener acts only when this is non-null.
        audioDeviceBeforeGSMInterruption = getSelectedAudioDevice();
        if (getAvailableAudioDevices().contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
            rtcAudioManager.getAppRTCBluetoothManager().stop();
        }
    }

    /**
     * Reads the global zen_mode setting; the values 1, 2 and 3 count as Do Not Disturb on. Any
     * other value, or a missing setting, returns false.
     */
    private boolean isDnDEnabled() {
        boolean isDnDEnabled = false;
        try {
            int zenMode = Settings.Global.getInt(context.getContentResolver(), "zen_mode");
            LogUtils.e(TAG, "DnD zenMode : " + zenMode);
            switch (zenMode) {
                case 1 :
                case 2 :
                case 3 :
                    isDnDEnabled = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return isDnDEnabled;
    }

    /**
     * Records the last non-speaker device and forwards the event to every registered listener.
     * Example: BLUETOOTH is reported, so the previous device becomes BLUETOOTH; a later
     * SPEAKER_PHONE report leaves it at BLUETOOTH.
     */
    private void onAudioManagerDevicesChanged(AppRTCAudioManager.AudioDevice device, Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        LogUtils.d(TAG, "onAudioManagerDevicesChanged: " + availableDevices + ", selected: " + device);
        if (device != AppRTCAudioManager.AudioDevice.SPEAKER_PHONE)
            mSpeakerphoneTogglePreviousDevice = device;

        for (AudioManagerEvents audioManagerEventsListener : mAudioManagerEventsListeners) {
            audioManagerEventsListener.onAudioDeviceChanged(device, availableDevices);
        }
    }

    private void playDefaultTone(int toneType) {
        // Default length of 2000 ms, at volume 70 on ToneGenerator's 0 to 100 scale.
        playDefaultTone(toneType, 2000, 70);
    }

    /**
     * Runs inline when already on the main thread, which keeps the order with the caller's next
     * steps. Otherwise the task is posted and runs later, so the caller cannot rely on its effects
     * right after this returns.
     */
    private void runOnMainThread(Runnable task) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            task.run();
        } else {
            mHandler.post(task);
        }
    }

    /**
     * Synchronized together with registerPhoneStateListener, so registering and unregistering
     * never interleave; LISTEN_NONE detaches the listener from telephony.
     */
    private synchronized void unRegisterPhoneStateListener() {
        if (mPhoneStateListener != null) {
            LogUtils.d(TAG, "unregistering phone state listener...");
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mPhoneStateListener = null;
        }
    }

    /**
     * The default busy tone uses duration -1 and plays until stopDefaultTone. A custom tone is not
     * looped but restarted from the completion listener with loopCount 5, so it plays 6 times in
     * all: once, then 5 restarts.
     */
    public void StartAlertBusy() {
        LogUtils.d(TAG, "StartAlertBusy");
        if (outboundBusyCallAlertToneResourceId == -1) {
            //play default Busy tone
            playDefaultTone(ToneGenerator.TONE_SUP_BUSY, -1, 70);
        }
        else
            playAlertTone(
                    outboundBusyCallAlertToneResourceId,
                    false,
                    5,
                    0,
                    null);
    }

    /**
     * The default error tone lasts 2000 ms. A custom tone uses loop=true, which makes loopCount
     * irrelevant, so it repeats until StopSound or another tone stops it.
     */
    public void StartAlertConnectError() {
        LogUtils.d(TAG, "StartAlertConnectError : ");
        if (failedCallAlertToneResourceId == -1) {
            //play default error tone
            playDefaultTone(ToneGenerator.TONE_SUP_ERROR);
        }
        else
            playAlertTone(
                    failedCallAlertToneResourceId,
                    true,
                    5,
                    0,
                    null);
    }

    /**
     * Builds a Ringtone from the default ringtone URI or from the custom resource URI and keeps it
     * in the field, so StopSound and muteInboudCallAlertTone can stop it. The Ringtone is built
     * even when sounds are disabled but played only when enabled.
     */
    void StartAlertRing() {
        LogUtils.d(TAG, "StartAlertRing");

        mAudioManager.getRingerMode();
        if (inboundCallAlertToneResourceId == -1) {
            // Use the default system ringtone
            ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
        }
        else {
            ringtone = RingtoneManager.getRingtone(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + inboundCallAlertToneResourceId));
        }

        if (enabled) {
            ringtone.play();
        }
    }

    /**
     * Stops every sound source: a pending delayed start, a playing custom tone, the ringtone,
     * vibration and the default tone.
     */
    public void StopSound() {
        LogUtils.d(TAG, "StopSound");
        if (mAlertToneHandler != null && mAlertToneRunnable != null)
            mAlertToneHandler.removeCallbacks(mAlertToneRunnable);
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        // The vibrator is fetched again here, so vibration stops even when mVibrator was never set
        // in this instance.
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        stopDefaultTone();
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException; catching
     * it lets this method run at any point.
     */
    public void clearCallbacks() {
        if (callService != null) {
            callService.unRegisterCallStateListener(this);
        }

        try {
            context.unregisterReceiver(ringerModeReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Returns null until the audio manager exists, so callers must handle null as well as an empty
     * set.
     */
    public Set<AppRTCAudioManager.AudioDevice> getAvailableAudioDevices() {
        if (rtcAudioManager != null) {
            return rtcAudioManager.getAudioDevices();
        }
        return null;
    }

    public String getBluetoothDeviceName() {
        if (rtcAudioManager != null) {
            return rtcAudioManager.getAppRTCBluetoothManager().getBluetoothHeadsetName();
        }
        return null;
    }

    public AppRTCAudioManager.AudioDevice getSelectedAudioDevice() {
        if (rtcAudioManager != null) {
            return rtcAudioManager.getSelectedAudioDevice();
        }
        return null;
    }

    /**
     * Preferences and tone ids load only on the first init, while mAudioManager is still null. Any
     * later call replaces context and callService and registers again, and it always recreates
     * mConnectedCalls, dropping calls tracked so far.
     */
    protected void init(Context context, CallService callService) {
        this.context = context;
        this.callService = callService;
        this.callService.registerCallStateListener(this);

        if (mAudioManager == null) {

            mAudioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

            mPersistence = context.getSharedPreferences("AudioControllerSettings", Context.MODE_PRIVATE);

            // Missing keys read as -1, which selects the system tones.
            inboundCallAlertToneResourceId = readIntValue("inboundCallAlertToneResourceId");
            endedCallAlertToneResourceId = readIntValue("endedCallAlertToneResourceId");
            outboundBusyCallAlertToneResourceId = readIntValue("outboundBusyCallAlertToneResourceId");
            failedCallAlertToneResourceId = readIntValue("failedCallAlertToneResourceId");
            outboundCallAlertToneResourceId = readIntValue("outboundCallAlertToneResourceId");
        }
        mConnectedCalls = new Hashtable<>();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    }

    /**
     * Picks the route in this order: the user's earlier choice if still available, then Bluetooth,
     * then the speaker flag, else earpiece as default with NONE selected. Example: the user chose
     * WIRED_HEADSET and then unplugged it, so the list lacks it and Bluetooth wins if present.
     */
    public void initAudioRoute() {
        if (rtcAudioManager != null) {
            // Run on UI thread
            runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    Set<AppRTCAudioManager.AudioDevice> devicesList = rtcAudioManager.getAudioDevices();
                    if (userSelectedAudioDevice != AppRTCAudioManager.AudioDevice.NONE &&
                            devicesList.contains(userSelectedAudioDevice)) {
                        // If user had selected other audio route that is also available, do not override
                        if (userSelectedAudioDevice == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
                            rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                        } else {
                            rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                        }
                        rtcAudioManager.selectAudioDevice(userSelectedAudioDevice);
                    } else if (devicesList.contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
                        rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                        rtcAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.BLUETOOTH);
                    } else {
                        if (isSpeakerPhone) {
                            rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                            rtcAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                        } else {
                            rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                            rtcAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.NONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean isDefaultAlertTonesEnabled() {
        return defaultAlertTonesEnabled;
    }

    /**
     * Refreshes the cached flag from the system, so later tones and the Resuming case reapply what
     * AudioManager reports.
     */
    public boolean isSpeakerPhoneOn() {
        if (mAudioManager != null) {
            isSpeakerPhone = mAudioManager.isSpeakerphoneOn();
        }
        return isSpeakerPhone;
    }

    @Override
    public boolean isVibrationForInboundCallsEnabled() {
        return vibrationForInboundCallsEnabled;
    }

    /**
     * Saves state only when at most one call exists, which counts the call now changing state, so
     * a second call does not overwrite what the first saved. It then starts the audio manager on
     * the main thread and clears any saved cellular interruption.
     */
    void keepOldAudioMode() {
        synchronized (SYNC_AUDIO_MODE) {
            if (callService != null && callService.getCalls().size() <= 1) {
                oldSpeakerMode = mAudioManager.isSpeakerphoneOn();

                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        startRtcAudioManager();
                        audioDeviceBeforeGSMInterruption = null;
                        LogUtils.d(TAG, "keepOldAudioMode oldAudioMode : " + rtcAudioManager.getSavedAudioMode() + " ,  oldSpeakerMode : " + oldSpeakerMode);
                    }
                });

            }
        }
    }

    /**
     * Unlike StopSound, this leaves the default ToneGenerator and any pending delayed start alone,
     * and cancels vibration only through the mVibrator field.
     */
    @Override
    public void muteInboudCallAlertTone() {

        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        // ringtone is set only by StartAlertRing, so it is null until a ring has started.
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }

        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    @Override
    public void onCallDurationChanged(Call call, long duration) {
        //not used
    }

    @Override
    public void onCallRemotePartyChanged(Call call) {
        //not used
    }

    /**
     * Every state change first recomputes enabled: sounds go off whenever
     * TelecomConnectioServiceImpl.isEnabled returns true.
     */
    @Override
    public void onCallStateChanged(Call call, Call.CallStates state) {
        LogUtils.d(TAG, "Call State : "+state);

        enabled = !TelecomConnectioServiceImpl.isEnabled(context);

        switch (state) {
            case Connecting:
                earlyMediaDetected = false;
                break;
            // Local ringback plays only when no early media has arrived for this attempt; the
            // default tone has duration -1 and the custom tone loops, so both run until stopped.
            case Calling:
                if (!earlyMediaDetected) {
                    keepOldAudioMode();
                    if (outboundCallAlertToneResourceId == -1) {
                        playDefaultTone(ToneGenerator.TONE_SUP_RINGTONE, -1, 70);
                    } else {
                        playAlertTone(outboundCallAlertToneResourceId, true, -1, 0, null);
                    }
                }
                break;
            // The remote side is now sending audio, so the local ringback stops.
            case CallingWithEarlyMedia:
                keepOldAudioMode();
                earlyMediaDetected = true;
                StopSound();
                break;
            // Order matters: save the audio state, stop ringing and switch to call mode with
            // routing, watch for cellular calls, then mark the call as connected so its end plays
            // the hang-up tone.
            case Connected: {
                keepOldAudioMode();
                prepareConnectedCall();
                registerPhoneStateListener();
                mConnectedCalls.put(call.getUniqueId(), true);
                break;
            }
            // Saves the audio state before ringing and vibrating; prepareConnectedCall stops both
            // once the call connects.
            case Ringing: {
                keepOldAudioMode();
                StartAlertRing();
                startRingerVibration();
                break;
            }
            // StopSound runs first so the ringback stops before the busy tone starts.
            case Busy:
                StopSound();
                StartAlertBusy();
                break;
            case Failed:
                StartAlertConnectError();
                break;
            // A call that was connected gets the hang-up tone, and the restore waits for that
            // tone's completion callback; a call that never connected restores at once.
            case Terminated: {
                StopSound();
                // The map stores autoboxed true, which is Boolean.TRUE, so the reference
                // comparison holds; an unknown id returns null and takes the else branch.
                if (mConnectedCalls.get(call.getUniqueId()) == Boolean.TRUE) {
                    AlertHangup(new MediaPlayerCompleted() {
                        @Override
                        public void onCompleted() {
                            restoreOldAudioMode();
                            restoreRinger();
                        }
                    });
                } else {
                    restoreOldAudioMode();
                    restoreRinger();
                }
                mConnectedCalls.remove(call.getUniqueId());
                break;
            }
            // Call mode and speaker are reapplied only while no cellular call is active.
            case Resuming: {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                    rtcAudioManager.setModeForCall();
                    mAudioManager.setSpeakerphoneOn(isSpeakerPhone);
                }
                break;
            }
            // During a cellular call that is ringing or off hook, hand back the saved audio mode
            // and speaker state and stop Bluetooth SCO audio.
            case OnHold: {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING ||
                        tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                    mAudioManager.setMode(rtcAudioManager.getSavedAudioMode());
                    mAudioManager.setSpeakerphoneOn(oldSpeakerMode);
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (rtcAudioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
                                // Stop Bluetooth subsystem for normal mode audio
                                rtcAudioManager.getAppRTCBluetoothManager().stopScoAudio(true);
                            }
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * resId -1 returns without calling the listener. When enabled and not already in
     * MODE_IN_COMMUNICATION, the state is saved and the call mode set before playing, so the tone
     * plays on the call audio path. When disabled, the listener is called at once.
     */
    protected void playAlertTone(int resId, boolean loop, final int loopCount, int delaySeconds, final MediaPlayerCompleted listener) {

        LogUtils.d(TAG, "playAlertTone");

        if (resId == -1)
            return;

        if (enabled) {
            if (rtcAudioManager != null && !mIsNativeCallOngoing && mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                keepOldAudioMode();
                rtcAudioManager.setModeForCall();
            }

            playAlertToneInternal(resId, loop, loopCount, delaySeconds, listener);
        } else if (listener != null) {
            listener.onCompleted();
        }
    }

    /**
     * Only one custom tone plays at a time because the previous player is released first. Every
     * call in this class passes delaySeconds 0, so the immediate-start branch is the one taken.
     */
    protected void playAlertToneInternal(int resId, boolean loop, final int loopCount, int delaySeconds, final MediaPlayerCompleted listener) {
        try {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            mPlayer = new MediaPlayer();

            // Returning false makes MediaPlayer call the completion listener after an error, so a
            // non-looping tone still reaches the restart or finish logic.
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtils.e(TAG, "playAlertTone error - what=" + what + ", extra=" + extra);
                    return false;
                }
            });
            mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            mPlayer.setDataSource(context.getApplicationContext(), Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
            // prepare is synchronous, so the tone is ready to start once this returns; a bad
            // resource throws into the catch below.
            mPlayer.prepare();

            LogUtils.d(TAG, "playAlertTone - ensuring speakerPhone is set to " + isSpeakerPhone);
            // Reapplies the speaker choice so the tone plays on the route the user picked.
            mAudioManager.setSpeakerphoneOn(isSpeakerPhone);

            // A looping player never reaches completion, so its listener is never called. It stops
            // only through StopSound, muteInboudCallAlertTone or a later alert tone.
            if (loop) {
                mPlayer.setLooping(loop);
            } else {
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    // The counter lives in this listener instance, so each tone starts counting
                    // from 0.
                    int count = 0;

                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (loopCount > 0 && count < loopCount) {
                            ++count;
                            // The restart checks mPlayer when it runs, so a StopSound in between
                            // skips it.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (mPlayer != null) {
                                        mPlayer.seekTo(0);
                                        mPlayer.start();
                                    }
                                }
                            }, 0);

                        } else {
                            // Apart from a failed setup, this is the only path that reports
                            // completion to the listener. If
                            // StopSound releases the player first, the listener is never called.
                            if (mPlayer != null) {
                                mPlayer.stop();
                                mPlayer.release();
                                mPlayer = null;
                            }

                            if (listener != null)
                                listener.onCompleted();
                        }
                    }
                });
            }
            // The value is passed straight to postDelayed, and StopSound removes the task if the
            // tone is stopped first.
            if (delaySeconds > 0) {
                mAlertToneHandler = new Handler();
                mAlertToneRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayer != null)
                            mPlayer.start();
                    }
                };
                mAlertToneHandler.postDelayed(mAlertToneRunnable, delaySeconds);
            } else {
                // Clears any pending start left by an earlier tone so it cannot start this player
                // later.
                if (mAlertToneHandler != null && mAlertToneRunnable != null)
                    mAlertToneHandler.removeCallbacks(mAlertToneRunnable);
                mAlertToneHandler = null;
                mAlertToneRunnable = null;
                if (mPlayer != null) {
                    mPlayer.start();
                }
            }
        } catch (Exception ex) {
            // Any setup failure releases the player and still reports completion, so cleanup that
            // waits on the listener, such as the Terminated restore, still runs.
            LogUtils.e(TAG, "playAlertTone - exception occurred: ", ex);
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            if (listener != null)
                listener.onCompleted();
        }

    }

    /**
     * stopRinger saves the ringer mode and turns normal ringing into vibrate, StopSound silences
     * the ring and tones, then call mode and routing are applied.
     */
    public void prepareConnectedCall() {
        LogUtils.d(TAG, "prepareConnectedCall");

        stopRinger();
        StopSound();

        if (rtcAudioManager != null) {
            rtcAudioManager.setModeForCall();
            initAudioRoute();
        }
    }

    /**
     * Returns -1 for a missing key, the value that means no custom tone.
     */
    public int readIntValue(String key) {
        return mPersistence.getInt(key, -1);
    }

    public void registerAudioManagerEventsListener(AudioManagerEvents listener) {
        mAudioManagerEventsListeners.add(listener);
    }

    public void registerBluetoothHeadsetEventsListener(BluetoothHeadsetButtonEvents listener) {
        if (rtcAudioManager != null) {
            rtcAudioManager.getAppRTCBluetoothManager().registerBluetoothEventsListener(listener);
        }
    }

    /**
     * Registers at most one listener; repeated Connected states leave the existing one in place.
     */
    synchronized void registerPhoneStateListener() {
        if (mPhoneStateListener == null) {
            LogUtils.d(TAG, "registering phone state listener...");
            mPhoneStateListener = new ACPhoneStateListener();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Returns to earpiece routing, stops the audio manager and forgets the user's device and
     * speaker choice, so the next call starts from the defaults.
     */
    public void resetAudioRoute() {
        if (rtcAudioManager != null) {
            rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
            rtcAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.NONE);
            stopRtcAudioManager();
        }
        userSelectedAudioDevice = AppRTCAudioManager.AudioDevice.NONE;
        isSpeakerPhone = false;
    }

    /**
     * Runs only when enabled and no other call is live: either no calls or one terminated call.
     * Example: two calls exist and one ends, so the size is 2 and nothing is restored. Route reset
     * may be posted to the main thread, while the phone listener is unregistered on the calling
     * thread.
     */
    protected void restoreOldAudioMode() {
        LogUtils.d(TAG, "restoreOldAudioMode");
        if (enabled) {
            synchronized (SYNC_AUDIO_MODE) {
                if (callService != null) {
                    List<Call> calls = callService.getCalls();

                    // Don't restore while another call is still active.
                    int numberOfCalls = calls.size();
                    if (numberOfCalls <= 1) {
                        Call activeCall = null;
                        if (numberOfCalls == 1) {
                            activeCall = calls.get(0);
                        }

                        if (activeCall == null || activeCall.getCallState() == Call.CallStates.Terminated) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    resetAudioRoute();
                                    audioDeviceBeforeGSMInterruption = null;
                                }
                            });

                            unRegisterPhoneStateListener();
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only when a ringer mode was saved, and returns early while any call is not terminated,
     * keeping the saved value for a later attempt. Changing the ringer to or from silent needs
     * notification policy access, so without it the old mode is left unrestored. Either way the
     * saved mode is reset to -1.
     */
    protected void restoreRinger() {
        LogUtils.d(TAG, "retsoreRinger");
        if (mAudioManager != null && oldRingerMode != -1) {
            List<Call> calls = callService.getCalls();
            for (Call call : calls) {
                if (call.getCallState() != Call.CallStates.Terminated) {
                    LogUtils.d(TAG, "not terminated");
                    return;
                }
            }
            try {
                context.unregisterReceiver(ringerModeReceiver);
            } catch (IllegalArgumentException e) {
            }
            intentFilter = null;
            if (!ringerModeChangedDuringCall) {
                boolean togglePolicyAllowed = true;
                if ((rtcAudioManager != null && rtcAudioManager.getSavedRingerMode() == AudioManager.RINGER_MODE_SILENT) ||
                        mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (!notificationManager.isNotificationPolicyAccessGranted()) {
                        togglePolicyAllowed = false;
                    }
                }

                if (togglePolicyAllowed) {
                    mAudioManager.setRingerMode(oldRingerMode);
                    LogUtils.d(TAG, "Restored ringer mode to : " + oldRingerMode);
                } else {
                    LogUtils.d(TAG, "Cannot restore ringer mode to : " + oldRingerMode);
                }
            }
            oldRingerMode = -1;
        }
    }

    /**
     * Ignored when the device is not available. Otherwise the choice is recorded for
     * initAudioRoute; values outside the four handled cases are recorded but select nothing.
     */
    public void selectAudioDeviceOutput(final AppRTCAudioManager.AudioDevice audioDevice) {
        if (rtcAudioManager != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (getAvailableAudioDevices().contains(audioDevice)) {
                        userSelectedAudioDevice = audioDevice;
                        switch (audioDevice) {
                            case WIRED_HEADSET:
                            case BLUETOOTH:
                            case EARPIECE: {
                                isSpeakerPhone = false;
                                rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                                rtcAudioManager.selectAudioDevice(audioDevice);
                                break;
                            }
                            case SPEAKER_PHONE: {
                                isSpeakerPhone = true;
                                rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                                rtcAudioManager.selectAudioDevice(audioDevice);
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setDefaultAlertTonesEnabled(boolean defaultAlertTonesEnabled) {
        this.defaultAlertTonesEnabled = defaultAlertTonesEnabled;
    }

    @Override
    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Each setter updates the field and persists it, so the choice survives the next init.
     */
    @Override
    public void setEndedCallAlertToneResourceId(int endedCallAlertToneResourceId) {
        this.endedCallAlertToneResourceId = endedCallAlertToneResourceId;
        writeIntValue("endedCallAlertToneResourceId", endedCallAlertToneResourceId);
    }

    @Override
    public void setFailedCallAlertToneResourceId(int failedCallAlertToneResourceId) {
        this.failedCallAlertToneResourceId = failedCallAlertToneResourceId;
        writeIntValue("failedCallAlertToneResourceId", failedCallAlertToneResourceId);
    }

    @Override
    public void setInboundCallAlertToneResourceId(int inboundCallAlertToneResourceId) {
        this.inboundCallAlertToneResourceId = inboundCallAlertToneResourceId;
        writeIntValue("inboundCallAlertToneResourceId", inboundCallAlertToneResourceId);
    }

    @Override
    public void setOutboundBusyCallAlertToneResourceId(int outboundBusyCallAlertToneResourceId) {
        this.outboundBusyCallAlertToneResourceId = outboundBusyCallAlertToneResourceId;
        writeIntValue("outboundBusyCallAlertToneResourceId", outboundBusyCallAlertToneResourceId);
    }

    @Override
    public void setOutboundCallAlertToneResourceId(int outboundCallAlertToneResourceId) {
        this.outboundCallAlertToneResourceId = outboundCallAlertToneResourceId;
        writeIntValue("outboundCallAlertToneResourceId", outboundCallAlertToneResourceId);
    }

    /**
     * The condition assigns on to isSpeakerPhone and then tests it, so the flag is updated on both
     * paths. Turning the speaker off always selects the earpiece.
     */
    public void setSpeakerPhoneOn(final boolean on) {
        if (rtcAudioManager != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isSpeakerPhone = on) {
                        rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                        rtcAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                    } else {
                        AppRTCAudioManager.AudioDevice previousAudioDevice = mSpeakerphoneTogglePreviousDevice;
                        rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                        rtcAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                    }
                }
            });
        }
        else
            LogUtils.w(TAG, "setSpeakerPhoneOn - cannot set speakerphone to " + on + ", rtcAudioManager not initialized!");
    }

    @Override
    public void setVibrationForInboundCallsEnabled(boolean vibrationForInboundCallsEnabled) {
        this.vibrationForInboundCallsEnabled = vibrationForInboundCallsEnabled;
    }

    /**
     * Vibrates in normal ringer mode, or in vibrate mode when Do Not Disturb is off; silent mode
     * never vibrates.
     */
    void startRingerVibration() {
        int ringerMode = mAudioManager.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL ||
                (ringerMode == AudioManager.RINGER_MODE_VIBRATE && !isDnDEnabled())) {
            if (enabled && vibrationForInboundCallsEnabled) {
                mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (mVibrator != null) {
                    long[] pattern = {0, 1000, 1000};

                    // With repeat index 1 the pattern waits 0 ms, then cycles 1000 ms on and 1000
                    // ms off until cancel is called.
                    mVibrator.vibrate(pattern, 1);
                }
            }
        }
    }

    public void startRtcAudioManager() {
        if (rtcAudioManager != null) {
            rtcAudioManager.start(getAudioManagerEvents());
        }
    }

    /**
     * Safe to call with no tone playing: it acts only when a generator exists, and it nulls the
     * field so the next tone builds a new one.
     */
    protected void stopDefaultTone() {
        synchronized (SYNC_TONE_GENERATORS)
        {
            if (mToneGenerator != null) {
                LogUtils.d(TAG, "stopDefaultTone");
                mToneGenerator.stopTone();
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
    }

    /**
     * Saves the ringer mode only once, while oldRingerMode is -1, so repeated calls keep the first
     * value. The switch to vibrate happens before the receiver is registered, so it is not counted
     * as a user change.
     */
    protected void stopRinger() {
        if (mAudioManager != null && oldRingerMode == -1) {

            oldRingerMode = mAudioManager.getRingerMode();
            if (oldRingerMode == AudioManager.RINGER_MODE_NORMAL) {
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }
            // Registers the receiver once per saved period and resets the flag at that moment;
            // restoreRinger sets intentFilter back to null.
            if (intentFilter == null) {
                intentFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
                context.registerReceiver(ringerModeReceiver, intentFilter);
                ringerModeChangedDuringCall = false;
            }
        }
    }

    public void stopRtcAudioManager() {
        if (rtcAudioManager != null) {
            rtcAudioManager.stop();
        }
    }

    /**
     * clearCallbacks and unRegisterPhoneStateListener need context, so they run before the
     * references are nulled.
     */
    public void tearDownAudioController() {
        clearCallbacks();
        unRegisterPhoneStateListener();
        intentFilter = null;
        context = null;
        callService = null;
        mAudioManager = null;
     }

    public void unRegisterAudioDevicesListener(AudioManagerEvents audioManagerEventsListener) {
        mAudioManagerEventsListeners.remove(audioManagerEventsListener);
    }

    public void unRegisterBluetoothHeadsetEventsListener(BluetoothHeadsetButtonEvents listener) {
        if (rtcAudioManager != null) {
            rtcAudioManager.getAppRTCBluetoothManager().unRegisterBluetoothEventsListener(listener);
        }
    }

    /**
     * commit writes synchronously on the calling thread.
     */
    public void writeIntValue(String key, int value) {
        SharedPreferences.Editor editor = mPersistence.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * The generator is created only on first use, on the voice call stream at the given volume, so
     * later tones keep that first volume. Example: a busy tone creates it at 70 and a later tone
     * at another volume still plays at 70. stopTone runs first so the new tone replaces the old
     * one.
     */
    protected void playDefaultTone(int toneType, int delayInMs, int volume) {
        if (enabled) {
            synchronized (SYNC_TONE_GENERATORS) {
                LogUtils.d(TAG, "playDefaultTone - start tone " + toneType + " with duration " + delayInMs + "ms");
                if (mToneGenerator == null) {
                    mToneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, volume);
                } else {
                    mToneGenerator.stopTone();
                }

                mToneGenerator.startTone(toneType, delayInMs);
            }
        }
    }

    /**
     * Registering for RINGER_MODE_CHANGED delivers the current sticky value at once; skipping that
     * initial broadcast means only later changes count as user changes.
     */
    private BroadcastReceiver ringerModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isInitialStickyBroadcast()) {
                LogUtils.d(TAG, "BroadcastReceiver Ringer Mode Changed : " + mAudioManager.getRingerMode());
                // The user changed the ringer mode during the call, so it is not restored afterwards.
                ringerModeChangedDuringCall = true;
            }
        }
    };

    /**
     * Only logs focus changes.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    LogUtils.d(TAG, "onAudioFocusChange() - audio focus changed to " + focusChange);
                }
            };

    /**
     * Watches cellular call state while a call is connected: ringing or off hook saves the current
     * device, and idle re-routes only when a saved device exists.
     */
    class ACPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            LogUtils.d(TAG, "GSM Call onCallStateChanged: " + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (audioDeviceBeforeGSMInterruption != null) {
                        handleAudioAfterGSMCall();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    handleAudioForGSMCall();
                    break;
            }
        }
    }

    /**
     * Reported after a one-shot tone ends, after a failed tone setup, or at once when sounds are
     * disabled.
     */
    interface MediaPlayerCompleted {
        void onCompleted();
    }

}
