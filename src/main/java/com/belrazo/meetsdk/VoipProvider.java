package com.belrazo.meetsdk;

import java.util.List;

/**
 * Implement this interface if your client wants to use the the Voip Channel service.
 */
public interface VoipProvider {
    /**
     * VoipQuality represents the quality of voip.
     */
    enum VoipQuality {
        /**
         * Each quality has a fixed numeric value, 0 for Good up to 3 for Bad, used by
         * valueOf(int).
         */
        Good(0), Medium(1), Weak(2), Bad(3);

        private int value;

        VoipQuality(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any number that is not 0 to 3 falls back to Good. For example, valueOf(7) returns Good,
         * so a bad value is indistinguishable from Good.
         */
        public static VoipQuality valueOf(int value) {
            for (VoipQuality quality : values()) {
                if (quality.getValue() == value) {
                    return quality;
                }
            }

            return VoipQuality.Good;
        }
    }

    /**
     * Listen this if your client want to receive the Voip status information.
     */
    interface OnVoipEventListener {
        /**
         * Callbacks for the VoIP connection state, link quality and active speakers.
         */
        void onVoipConnecting(VoipProvider voipProvider);
        void onVoipConnected(VoipProvider voipProvider) ;
        void onVoipDisconnected(VoipProvider voipProvider, SessionError error);
        /**
         * Each entry in the list pairs a participant with that participant's quality.
         */
        void onVoipQualityUpdated(VoipProvider voipProvider,List<VoipQualityData> qualityDatas);
        void onActiveSpeakers(VoipProvider voipProvider, List<Participant> participants);
    }

    /**
     * The quality of one participant's VoIP link.
     */
    class VoipQualityData{
        public Participant participant;
        public VoipQuality quality;
    }

    /**
     * is the local participant muted.
     */
    boolean isMuted();

    /**
     * Unmute the local participant.
     * If the local participant is unmuted, this action is invalid.
     *
     * @param callback the ApiCallback instance.
     */
    void unmuteSelf(ApiCallback<Void> callback);

    /**
     * Mute the local participant.
     * If the local participant is muted, this action is invalid.
     *
     * @param callback the ApiCallback instance.
     */
    void muteSelf(ApiCallback<Void> callback);

    /**
     * Quit from the voip channel.
     */
    void quitVoip(ApiCallback<Void> callback);
}
