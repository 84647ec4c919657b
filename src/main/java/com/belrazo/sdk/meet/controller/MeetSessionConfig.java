/*
 * Holds the per-session switches and display settings for a meet: a set of boolean flags, a
 * background color, an annotation tools value and an optional list of extra add-file entries. Each
 * value starts at the default in its field initializer and changes only through its setter, so a
 * new instance behaves as the defaults until configured. Getters and setters are plain reads and
 * writes with no checks or cross-field rules, so a combination such as auto-join on with VoIP off
 * is not rejected here. toString renders most of the fields as one string for logging.
 */
package com.belrazo.sdk.meet.controller;

import android.graphics.Color;

import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatConfigHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are plain and unsynchronized, and no setter validates its input; each one just overwrites
 * the current value.
 */
public class MeetSessionConfig {
    /**
     * Telephony and VoIP both default on, while auto-join defaults off.
     */
    private boolean mTelephonyEnabled = true;
    private boolean mVoIPEnabled = true;
    private boolean mAutoJoinVoIPEnabled = false;

    /**
     * Defaults to false until setAttendeeJoinVoIPMutedEnabled changes it.
     */
    private boolean mAttendeeJoinVoIPMutedEnabled = false;

    /**
     * Of the three unmute flags only the attendee one defaults on; host and presenter start off.
     */
    private boolean mUnmuteByAttendeeEnabled = true;
    private boolean mUnmuteByHostEnabled = false;
    private boolean mUnmuteByPresenterEnabled = false;

    /**
     * Video and camera activation by attendees default on, while auto-start of video defaults off.
     */
    private boolean mVideoEnabled = true;
    private boolean mActivateCameraByAttendeeEnabled = true;
    private boolean mAutoStartVideoEnabled = false;

    /**
     * Recording is allowed by default, but auto-recording starts off.
     */
    private boolean mRecordingEnabled = true;
    private boolean mAutoRecordingEnabled = false;

    /**
     * Invite, save, clip and add-file all default on, as do the meet ID, minimize view and meet
     * link flags below.
     */
    private boolean mInviteParticipantEnabled = true;
    private boolean mSaveMeetFilesEnabled = true;
    private boolean mClipMeetScreenEnabled = true;
    private boolean mAddFileEnabled = true;

    private boolean mMeetIDEnabled = true;
    private boolean mMinimizeViewEnabled = true;
    private boolean mMeetLinkEnabled = true;

    private boolean mProximityMonitoringEnabled = true;
    /**
     * Color.rgb packs the three 0x99 channels with full alpha, giving the opaque ARGB int
     * 0xFF999999, a mid gray.
     */
    private int mMeetBackgroundColor = Color.rgb(0x99, 0x99, 0x99);

    /**
     * Location sharing and host location auto-share both default off; annotation and chat default
     * on.
     */
    private boolean mAutoShareHostLocation = false;
    private boolean mLocationEnabled = false;
    private boolean mAnnotationEnabled = true;
    /**
     * Starts at -1 and keeps that value until setAnnotationToolsConfig stores another; no range
     * check is done, so any int is kept as given.
     */
    private int mAnnotationToolsConfig = -1;
    private boolean mChatEnabled = true;

    /**
     * Null until setExtraAddFileEntries is called; no empty list is created by default.
     */
    private List<ChatConfig.AddFileEntry> extraAddFileEntries;

    /**
     * Nothing to set up beyond the field initializers above.
     */
    public MeetSessionConfig() {

    }

    /**
     * Return WB annotation tools config value
     */
    public int getAnnotationToolsConfig() {
        // Returns -1 unless a value was set, since no other member of this class writes the field.
        return mAnnotationToolsConfig;
    }

    /**
     * set the entries that you want to add
     * @param entries
     */
    public void setExtraAddFileEntries(ArrayList<ChatConfig.AddFileEntry> entries) {
        // Stores the caller's list itself, not a copy, so later changes to that ArrayList show
        // through getExtraAddFileEntries; passing null puts the field back to its default of null.
        this.extraAddFileEntries = entries;
    }

    /**
     * get the extra add file entries which you setted
     * @return
     */
    public List<ChatConfig.AddFileEntry> getExtraAddFileEntries() {
        // Returns the stored reference, which is null when no entries were set, so callers must
        // handle null.
        return this.extraAddFileEntries;
    }

    /**
     * Packed ARGB color, 0xFF999999 unless setMeetBackgroundColor changed it.
     */
    public int getMeetBackgroundColor() {
        return mMeetBackgroundColor;
    }

    /**
     * Is activate camera by others like attendee or presenter?
     */
    public boolean isActivateCameraByAttendeeEnabled() {
        return mActivateCameraByAttendeeEnabled;
    }

    /**
     * Is add file enabled?
     */
    public boolean isAddFileEnabled() {
        return mAddFileEnabled;
    }

    /**
     * Is annotation enabled?
     */
    public boolean isAnnotationEnabled() {
        return mAnnotationEnabled;
    }

    /**
     * Is attendee join VoIP muted?
     */
    public boolean isAttendeeJoinVoIPMutedEnabled() {
        return mAttendeeJoinVoIPMutedEnabled;
    }

    /**
     * Is auto join VoIP enabled?
     */
    public boolean isAutoJoinVoIPEnabled() {
        return mAutoJoinVoIPEnabled;
    }

    /**
     * Is auto start recording enabled?
     */
    public boolean isAutoRecordingEnabled() {
        return mAutoRecordingEnabled;
    }

    /**
     * Is auto share current location?
     */
    public boolean isAutoShareHostLocation() {
        return mAutoShareHostLocation;
    }

    /**
     * Is auto start video enabled?
     */
    public boolean isAutoStartVideoEnabled() {
        return mAutoStartVideoEnabled;
    }

    /**
     * Is chat enabled?
     */
    public boolean isChatEnabled() {
        return mChatEnabled;
    }

    /**
     * Is clip screen enabled?
     */
    public boolean isClipMeetScreenEnabled() {
        return mClipMeetScreenEnabled;
    }

    /**
     * Is invite attendee enabled?
     */
    public boolean isInviteParticipantEnabled() {
        return mInviteParticipantEnabled;
    }

    /**
     * Is location enabled?
     */
    public boolean isLocationEnabled() {
        return mLocationEnabled;
    }

    /**
     * Is meet ID enabled?
     */
    public boolean isMeetIDEnabled() {
        return mMeetIDEnabled;
    }

    /**
     * Is meet link enabled?
     */
    public boolean isMeetLinkEnabled() {
        return mMeetLinkEnabled;
    }

    /**
     * Is minimize view enabled?
     */
    public boolean isMinimizeViewEnabled() {
        return mMinimizeViewEnabled;
    }

    /**
     * Is proximity monitoring enabled?
     */
    public boolean isProximityMonitoringEnabled() {
        return mProximityMonitoringEnabled;
    }

    /**
     * Is recording enabled?
     */
    public boolean isRecordingEnabled() {
        return mRecordingEnabled;
    }

    /**
     * Is save files enabled?
     */
    public boolean isSaveMeetFilesEnabled() {
        return mSaveMeetFilesEnabled;
    }

    /**
     * Is telephony enabled?
     */
    public boolean isTelephonyEnabled() {
        return mTelephonyEnabled;
    }

    /**
     * Is unmuted by attendee enabled?
     */
    public boolean isUnmuteByAttendeeEnabled() {
        return mUnmuteByAttendeeEnabled;
    }

    /**
     * Is unmuted by host enabled?
     */
    public boolean isUnmuteByHostEnabled() {
        return mUnmuteByHostEnabled;
    }

    /**
     * Is unmuted by presenter enabled?
     */
    public boolean isUnmuteByPresenterEnabled() {
        return mUnmuteByPresenterEnabled;
    }

    /**
     * Is video enabled?
     */
    public boolean isVideoEnabled() {
        return mVideoEnabled;
    }

    /**
     * Is voIP enabled?
     */
    public boolean isVoIPEnabled() {
        return mVoIPEnabled;
    }

    public void setActivateCameraByAttendeeEnabled(boolean enable) {
        this.mActivateCameraByAttendeeEnabled = enable;
    }

    public void setAddFileEnabled(boolean enable) {
        this.mAddFileEnabled = enable;
    }

    public void setAnnotationEnabled(boolean b) {
        this.mAnnotationEnabled = b;
    }

    /**
     * Set annotation tools config values
     */
    public void setAnnotationToolsConfig(int enable) {
        // Despite the parameter name, this is the tools value as a plain int, stored without
        // change.
        this.mAnnotationToolsConfig = enable;
    }

    public void setAttendeeJoinVoIPMutedEnabled(boolean enable) {
        this.mAttendeeJoinVoIPMutedEnabled = enable;
    }

    public void setAutoJoinVoIPEnabled(boolean enable) {
        this.mAutoJoinVoIPEnabled = enable;
    }

    public void setAutoRecordingEnabled(boolean enable) {
        this.mAutoRecordingEnabled = enable;
    }

    public void setAutoShareHostLocation(boolean isAutoShare) {
        this.mAutoShareHostLocation = isAutoShare;
    }

    public void setAutoStartVideoEnabled(boolean enable) {
        this.mAutoStartVideoEnabled = enable;
    }

    /**
     * set the chat enabled or disabled
     * @param chatEnabled
     */
    public void setChatEnabled(boolean chatEnabled) {
        this.mChatEnabled = chatEnabled;
    }

    public void setClipMeetScreenEnabled(boolean enable) {
        this.mClipMeetScreenEnabled = enable;
    }

    public void setInviteParticipantEnabled(boolean enable) {
        this.mInviteParticipantEnabled = enable;
    }

    public void setLocationEnabled(boolean enable) {
        this.mLocationEnabled = enable;
    }

    /**
     * set the map type when click on a shared location
     * @param type Map type
     */
    public void setMapType(ChatConfig.MapType type) {
        // The map type is not kept in this object: a fresh ChatConfigHelper is built on each call
        // and given the type, so whatever effect it has lives in ChatConfigHelper, and this
        // class's toString never shows it.
        ChatConfigHelper helper = new ChatConfigHelper();
        helper.setMapType(type);
    }

    public void setMeetBackgroundColor(int color) {
        // Any int is accepted as the packed ARGB value, including ones whose alpha byte is zero.
        this.mMeetBackgroundColor = color;
    }

    public void setMeetIDEnabled(boolean enable) {
        this.mMeetIDEnabled = enable;
    }

    public void setMeetLinkEnabled(boolean enable) {
        this.mMeetLinkEnabled = enable;
    }

    public void setMinimizeViewEnabled(boolean enable) {
        this.mMinimizeViewEnabled = enable;
    }

    public void setProximityMonitoringEnabled(boolean enable) {
        this.mProximityMonitoringEnabled = enable;
    }

    public void setRecordingEnabled(boolean enable) {
        this.mRecordingEnabled = enable;
    }

    public void setSaveMeetFilesEnabled(boolean enable) {
        this.mSaveMeetFilesEnabled = enable;
    }

    public void setTelephonyEnabled(boolean enable) {
        this.mTelephonyEnabled = enable;
    }

    public void setUnmuteByAttendeeEnabled(boolean enable) {
        this.mUnmuteByAttendeeEnabled = enable;
    }

    public void setUnmuteByHostEnabled(boolean enable) {
        this.mUnmuteByHostEnabled = enable;
    }

    public void setUnmuteByPresenterEnabled(boolean enable) {
        this.mUnmuteByPresenterEnabled = enable;
    }

    public void setVideoEnabled(boolean enable) {
        this.mVideoEnabled = enable;
    }

    public void setVoIPEnabled(boolean enable) {
        this.mVoIPEnabled = enable;
    }

    @Override
    public String toString() {
        // Built by plain concatenation in an order that differs from the field declarations;
        // mLocationEnabled, mAnnotationEnabled and extraAddFileEntries are not included, so a
        // field appears here only if added by hand.
        return "MeetSessionConfig{" +
                "mTelephonyEnabled=" + mTelephonyEnabled +
                ", mVoIPEnabled=" + mVoIPEnabled +
                ", mAutoJoinVoIPEnabled=" + mAutoJoinVoIPEnabled +
                ", mAttendeeJoinVoIPMutedEnabled=" + mAttendeeJoinVoIPMutedEnabled +
                ", mUnmuteByAttendeeEnabled=" + mUnmuteByAttendeeEnabled +
                ", mUnmuteByHostEnabled=" + mUnmuteByHostEnabled +
                ", mUnmuteByPresenterEnabled=" + mUnmuteByPresenterEnabled +
                ", mVideoEnabled=" + mVideoEnabled +
                ", mActivateCameraByAttendeeEnabled=" + mActivateCameraByAttendeeEnabled +
                ", mRecordingEnabled=" + mRecordingEnabled +
                ", mAutoRecordingEnabled=" + mAutoRecordingEnabled +
                ", mInviteParticipantEnabled=" + mInviteParticipantEnabled +
                ", mSaveMeetFilesEnabled=" + mSaveMeetFilesEnabled +
                ", mMeetIDEnabled=" + mMeetIDEnabled +
                ", mClipMeetScreenEnabled=" + mClipMeetScreenEnabled +
                ", mMinimizeViewEnabled=" + mMinimizeViewEnabled +
                ", mMeetBackgroundColor=" + mMeetBackgroundColor +
                ", mAutoStartVideoEnabled=" + mAutoStartVideoEnabled +
                ", mProximityMonitoringEnabled=" + mProximityMonitoringEnabled +
                ", mAutoShareHostLocation=" + mAutoShareHostLocation +
                ", mAddFileEnabled=" + mAddFileEnabled +
                ", mAnnotationToolsConfig=" + mAnnotationToolsConfig +
                ", mChatEnabled=" + mChatEnabled +
                ", mMeetLinkEnabled=" + mMeetLinkEnabled +
                '}';
    }
}
