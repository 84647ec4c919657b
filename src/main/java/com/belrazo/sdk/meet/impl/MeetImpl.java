/*
 * Presents a meet as a snapshot of a UserBinder: the constructor copies topic, times, host,
 * recording details, agenda, URL and status flags into final fields, so later changes to the
 * binder do not show through those getters. Members, tags and the UC flag are instead read from
 * the binder on each call. Equality and hash code are delegated to the binder, and parceling
 * writes only the binder's two IDs, so a Meet rebuilt from a Parcel derives every other field from
 * a bare UserBinder holding just those IDs. MeetDetailImpl casts Meet to this class to reach the
 * binder.
 */
package com.belrazo.sdk.meet.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.sdk.common.impl.DataMapper;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetImpl implements Meet {

    private final String sessionKey;
    private final String topic;
    private final User host;
    private final boolean inProgress;
    private final long startTime;
    private final long endTime;

    private final long scheduleStartTime;
    private final long scheduleEndTime;
    private final String meetRecordingUrl;
    private final boolean recurrentMeet;
    private final boolean accepted;

    private final String agenda;
    private final String meetUrl;
    private final String meetRecordingName;
    private final boolean missed;

    private final UserBinder userBinder;

    public MeetImpl(UserBinder userBinder) {
        this.sessionKey = userBinder.getSessionKey();
        this.topic = userBinder.getName();
        // The host is a new UserImpl wrapping the inner binder's owner as it is at construction
        // time.
        this.host = new UserImpl(userBinder.getInnerBinder().getOwner());
        this.inProgress = userBinder.isMeetStarted();
        this.startTime = userBinder.getMeetStartTime();
        this.endTime = userBinder.getMeetEndTime();
        this.scheduleStartTime = userBinder.getScheduledStartTime();
        this.scheduleEndTime = userBinder.getScheduledEndTime();
        // Recording URL and name stay null when the binder has no record resource, so both getters
        // return null for a meet without a recording.
        String recordingUrl = null, recordingName = null;
        BinderResource recordResource = userBinder.getMeetRecordResource();
        if (recordResource != null) {
            recordingUrl = recordResource.getUrl();
            recordingName = recordResource.getName();
        }
        this.meetRecordingUrl = recordingUrl;
        this.recurrentMeet = userBinder.isRecurringMeet();
        // Accepted is the negation of canAcceptMeet: a meet that can still be accepted counts as
        // not accepted, and one that can no longer be accepted counts as accepted.
        this.accepted = !BinderUtil.canAcceptMeet(userBinder);

        this.agenda = userBinder.getAgenda();
        this.meetUrl = userBinder.getMeetUrl();
        this.meetRecordingName = recordingName;
        this.missed = isMissedMeet(userBinder);

        this.userBinder = userBinder;
    }

    // Access type 0 with status 10 marks a missed meet
    private boolean isMissedMeet(UserBinder userBinder) {
        return userBinder.getAccessType() == 0 && userBinder.getStatus() == 10;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses an exact class comparison rather than instanceof, so a subclass instance never
        // equals a MeetImpl.
        if (o == null || MeetImpl.class != o.getClass()) return false;
        MeetImpl meet = (MeetImpl) o;
        // Two MeetImpl objects are equal when their binders are, even if one is an older snapshot
        // with a different topic or times.
        return userBinder.equals(meet.userBinder);
    }

    @Override
    public int hashCode() {
        // Uses the binder's hash to stay consistent with equals, so MeetImpl works as a map or set
        // key as far as UserBinder keeps its own equals and hashCode consistent.
        return userBinder.hashCode();
    }

    @Override
    public String getAgenda() {
        return agenda;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public User getHost() {
        return host;
    }

    @Override
    public String getID() {
        return sessionKey;
    }

    @Override
    public MeetDetail getMeetDetail() {
        // Builds a new MeetDetailImpl on each call, which requests its own interactors; call
        // cleanup on the returned object when done with it.
        return new MeetDetailImpl(this);
    }

    @Override
    public String getMeetRecordingName() {
        return meetRecordingName;
    }

    @Override
    public String getMeetRecordingUrl() {
        return meetRecordingUrl;
    }

    @Override
    public String getMeetUrl() {
        return meetUrl;
    }

    @Override
    public List<User> getMembers() {
        // Not cached: the member list is rebuilt from the binder on every call.
        return DataMapper.getMembersFromUserBinder(getUserBinder());
    }

    @Override
    public long getScheduleEndTime() {
        return scheduleEndTime;
    }

    @Override
    public long getScheduleStartTime() {
        return scheduleStartTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public Map<String, String> getTags() {
        Log.i("Meet", "getTags() called.");
        Map<String, String> map = new HashMap<>();
        List<BinderTag> list = userBinder.getTags();
        // The try wraps each tag separately, so a NullPointerException from one tag is logged and
        // the remaining tags are still read; the list returned by getTags itself is outside the
        // try and must be non-null.
        for (BinderTag tag : list) {
            try {
                String name = tag.getName();
                // Strips a leading API_ prefix: API_color becomes color, while xAPI_y is kept
                // whole because it does not start with the prefix. When startsWith is true,
                // indexOf returns 0, so substring starts at index 4.
                if (name != null && name.startsWith("API_")) {
                    name = name.substring(name.indexOf("API_") + 4);
                }
                String value = tag.getValue();
                // Tags with a null name or value are dropped; if two tags end up with the same
                // name, such as API_k and k, the one later in the list overwrites the earlier one.
                if (name != null && value != null) {
                    map.put(name, value);
                }
            } catch (NullPointerException e) {
                Log.e("Meet", e.toString());
            }
        }
        return map;
    }

    @Override
    public String getTopic() {
        return topic;
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }

    @Override
    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public boolean isInProgress() {
        return inProgress;
    }

    @Override
    public boolean isMissed() {
        return missed;
    }

    @Override
    public boolean isRecurrentMeet() {
        return recurrentMeet;
    }

    @Override
    public boolean isUCMeet() {
        // Read live from the binder rather than from the values copied at construction.
        return getUserBinder().isUCMeet();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the binder's id and objectId are written; readMeet must read them back in this same
        // order.
        dest.writeString(userBinder.getId());
        dest.writeString(userBinder.getObjectId());
    }

    /**
     * Parcelable requires this public static CREATOR field to rebuild MeetImpl instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<MeetImpl> CREATOR = new Parcelable.Creator<MeetImpl>() {
        @Override
        public MeetImpl createFromParcel(Parcel source) {
            return readMeet(source);
        }

        @Override
        public MeetImpl[] newArray(int size) {
            return newMeetArray(size);
        }

        public MeetImpl readMeet(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();

            // The rebuilt UserBinder holds only the two IDs, and the MeetImpl constructor derives
            // all other fields from it, so values such as topic or times come from whatever this
            // bare binder returns, not from the sender's snapshot.
            UserBinder userBinder = new UserBinder();
            userBinder.setId(id);
            userBinder.setObjectId(objectId);

            return new MeetImpl(userBinder);
        }

        public MeetImpl[] newMeetArray(int size) {
            return new MeetImpl[size];
        }
    };

}
