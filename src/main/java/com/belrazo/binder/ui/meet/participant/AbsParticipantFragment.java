/*
 * Drives a live-meeting participant list: an abstract list fragment builds its adapter through
 * createListAdapter, fills it with rosters pushed by a ParticipantPresenter, and turns row taps
 * into context-menu actions that go back to the presenter or onto the meet bus. Lifecycle order
 * matters: onCreate creates the presenter and looks up the session controller, onViewCreated binds
 * the adapter and registers the fragment as the presenter's view, and onDestroyView then onDestroy
 * release them in reverse. It also keeps the room users whose waiting status is pending and shows
 * a knock-in dialog for approving or denying them. A denied flag stops that dialog from being
 * shown again by later update or delete callbacks.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.KnockInMeetDlg;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The abstract fragment for Participant list for Live-Meet. It initializes the list view and
 * handle user interaction to mute me, mute all, etc.
 */
public abstract class AbsParticipantFragment extends MXFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        SimpleBarConfigurationFactory, ParticipantView {
    /**
     * Log tag for the Log calls below.
     */
    private static final String TAG = AbsParticipantFragment.class.getSimpleName();
    protected AbsListView mListView;
    /**
     * Assigned only in onViewCreated and cleared in onDestroy, so callbacks such as
     * onUserRosterEnter and onPresenterChanged check it for null before use.
     */
    private AbsParticipantAdapter adapter;
    /**
     * Stays null when no session controller was registered for the meet; createContextMenu treats
     * a null config as allowing Invite again.
     */
    protected MeetSessionConfig mMeetSessionConfig;
    protected MeetSessionControllerImpl mMeetSessionController;
    /**
     * Created in onCreate and set to null in onDestroy after cleanup; most action handlers guard
     * against the null state.
     */
    private ParticipantPresenter presenter;

    private KnockInMeetDlg knockInDialog;
    /**
     * Room users still waiting to be admitted. showKnockInDialog is always given this same list
     * object, so its click listener reads whichever entry is first at click time, not when the
     * dialog was built.
     */
    private List<SessionRoster> pendingRosters = new ArrayList<SessionRoster>();
    /**
     * Set by denyAllRoomUsers and reset in onDestroy; while true, onRoomUsersUpdate and
     * onRoomUsersDeleted dismiss the knock-in dialog instead of showing it. setRoomUsers and
     * onRoomUsersCreated do not check it.
     */
    private boolean denied;

    public AbsParticipantFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists before any view does; the view is attached later in onViewCreated.
        presenter = new ParticipantPresenterImpl();
        presenter.initialize(null);
        // The controller is fetched by the current meet id under the key "MeetSessionController"
        // and may be absent, in which case mMeetSessionConfig stays null.
        mMeetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (mMeetSessionController != null) {
            mMeetSessionConfig = mMeetSessionController.getMeetSessionConfig();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subclass supplies the adapter; it has to exist before the list and the presenter use
        // it.
        adapter = createListAdapter();
        // The inflated layout must contain an AbsListView with the platform list id, or the calls
        // below fail.
        mListView = view.findViewById(android.R.id.list);
        mListView.setAdapter(adapter);
        // Registering the fragment as the context-menu listener is what lets onItemClick open a
        // per-row menu.
        mListView.setOnCreateContextMenuListener(this);
        mListView.setOnItemClickListener(this);
        if (presenter != null) {
            // Registration comes after the adapter is set, because setListItems dereferences the
            // adapter without a null check.
            presenter.onViewCreate(this);
            // The room-user subscription is made only when the enable_pmr flag is on.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_pmr)) {
                presenter.subscribeRoomUsers();
            }
        }
    }

    protected abstract AbsParticipantAdapter createListAdapter();

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean showCloseButton) {
        // Title, Cancel on the left and an invite image on the right; the image is then hidden
        // when inviting is disabled globally, or when the current user is an attendee and attendee
        // invites are disabled.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Participants);
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsImage(R.drawable.add_contact_button);
                if (!MXUIFeatureConfig.hasInviteParticipant()) {
                    actionBar.hideRightButton();
                }
                // Either check alone is enough to hide the invite button; calling hideRightButton
                // twice is harmless.
                boolean isattendee = LiveMeetManager.getInst().isAttendee();
                if (!MXUIFeatureConfig.hasInviteForAttendee() && isattendee) {
                    actionBar.hideRightButton();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // One click handler serves the bar buttons and the list's footer buttons, dispatching
        // purely by view id.
        if (v.getId() == R.id.btn_left_text) {
            closeAdaptiveUI();
        } else if (R.id.btn_right_image == v.getId()) {
            inviteButtonPressed();
        } else if (R.id.btn_mute_all == v.getId()) {
            muteAll();
        } else if (R.id.btn_reclaim_host == v.getId()) {
            reclaimHostPressed();
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached and any knock-in dialog is closed before the view goes away,
        // since the dialog is shown through this fragment's child fragment manager.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        dismissKnockInDialog();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Images held by the adapter's rows are recycled before the adapter reference is dropped.
        ImageRecycler.recycleAdapterView(adapter);
        adapter = null;
        denied = false;
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Looks up the roster under the long-pressed row and returns early when the position holds
        // nothing.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        if (roster == null) {
            return;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only items added under group id 13 are handled here; items from any other group go to
        // the superclass.
        if (item.getGroupId() != MENU_GROUP_LIVE_MEET) {
            return super.onContextItemSelected(item);
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case MENU_ID_MUTE:
                mute(info);
                return true;
            case MENU_ID_MAKE_PRESENTER:
                makePresenter(info);
                return true;
            case MENU_ID_MUTE_ALL:
                muteAll();
                return true;
            case MENU_ID_LEAVE_VOIP:
                leaveVoip();
                return true;
            case MENU_ID_UNMUTE:
                unmute(info);
                return true;
            case MENU_ID_INVITE_AGAIN:
                inviteAgain(info);
                return true;
            case MENU_ID_MAKE_HOST:
                makeHost(info);
                return true;
            case MENU_ID_REMOVE_PARTICIPANT:
                removeParticipant(info);
                return true;
            case MENU_ID_CALL_USING_VOIP:
                // Joining audio by VoIP or dial-in is posted as a bus event instead of going
                // through the presenter.
                LiveMeetManager.postMeetLog("[UserAction]onParticipantFragment: MENU_ID_CALL_USING_VOIP");
                MxMeetBusProvider.post(new MxMeetBusProvider.ParticipantEvent(MxMeetBusProvider.ParticipantEvent.onCallUsingVoIP));
                return true;
            case MENU_ID_DIAL_IN:
                LiveMeetManager.postMeetLog("[UserAction]onParticipantFragment: MENU_ID_DIAL_IN");
                MxMeetBusProvider.post(new MxMeetBusProvider.ParticipantEvent(MxMeetBusProvider.ParticipantEvent.onDialIn));
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onPresenterChanged() {
        if (adapter == null) {
            return;
        }
        // Re-sorts with change notification off so only the single notifyDataSetChanged call
        // refreshes the list.
        adapter.setNotifyOnChange(false);
        adapter.sort();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain tap opens the same context menu a long press would, for the tapped row.
        parent.showContextMenuForChild(view);
    }

    @Override
    public void showToastMessage(int messageId) {
        Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showAlert(int messageId) {
        MXAlertDialog.showAlert(getContext(), getString(messageId), null);
    }

    @Override
    public void showInviteSuccess() {
        UIDevice.showShortToast(getContext(), R.string.Invitation_has_been_sent);
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity(), false);
    }

    @Override
    public void setListItems(List<Participant> participants) {
        // A null or empty list leaves the adapter untouched, so existing rows stay.
        if (participants == null || participants.isEmpty()) {
            return;
        }
        // The lock state is set before rows are added so the rows draw with it.
        adapter.setMeetIsLocked(isMeetLocked());
        // Notification is off while adding, so for example five participants cause one refresh
        // after sorting instead of five.
        adapter.setNotifyOnChange(false);
        for (Participant participant : participants) {
            // Each Participant must be a SessionRoster, otherwise this cast throws
            // ClassCastException.
            adapter.add((SessionRoster) participant);
        }
        adapter.sort();
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the row's menu in two branches: attendees only get entries on their own row, while
     * hosts and presenters get role actions on any online row. Entries are added in a fixed order
     * under the given group id.
     */
    protected void createContextMenu(ContextMenu menu, SessionRoster roster, int groupId) {
        if (roster == null) {
            return;
        }

        // Skips the menu entirely when hasMenuActions finds nothing to offer, for example while my
        // own roster is still unknown.
        if (!hasMenuActions(roster)) {
            return;
        }

        SessionRoster.InviteState status = roster.getInvitedState();
        // Offline rosters that never answered or have left can be invited again, provided the
        // session config is absent or allows inviting.
        if (!roster.isRosterOnline() && (status == SessionRoster.InviteState.NO_RESPONSE || status == SessionRoster.InviteState.LEFT)) {
            if (mMeetSessionConfig == null || mMeetSessionConfig.isInviteParticipantEnabled()) {
                menu.add(groupId, MENU_ID_INVITE_AGAIN, 0, R.string.Invite_again);
            }
        }

        boolean isHost = LiveMeetManager.getInst().isHost();
        boolean isPresenter = LiveMeetManager.getInst().isPresenter();
        // Attendee branch: nothing is offered on other people's rows.
        if (!isHost && !isPresenter) {
            if (roster.isMyself()) {
                // In VoIP the attendee gets Mute, or Unmute when the feature config permits
                // attendee unmute, plus Leave Audio; outside both VoIP and telephony they get the
                // enabled join options instead.
                if (roster.isInVoipChannel()) {
                    if (roster.isVoipMuted()) {
                        if (MXUIFeatureConfig.hasUnmuteForAttendee()) {
                            menu.add(groupId, MENU_ID_UNMUTE, 0, R.string.Unmute);
                        }
                    } else {
                        menu.add(groupId, MENU_ID_MUTE, 0, R.string.Mute);
                    }
                    menu.add(groupId, MENU_ID_LEAVE_VOIP, 0, R.string.Leave_Audio);
                } else if (!roster.isInTelephonyChannel()) {
                    if (MXUIFeatureConfig.hasVOIP()) {
                        menu.add(groupId, MENU_ID_CALL_USING_VOIP, 0, R.string.Call_using_Internet_Audio);
                    }
                    if (MXUIFeatureConfig.hasTelephony()) {
                        menu.add(groupId, MENU_ID_DIAL_IN, 0, R.string.Dial_in);
                    }
                }
            }

        } else {
            // Host or presenter branch; whether anyone has joined audio comes from scanning the
            // adapter.
            boolean isInAudio = hasJoinedAudio();
            if (roster.isRosterOnline()) {
                // Make host is offered only by a host, only for a roster that is not already host,
                // and only when the flag is on.
                if (isHost && !roster.isHost() && Flaggr.getInstance().isEnabled(R.bool.enable_make_host)) {
                    menu.add(groupId, MENU_ID_MAKE_HOST, 0, R.string.make_host);
                }
                if (!roster.isPresenter()) {
                    menu.add(groupId, MENU_ID_MAKE_PRESENTER, 0, R.string.Make_Presenter);
                }
                // Remove is offered only to a host and only in a personal room.
                if (isHost && LiveMeetManager.getInst().getBinderObject().isPersonalRoom()) {
                    menu.add(groupId, MENU_ID_REMOVE_PARTICIPANT, 0, R.string.Remove);
                }
                if (roster.isInVoipChannel() && !roster.isVoipMuted()) {
                    menu.add(groupId, MENU_ID_MUTE, 0, R.string.Mute);
                }
                // Mute All needs my own roster and at least one joined participant in VoIP or
                // telephony.
                if (LiveMeetManager.getInst().getMyRoster() != null) {
                    if (isInAudio) {
                        menu.add(groupId, MENU_ID_MUTE_ALL, 0, R.string.Mute_All);
                    }
                }
                if (roster.isMyself()) {
                    if (roster.isInVoipChannel()) {
                        if (roster.isVoipMuted()) {
                            menu.add(groupId, MENU_ID_UNMUTE, 0, R.string.Unmute);
                        }
                        menu.add(groupId, MENU_ID_LEAVE_VOIP, 0, R.string.Leave_Audio);
                    } else if (!roster.isInTelephonyChannel()) {
                        if (MXUIFeatureConfig.hasVOIP()) {
                            menu.add(groupId, MENU_ID_CALL_USING_VOIP, 0, R.string.Call_using_Internet_Audio);
                        }
                        if (MXUIFeatureConfig.hasTelephony()) {
                            menu.add(groupId, MENU_ID_DIAL_IN, 0, R.string.Dial_in);
                        }
                    }
                } else {
                    // Because && binds tighter than ||, this reads (host and host-unmute allowed)
                    // or (presenter and presenter-unmute allowed).
                    if (isHost && MXUIFeatureConfig.hasUnMuteAttendeeForHost() || isPresenter && MXUIFeatureConfig.hasUnMuteAttendeeForPresenter()) {
                        if (roster.isVoipMuted()) {
                            menu.add(groupId, MENU_ID_UNMUTE, 0, R.string.Unmute);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans every adapter row and returns true at the first JOINED roster in telephony or VoIP;
     * returns false when the adapter is null or empty.
     */
    private boolean hasJoinedAudio() {
        boolean ret = false;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                SessionRoster item = adapter.getItem(i);
                if (item.getInvitedState() == SessionRoster.InviteState.JOINED && (item.isInTelephonyChannel() || item.isInVoipChannel())) {
                    return true;
                }
            }
        }
        return ret;
    }

    /**
     * Coarse gate for createContextMenu: it derives candidate commands from my role and my VoIP
     * state and reports whether any apply. An offline roster is reduced to Invite again only.
     */
    private boolean hasMenuActions(SessionRoster roster) {
        SessionRoster me = LiveMeetManager.getInst().getMyRoster();
        if (roster == null || me == null) {
            return false;
        }

        boolean cmdMakeHost = false;
        boolean cmdMakePresenter = false;
        boolean cmdMute = false;
        boolean cmdUnmute = false;
        boolean cmdLeaveVoip = false;
        boolean cmdCallUsingVoip = false;
        boolean cmdInviteAgain = false;

        boolean rosterIsMe = roster.isMyself();
        boolean isMeInVoip = me != null && me.isInVoipChannel() && rosterIsMe;

        boolean isHostRoster = (me.isHost() || me.isPresenter());

        if (isHostRoster) {
            cmdMakeHost = me.isHost() && !roster.isHost();
            cmdMakePresenter = !roster.isPresenter();
            cmdMute = roster.isInVoipChannel() && !roster.isVoipMuted() && !rosterIsMe && (me != null && me.isInVoipChannel());
            cmdUnmute = (me != null && me.isInVoipChannel());
        } else {
            cmdMakeHost = false;
            cmdMakePresenter = false;
            cmdMute = false;
            cmdUnmute = false;
        }

        cmdLeaveVoip = rosterIsMe && me != null && me.isInVoipChannel();
        cmdCallUsingVoip = rosterIsMe && me != null && !me.isInVoipChannel();

        // Offline rosters lose every other command; for example an offline roster in state LEFT
        // leaves only cmdInviteAgain true, so the method returns true.
        if (roster != null && !roster.isRosterOnline()) {
            SessionRoster.InviteState status = roster.getInvitedState();
            cmdInviteAgain = (status == SessionRoster.InviteState.NO_RESPONSE || status == SessionRoster.InviteState.LEFT);
            cmdLeaveVoip = false;
            cmdCallUsingVoip = false;
            cmdMakeHost = false;
            cmdMakePresenter = false;
            cmdMute = false;
            cmdUnmute = false;
        }

        // Any single candidate command is enough to allow a menu.
        return cmdMakeHost || cmdMakePresenter || cmdMute || isMeInVoip || cmdLeaveVoip || cmdUnmute || cmdCallUsingVoip || cmdInviteAgain;
    }

    private void muteAll() {
        LiveMeetManager.postMeetLog("[UserAction]onMuteAllButtonPressed of ParticipantFragment");

        if (presenter != null) {
            presenter.muteAll();
        }

    }

    /**
     * Mute All is allowed only for a host or presenter who is in VoIP or on the phone; with no
     * roster of my own it is false.
     */
    protected boolean canMuteAll() {
        SessionRoster me = LiveMeetManager.getInst().getMyRoster();
        if (me == null) {
            return false;
        }
        boolean isHostRoster = (me.isHost() || me.isPresenter());
        return isHostRoster && (me.isInVoipChannel() || me.isInTelephonyChannel());
    }

    private void reclaimHostPressed() {
        LiveMeetManager.postMeetLog("[UserAction]onReclaimHostPressed of ParticipantFragment");

        if (presenter != null) {
            presenter.reclaimHost();
        }

    }

    /**
     * My own row goes through muteMyself and any other row through mute, so the presenter can
     * treat self and others differently.
     */
    private void mute(AdapterView.AdapterContextMenuInfo info) {
        LiveMeetManager.postMeetLog("[UserAction]onMute of ParticipantFragment");
        final SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        if (presenter == null) {
            return;
        }
        if (roster.isMyself()) {
            presenter.muteMyself();
        } else {
            presenter.mute(roster);
        }
    }

    /**
     * Another person's row is unmuted only when my role permits it, the same rule
     * createContextMenu uses. For such rows my own roster must be non-null.
     */
    private void unmute(AdapterView.AdapterContextMenuInfo info) {
        LiveMeetManager.postMeetLog("[UserAction]onUnmute of ParticipantFragment");
        final SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        SessionRoster me = LiveMeetManager.getInst().getMyRoster();
        if (presenter == null) {
            return;
        }
        if (roster.isMyself()) {
            presenter.unmuteMyself();
        } else if (me.isHost() && MXUIFeatureConfig.hasUnMuteAttendeeForHost() || me.isPresenter() && MXUIFeatureConfig.hasUnMuteAttendeeForPresenter()) {
            presenter.unmute(roster);
        }
    }

    private void leaveVoip() {
        LiveMeetManager.postMeetLog("[UserAction]onLeaveVoip of ParticipantFragment");
        if (presenter != null) {
            presenter.leaveVoip();
        }
    }

    /**
     * Host is handed over only when a roster exists at the chosen position.
     */
    private void makeHost(AdapterView.AdapterContextMenuInfo info) {
        LiveMeetManager.postMeetLog("[UserAction]onMakeHost of ParticipantFragment");
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        if (roster != null) {
            presenter.setHostTo(roster);
        }
    }

    /**
     * Passes the selected roster, which may be null, straight to the presenter.
     */
    private void makePresenter(AdapterView.AdapterContextMenuInfo info) {
        LiveMeetManager.postMeetLog("[UserAction]onMakePresenter of ParticipantFragment");
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);

        if (presenter != null) {
            presenter.setPresenterTo(roster);
        }
    }

    @Override
    public void updateFooterView(boolean isAttendee) {

    }

    /**
     * When a re-invite callback is registered, it receives the meet id and URL plus a bundle
     * holding the roster's unique id under KEY_UNIQUE_ID and its org id under KEY_ORG_ID;
     * otherwise the presenter re-invites directly.
     */
    private void inviteAgain(AdapterView.AdapterContextMenuInfo info) {
        LiveMeetManager.postMeetLog("[UserAction]onInviteAgain of ParticipantFragment");
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);

        if (MXUICustomizer.getReInviteToMeetCallback() != null) {
            String meetUrl = LiveMeetManager.getInst().getMeetUrl();
            String meetId = LiveMeetManager.getInst().getMeetId();
            String orgId = roster.getOrgId();
            String uniqueId = roster.getIdentifyId();
            Bundle bundle = new Bundle();
            bundle.putString("KEY_UNIQUE_ID", uniqueId);
            bundle.putString("KEY_ORG_ID", orgId);
            MXUICustomizer.getReInviteToMeetCallback().onInviteToMeet(meetId, meetUrl, bundle);
            Log.i(TAG, "Reinvite to meet: meetId = {}, meetUrl = {}, orgId = {}, uniqueId = {}", meetId, meetUrl, orgId, uniqueId);
        } else {
            if (presenter != null) {
                presenter.reInvite(roster);
            }
        }
    }

    /**
     * Menu group that marks items as belonging to this fragment in onContextItemSelected. The item
     * ids run from 0 to 10 with 4 skipped.
     */
    private static final int MENU_GROUP_LIVE_MEET = 13;

    private static final int MENU_ID_MUTE = 0;
    private static final int MENU_ID_MAKE_PRESENTER = 1;
    private static final int MENU_ID_MUTE_ALL = 2;
    private static final int MENU_ID_LEAVE_VOIP = 3;
    private static final int MENU_ID_UNMUTE = 5;
    private static final int MENU_ID_INVITE_AGAIN = 6;
    private static final int MENU_ID_MAKE_HOST = 7;
    private static final int MENU_ID_REMOVE_PARTICIPANT = 8;
    private static final int MENU_ID_CALL_USING_VOIP = 9;
    private static final int MENU_ID_DIAL_IN = 10;

    /**
     * Reports unlocked once the presenter has been released.
     */
    public boolean isMeetLocked() {
        return presenter != null ? presenter.isMeetLocked() : false;
    }

    @Override
    public void canInviteMember(boolean lockTrue) {
        if (adapter != null) {
            adapter.setMeetIsLocked(lockTrue);
            adapter.notifyDataSetChanged();
        }
    }

    private void removeParticipant(AdapterView.AdapterContextMenuInfo info) {
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        if (presenter != null) {
            presenter.onRemoveParticipant(roster);
        }
    }

    @Override
    public void onUserRosterEnter(SessionRoster roster) {
        if (roster == null) {
            Log.w(TAG, "onUserRosterEnter(), roster is null");
            return;
        }

        if (adapter != null) {
            adapter.setNotifyOnChange(false);
            adapter.add(roster);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUserRosterLeft(SessionRoster roster) {
        // The row is removed first; a roster that had JOINED is then also reported to the
        // presenter through onRemoveApproveRoster.
        if (adapter != null) {
            adapter.remove(roster);
        }

        if (roster.getInvitedState() == SessionRoster.InviteState.JOINED && presenter != null) {
            presenter.onRemoveApproveRoster(roster);
        }
    }

    @Override
    public void onUserRosterUpdated(SessionRoster roster) {
        if (roster == null) {
            Log.w(TAG, "onUserRosterUpdated(), roster is null");
            return;
        }

        if (Flaggr.getInstance().isEnabled(R.bool.enable_pmr) && roster.isMyself() && !roster.isHost() &&
                knockInDialog != null && knockInDialog.isVisible()) {
            knockInDialog.dismissAllowingStateLoss();
            knockInDialog = null;
        }

        if (adapter != null) {
            adapter.setNotifyOnChange(false);
            // Rows are matched by SSRC: an unknown roster is added and the list sorted, while a
            // known one is not replaced and only triggers a redraw.
            SessionRoster entity = adapter.getRosterBySSRC(roster.getSsrc());
            if (entity == null) {
                adapter.add(roster);
                adapter.sort();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setRoomUsers(List<SessionRoster> entities) {
        // Only entries whose waiting status is pending are kept. They are appended, so an id
        // already in the list is added a second time.
        for (SessionRoster RoomUserEntity : entities) {
            if (RoomUserEntity.getWaitingStatus() == Constants.WaitingStatus.pending) {
                pendingRosters.add(RoomUserEntity);
            }
        }

        if (pendingRosters != null && pendingRosters.size() > 0) {
            showKnockInDialog(pendingRosters);
        }
    }

    @Override
    public void onRoomUsersCreated(List<SessionRoster> entities) {
        // All created entries are appended without checking their waiting status.
        pendingRosters.addAll(entities);

        if (pendingRosters.size() > 0) {
            Log.i(TAG, "onRoomUsersUpdate==" + pendingRosters);
            showKnockInDialog(pendingRosters);
        }
    }

    @Override
    public  void onRoomUsersUpdate(List<SessionRoster> entities) {
        // For each update, pending entries with the same id are removed unless the new status is
        // still pending. For example, with pending [A, B] and A no longer pending, the list
        // becomes [B] and the dialog shows B.
        for (SessionRoster RoomUserEntity : entities) {
            for (Iterator iterator = pendingRosters.iterator(); iterator.hasNext();) {
                SessionRoster entity = (SessionRoster) iterator.next();
                if (entity.getId().equals(RoomUserEntity.getId())) {
                    if (RoomUserEntity.getWaitingStatus() == Constants.WaitingStatus.pending) {
                        // still waiting, keep it in the list
                    } else {
                        iterator.remove();
                    }
                }
            }
        }
        Log.i(TAG, "onRoomUsersUpdate==" + pendingRosters);
        // Shows the dialog only while entries remain and no deny-all has happened; otherwise it is
        // dismissed.
        if (pendingRosters.size() > 0 && !denied) {
            showKnockInDialog(pendingRosters);
        } else {
            dismissKnockInDialog();
        }

    }

    @Override
    public void onRoomUsersDeleted(List<SessionRoster> entities) {
        // Deleted room users are removed by id whatever their status.
        for (SessionRoster RoomUserEntity : entities) {
            for (Iterator iterator = pendingRosters.iterator(); iterator.hasNext();) {
                SessionRoster entity = (SessionRoster) iterator.next();
                if (entity.getId().equals(RoomUserEntity.getId())) {
                    iterator.remove();
                }
            }
        }
        Log.i(TAG, "onRoomUsersDeleted==" + pendingRosters);
        if (pendingRosters.size() > 0 && !denied) {
            showKnockInDialog(pendingRosters);
        } else {
            dismissKnockInDialog();
        }

    }

    /**
     * Creates the knock-in dialog or updates the one already shown, choosing its text by how many
     * users are waiting.
     */
    private void showKnockInDialog(final List<SessionRoster> entities) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button closes the dialog first. Deny and approve act only on the first
                // pending entry, read from the shared list at click time.
                dismissKnockInDialog();
                if (v.getId() == R.id.btn_deny) {

                    if (presenter != null && entities.size() > 0) {
                        presenter.onDenied(entities.get(0));
                    }

                } else if (v.getId() == R.id.btn_approve) {

                    if (presenter != null && entities.size() > 0) {
                        presenter.onApproved(entities.get(0));
                    }

                } else if (v.getId() == R.id.bottom) {
                    // The bottom area opens the full participant list screen instead of acting on
                    // a single user.
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ParticipantListFragment.class.getName(), null);
                }
            }
        };

        KnockInMeetDlg.OnCancelListener cancelListener = new KnockInMeetDlg.OnCancelListener() {
            @Override
            public void onCancel() {
                dismissKnockInDialog();
            }
        };

        if (entities != null && entities.size() > 0) {
            // More than two waiting: first name plus the count of others, approve hidden (four
            // pending shows the first name and 3). Exactly two: both names, approve hidden. One:
            // that name with approve shown.
            if (entities.size() > 2) {
                if (knockInDialog != null) {
                    knockInDialog.setMsg(entities.get(0).getName(), entities.size() - 1);
                } else {
                    knockInDialog = new KnockInMeetDlg.Builder()
                            .count(entities.size() - 1)
                            .knockerName(entities.get(0).getName())
                            .showApprove(false)
                            .build(listener, cancelListener);
                }

            } else if (entities.size() == 2) {
                if (knockInDialog != null) {
                    knockInDialog.setMsg(entities.get(0).getName(), entities.get(1).getName());
                } else {
                    knockInDialog = new KnockInMeetDlg.Builder()
                            .knockerName(entities.get(0).getName())
                            .secondKnockerName(entities.get(1).getName())
                            .showApprove(false)
                            .build(listener, cancelListener);
                }
            } else {
                if (knockInDialog != null) {
                    knockInDialog.setMsg(entities.get(0).getName());
                } else {
                    knockInDialog = new KnockInMeetDlg.Builder()
                            .knockerName(entities.get(0).getName())
                            .showApprove(true)
                            .build(listener, cancelListener);
                }

            }
            // The dialog is shown only when it is not already visible, added or being removed. Any
            // earlier dialog under the same tag is dismissed first so at most one is attached, and
            // an exception from showing is logged and swallowed.
            if (knockInDialog != null && !knockInDialog.isVisible() && !knockInDialog.isAdded() && !knockInDialog.isRemoving()) {
                try {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    DialogFragment dlgFragment = (DialogFragment) fragmentManager.findFragmentByTag("konckinMeetDlg");
                    if (dlgFragment != null) {
                        dlgFragment.dismissAllowingStateLoss();
                    }
                    knockInDialog.show(fragmentManager, "konckinMeetDlg");
                } catch (Exception e) {
                    Log.e(TAG, "show dialog error");
                }

            }
        } else {
            dismissKnockInDialog();
        }

    }

    /**
     * Marks the fragment as denied and asks the presenter to deny every pending entry; the list
     * itself is not emptied here.
     */
    public void denyAllRoomUsers() {
        if (pendingRosters != null) {
            denied = true;
            for (SessionRoster RoomUserEntity : pendingRosters) {
                if (presenter != null) {
                    presenter.onDenied(RoomUserEntity);
                }
            }
        }

    }

    /**
     * Clearing the reference makes the next showKnockInDialog build a fresh dialog; a failure
     * while dismissing is only printed.
     */
    private void dismissKnockInDialog() {
        try {
            if (knockInDialog != null) {
                knockInDialog.dismissAllowingStateLoss();
                knockInDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the invite listener registered on the session controller; without one, a local
     * ACTION_INVITE_PEOPLE broadcast with invite_type 5 is sent.
     */
    protected void inviteButtonPressed() {
        String meetUrl = LiveMeetManager.getInst().getMeetUrl();
        String meetId = LiveMeetManager.getInst().getMeetId();
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(meetId, "MeetSessionController");
        if (meetSessionController != null && meetSessionController.getInviteMemberActionListener() != null) {
            meetSessionController.getInviteMemberActionListener().onAction(null, null);
        } else {
            Intent intent = new Intent(SdkIntent.ACTION_INVITE_PEOPLE);
            intent.putExtra("invite_type", 5);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void notifyAudioQualityUpdated(List<VoipProvider.VoipQualityData> qualityDataList) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both overloads pass straight to the presenter and do nothing once it has been released.
     */
    protected void isSameUserWithHost(SessionRoster roster) {
        if (presenter != null) {
            presenter.sameUserWithHost(roster);
        }
    }

    protected void isSameUserWithHost() {
        if (presenter != null) {
            presenter.sameUserWithHost();
        }
    }

    /**
     * Used by the Cancel button to close the adaptive UI that hosts this fragment.
     */
    private void closeAdaptiveUI() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
