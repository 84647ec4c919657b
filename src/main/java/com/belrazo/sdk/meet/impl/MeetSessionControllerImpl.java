/*
 * Keeps the host app's hooks for one meet session (action listeners, created-button callbacks and
 * an optional config) and hands them back through plain getters for other code to read. Building
 * it with a non-null session registers the instance in the ActionListenerManager singleton under
 * the live meet manager's current meet ID and the key "MeetSessionController". cleanup clears
 * every hook and drops that entry, but only when no meet is in progress. createMeetFragment
 * returns an audio-call screen while an audio call session exists, otherwise a live meet screen.
 */
package com.belrazo.sdk.meet.impl;

import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.call.mxaudio.AudioCallFragment;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

public class MeetSessionControllerImpl implements MeetSessionController {
    private static final String TAG = MeetSessionControllerImpl.class.getSimpleName();

    /**
     * Fixed at construction and may be null; checkup, cleanup and createMeetFragment each test it
     * before use.
     */
    private final MeetSession meetSession;
    /**
     * Stays null until a config is set, and cleanup sets it back to null.
     */
    private MeetSessionConfig meetSessionConfig;
    private ActionListener<Void> inviteMemberActionListener;
    private ActionListener<User> memberProfileActionListener;
    private ActionListener<Void> endOrLeaveMeetActionListener;
    private ActionListener<Void> switchToNormalViewActionListener;
    private ActionListener<Void> switchToFloatingViewActionListener;
    private ActionListener<Void> addSharingFilesActionListener;
    private ActionListener<ApiCallback<Boolean>> twoFactorAuthActionListener;
    private ApiCallback<ImageButton> onAudioButtonCreatedCallback;
    private ApiCallback<ImageButton> onSpeakerButtonCreatedCallback;

    /**
     * A null session still builds a controller, but it is not registered with the
     * ActionListenerManager, and createMeetFragment will later return null.
     */
    public MeetSessionControllerImpl(MeetSession session) {
        meetSession = session;
        if (session != null) {
            ActionListenerManager.getInstance().putObject(LiveMeetManager.getInst().getMeetId(),
                    "MeetSessionController", this);
        }
    }

    /**
     * Forwards to the session only when one exists. The cast assumes the session is a
     * MeetSessionImpl; any other MeetSession implementation makes this throw ClassCastException.
     */
    public void checkup() {
        if(meetSession != null) {
            ((MeetSessionImpl) meetSession).checkup();
        }
    }

    @Override
    public void setInviteMemberActionListener(ActionListener<Void> inviteMemberActionListener) {
        this.inviteMemberActionListener = inviteMemberActionListener;
    }

    public ActionListener<Void> getInviteMemberActionListener() {
        return inviteMemberActionListener;
    }

    @Override
    public void setMemberProfileActionListener(ActionListener<User> memberProfileActionListener) {
        this.memberProfileActionListener = memberProfileActionListener;
    }

    public ActionListener<User> getMemberProfileActionListener() {
        return memberProfileActionListener;
    }

    @Override
    public void setEndOrLeaveMeetActionListener(ActionListener<Void> actionListener) {
        this.endOrLeaveMeetActionListener = actionListener;
    }

    public ActionListener<Void> getEndOrLeaveMeetActionListener() {
        return endOrLeaveMeetActionListener;
    }

    @Override
    public void setSwitchToNormalViewActionListener(ActionListener<Void> switchToNormalViewActionListener) {
        this.switchToNormalViewActionListener = switchToNormalViewActionListener;
    }

    public ActionListener<Void> getSwitchToNormalViewActionListener() {
        return switchToNormalViewActionListener;
    }

    @Override
    public void setSwitchToFloatingViewActionListener(ActionListener<Void> switchToFloatingViewActionListener) {
        this.switchToFloatingViewActionListener = switchToFloatingViewActionListener;
    }

    public ActionListener<Void> getSwitchToFloatingViewActionListener() {
        return switchToFloatingViewActionListener;
    }

    /**
     * With no config set, each call builds a fresh default MeetSessionConfig. Changes made to that
     * returned object are not stored, so the next call sees defaults again.
     */
    public MeetSessionConfig getMeetSessionConfig() {
        return meetSessionConfig==null ? new MeetSessionConfig():meetSessionConfig;
    }

    @Override
    public void setMeetSessionConfig(MeetSessionConfig meetSessionConfig) {
        this.meetSessionConfig = meetSessionConfig;
    }

    @Override
    public void setAddSharingFilesActionListener(ActionListener<Void> addSharingFilesActionListener) {
        this.addSharingFilesActionListener = addSharingFilesActionListener;
    }

    public ActionListener<Void> getAddSharingFilesActionListener() {
        return addSharingFilesActionListener;
    }

    @Override
    public void set2FAActionListener(ActionListener<ApiCallback<Boolean>> listener) {
        twoFactorAuthActionListener = listener;
    }

    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        return twoFactorAuthActionListener;
    }

    @Override
    public void setOnAudioButtonCreatedCallback(ApiCallback<ImageButton> onAudioButtonCreatedCallback) {
        this.onAudioButtonCreatedCallback = onAudioButtonCreatedCallback;
    }

    public ApiCallback<ImageButton> getOnAudioButtonCreatedCallback() {
        return onAudioButtonCreatedCallback;
    }

    @Override
    public void setOnSpeakerButtonCreatedCallback(ApiCallback<ImageButton> onSpeakerButtonCreatedCallback) {
        this.onSpeakerButtonCreatedCallback = onSpeakerButtonCreatedCallback;
    }

    public ApiCallback<ImageButton> getOnSpeakerButtonCreatedCallback() {
        return onSpeakerButtonCreatedCallback;
    }

    @Override
    public MeetSession getMeetSession() {
        return meetSession;
    }

    @Override
    public void cleanup() {
        //Do nothing, if any meeting has in progress.
        if (LiveMeetManager.isMeetInProgress()) {
            return;
        }
        // Every hook field is cleared through its own setter, so later getter calls return null.
        // getMeetSessionConfig is the exception: it returns a default config instead.
        setEndOrLeaveMeetActionListener(null);
        setInviteMemberActionListener(null);
        setMemberProfileActionListener(null);
        setSwitchToNormalViewActionListener(null);
        setSwitchToFloatingViewActionListener(null);
        setMeetSessionConfig(null);
        setAddSharingFilesActionListener(null);
        set2FAActionListener(null);
        setOnAudioButtonCreatedCallback(null);
        setOnSpeakerButtonCreatedCallback(null);
        if (meetSession != null) {
            // The entry is removed by the session's own meet ID. It matches the constructor's
            // registration only when that ID equals the live meet manager's meet ID at
            // construction time.
            ActionListenerManager.getInstance().removeObject(meetSession.getMeet().getID(), "MeetSessionController");
        }
    }

    @Override
    public Fragment createMeetFragment() {
        Log.i(TAG, "createMeetFragment() called");
        // Without a session no screen is built, and callers receive null rather than an exception.
        if (meetSession == null) {
            Log.e(TAG, "meetSession can not be null, maybe you create MeetSessionController with null!!!");
            return null;
        }
        // The audio call check runs first, so any active audio call session takes priority over
        // the live meet. For example, if getCallSession() returns a session, an AudioCallFragment
        // is returned even though this controller holds a meet session.
        if (MXAudioCallManager.getInstance().getCallSession() != null) {
            // it is call
            Log.i(TAG, "createMeetFragment: it is audio call");
            return new AudioCallFragment();
        } else {
            // it is live meet
            return new LiveMeetFragment();
        }
    }

}
