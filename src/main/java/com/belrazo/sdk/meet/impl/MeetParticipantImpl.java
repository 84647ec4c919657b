package com.belrazo.sdk.meet.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.sdk.meet.model.MeetParticipant;

/**
 * The public view of a meet roster entry; every getter reads the roster's current properties.
 */
public class MeetParticipantImpl implements MeetParticipant {

    private final SessionRoster sessionRoster;

    public MeetParticipantImpl(SessionRoster sessionRoster) {
        this.sessionRoster = sessionRoster;
    }

    public SessionRoster getSessionRoster() {
        return sessionRoster;
    }

    @Override
    public String getUniqueId() {
        return sessionRoster.getIdentifyId();
    }

    @Override
    public String getParticipantId() {
        return sessionRoster.getParticipantId();
    }

    @Override
    public String getOrgId() {
        return sessionRoster.getOrgId();
    }

    /**
     * The roster's invite states come in the same order as MeetParticipantState.
     */
    @Override
    public MeetParticipantState getState() {
        return MeetParticipantState.valueOf(sessionRoster.getInvitedState().getState());
    }

    @Override
    public MeetParticipantUpdateType getUpdateType() {
        switch (sessionRoster.getUpdatedType()) {
            case Voip:
                return MeetParticipantUpdateType.VoIP;
            case Telephony:
                return MeetParticipantUpdateType.TELEPHONY;
            case Video:
                return MeetParticipantUpdateType.VIDEO;
            default:
                return MeetParticipantUpdateType.NONE;
        }
    }

    @Override
    public boolean isPureTelephony() {
        return sessionRoster.isPureCallinUser();
    }

    @Override
    public boolean isTelephonyMuted() {
        return sessionRoster.isTelephonyMuted();
    }

    @Override
    public boolean isInTelephony() {
        return sessionRoster.isInTelephonyChannel();
    }

    @Override
    public boolean isVoipMuted() {
        return sessionRoster.isVoipMuted();
    }

    @Override
    public boolean isInVoIP() {
        return sessionRoster.isInVoipChannel();
    }

    @Override
    public boolean isInVideo() {
        return sessionRoster.isInVideoChannel();
    }

    @Override
    public boolean isCameraOn() {
        return sessionRoster.isVideoBroadcasting();
    }

    @Override
    public String toString() {
        return "MeetParticipant" + sessionRoster;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionRoster.getObjectId());
        dest.writeString(sessionRoster.getId());
    }

    public static final Parcelable.Creator<MeetParticipantImpl> CREATOR = new Parcelable.Creator<MeetParticipantImpl>() {
        @Override
        public MeetParticipantImpl createFromParcel(Parcel in) {
            // The read order must match writeToParcel: the meet binder id first, then the roster id.
            String objectId = in.readString();
            String rosterId = in.readString();
            return new MeetParticipantImpl(new SessionRoster(SdkFactory.getBinderSdk(), objectId, rosterId));
        }

        @Override
        public MeetParticipantImpl[] newArray(int size) {
            return new MeetParticipantImpl[size];
        }
    };
}
