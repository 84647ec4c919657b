/*
 * Builds a grouped participant list for a live meeting: a flat list of session rosters is sorted
 * by priority, split into waiting, joined and invited groups, and bound into rows. Each mutator
 * (add, addAll, remove, removeAll, update) takes mLock, rebuilds groups from the whole
 * sessionRosters list, then calls changeDataSet. Group position maps straight to a child view type
 * (0 to 1 waiting, 1 to 2 joined, 2 to 3 invited), and that type picks both the row layout and how
 * the row is bound. Waiting rows carry approve and deny buttons that report to a
 * WaitingUserUpdateListener. Joined rows show role subtitles, an audio icon and a bad-network
 * marker.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXRosterAvatarView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ParticipantListAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Sentinel returned by getVoipResIdByRoster when no audio icon applies; joined rows then make
     * the indicator invisible instead of loading an image.
     */
    public static final int INVALID_RESOURCE = -1;

    /**
     * Held by every mutator around the change, the regroup and the notify, so that the three steps
     * run as one unit; the bind methods read groups without taking it.
     */
    protected final Object mLock = new Object();

    /**
     * Flat source list for every group; groupingSessionRoster sorts it in place, so its order
     * changes after each mutation.
     */
    private List<SessionRoster> sessionRosters;

    /**
     * Either empty or exactly three groups in the order waiting, joined, invited after
     * groupingSessionRoster; getChildViewType and the waiting-row click handlers rely on those
     * indices.
     */
    private List<ParticipantGroupEntity> groups = new ArrayList<>();

    private WaitingUserUpdateListener waitingUserUpdateListener;

    /**
     * Receives the roster chosen by the approve or deny button of a waiting row; no call is made
     * while no listener is set.
     */
    public interface WaitingUserUpdateListener {
        void onApproved(SessionRoster roster);

        void onDenied(SessionRoster roster);
    }

    /**
     * Shared by all instances; it only forwards to compareRosterPriority so that the ordering can
     * also be called directly.
     */
    private static Comparator<SessionRoster> rosterComparator = new Comparator<SessionRoster>() {
        public int compare(SessionRoster rosterBase1, SessionRoster rosterBase2) {
            return compareRosterPriority(rosterBase1, rosterBase2);
        }
    };

    // Myself first, then hosts, then presenters, then by name.
    static int compareRosterPriority(SessionRoster rosterBase1, SessionRoster rosterBase2) {
        // Each tier decides only when exactly one of the two rosters has the flag; if both or
        // neither do, the next tier is tried. Two hosts where only one presents: the presenter
        // sorts first.
        if (rosterBase1.isMyself() && !rosterBase2.isMyself()) return -1;
        else if (!rosterBase1.isMyself() && rosterBase2.isMyself()) return 1;

        if (rosterBase1.isHost() && !rosterBase2.isHost()) return -1;
        else if (!rosterBase1.isHost() && rosterBase2.isHost()) return 1;

        if (rosterBase1.isPresenter() && !rosterBase2.isPresenter()) return -1;
        else if (!rosterBase1.isPresenter() && rosterBase2.isPresenter()) return 1;

        String nameA = rosterBase1.getName();
        String nameB = rosterBase2.getName();

        // A null name on either side gives 0, a tie at the last tier. String.compareTo is
        // case-sensitive, so "Zed" sorts before "amy" because uppercase letters have lower char
        // codes.
        if (nameA != null && nameB != null) {
            return nameA.compareTo(nameB);
        }

        return 0;
    }


    /**
     * Starts with an empty roster list and no groups, so getGroupCount returns 0 until the first
     * mutation.
     */
    public ParticipantListAdapter(Context context) {
        super(context);
        sessionRosters = new ArrayList<>();
    }

    /**
     * Regroups without adding or removing anything, for when fields of rosters already in the list
     * (waiting status, invite state, role) have changed and rows must move between groups.
     */
    public void update() {
        synchronized (mLock) {
            groupingSessionRoster(sessionRosters);
            changeDataSet();
        }
    }

    public void add(SessionRoster sessionRoster) {
        synchronized (mLock) {
            sessionRosters.add(sessionRoster);
            groupingSessionRoster(sessionRosters);
            changeDataSet();
        }
    }

    /**
     * Appends without checking for duplicates; a roster added twice shows up twice in its group.
     */
    public void addAll(List<SessionRoster> SessionRosters) {
        synchronized (mLock) {
            sessionRosters.addAll(SessionRosters);
            groupingSessionRoster(sessionRosters);
            changeDataSet();
        }
    }

    /**
     * Sorts in place under mLock; the mutators already hold mLock when they reach this through
     * groupingSessionRoster, which works because Java monitors are reentrant.
     */
    public void sort(Comparator comparator) {
        synchronized (mLock) {
            if (sessionRosters != null) {
                Collections.sort(sessionRosters, comparator);
            }
        }
    }

    /**
     * The mutators pass the field itself, so the assignment keeps the same list; any other caller
     * replaces the source list here. Sorting before splitting keeps each group's children in
     * priority order.
     */
    public void groupingSessionRoster(List<SessionRoster> sessionRosters) {
        this.sessionRosters = sessionRosters;
        sort(rosterComparator);
        groups.clear();
        ParticipantGroupEntity waitingGroup = null;
        ParticipantGroupEntity joinedGroup = null;
        ParticipantGroupEntity invitedGroup = null;
        List<SessionRoster> joinedChildren = new ArrayList<>();
        List<SessionRoster> waitingChildren = new ArrayList<>();
        List<SessionRoster> invitedChildren = new ArrayList<>();

        // A null or empty list leaves groups empty, so no headers or rows are shown; any non-empty
        // list yields all three groups, even the ones with no children.
        if (this.sessionRosters != null && this.sessionRosters.size() > 0) {
            for (SessionRoster roster :
                    this.sessionRosters) {
                // Pending waiting status wins over invite state. Joined needs both JOINED and no
                // waiting status, so a roster matching none of the three branches appears in no
                // group.
                if (roster.getWaitingStatus() == Constants.WaitingStatus.pending) {
                    waitingChildren.add(roster);
                } else if (roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE ||
                        roster.getInvitedState() == SessionRoster.InviteState.NO_RESPONSE ||
                        roster.getInvitedState() == SessionRoster.InviteState.LEFT) {
                    invitedChildren.add(roster);
                } else if (roster.getInvitedState() == SessionRoster.InviteState.JOINED && roster.getWaitingStatus() == Constants.WaitingStatus.none) {
                    joinedChildren.add(roster);
                }
            }

            waitingGroup = new ParticipantGroupEntity(ApplicationDelegate.getString(R.string
                    .Waiting), waitingChildren);
            joinedGroup = new ParticipantGroupEntity(ApplicationDelegate.getString(R.string.Joined), joinedChildren);
            invitedGroup = new ParticipantGroupEntity(ApplicationDelegate.getString(R.string
                    .Invited), invitedChildren);

            // This order is what getChildViewType maps to types 1, 2 and 3 and what the click
            // handlers' groups.get(0) takes as the waiting group.
            groups.add(waitingGroup);
            groups.add(joinedGroup);
            groups.add(invitedGroup);
        }
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return 0;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // An empty group gets no header and has no children, so it takes up no rows at all.
        return groups.get(groupPosition).getChildren().size() > 0;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.layout_participant_type;
    }

    @Override
    public int getChildLayout(int viewType) {
        // Waiting and invited rows share one layout that holds the approve and deny buttons;
        // invited rows hide them while binding. Any other type yields 0.
        if (viewType == 2) {
            return R.layout.item_meet_participant_list;
        } else if (viewType == 1) {
            return R.layout.item_meet_participant_list_waiting;
        } else if (viewType == 3) {
            return R.layout.item_meet_participant_list_waiting;
        }

        return 0;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<SessionRoster> children = groups.get(groupPosition).getChildren();
        return children == null ? 0 : children.size();
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        ParticipantGroupEntity group = this.groups.get(groupPosition);
        // The title is set only if the header layout holds a tv_header view.
        TextView tvTitle = holder.get(R.id.tv_header);
        if (tvTitle != null) {
            holder.setText(R.id.tv_header, group.getTitle());
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        // The view type is taken from the group position, not from the roster's own state.
        final SessionRoster sessionRoster = groups.get(groupPosition).getChildren().get
                (childPosition);
        int type = getChildViewType(groupPosition, childPosition);
        if (sessionRoster != null) {
            MXRosterAvatarView iconView = holder.get(R.id.iv_avatar);
            // A row without an avatar view is left unbound.
            if (iconView == null) return;

            TextView titleView = holder.get(R.id.tv_title);
            TextView subtitleView = holder.get(R.id.tv_subtitle);
            // Team rosters get a fixed team icon, the name or Unknown, and a hidden subtitle; the
            // external marker and the Me suffix apply only to user rosters.
            if (sessionRoster.isTeamRoster()) {
                String title = sessionRoster.getName();
                titleView.setText(TextUtils.isEmpty(title) ?
                        ApplicationDelegate.getString(R.string.Unknown) : title);
                iconView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                subtitleView.setVisibility(View.GONE);
            } else {
                iconView.setAvatarPicture(sessionRoster.getAvatar2x(),
                        ContactInfo.getInitials(sessionRoster));

                String title = sessionRoster.getName();
                ImageView externalIndicator = holder.get(R.id.external_indicator);
                if (externalIndicator != null) {
                    // The external marker shows only when the flag is on, the current user belongs
                    // to an org, and the roster's org id differs from that org id; otherwise it is
                    // hidden.
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator) &&
                            MyProfileInteractorImpl.getInstance().isOrgMember()) {
                        // A roster with no org id is shown as external.
                        if (!TextUtils.equals(sessionRoster.getOrgId(), MyProfileInteractorImpl.getInstance()
                                .getOrgId())) {
                            externalIndicator.setVisibility(View.VISIBLE);
                        } else {
                            externalIndicator.setVisibility(View.GONE);
                        }
                    } else {
                        externalIndicator.setVisibility(View.GONE);
                    }
                }

                if (TextUtils.isEmpty(title)) {
                    titleView.setText(R.string.Unknown);
                } else {
                    if (sessionRoster.isMyself()) {
                        // The Me string is put in parentheses and appended straight after the
                        // name, with no space between them.
                        titleView.setText(title + String.format("(%s)", ApplicationDelegate
                                .getString
                                (R.string.Me)));
                    } else {
                        titleView.setText(title);
                    }
                }
            }

            // Invited rows are drawn at half opacity. Both WAIT_FOR_RESPONSE and NO_RESPONSE read
            // Invited, LEFT reads Left, and the action buttons are hidden.
            if (type == 3) {
                iconView.setAlpha(0.5f);
                titleView.setAlpha(0.5f);
                subtitleView.setAlpha(0.5f);
                if (sessionRoster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE) {
                    subtitleView.setText(ApplicationDelegate.getString(R.string.Invited));
                } else if (sessionRoster.getInvitedState() == SessionRoster.InviteState
                        .NO_RESPONSE) {
                    subtitleView.setText(ApplicationDelegate.getString(R.string.Invited));
                } else if (sessionRoster.getInvitedState() == SessionRoster.InviteState.LEFT) {
                    subtitleView.setText(ApplicationDelegate.getString(R.string.Left));
                }
                holder.get(R.id.iv_participant_deny).setVisibility(View.GONE);
                holder.get(R.id.iv_participant_participant_approve).setVisibility(View.GONE);
            } else if (type == 1) {
                // Waiting rows are drawn at full opacity with a Waiting to join subtitle and both
                // action buttons shown.
                iconView.setAlpha(1.0f);
                titleView.setAlpha(1.0f);
                subtitleView.setAlpha(1.0f);
                subtitleView.setText(ApplicationDelegate.getString(R.string.Waiting_to_join));
                holder.get(R.id.iv_participant_deny).setVisibility(View.VISIBLE);
                // At click time the handler reads the current waiting group. With more than one
                // entry it reports every entry whose user id equals the bound roster's, which may
                // be a newer object than the one captured at bind time. With two entries for one
                // user, onDenied runs twice. With one entry or none, the captured roster is
                // reported.
                holder.get(R.id.iv_participant_deny).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (waitingUserUpdateListener != null) {
                            List<SessionRoster> list = groups.get(0).getChildren();
                            if (list.size() > 1) {
                                for (SessionRoster r :
                                        list) {
                                    if (TextUtils.equals(r.getUserId(), sessionRoster.getUserId())) {
                                        waitingUserUpdateListener.onDenied(r);
                                    }
                                }
                            } else {
                                waitingUserUpdateListener.onDenied(sessionRoster);
                            }
                        }
                    }
                });
                holder.get(R.id.iv_participant_participant_approve).setVisibility(View.VISIBLE);
                // Same lookup as the deny handler, but each match goes to onApproved.
                holder.get(R.id.iv_participant_participant_approve).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (waitingUserUpdateListener != null) {
                            List<SessionRoster> list = groups.get(0).getChildren();
                            if (list.size() > 1) {
                                for (SessionRoster r :
                                        list) {
                                    if (TextUtils.equals(r.getUserId(), sessionRoster.getUserId())) {
                                        waitingUserUpdateListener.onApproved(r);
                                    }
                                }
                            } else {
                                waitingUserUpdateListener.onApproved(sessionRoster);
                            }
                        }
                    }
                });
            } else {
                // Joined rows: the subtitle lists roles. Host alone shows Host, host and presenter
                // show "Host, Presenter", presenter alone shows Presenter, and with neither role
                // it is hidden.
                titleView.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon9));
                subtitleView.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon4));

                if (sessionRoster.isHost()) {
                    subtitleView.setVisibility(View.VISIBLE);
                    if (!sessionRoster.isPresenter()) {
                        String subtitle = String.format("%s", ApplicationDelegate.getString(R
                                .string.Host));
                        subtitleView.setText(subtitle);
                    } else {
                        String subtitle = String.format("%s, %s", ApplicationDelegate.getString(R
                                .string.Host), ApplicationDelegate.getString(R.string.Presenter));
                        subtitleView.setText(subtitle);
                    }
                } else {
                    if (sessionRoster.isPresenter()) {
                        subtitleView.setVisibility(View.VISIBLE);
                        String subtitle = String.format("%s", ApplicationDelegate.getString(R
                                .string.Presenter));
                        subtitleView.setText(subtitle);
                    } else {
                        subtitleView.setVisibility(View.GONE);
                    }
                }

                holder.get(R.id.iv_indicator).setVisibility(View.VISIBLE);
                // Counts as being in audio when the roster is on either the telephone or the VoIP
                // channel; only then is network quality checked.
                boolean isJoinVoip = sessionRoster.isInTelephonyChannel() || sessionRoster.isInVoipChannel();

                // The list-style icon is used (isStateResource false). INVISIBLE rather than GONE
                // keeps the icon's space so rows stay aligned.
                if (getVoipResIdByRoster(sessionRoster, false) == INVALID_RESOURCE) {
                    ((ImageView) holder.get(R.id.iv_indicator)).setVisibility(View.INVISIBLE);
                } else {
                    ((ImageView) holder.get(R.id.iv_indicator)).setVisibility(View.VISIBLE);
                    ((ImageView) holder.get(R.id.iv_indicator)).setImageResource(getVoipResIdByRoster(sessionRoster, false));
                }

                // The bad-network marker shows only for a roster in audio whose quality
                // LiveMeetManager reports as Bad; otherwise it is gone.
                boolean isGoodNetWork = true;
                if (isJoinVoip && LiveMeetManager.getInst().getQualityByParticipantId(sessionRoster.getParticipantId()) == VoipProvider.VoipQuality.Bad) {
                    isGoodNetWork = false;
                }

                holder.get(R.id.iv_network_indicator).setVisibility(isGoodNetWork ? View.GONE : View.VISIBLE);
            }
        }
    }


    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        // Group indices follow the order set in groupingSessionRoster; any other index falls back
        // to the base class type.
        if (groupPosition == 0) {
            return 1;
        } else if (groupPosition == 1) {
            return 2;
        } else if (groupPosition == 2) {
            return 3;
        } else {
            return super.getChildViewType(groupPosition, childPosition);
        }
    }

    public List<ParticipantGroupEntity> getGroups() {
        return groups;
    }

    public void setWaitingUserUpdateListener(WaitingUserUpdateListener waitingUserUpdateListener) {
        this.waitingUserUpdateListener = waitingUserUpdateListener;
    }

    /**
     * Turns a flat adapter position into group and child indices through the base class helpers.
     * The roster is returned only when judgeType gives 2 for that position; any other result gives
     * null.
     */
    public SessionRoster getSessionRosterByPosition(int position) {
        if (judgeType(position) == 2) {
            int	groupPosition = getGroupPositionForPosition(position);
            int	childPosition = getChildPositionForPosition(groupPosition, position);
            return groups.get(groupPosition).getChildren().get(childPosition);
        } else {
            return null;
        }
    }

    /**
     * Scans the flat list rather than the groups, so rosters in no group can also match. Null
     * entries are skipped, the first match is returned, and null is returned when none match.
     */
    public SessionRoster getRosterBySSRC(long ssrc) {
        for (int i = 0, count = sessionRosters.size(); i < count; ++i) {
            SessionRoster sr = sessionRosters.get(i);
            if (sr == null)
                continue;
            if (ssrc == sr.getSsrc()) {
                return sr;
            }
        }
        return null;
    }

    /**
     * Telephone takes precedence over VoIP. Within VoIP, Mute and Unmute choose their icons, and
     * isStateResource picks the state drawable over the list drawable. Any other VoIP status, or
     * being in no channel, gives INVALID_RESOURCE.
     */
    protected int getVoipResIdByRoster(SessionRoster sessionRoster, boolean isStateResource) {
        if (sessionRoster.isInTelephonyChannel()) {
            return isStateResource ? R.drawable.phone_state_on : R.drawable.participant_phone_on;
        } else if (sessionRoster.isInVoipChannel()) {
            if (sessionRoster.getVoipStatus() == Participant.VoipStatus.Mute) {
                return isStateResource ? R.drawable.audio_state_muted : R.drawable.participant_audio_muted;
            } else if (sessionRoster.getVoipStatus() == Participant.VoipStatus.Unmute) {
                return isStateResource ? R.drawable.audio_state_unmuted : R.drawable.participant_audio_on;
            }
        }
        return INVALID_RESOURCE;
    }

    /**
     * Matches by getId and removes every entry with an equal id, not just the first; rosters in
     * the argument with no match are ignored.
     */
    public void removeAll(List<SessionRoster> SessionRosters) {
        synchronized (mLock) {
            for (SessionRoster data : SessionRosters) {
                for (Iterator<SessionRoster> iterator = sessionRosters.iterator(); iterator.hasNext(); ) {
                    SessionRoster entity = iterator.next();
                    if (entity.getId().equals(data.getId())) {
                        iterator.remove();
                    }
                }
            }
            groupingSessionRoster(sessionRosters);
            changeDataSet();
        }
    }

    /**
     * Matches by participant id, unlike removeAll, which matches by getId; every entry with that
     * participant id is removed.
     */
    public void remove(SessionRoster data) {
        synchronized (mLock) {
            for (Iterator<SessionRoster> iterator = sessionRosters.iterator(); iterator.hasNext(); ) {
                SessionRoster entity = iterator.next();
                if (entity.getParticipantId().equals(data.getParticipantId())) {
                    iterator.remove();
                }
            }
            groupingSessionRoster(sessionRosters);
            changeDataSet();
        }
    }

    /**
     * Replaces groups without touching sessionRosters or notifying the view. The next mutator's
     * groupingSessionRoster clears this same list and refills it.
     */
    public void setGroups(List<ParticipantGroupEntity> groups) {
        this.groups = groups;
    }
}
