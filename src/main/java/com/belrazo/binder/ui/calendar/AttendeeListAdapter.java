/*
 * Binds a list of meeting attendees, plus an optional invite row marked by the shared mock_invite
 * sentinel, into list rows. newView picks the invite layout or the member layout from the item at
 * the position. bindView then fills in either the select-all label and invite clicks, or the
 * avatar, name, role, subtitle, divider and a checkbox or arrow. checkboxType decides both the
 * invite layout and whether getInvitees returns only checked entries. Clicks go to an
 * ActionEventListener, and exist and remove match attendees by identity, email or user ID.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AttendeeListAdapter extends EnhancedArrayAdapter<ContactInfo<?>> implements View.OnClickListener {
    /**
     * Sentinel for the invite action-bar row. It carries no user and is recognized only by
     * identity (==), so every loop and check here skips or special-cases exactly this instance.
     * Being static, one instance is shared by all adapters.
     */
    public static final ContactInfo<String> mock_invite = new ContactInfo<>(null);
    private ActionEventListener actionEventListener;
    private boolean checkboxType = false;
    private boolean memberRoleVisible = false;
    private boolean memberInfoVisible = true;
    private boolean arrowVisible = true;
    /**
     * Position whose divider line bindView hides. It stays 0 until setLastMembersIndex is called.
     */
    private int lastMembersIndex;
    /**
     * Mirrors whether every real row is checked and is recomputed on each invite-row bind. onClick
     * sends its negation to the listener, so a tap while all rows are checked asks to deselect
     * all.
     */
    private boolean selectAll = true;

    public AttendeeListAdapter(Context context) {
        super(context);
    }

    /**
     * True only when the indicator flag is on, the current user belongs to an org and the
     * contact's org ID differs from the user's. TextUtils.equals treats two nulls as equal, so a
     * contact without an org ID counts as external only when the user's own org ID is non-null.
     */
    private boolean isExternal(ContactInfo contactInfo) {
        return Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator) &&
                MyProfileInteractorImpl.getInstance().isOrgMember() &&
                contactInfo != null &&
                !TextUtils.equals(contactInfo.getOrgId(), MyProfileInteractorImpl.getInstance().getOrgId());
    }

    public void addAll(List<ContactInfo<?>> objects) {
        // Every added attendee starts selected, so in checkbox mode getInvitees returns all of
        // them until some are unchecked. The passed objects themselves are changed.
        if (objects != null && !objects.isEmpty()) {
            for (ContactInfo<?> object : objects) {
                object.setChecked(true); // set default status as checked.
            }
        }
        super.addAll(objects);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ContactInfo<?> info = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.mUserTag = info;
        // For the invite row, the member views in its holder are null, so only click handling and
        // the label are set before returning.
        if (info == mock_invite) {
            // mSelectTv exists only in the checkbox-mode invite layout. When it is null the plain
            // layout is showing, and its whole content area opens the invite.
            if (holder.mSelectTv != null) {
                // A count of 1 or less means only the invite row is present, so there is nothing
                // to select. The label is hidden and tapping the row invites instead.
                if (getCount() <= 1) {
                    holder.mSelectTv.setVisibility(View.GONE);
                    if (holder.mContentLayout != null) {
                        holder.mContentLayout.setOnClickListener(this);
                    }
                } else {
                    holder.mSelectTv.setVisibility(View.VISIBLE);
                    if (holder.mContentLayout != null) {
                        holder.mContentLayout.setOnClickListener(null);
                    }
                }
                // Treats the invite row as the one non-attendee item. Example: 4 items (invite
                // plus 3 attendees) with all 3 checked gives 3 == 3, so the label reads Deselect
                // All and selectAll is true. With only 2 checked it reads Select All.
                if (getInvitees().size() == getCount() - 1) {
                    selectAll = true;
                    holder.mSelectTv.setText(ApplicationDelegate.getString(R.string.AGIPC_DeselectAll));
                } else {
                    selectAll = false;
                    holder.mSelectTv.setText(ApplicationDelegate.getString(R.string.Select_All));
                }
                holder.mSelectTv.setOnClickListener(this);
            } else {
                if (holder.mContentLayout != null) {
                    holder.mContentLayout.setOnClickListener(this);
                }
            }
            return;
        }
        
        holder.mMemberRoleTv.setVisibility(memberRoleVisible ? View.VISIBLE : View.GONE);
        Object user = info.getUserObject();
        String url = user instanceof UserObject ? ((UserObject) user).getPicture2x() : null;
        String teamName = null;
        int teamMemberCount = 0;
        boolean isTeam = false;
        holder.mIconIv.setBorderWidth(2);
        if (user instanceof UserContact) {
            UserContact contact = (UserContact) user;
            holder.mIconIv.setAvatarPicture(url, ContactInfo.getInitials(contact));
            holder.mIconIv.showPresence(contact.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
        } else if (user instanceof BinderMember) {
            BinderMember member = (BinderMember) user;
            // Teams show the team icon and name. The count stays 0 when no team object is
            // attached, which later leaves the count text empty.
            if (member.isTeam()) {
                teamName = member.getTeamName();
                if (member.getTeam() != null) {
                    teamMemberCount = member.getTeam().getMemberCount();
                }
                isTeam = true;
                holder.mIconIv.setAvatarPictureResource(R.drawable.mx_team_avatar);
            } else {
                holder.mIconIv.setAvatarPicture(url, ContactInfo.getInitials(member));
                holder.mIconIv.showPresence(member.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
            }
            // Ownership is checked before status, so an owner reads Host whatever its status. The
            // role view is visible only when memberRoleVisible is set.
            if (member.isOwner()) {
                holder.mMemberRoleTv.setText(String.format("%s", ApplicationDelegate.getString(R.string.Host)));
            } else {
                // status 10: invitation still pending
                if (member.getStatus() == 10)
                    holder.mMemberRoleTv.setText(String.format("%s", ApplicationDelegate.getString(R.string.Pending)));
                else
                    holder.mMemberRoleTv.setText(String.format("%s", ApplicationDelegate.getString(R.string.Accepted)));
            }
        } else if (user instanceof UserObject) {
            UserObject obj = (UserObject) user;
            holder.mIconIv.setAvatarPicture(url, ContactInfo.getInitials(obj));
            holder.mIconIv.showPresence(obj.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
        } else if (user instanceof UserTeam) {
            UserTeam team = (UserTeam) user;
            teamName = team.getName();
            teamMemberCount = team.getMemberCount();
            isTeam = true;
            holder.mIconIv.setAvatarPictureResource(R.drawable.mx_team_avatar);
        } else if (user instanceof BizGroupMember) {
            BizGroupMember teamMember = (BizGroupMember) user;
            holder.mIconIv.setAvatarPicture(url, ContactInfo.getInitials(teamMember));
            holder.mIconIv.showPresence(teamMember.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
        } else {
            holder.mIconIv.setAvatarPicture(null, null);
            holder.mIconIv.showPresence(false);
        }
        holder.mIconIv.showPresence(false);

        if (isTeam) {
            holder.mMemberNameTv.setText(teamName);
            holder.mTeamMembersCountTv.setVisibility(memberInfoVisible ? View.VISIBLE : View.GONE);
            // getQuantityString picks the plural form for the count and formats the number into
            // it, e.g. 5 gives the members text for 5. A count of 0 shows empty text rather than
            // zero members.
            if (teamMemberCount != 0) {
                holder.mTeamMembersCountTv.setText(ApplicationDelegate.getContext().getResources().getQuantityString(R.plurals.members, teamMemberCount, teamMemberCount));
            } else {
                holder.mTeamMembersCountTv.setText("");
            }
                                                    } else {
            if (isMe(info)) {
                holder.mMemberNameTv.setText(info.getDisplayName() + String.format(" (%s)", ApplicationDelegate.getString(R.string.Me)));
            } else {
                holder.mMemberNameTv.setText(info.getDisplayName());
                if (holder.mExtIndicator != null) {
                    holder.mExtIndicator.setVisibility(isExternal(info) ? View.VISIBLE : View.GONE);
                }
            }
            // The subtitle is set only for UserObject payloads. Me is tested first so that its own
            // getOrgName is used.
            if (user instanceof UserObject) {
                String orgName;
                if (user instanceof Me) {
                    orgName = ((Me) user).getOrgName();
                } else {
                    orgName = ((UserObject) user).getOrgName();
                }
                String jobTitle = ((UserObject) user).getJobTitle();
                String tips;
                // Subtitle priority: org and title both present gives "org | title"; only a title
                // gives the title; neither gives the email; only an org gives the org. Example:
                // org Sales and title Lead become "Sales | Lead".
                if (!TextUtils.isEmpty(orgName) && !TextUtils.isEmpty(jobTitle)) {
                    tips = String.format("%s | %s", orgName, jobTitle);
                } else if (TextUtils.isEmpty(orgName)) {
                    if (!TextUtils.isEmpty(jobTitle)) {
                        tips = jobTitle;
                    } else {
                        tips = ((UserObject) user).getEmail();
                    }
                } else {
                    tips = orgName;
                }
                if (!TextUtils.isEmpty(tips)) {
                    holder.mTeamMembersCountTv.setText(tips);
                    holder.mTeamMembersCountTv.setVisibility(memberInfoVisible ? View.VISIBLE : View.GONE);
                } else {
                    holder.mTeamMembersCountTv.setVisibility(View.GONE);
                }
            }
        }
        if (position == lastMembersIndex) {
            holder.mDivideLineView.setVisibility(View.GONE);
        } else {
            holder.mDivideLineView.setVisibility(View.VISIBLE);
        }
        if (checkboxType) {
            holder.mCheckbox.setVisibility(View.VISIBLE);
            holder.mArrowIv.setVisibility(View.GONE);
            holder.mCheckbox.setChecked(info.isChecked());
        } else {
            holder.mCheckbox.setVisibility(View.GONE);
            holder.mArrowIv.setVisibility(arrowVisible ? View.VISIBLE : View.GONE);
        }
                                    }

    /**
     * Skips null entries and the invite row; an identical instance matches at once. Otherwise the
     * email is compared when both sides have one, else the user ID when both have one, else the
     * EntityBase ID. The chain does not fall through: two differing emails mean no match even when
     * the user IDs are equal.
     */
    public boolean exist(ContactInfo<?> info) {
        if (info == null)
            return false;
        int len = super.getCount();
        String email = info.getEmail();
        String userId = info.getUserId();
        String binderId = info.getUserObject() instanceof EntityBase ? ((EntityBase) info.getUserObject()).getId() : null;
        for (int i = 0; i < len; i++) {
            ContactInfo<?> tag = getItem(i);
            if (tag == null || tag == mock_invite) {
                continue;
            }
            if (info == tag) {
                return true;
            }
            String email2 = tag.getEmail();
            String userId2 = tag.getUserId();
            String binderId2 = tag.getUserObject() instanceof EntityBase ? ((EntityBase) tag.getUserObject()).getId() : null;
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(email2)) {
                if (TextUtils.equals(email, email2)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userId2)) {
                if (TextUtils.equals(userId, userId2)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(binderId) && !TextUtils.isEmpty(binderId2)) {
                if (TextUtils.equals(binderId, binderId2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a new list on each call and always leaves out the invite row. In checkbox mode only
     * checked items are kept; otherwise every attendee is returned.
     */
    public List<ContactInfo<?>> getInvitees() {
        List<ContactInfo<?>> result = new ArrayList<>();
        int len = super.getCount();
        for (int i = 0; i < len; i++) {
            ContactInfo<?> info = getItem(i);
            if (checkboxType) {
                if (info != mock_invite && info.isChecked()) {
                    result.add(info);
                }
            } else {
                if (info != mock_invite) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View view = null;
        ViewHolder holder = new ViewHolder();
        ContactInfo<?> item = getItem(position);
        if (item == mock_invite) {
            if (checkboxType) {
                view = View.inflate(context, R.layout.row_invited_members_action_bar_2, null);
                holder.mSelectTv = (TextView) view.findViewById(R.id.tv_select);
            } else {
                view = View.inflate(context, R.layout.row_invited_members_action_bar, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.tv_title);
            textView.setText(R.string.Invite);
            textView.setOnClickListener(this);

            holder.mContentLayout = (ViewGroup) view.findViewById(R.id.layout_content);
            View inviteImageView = view.findViewById(R.id.invite_member_icon);
            inviteImageView.setOnClickListener(this);
        } else {
            view = View.inflate(context, R.layout.row_invited_members_for_settings, null);
            holder.mIconIv = (MXAvatarImageView) view.findViewById(R.id.iv_member_avatar);
            holder.mMemberNameTv = (TextView) view.findViewById(R.id.tv_member_name);
            holder.mMemberNameTv.setVisibility(View.VISIBLE);
            holder.mMemberRoleTv = (TextView) view.findViewById(R.id.tv_member_role);
            holder.mArrowIv = (ImageView) view.findViewById(R.id.iv_arrow);
            holder.mTeamMembersCountTv = (TextView) view.findViewById(R.id.tv_team_members_count);
            holder.mDivideLineView = view.findViewById(R.id.view_divide_line);
            holder.mCheckbox = (CheckBox) view.findViewById(R.id.checkbox);
            holder.mExtIndicator = (ImageView) view.findViewById(R.id.external_indicator);
        }
        view.setTag(holder);
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_select) {
            selectAllInvitees(!selectAll);
        } else if (id == R.id.tv_title || id == R.id.invite_member_icon || id == R.id.layout_content) {
            if (actionEventListener != null) {
                actionEventListener.clickOnInvite(view);
            }
        }
    }

    public void setActionEventListener(ActionEventListener actionEventListener) {
        this.actionEventListener = actionEventListener;
    }

    public void setArrowVisible(boolean arrowVisible) {
        this.arrowVisible = arrowVisible;
    }

    /**
     * Set this before rows are inflated, since newView uses it to pick the invite layout and
     * getInvitees uses it to filter by checked state.
     */
    protected void setCheckboxType(boolean checkboxType) {
        this.checkboxType = checkboxType;
    }

    public void setLastMembersIndex(int lastMembersIndex) {
        this.lastMembersIndex = lastMembersIndex;
    }

    public void setMemberInfoVisible(boolean memberInfoVisible) {
        this.memberInfoVisible = memberInfoVisible;
    }

    public void setMemberRoleVisible(boolean memberRoleVisible) {
        this.memberRoleVisible = memberRoleVisible;
    }

    public void sort() {
        Collections.sort(mObjects, contactComparator);
    }

    /**
     * Invite-row callbacks. clickOnInvite fires for taps on the title, icon or content area.
     * setSelectAll receives the requested new state from the select label.
     */
    public interface ActionEventListener {
        void clickOnInvite(View view);

        void setSelectAll(boolean selected);
    }

    /**
     * Invite rows fill only mContentLayout and, in checkbox mode, mSelectTv; member rows fill the
     * rest. mUserTag is the item last bound to the row.
     */
    public static class ViewHolder {
        public MXAvatarImageView mIconIv;
        public TextView mMemberNameTv;
        public TextView mMemberRoleTv;
        public ImageView mArrowIv;
        public TextView mTeamMembersCountTv;
        public View mDivideLineView;
        public ViewGroup mContentLayout;
        public TextView mSelectTv;
        public ContactInfo<?> mUserTag;
        public CheckBox mCheckbox;
        public ImageView mExtIndicator;
    }

  
    /**
     * A UserObject payload is the current user when it flags itself as such or its user ID matches
     * the signed-in profile. Any other payload type is never the current user.
     */
    private boolean isMe(ContactInfo<?> info) {
        Object userObject = info.getUserObject();
        if (userObject instanceof UserObject) {
            UserObject me = (UserObject) userObject;
            return me.isMyself() || TextUtils.equals(me.getUserId(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId());
        }
        return false;
    }

    
    @Override
    public void remove(ContactInfo<?> obj) {
        if (obj == null)
            return;
        int len = super.getCount();
        String email = obj.getEmail();
        String userId = obj.getUserId();
        for (int i = 0; i < len; i++) {
            ContactInfo<?> tag = getItem(i);
            if (tag == null || tag == mock_invite) {
                continue;
            }
            if (obj == tag) {
                super.remove(tag);
                return;
            }
            String email2 = tag.getEmail();
            String userId2 = tag.getUserId();
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(email2)) {
                if (TextUtils.equals(email, email2)) {
                    super.remove(tag);
                    return;
                }
            } else if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userId2)) {
                if (TextUtils.equals(userId, userId2)) {
                    super.remove(tag);
                    return;
                }
            }
        }
    }

    private void selectAllInvitees(boolean isSelectAll) {
        if (actionEventListener != null)
            actionEventListener.setSelectAll(isSelectAll);
    }

    /**
     * The invite row comes first. Between two BinderMembers an owner precedes a non-owner, and
     * then the current user precedes others. All other pairs compare equal, and since
     * Collections.sort is stable they keep their existing order.
     */
    private Comparator<ContactInfo<?>> contactComparator = new Comparator<ContactInfo<?>>() {
        @Override
        public int compare(ContactInfo<?> o1, ContactInfo<?> o2) {
            if (o1 == mock_invite)
                return -1;
            if (o2 == mock_invite)
                return 1;
            Object object1 = o1.getUserObject();
            Object object2 = o2.getUserObject();
            if (object1 instanceof BinderMember && object2 instanceof BinderMember) {
                BinderMember m1 = (BinderMember) object1;
                BinderMember m2 = (BinderMember) object2;
                if (m1.isOwner() && !m2.isOwner()) {
                    return -1;
                }
                if (!m1.isOwner() && m2.isOwner()) {
                    return 1;
                }
            }
            if (isMe(o1) && !isMe(o2)) {
                return -1;
            }

            if (!isMe(o1) && isMe(o2)) {
                return 1;
            }
            return 0;
        }
    };
}
