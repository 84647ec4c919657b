/*
 * Keeps the compact floating meeting indicator in step with the live meeting, as the presenter
 * behind a MeetFloatingView. initialize registers it on the meet event bus and cleanup unregisters
 * it. In between, Otto delivers chat, recording, share and self events to the subscribe methods,
 * which push updates to whichever view is attached. onViewCreate attaches the view and paints the
 * full state at once, and onViewDestroy detaches it, so every handler checks for a null view
 * first. All meeting data is read on demand from the LiveMeetManager singleton and is not cached
 * here.
 */
package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MeetFloatingPresenterImpl implements MeetFloatingPresenter {

    private final static String logTag = "MeetFloatingPresenterImpl";
    /**
     * Set only between onViewCreate and onViewDestroy and null otherwise; events that arrive while
     * it is null are dropped.
     */
    private MeetFloatingView mView;

    @Override
    public void initialize(Void arguments) {
        // Without this registration none of the @Subscribe methods below receive events.
        MxMeetBusProvider.register(this);
    }

    @Override
    public void cleanup() {
        MxMeetBusProvider.unregister(this);
    }

    @Override
    public void onViewCreate(MeetFloatingView view) {
        mView = view;
        // Paints the current state immediately, since bus events only report later changes.
        updateBriefView();
    }

    @Override
    public void onViewDestroy() {
        mView = null;
    }

    /**
     * Otto routes each event by its parameter type, so handlers can share a name and be overloaded
     * per event class.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetChatEvent event) {
        switch (event.getId()) {
            case MxMeetBusProvider.MeetChatEvent.Callback_onMessagesCreated:
                if (mView != null) {
                    // The count comes from the manager, not the event, so the badge shows the
                    // total unread count rather than only the new messages.
                    mView.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRecordEvent event) {
        switch (event.getId()) {
            case MxMeetBusProvider.MeetRecordEvent.Callback_onRecordingStatusUpdated:
                if (mView != null) {
                    // The event tag is cast to RecordingStatus, so the poster of this event must
                    // put that type in the tag.
                    mView.setRecordingState((MxSession.RecordingStatus) event.getTag());
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetShareEvent event) {
        int id = event.getId();
        switch (id) {
            // A page switch, or any start or stop of file or screen sharing, triggers a full
            // repaint because the brief view depends on the sharing state.
            case MxMeetBusProvider.MeetShareEvent.Callback_onPageSwitched:
            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareStarted:
            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareStopped:
            case MxMeetBusProvider.MeetShareEvent.Callback_onScreenShareStarted:
            case MxMeetBusProvider.MeetShareEvent.Callback_onScreenShareStopped:
                updateBriefView();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onProcessMeetSelfEvent(MxMeetBusProvider.MeetSelfEvent event) {
        if (event.getId() == MxMeetBusProvider.MeetSelfEvent.Callback_onMeetEnded) {
            if (mView != null) {
                mView.onMeetEnd();
            }
        }
    }

    /**
     * Rebuilds the whole floating view from the manager's current state and returns early if no
     * meeting is in progress or no view is attached.
     */
    private void updateBriefView() {
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            Log.w(logTag, "updateBriefView(), <mSessionProvider> cannot be null!");
            return;
        }
        if (mView == null) {
            Log.w(logTag, "updateBriefView(), <mView> cannot be null!");
            return;
        }

        final List<Participant> activeParticipants = LiveMeetManager.getInst().getAllParticipants();
        // Exactly two participants means one-to-one, for example me and one peer; a null list or
        // three or more participants takes the group branch.
        if (activeParticipants != null && activeParticipants.size() == 2) {
            SessionRoster peer = null;
            for (Participant sp : activeParticipants) {
                if (!sp.isMyself()) {
                    // The first participant that is not the local user is cast to SessionRoster
                    // and becomes the avatar shown.
                    peer = (SessionRoster) sp;
                    break;
                }
            }

            if (peer != null) {
                mView.showPeerAvatar(peer);
            } else {
                boolean isDisplayMeetId = MXUICustomizer.getCustomizeUIConfig().getMeetFlags().inviteParticipants;
                mView.showMeetId(isDisplayMeetId ? LiveMeetManager.getInst().getMeetId() : null);
            }

        } else {
            boolean isDisplayMeetId = MXUICustomizer.getCustomizeUIConfig().getMeetFlags().inviteParticipants;
            mView.showMeetId(isDisplayMeetId ? LiveMeetManager.getInst().getMeetId() : null);
            //Check if the meet Id should be shown or not.

            if (LiveMeetManager.getInst().isPresenter()) {
                if (LiveMeetManager.getInst().isScreenSharingStarted()) {
                    if (mView != null) {
                        mView.showSharingMessage(R.string.screen_is_sharing);
                    }
                } else if (LiveMeetManager.getInst().isFileSharingStarted()) {
                    if (mView != null) {
                        mView.showSharingMessage(R.string.page_is_sharing);
                    }
                }
            } else {
                if (LiveMeetManager.getInst().isScreenSharingStarted() || LiveMeetManager.getInst().isFileSharingStarted()) {
                    mView.showFrameBorder(LiveMeetManager.getInst().isPresenter());
                    BinderPage sharing_page = LiveMeetManager.getInst().getSharingPage();
                    mView.showSharingPage(sharing_page);
                }
            }
        }

        // Runs for both the one-to-one and the group layout.
        mView.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
        mView.showAudioStatus(LiveMeetManager.getInst().getMyRoster());
        mView.setRecordingState(LiveMeetManager.getInst().getRecordingStatus());
    }
}
