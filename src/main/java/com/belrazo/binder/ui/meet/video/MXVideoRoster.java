/*
 * Holds one meeting participant's video state for the video UI. It takes a snapshot of the name,
 * id and roles from a SessionRoster, and adds flags for video started, video blocked and active
 * user, plus the last known video dimension. Roles can be refreshed from a newer SessionRoster
 * with updateRoleInfo. updateWith copies the whole record from another instance, except the
 * dimension.
 */
package com.belrazo.binder.ui.meet.video;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.meetsdk.VideoTrack;

public class MXVideoRoster {
    private boolean videoBlocked;
    private boolean videoStarted;
    private String name;
    private String rosterId;
    private boolean host;
    private boolean presenter;
    private boolean myRoster;
    private boolean activeUser;
    private VideoTrack.VideoDimension videoDimension;

    /**
     * videoBlocked and activeUser start false and videoDimension starts null; only the setters or
     * updateWith change them.
     */
    public MXVideoRoster(SessionRoster roster) {
        this.videoStarted = roster.isVideoBroadcasting();
        this.name = roster.getName();
        this.host = roster.isHost();
        this.presenter = roster.isPresenter();
        this.myRoster = roster.isMyself();
        this.rosterId = roster.getParticipantId();
    }

    /**
     * Matches by participant id: it is true when this id ends with the other's id, so "abc123"
     * matches "123" but "123" does not match "abc123". A null argument or a null id on either side
     * gives false.
     */
    public boolean equals(MXVideoRoster roster) {
        if (roster == null) {
            return false;
        }
        String rosterID = this.getRosterId();
        String tarRosterID = roster.getRosterId();
        if (rosterID != null && tarRosterID != null) {
            return rosterID.endsWith(tarRosterID);
        } else {
            return false;
        }
    }

    public String getName() {
        return name;
    }

    public String getRosterId() {
        return rosterId;
    }

    public VideoTrack.VideoDimension getVideoDimension() {
        return videoDimension;
    }

    public boolean isActiveUser() {
        return activeUser;
    }

    public boolean isHost() {
        return host;
    }

    public boolean isMyRoster() {
        return myRoster;
    }

    public boolean isPresenter() {
        return presenter;
    }

    public boolean isVideoBlocked() {
        return videoBlocked;
    }

    public boolean isVideoStarted() {
        return videoStarted;
    }

    public void setActiveUser(boolean activeUser) {
        this.activeUser = activeUser;
    }

    public void setVideoBlocked(boolean videoBlocked) {
        this.videoBlocked = videoBlocked;
    }

    public void setVideoDimension(VideoTrack.VideoDimension videoDimension) {
        this.videoDimension = videoDimension;
    }

    public void setVideoStarted(boolean videoStarted) {
        this.videoStarted = videoStarted;
    }

    @Override
    public String toString() {
        return this.getName() + ":" + this. getRosterId() + " videoStart=" + this.isVideoStarted() + " isBlocked=" + this.videoBlocked + " isPresenter=" + this.isPresenter();
    }

    /**
     * Refreshes only host and presenter; the name, id and video flags stay as they were.
     */
    public void updateRoleInfo(SessionRoster roster) {
        this.host = roster.isHost();
        this.presenter = roster.isPresenter();
    }

    /**
     * Copies every field except videoDimension, which keeps its current value.
     */
    public void updateWith(MXVideoRoster roster) {
        this.videoStarted = roster.isVideoStarted();
        this.name = roster.getName();
        this.host = roster.isHost();
        this.presenter = roster.isPresenter();
        this.myRoster = roster.isMyRoster();
        this.rosterId = roster.getRosterId();
        this.activeUser = roster.isActiveUser();
        this.videoBlocked = roster.isVideoBlocked();
    }
}
