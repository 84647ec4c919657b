/*
 * Shows the meeting's participants in a RecyclerView and lets the user act on one participant
 * through a context menu. The presenter is created and initialized in onCreate, attached to this
 * view in onViewCreated once the adapter exists, and then pushes list, roster and room-user
 * changes back through the ParticipantView callbacks, which apply them to the adapter. A long
 * press or a row tap opens the context menu: createContextMenu picks the items from the logged-in
 * user's role and the chosen roster's state, and onContextItemSelected turns the chosen item into
 * a presenter call or a meet bus event. onDestroy releases the adapter and the presenter and sets
 * both to null, so most callbacks check them for null first.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.flaggr.Flaggr;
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
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's view and as the adapter's listener, so waiting-user decisions and row
 * taps on the list come back into this fragment.
 */
public class ParticipantListFragment extends MXFragment implements
        View.OnClickListener, SimpleBarConfigurationFactory, GroupedRecyclerViewAdapter.OnChildClickListener,
        ParticipantListAdapter.WaitingUserUpdateListener, ParticipantView {
    private final static String TAG = ParticipantListFragment.class.getSimpleName();
    /**
     * Created in onCreate and set to null in onDestroy after cleanup().
     */
    private ParticipantPresenter presenter;
    /**
     * Built in onViewCreated and set to null in onDestroy; every context-menu action turns a menu
     * position back into a roster through it.
     */
    private ParticipantListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set only when the bar configuration is applied, so canInviteMember has no effect before
     * that.
     */
    private ActionBarView actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ParticipantPresenterImpl();
        // The presenter's second type parameter is Void, so null is the only value it can be given
        // here.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_meet_room_participant_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mRootView is the layout inflated in onCreateView.
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.participant_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new ParticipantListAdapter(getActivity());
        adapter.setWaitingUserUpdateListener(this);
        adapter.setOnChildClickListener(this);

        recyclerView.setAdapter(adapter);
        // Long presses on rows now reach onCreateContextMenu; the menu info there is cast to
        // RecyclerViewContextMenuInfo to find the row position.
        registerForContextMenu(recyclerView);

        if (presenter != null) {
            // The adapter is already attached at this point, so list updates the presenter sends
            // from here on find a non-null adapter.
            presenter.onViewCreate(this);
            // Room users are only subscribed when this flag is on; the room-user callbacks further
            // down also act only when the user is the host.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_pmr)) {
                presenter.subscribeRoomUsers();
            }
        }
    }

    @Override
    public void canInviteMember(boolean canInvite) {
        if (actionBar != null) {
            if (canInvite) {
                actionBar.showRightButton();
            } else {
                actionBar.hideRightButton();
            }
        }
    }

    @Override
    public void onApproved(SessionRoster roster) {
        if (presenter != null) {
            presenter.onApproved(roster);
        }
    }

    @Override
    public void updateFooterView(boolean isMore) {

    }

    @Override
    public void onDenied(SessionRoster roster) {
        if (presenter != null) {
            presenter.onDenied(roster);
        }
    }

    /**
     * Items are told apart in onContextItemSelected by this group id and by the item ids below;
     * the ids only need to be distinct within the group.
     */
    private static final int MENU_GROUP_ID = 13;
    private static final int MENU_ID_MUTE = 0;
    private static final int MENU_ID_MAKE_PRESENTER = 1;
    private static final int MENU_ID_MUTE_ALL = 2;
    private static final int MENU_ID_LEAVE_VOIP = 3;
    private static final int MENU_ID_UNMUTE = 5;
    private static final int MENU_ID_INVITE_AGAIN = 6;
    private static final int MENU_ID_MAKE_HOST = 7;
    private static final int MENU_ID_REMOVE_MEMBER = 8;
    private static final int MENU_ID_CALL_USING_VOIP = 9;
    private static final int MENU_ID_DIAL_IN = 10;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast assumes the menu came from a ContextMenuRecyclerView, which puts the adapter
        // position of the pressed row into this info object.
        ContextMenuRecyclerView.RecyclerViewContextMenuInfo rcMenuInfo =
                (ContextMenuRecyclerView.RecyclerViewContextMenuInfo) menuInfo;
        int position = rcMenuInfo.position;
        SessionRoster roster = adapter.getSessionRosterByPosition(position);
        if (roster != null) {
            // The invite cell is a shared sentinel roster, matched by reference, and gets no menu.
            if (roster == ParticipantsGridAdapter.INVITE_BUTTON) {
                return;
            }
            // Users still pending in the waiting room get no menu; they are handled through the
            // approve and deny callbacks.
            if (roster != null && roster.getWaitingStatus() == Constants.WaitingStatus.pending) {
                return;
            }
            createContextMenu(menu, roster, MENU_GROUP_ID);
        }
    }

    /**
     * Works out from the logged-in user's roster and the target roster whether any menu item could
     * apply, and returns false when none can so no menu is built. Example: an attendee presses
     * another online participant; the host/presenter branch is skipped, isRosterMyself is false so
     * the self flags stay false, and an online roster cannot be invited again, so the result is
     * false.
     */
    private boolean hasContextMenuItems(SessionRoster roster) {
        SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
        if (roster == null || myRoster == null) {
            return false;
        }

        boolean hasCreateContextMenu = false;

        boolean isLoginUserHost = myRoster.isHost();
        boolean isLoginUserPresenter = myRoster.isPresenter();
        boolean isRosterMyself = roster.isMyself();
        boolean unmuteSelf = myRoster != null && myRoster.isInVoipChannel() && isRosterMyself;
        boolean isHost = false;
        boolean makePresenter = false;
        boolean canUnmuteOthers = false;
        boolean leaveVoip = false;
        boolean canMute = false;
        boolean muteSelf = false;
        boolean inviteAgainSelected = false;
        // Role-based actions are only possible when the logged-in user is host or presenter.
        if (isLoginUserHost || isLoginUserPresenter) {
            isHost = isLoginUserHost && !roster.isHost();
            makePresenter = !roster.isPresenter();
            canUnmuteOthers = roster.isInVoipChannel() && !roster.isVoipMuted() && !isRosterMyself
                    && (myRoster != null && myRoster.isInVoipChannel());
            canMute = myRoster != null ? myRoster.isInVoipChannel() : false;
        }
        // For the user's own row, being in VoIP allows leaving audio, and not being in VoIP allows
        // joining it.
        leaveVoip = isRosterMyself && myRoster != null && myRoster.isInVoipChannel();
        muteSelf = isRosterMyself && myRoster != null && !myRoster.isInVoipChannel();
        // A roster that is offline keeps only "invite again", and only when it did not respond or
        // has left.
        if (roster != null && !roster.isRosterOnline()) {
            if (roster.getInvitedState() == SessionRoster.InviteState.NO_RESPONSE
                    || roster.getInvitedState() == SessionRoster.InviteState.LEFT) {
                inviteAgainSelected = true;
            }
            leaveVoip = false;
            isHost = false;
            makePresenter = false;
            canUnmuteOthers = false;
            canMute = false;
            muteSelf = false;
        }
        hasCreateContextMenu = (isHost || makePresenter || canUnmuteOthers
                || muteSelf || canMute || unmuteSelf || leaveVoip || inviteAgainSelected);

        return hasCreateContextMenu;
    }

    /**
     * Adds items in the order they appear, since each uses order 0. Example: a host presses an
     * online attendee who is not host, not presenter and in VoIP unmuted, with make-host enabled;
     * the menu shows Make Host, Make Presenter, Mute All and then Mute.
     */
    protected void createContextMenu(ContextMenu menu, SessionRoster roster, int groupId) {
        if (roster == null || !hasContextMenuItems(roster)) {
            return;
        }
        SessionRoster.InviteState inviteState = roster.getInvitedState();

        // "Invite again" is offered for offline rosters whatever the user's role.
        if (!roster.isRosterOnline() && (inviteState == SessionRoster.InviteState.NO_RESPONSE
                || inviteState == SessionRoster.InviteState.LEFT)) {
            menu.add(groupId, MENU_ID_INVITE_AGAIN, 0, R.string.Invite_again);
        }

        // The role is read from LiveMeetManager here, not from the roster that hasContextMenuItems
        // used.
        boolean isLoginUserHost = LiveMeetManager.getInst().isHost();
        boolean isLoginUserPresenter = LiveMeetManager.getInst().isPresenter();
        // Attendees who are neither host nor presenter only get actions on their own row, and
        // never the host actions below.
        if (!isLoginUserHost && !isLoginUserPresenter) {
            if (roster.isMyself()) {
                if (roster.isInVoipChannel()) {
                    if (roster.isVoipMuted()) {
                        // Attendees may unmute themselves only when the feature config allows it.
                        if (MXUIFeatureConfig.hasUnmuteForAttendee()) {
                            menu.add(groupId, MENU_ID_UNMUTE, 0, R.string.Unmute);
                        }
                    } else {
                        menu.add(groupId, MENU_ID_MUTE, 0, R.string.Mute);
                    }
                    menu.add(groupId, MENU_ID_LEAVE_VOIP, 0, R.string.Leave_Audio);
                } else {
                    // A user on neither VoIP nor the phone is offered whichever audio joins the
                    // features enable.
                    if (!roster.isInTelephonyChannel()) {
                        if (MXUIFeatureConfig.hasVOIP()) {
                            menu.add(groupId, MENU_ID_CALL_USING_VOIP, 0, R.string.Call_using_Internet_Audio);
                        }
                        if (MXUIFeatureConfig.hasTelephony()) {
                            menu.add(groupId, MENU_ID_DIAL_IN, 0, R.string.Dial_in);
                        }
                    }
                }
            }
            return;
        }

        // The host and presenter actions below apply only to online participants.
        if (!roster.isRosterOnline()) {
            return;
        }

        if (isLoginUserHost && !roster.isHost() && Flaggr.getInstance().isEnabled(R.bool.enable_make_host)) {
            menu.add(groupId, MENU_ID_MAKE_HOST, 0, R.string.make_host);
        }
        if (!roster.isPresenter()) {
            menu.add(groupId, MENU_ID_MAKE_PRESENTER, 0, R.string.Make_Presenter);
        }
        // Removing a member is offered only to the host in a personal room, and never on the
        // host's own row.
        if (isLoginUserHost && LiveMeetManager.getInst().getBinderObject().isPersonalRoom()) {
            if (!roster.isMyself()) {
                menu.add(groupId, MENU_ID_REMOVE_MEMBER, 0, R.string.Remove);
            }
        }
        // Mute All appears whenever the user's own roster is known, whichever row was pressed.
        if (LiveMeetManager.getInst().getMyRoster() != null) {
            menu.add(groupId, MENU_ID_MUTE_ALL, 0, R.string.Mute_All);
        }

        // Mute is added for any unmuted VoIP participant, the user included, so the self branch
        // below only adds Unmute and Leave.
        if (roster.isInVoipChannel() && !roster.isVoipMuted()) {
            menu.add(groupId, MENU_ID_MUTE, 0, R.string.Mute);
        }

        if (roster.isMyself()) {
            if (roster.isInVoipChannel()) {
                if (roster.isVoipMuted()) {
                    menu.add(groupId, MENU_ID_UNMUTE, 0, R.string.Unmute);
                }
                menu.add(groupId, MENU_ID_LEAVE_VOIP, 0, R.string.Leave_Audio);
            } else {
                if (!roster.isInTelephonyChannel()) {
                    if (MXUIFeatureConfig.hasVOIP()) {
                        menu.add(groupId, MENU_ID_CALL_USING_VOIP, 0, R.string.Call_using_Internet_Audio);
                    }
                    if (MXUIFeatureConfig.hasTelephony()) {
                        menu.add(groupId, MENU_ID_DIAL_IN, 0, R.string.Dial_in);
                    }
                }
            }

        } else {
            // Unmuting someone else depends on a separate feature switch for each role.
            if ((isLoginUserHost && MXUIFeatureConfig.hasUnMuteAttendeeForHost())
                    || (isLoginUserPresenter && MXUIFeatureConfig.hasUnMuteAttendeeForPresenter())) {
                if (roster.isVoipMuted()) {
                    menu.add(groupId, MENU_ID_UNMUTE, 0, R.string.Unmute);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items from other context menus are passed on to the superclass unhandled.
        if (item.getGroupId() != MENU_GROUP_ID) {
            return super.onContextItemSelected(item);
        }

        // Holds the same row position that was used to build this menu.
        ContextMenuRecyclerView.RecyclerViewContextMenuInfo menuInfo =
                (ContextMenuRecyclerView.RecyclerViewContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case MENU_ID_MUTE:
                onMuteSelected(menuInfo);
                return true;

            case MENU_ID_UNMUTE:
                onUnmuteSelected(menuInfo);
                return true;

            case MENU_ID_MUTE_ALL:
                onMuteAllSelected();
                return true;

            case MENU_ID_MAKE_HOST:
                onMakeHostSelected(menuInfo);
                return true;

            case MENU_ID_MAKE_PRESENTER:
                onMakePresenterSelected(menuInfo);
                return true;

            case MENU_ID_REMOVE_MEMBER:
                onRemoveSelected(menuInfo);
                return true;

            case MENU_ID_CALL_USING_VOIP:
                // Both audio-join items are only offered on the user's own row, so they post a bus
                // event and do not look up a roster.
                LiveMeetManager.postMeetLog("[UserAction]onParticipantFragment: MENU_ID_CALL_USING_VOIP");
                MxMeetBusProvider.post(new MxMeetBusProvider.ParticipantEvent(MxMeetBusProvider.ParticipantEvent.onCallUsingVoIP));
                return true;

            case MENU_ID_DIAL_IN:
                LiveMeetManager.postMeetLog("[UserAction]onParticipantFragment: MENU_ID_DIAL_IN");
                MxMeetBusProvider.post(new MxMeetBusProvider.ParticipantEvent(MxMeetBusProvider.ParticipantEvent.onDialIn));
                return true;

            case MENU_ID_LEAVE_VOIP:
                onLeaveVoipSelected();
                return true;

            case MENU_ID_INVITE_AGAIN:
                onInviteAgainSelected(menuInfo);
                return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Reads the row's roster again and repeats the role and feature check from the menu before
     * unmuting someone else.
     */
    private void onUnmuteSelected(ContextMenuRecyclerView.RecyclerViewContextMenuInfo menuInfo) {
        LiveMeetManager.postMeetLog("[UserAction]onUnmute of ParticipantFragment");
        int position = menuInfo.position;
        SessionRoster roster = adapter.getSessionRosterByPosition(position);
        SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
        if (presenter == null || roster == null) {
            return;
        }

        if (roster.isMyself()) {
            presenter.unmuteMyself();
        } else {
            if ((myRoster.isHost() && MXUIFeatureConfig.hasUnMuteAttendeeForHost())
                    || (myRoster.isPresenter() && MXUIFeatureConfig.hasUnMuteAttendeeForPresenter())) {
                presenter.unmute(roster);
            }
        }
    }

    /**
     * Hands the pressed roster to the presenter to become host.
     */
    private void onMakeHostSelected(ContextMenuRecyclerView.RecyclerViewContextMenuInfo menuInfo) {
        LiveMeetManager.postMeetLog("[UserAction]onMakeHost of ParticipantFragment");
        int position = menuInfo.position;
        SessionRoster roster = adapter.getSessionRosterByPosition(position);
        if (roster != null) {
            presenter.setHostTo(roster);
        }
    }

    private void onMakePresenterSelected(ContextMenuRecyclerView.RecyclerViewContextMenuInfo menuInfo) {
        LiveMeetManager.postMeetLog("[UserAction]onMakePresenter of ParticipantFragment");
        int position = menuInfo.position;
        SessionRoster roster = adapter.getSessionRosterByPosition(position);
        if (presenter == null || roster == null) {
            return;
        }
        presenter.setPresenterTo(roster);
    }

    /**
     * When the customizer has a re-invite callback, the meeting id, the URL and the target's org
     * and unique ids go to it in a Bundle under KEY_ORG_ID and KEY_UNIQUE_ID; otherwise the
     * presenter sends the re-invite.
     */
    private void onInviteAgainSelected(ContextMenuRecyclerView.RecyclerViewContextMenuInfo menuInfo) {
        LiveMeetManager.postMeetLog("[UserAction]onInviteAgain of ParticipantFragment");
        int position = menuInfo.position;
        SessionRoster roster = adapter.getSessionRosterByPosition(position);
        if (roster == null) {
            return;
        }
        if (MXUICustomizer.getReInviteToMeetCallback() != null) {
            String meetUrl = LiveMeetManager.getInst().getMeetUrl();
            String meetId = LiveMeetManager.getInst().getMeetId();
            String orgId = roster.getOrgId();
            String uniqueId = roster.getIdentifyId();
            Bundle bundle = new Bundle();
            bundle.putString("KEY_ORG_ID", orgId);
            bundle.putString("KEY_UNIQUE_ID", uniqueId);
            MXUICustomizer.getReInviteToMeetCallback().onInviteToMeet(meetId, meetUrl, bundle);
            Log.i(TAG, "Reinvite to meet: meetId = {}, meetUrl = {}, orgId = {}, uniqueId = {}",
                    meetId, meetUrl, orgId, uniqueId);
        } else {
            if (presenter == null) {
                return;
            }
            presenter.reInvite(roster);
        }
    }

    /**
     * Hands the pressed roster to the presenter for removal; unlike the other handlers this one
     * posts no user-action log.
     */
    private void onRemoveSelected(ContextMenuRecyclerView.RecyclerViewContextMenuInfo menuInfo) {
        int position = menuInfo.position;
        SessionRoster roster = adapter.getSessionRosterByPosition(position);

        if (presenter == null) {
            return;
        }

        presenter.onRemoveParticipant(roster);
    }

    /**
     * The user's own row goes through muteMyself and any other row through mute(roster).
     */
    private void onMuteSelected(ContextMenuRecyclerView.RecyclerViewContextMenuInfo menuInfo) {
        LiveMeetManager.postMeetLog("[UserAction]onMute of ParticipantFragment");
        int position = menuInfo.position;
        SessionRoster roster = adapter.getSessionRosterByPosition(position);

        if (presenter == null || roster == null) {
            return;
        }

        if (roster.isMyself()) {
            presenter.muteMyself();
        } else {
            presenter.mute(roster);
        }
    }

    private void onLeaveVoipSelected() {
        LiveMeetManager.postMeetLog("[UserAction]onLeaveVoip of ParticipantFragment");
        if (presenter == null) {
            return;
        }

        presenter.leaveVoip();
    }

    private void onMuteAllSelected() {
        LiveMeetManager.postMeetLog("[UserAction]onMuteAllButtonPressed of ParticipantFragment");
        if (presenter == null) {
            return;
        }

        presenter.muteAll();
    }

    /**
     * Tapping a row opens the same context menu as a long press; showContextMenuForChild builds
     * the menu info for that child view.
     */
    @Override
    public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition, View v) {
        if (recyclerView == null) {
            return;
        }

        recyclerView.showContextMenuForChild(v);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean force) {
        // configure stores the bar in actionBar so canInviteMember can show or hide the invite
        // button later.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                ParticipantListFragment.this.actionBar = actionBar;

                actionBar.setTitle(R.string.Participants);
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsNormal(R.string.INVITE);

                // The invite button is hidden when inviting is turned off, when the user is an
                // attendee and attendees may not invite, or when the presenter reports the meeting
                // as locked.
                final boolean isAttendee = LiveMeetManager.getInst().isAttendee();

                // If no invited participants feature, don't show the right button
                if (MXUIFeatureConfig.hasInviteParticipant() == false
                        || (MXUIFeatureConfig.hasInviteForAttendee() == false && isAttendee)) {
                    actionBar.hideRightButton();
                } else if (presenter != null && presenter.isMeetLocked()) {
                    actionBar.hideRightButton();
                }
            }
        };
    }

    /**
     * Handles taps on the left and right buttons of the action bar
     */
    @Override
    public void onClick(View v) {
        // The left button closes the adaptive UI and the right button starts an invite.
        final int id = v.getId();
        if (id == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (R.id.btn_right_text == id) {
            inviteButtonPressed();
        }
    }

    /**
     * Callback to be invoked when the invite button is tapped
     */
    protected void inviteButtonPressed() {
        // Uses the invite listener of the meet session controller registered under this meeting id
        // when there is one; otherwise sends ACTION_INVITE_PEOPLE with invite_type 5 as a local
        // broadcast.
        String meetUrl = LiveMeetManager.getInst().getMeetUrl();
        String meetId = LiveMeetManager.getInst().getMeetId();
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager
                .getInstance().getObject(meetId, "MeetSessionController");
        if (null != meetSessionController
                && meetSessionController.getInviteMemberActionListener() != null) {
            meetSessionController.getInviteMemberActionListener().onAction(null, null);
        } else {
            Intent intent = new Intent(SdkIntent.ACTION_INVITE_PEOPLE);
            intent.putExtra("invite_type", 5);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void showAlert(int resId) {
        MXAlertDialog.showAlert(getContext(), getString(resId), null);
    }

    @Override
    public void showToastMessage(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showInviteSuccess() {
        UIDevice.showShortToast(getContext(), R.string.Invitation_has_been_sent);
    }

    @Override
    public void setListItems(List<Participant> rosterList) {
        List<SessionRoster> sessionRosterList = new ArrayList<>();
        for (Participant participant : rosterList) {
            SessionRoster roster = (SessionRoster) participant;
            sessionRosterList.add(roster);
        }

        if (adapter != null) {
            adapter.groupingSessionRoster(sessionRosterList);
            adapter.insertRangeGroup(0, adapter.getGroupCount());
        }
    }

    @Override
    public void setRoomUsers(List<SessionRoster> users) {
        // Room-user lists are only shown to the host; other users ignore these callbacks.
        if (LiveMeetManager.getInst().isHost()) {
            if (adapter != null) {
                adapter.addAll(users);
            }
        }
    }

    @Override
    public void onRoomUsersCreated(List<SessionRoster> users) {
        if (LiveMeetManager.getInst().isHost()) {
            if (adapter != null) {
                adapter.addAll(users);
            }
        }
    }

    @Override
    public void onRoomUsersUpdate(List<SessionRoster> users) {
        if (LiveMeetManager.getInst().isHost()) {
            if (adapter != null) {
                // Refreshes the adapter as a whole and does not apply the changed users one by
                // one.
                adapter.update();
            }
        }
    }

    @Override
    public void onRoomUsersDeleted(List<SessionRoster> users) {
        // Also returns when the deleted list is null.
        if (LiveMeetManager.getInst().isHost() && users != null) {
            if (adapter != null) {
                adapter.removeAll(users);
            }
        }
    }

    @Override
    public void onPresenterChanged() {
        if (adapter != null) {
            //update all items
            adapter.changeDataSet();
        }
    }

    @Override
    public void notifyAudioQualityUpdated(List<VoipProvider.VoipQualityData> stats) {
        if (adapter != null) {
            //update all items
            adapter.changeDataSet();
        }
    }

    @Override
    public void onDestroy() {
        // Recycles the row images before the adapter reference is dropped; presenter callbacks
        // that arrive after this find null fields and do nothing.
        ImageRecycler.recycleAdapterView(adapter);
        adapter = null;

        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onUserRosterEnter(SessionRoster roster) {
        if (roster == null) {
            Log.w(TAG, "onUserRosterEnter(), roster is null");
            return;
        }
        if (adapter != null) {
            adapter.add(roster);
        }
    }

    @Override
    public void onUserRosterUpdated(SessionRoster roster) {
        if (roster == null) {
            Log.w(TAG, "onUserRosterUpdated(), roster is null");
            return;
        }
        if (adapter != null) {
            // Rosters are matched by SSRC: one the adapter does not know yet is added, and a known
            // one triggers a full refresh.
            if (null == adapter.getRosterBySSRC(roster.getSsrc())) {
                adapter.add(roster);
            } else {
                adapter.update();
            }
        }
    }

    @Override
    public void onUserRosterLeft(SessionRoster roster) {
        if (roster == null) {
            return;
        }

        if (adapter != null) {
            adapter.remove(roster);
        }
    }

}
