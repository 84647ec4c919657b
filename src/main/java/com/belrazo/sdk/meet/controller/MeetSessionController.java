package com.belrazo.sdk.meet.controller;

import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.MeetSession;

/**
 * Drives a running meet session UI; listeners and config should be set before createMeetFragment
 * so the fragment can use them.
 */
public interface MeetSessionController extends BaseController{

    /**
     * Get the meet session object.
     */
    MeetSession getMeetSession();

    /**
     * Set MeetSessionController's actionlistener for enter the Minimizedview
     * @param actionListener
     */
    void setSwitchToFloatingViewActionListener(ActionListener<Void> actionListener);

    /**
     * Set MeetSessionController's actionlistener for enter the normal meet view
     * @param actionListener
     */
    void setSwitchToNormalViewActionListener(ActionListener<Void> actionListener);

    /**
     * Set MeetSessionController's actionlistener for end or leave meet button
     * @param actionListener
     */
    void setEndOrLeaveMeetActionListener(ActionListener<Void> actionListener);

    /**
     * Set MeetSessionController's actionlistener for member profile's invite button
     * @param actionListener
     */
    void setInviteMemberActionListener(ActionListener<Void> actionListener);

    /**
     * Set MeetSessionController's actionlistener for add sharing files button
     * @param actionListener
     */
    void setAddSharingFilesActionListener(ActionListener<Void> actionListener);

    /**
     * Set MeetSessionController's actionlistener for member profile's button
     * @param actionListener
     */
    void setMemberProfileActionListener(ActionListener<User> actionListener);

    /**
     * Set MeetSessionController's actionlistener for 2FA authentication action
     * @param actionListener
     */
    void set2FAActionListener(ActionListener<ApiCallback<Boolean>> actionListener);

    /**
     * Create fragment of MeetSession.
     */
    Fragment createMeetFragment();

    /**
     * Set MeetSessionConfig services.
     */
    void setMeetSessionConfig(MeetSessionConfig config);

    /**
     * Audio button is created, the callback will pass a ImageButton object for developer to customize the button image
     * @param apiCallback
     */
    void setOnAudioButtonCreatedCallback(ApiCallback<ImageButton> apiCallback);

    /**
     * Speaker button is created, the callback will pass a ImageButton object for developer to customize the button image
     * @param apiCallback
     */
    void setOnSpeakerButtonCreatedCallback(ApiCallback<ImageButton> apiCallback);
}
