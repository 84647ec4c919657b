package com.belrazo.audio;

import android.content.Context;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;

import java.util.List;

/**
 * Manages the audio services for a media session.
 */

public abstract class AudioController {

    /**
     * The audio status of a roster.
     */

    public enum AudioStatus {
        /** The roster not join audio */
        NotJoin(0),
        /** The roster is muted in the audio */
        Muted(1),
        /** The roster is unmuted in the audio */
        Unmuted(2);

        private int value;

        private AudioStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the enum member constant from the specified integer value.
         *
         * @param value  - The value whose enum member is desired.
         * @return The enum member with the specified value.
         */
        public static AudioStatus valueOf(int value) {
            // Linear scan over the three members; any unknown value falls through to NotJoin.
            for (AudioStatus ne : values()) {
                if (ne.getValue() == value) {
                    return ne;
                }
            }
            // Unknown integers map to NotJoin rather than throwing, so bad input reads as "not
            // joined".
            return AudioStatus.NotJoin;
        }
    }

    /**
     * This callback interface is used by application to handle the audio events.
     */
    public interface OnACEventListener {
        /**
         * error occurred in audio controller
         * @param ac AudioController
         * @param errorCode error code
         */
        void onACError(AudioController ac, AudioErrorCode errorCode);


        /**
         * the session state of audio controller
         * @param ac AudioController
         * @param state state of current session
         */
        void onACStatusNotification(AudioController ac, AudioSessionState state);

        /**
         * audio rosters in the session
         * @param ac AudioController
         * @param rosters AudioRoster class objects
         */
        abstract void onACRostersUpdated(AudioController ac, List<AudioRoster> rosters);
        /**
         * audio rosters left in the session
         * @param ac AudioController
         * @param rosters AudioRoster class objects
         */
        void onACRostersLeft(AudioController ac, List<AudioRoster> rosters);


        /**
         * the current active speakers
         * @param ac AudioController
         * @param ssrcs long array of active speakers ssrc
         */
        void onACActiveSpeakers(AudioController ac, long[] ssrcs);

        /**
         * the volume of audio device
         * @param ac AudioController
         * @param nMin min volume level value
         * @param nMax max volume level value
         */
        void onACDeviceVolumeLevel(AudioController ac, long nMin, long nMax);

        /**
         * the current audio network info of the participants
         * @param ac @AudioController
         * @param infos the raw array of the audio network info of the participants
         *
         */
        void onACRosterNetworkInfo(AudioController ac, AudioRosterNetwork[] infos);
    }

    /**
     * This interface defines a callback which is used by completion or failure to indicate the result of an API.
     */
    public interface ApiCallback{
        /**
         * success to invoke an API.
         */
        void onSuccess();

        /**
         * failed to invoke an API.
         * @param errorCode
         *  the reason of the failure, refer to AudioErrorCode.
         */
        void onFailed(AudioErrorCode errorCode);
    }

    /**
     * The session state of audio controller
     */
    public enum AudioSessionState {
        /** None */
        None(0),
        /**  Joining */
        Joining(1),
        /**  Joined */
        Joined(2),
        /**  Leaving */
        Leaving(3),
        /**  Left */
        Left(4);

        private int value;

        private AudioSessionState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static AudioSessionState valueOf(int value) {
            for (AudioSessionState ne : values()) {
                if (ne.getValue() == value) {
                    return ne;
                }
            }
            // Unknown integers map to None rather than throwing.
            return AudioSessionState.None;
        }

    }

    /**
     * Single shared instance across the process; access is not synchronized, so create and release
     * it from one thread.
     */
    private static AudioController smAudioController = null;

    /**
     * Returns the shared audio controller, creating it on first use.
     */
    public static AudioController getInstance(Context context, OnACEventListener listener) throws Exception {
        // Context and listener are used only on first creation; later calls ignore their arguments
        // and return the existing instance.
        if (smAudioController == null) {
            smAudioController = new AudioControllerImpl(context, listener);
        }
        return smAudioController;
    }

    /**
     * Release the audio controller object.
     */
    public static void releaseInstance() {
        if (smAudioController != null) {
            ((AudioControllerImpl)smAudioController).releaseMe();
            // Cleared after releaseMe so the next getInstance builds a fresh controller.
            smAudioController = null;
        }
    }

    /**
     * Join the audio session
     * @param config audio configuration
     * @param networkProxy network proxy by media controller
     * @param callback    callback: objects in void
     */
    public abstract void joinAudio(AudioConfig config, NetworkProxy networkProxy, ApiCallback callback);

    /**
     * Leave the audio session; the result is reported through callback.
     */
    public abstract void leaveAudio(ApiCallback callback);

    /**
     * Mute self audio
     * @param callback    callback: objects in void
     */
    public abstract void muteSelf(ApiCallback callback);

    /**
     * Unmute self audio
     * @param callback    callback: objects in void
     */
    public abstract void unmuteSelf(ApiCallback callback);

    /**
     * Mute a participant to broadcast self audio
     * @param ssrc the audio SSRC of the participant who is going to mute.
     * @param callback    callback: objects in void
     */
    public abstract void mutePeer(Long ssrc, ApiCallback callback);

    /**
     * Unmute a participant to broadcast self audio
     * @param ssrc the audio SSRC of the participant who is going to mute.
     * @param callback    callback: objects in void
     */
    public abstract void unmutePeer(Long ssrc, ApiCallback callback);


    /**
     * Mute all audio rosters except for host
     * @param callback    callback: objects in void
     */
    public abstract void muteAll(ApiCallback callback);

    /**
     * Determine whether the self audio is muted.
     * @return true is muted, otherwise return false
     */
    public abstract boolean isMuted();


    /**
     * Set dtmf inband tone
     * @param ch      dtmf tone
     * @param callback    callback: objects in void
     */
    public abstract void sendDTMF(final char ch, final ApiCallback callback);


    /**
     * Get SSRC of self audio
     * @return ssrc
     */
    public abstract long getSSRC();

    /**
     * Get audio status of specific ssrc
     * @param ssrc the audio ssrc
     * @return audio status
     */
    public abstract AudioStatus getAudioStatusBySSRC(long ssrc);

    /**
     * set the audio log level
     * @param logLevel
     *          log level
     */
    public abstract void setNativeLogLevel(MXLogLevel logLevel);

    /**
     * set listener for native log callback
     * @param listener
     *          log callback listener
     */
    public abstract void setOnNativeLogListener(OnNativeLogListener listener);

    /**
     * set listener for  log upload to server
     * @param listener
     *          log upload to server listener
     */
    public abstract void setOnServerLogListener(OnServerLogListener listener);

    /**
     * manage which AEC mode to use.
     * @param mode
     *          preset AEC mode
     */
    public abstract void  setAECMode(int mode);
}
