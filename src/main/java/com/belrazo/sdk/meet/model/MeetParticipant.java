package com.belrazo.sdk.meet.model;

import android.os.Parcelable;

public interface MeetParticipant extends Parcelable {
    /**
     * The wire values are explicit, 0 to 3, and do not depend on declaration order, so reordering
     * the constants is harmless.
     */
    enum MeetParticipantUpdateType {
        NONE(0), VoIP(1), TELEPHONY(2), VIDEO(3);

        private int value = 0;

        MeetParticipantUpdateType(int v) {
            this.value = v;
        }

        /**
         * Any unknown code falls back to NONE instead of throwing. For example, valueOf(7) returns
         * NONE.
         */
        public static MeetParticipantUpdateType valueOf(int v) {
            for (MeetParticipantUpdateType type : MeetParticipantUpdateType.values()) {
                if (type.value == v) {
                    return type;
                }
            }
            return NONE;
        }
    }

    /**
     * Decoded by ordinal, so reordering or inserting constants changes how incoming ints map.
     * INVITED is 0 and LEFT is 3.
     */
    enum MeetParticipantState {
        INVITED, NO_RESPONSE, JOINED, LEFT;

        /**
         * Out-of-range ints, such as -1 or 4, map to INVITED rather than failing.
         */
        public static MeetParticipantState valueOf(int v) {
            for (MeetParticipantState type : MeetParticipantState.values()) {
                if (type.ordinal() == v) {
                    return type;
                }
            }
            return INVITED;
        }
    }

    /**
     * Returns unique ID for the participant.
     * @return the unique ID
     */
    String getUniqueId();

    /**
     * Returns the participant's ID.
     * @return the participant's ID
     */
    String getParticipantId();

    /**
     * Returns the participant's org ID.
     * @return the participant's org ID
     */
    String getOrgId();

    /**
     * Returns the participant's state.
     * @return the participant's state
     */
    MeetParticipantState getState();

    /**
     * Returns the participant's update type.
     * @return the participant's update type
     */
    MeetParticipantUpdateType getUpdateType();

    /**
     * If the participant is pure telephony.
     * @return the flag
     */
    boolean isPureTelephony();

    /**
     * If the telephony is muted.
     * @return the flag
     */
    boolean isTelephonyMuted();

    /**
     * If entering telephony.
     * @return the flag
     */
    boolean isInTelephony();

    /**
     * If the Voip is muted.
     * @return the flag
     */
    boolean isVoipMuted();

    /**
     * If entering VOIP.
     * @return the flag
     */
    boolean isInVoIP();

    /**
     * If entering video.
     * @return the flag
     */
    boolean isInVideo();

    /**
     * If the camera is on.
     * @return the flag
     */
    boolean isCameraOn();
}
