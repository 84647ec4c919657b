/*
 * Shows a binder's members in a list, with two shared sentinel entries for the invite row and the
 * see-all row that are recognised by reference. newView inflates one of three layouts based on the
 * item, and bindView fills member rows with an avatar, alpha, external-org indicator, description
 * line, name and role. sort orders the backing list so that invite comes first, owners come next,
 * then the current user and individual users, then teams and orgs, with see-all last. addMember
 * and removeMember compare entries by equals. Callers set lastMembersIndex and delegateEnabled
 * before binding, because both affect how rows are drawn.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class MemberGroupAdapter extends EnhancedArrayAdapter<BinderMember> {

    /**
     * Values for setMemberType; this class only stores and returns memberType and never branches
     * on it.
     */
    public static final int MEMBER_TYPE_CHAT = 0;
    public static final int MEMBER_TYPE_BINDER = 1;
    public static final int MEMBER_TYPE_START_MEET = 2;
    /**
     * The row at this position is drawn without a divider; until setLastMembersIndex is called it
     * is 0, so position 0 hides its divider.
     */
    private int lastMembersIndex;
    private int memberType;

    public MemberGroupAdapter(Context context) {
        super(context);
    }

    /**
     * For sentinel rows the holder stays empty apart from mUserTag; only the member layout fills
     * the view fields.
     */
    public static class ViewHolder {
        public MXAvatarImageView mIconIv;
        public TextView mMemberNameTv;
        public TextView mMemberRoleTv;
        public ImageView mArrowIv;
        public TextView mTeamMembersCountTv;
        public View mDivideLineView;
        public BinderMember mUserTag;
        public ImageView extIndicator;
    }

    /**
     * Both sentinels are static and shared by every adapter instance, and every check compares
     * them with ==, so a different new BinderMember() is never treated as a sentinel.
     */
    public static final BinderMember mock_invite = new BinderMember();
    public static final BinderMember mock_see_all_members = new BinderMember();

    private boolean delegateEnabled;
    private Comparator<BinderMember> memberComparator = new Comparator<BinderMember>() {

        private int compareMembers(final BinderMember m1, final BinderMember m2) {

            // The invite check runs before the see-all check, so comparing invite with see-all
            // returns -1 and invite stays ahead of it.
            if (m1 == mock_invite && m2 != mock_invite) {
                return -1;
            }
            if (m1 != mock_invite && m2 == mock_invite) {
                return 1;
            }

            if (m1 != mock_see_all_members && m2 == mock_see_all_members) {
                return -1;
            }
            if (m1 == mock_see_all_members && m2 != mock_see_all_members) {
                return 1;
            }

            // The owner check runs before the myself check: an owner named "Zed" sorts ahead of
            // the current user "Amy" who is not the owner.
            if (m1.isOwner() && !m2.isOwner()) {
                return -1;
            }
            if (!m1.isOwner() && m2.isOwner()) {
                return 1;
            }

            if (m1.isMyself() && !m2.isMyself()) {
                return -1;
            }
            if (!m1.isMyself() && m2.isMyself()) {
                return 1;
            }

            // Teams and orgs sort after individual users; two teams, or two individuals, fall
            // through to a case-insensitive name comparison.
            if ((m1.isTeam() || m1.isOrg()) && (!m2.isTeam() && !m2.isOrg())) {
                return 1;
            }
            if ((!m1.isTeam() && !m1.isOrg()) && (m2.isTeam() || m2.isOrg())) {
                return -1;
            }

            return m1.getName().compareToIgnoreCase(m2.getName());
        }

        @Override
        public int compare(BinderMember member1, BinderMember member2) {
            return compareMembers(member1, member2);
        }
    };

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View view = null;
        ViewHolder holder = new ViewHolder();

        // The layout is chosen by comparing the item's reference with the sentinels, so the view
        // stays tied to the kind of item it was created for.
        if (getItem(position) == mock_invite) {
            view = View.inflate(context, R.layout.row_invited_members_action_bar, null);
        } else if(getItem(position) == mock_see_all_members) {
            view = View.inflate(context, R.layout.row_see_all_members, null);
        } else {
            view = View.inflate(context, R.layout.row_invited_members_for_settings, null);
            holder.mIconIv = (MXAvatarImageView) view.findViewById(R.id.iv_member_avatar);
            holder.mMemberNameTv = (TextView) view.findViewById(R.id.tv_member_name);
            holder.mMemberNameTv.setVisibility(View.VISIBLE);
            holder.mMemberRoleTv = (TextView) view.findViewById(R.id.tv_member_role);
            holder.mArrowIv = (ImageView) view.findViewById(R.id.iv_arrow);
            holder.mTeamMembersCountTv = (TextView) view.findViewById(R.id.tv_team_members_count);
            holder.mDivideLineView = view.findViewById(R.id.view_divide_line);
            holder.extIndicator = (ImageView) view.findViewById(R.id.external_indicator);
        }
        // The holder is set as the tag even for sentinel rows, so the cast in bindView always
        // finds a ViewHolder.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, int position) {
        BinderMember u = getItem(position);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // mUserTag is set before the sentinel return, so sentinel rows record their sentinel as
        // well.
        viewHolder.mUserTag = u;

        if (u == mock_invite || u == mock_see_all_members) {
            return;
        }

        if(viewHolder.mMemberRoleTv != null) {
            viewHolder.mMemberRoleTv.setVisibility(View.VISIBLE);
        }

        String avatarPicUrl = null;
        if (u != null) {
            avatarPicUrl = u.getPicture2x();
        }

        viewHolder.mIconIv.setBorderWidth(2);

        // Teams and orgs always get the fixed team avatar, an INVISIBLE arrow that keeps its
        // space, and full alpha.
        if (u.isTeam() || u.isOrg()) {
            viewHolder.mIconIv.setAvatarPictureResource(R.drawable.mx_team_avatar);
            viewHolder.mArrowIv.setVisibility(View.INVISIBLE);
            setRowAlpha(viewHolder, 1f);

            UserTeam team = u.getTeam();
            viewHolder.mTeamMembersCountTv.setVisibility(team != null ? View.VISIBLE : View.GONE);
            if (team != null) {
                // The count is passed twice: once to choose the plural form and once as the format
                // argument, so a count of 1 picks the "one" form and shows 1.
                viewHolder.mTeamMembersCountTv.setText(ApplicationDelegate.getContext().getResources().getQuantityString(R.plurals.members, team.getMemberCount(), team.getMemberCount()));
            }
        } else {
            // Disabled members are drawn at 20% alpha. Every branch sets alpha because row views
            // are reused.
            setRowAlpha(viewHolder, u.isDisabled() ? 0.2f : 1f);

            // show external indicator for members outside my org
            if(viewHolder.extIndicator != null) {
                // The indicator is shown only when the current user belongs to an org, the
                // member's org id differs from the user's (TextUtils.equals treats two nulls as
                // equal), and the feature flag is on; otherwise it is set to GONE, which clears
                // any state left by a reused row.
                if(MyProfileInteractorImpl.getInstance().isOrgMember() &&
                        !TextUtils.equals(u.getOrgId(), MyProfileInteractorImpl.getInstance().getOrgId()) &&
                        Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator)) {
                    viewHolder.extIndicator.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.extIndicator.setVisibility(View.GONE);
                }
            }

            viewHolder.mIconIv.setAvatarPicture(avatarPicUrl, UserNameUtil.getInitials(u));
            viewHolder.mArrowIv.setVisibility(View.VISIBLE);

            // The description falls back in order: with org "Sales" and job "Lead" it is "Sales |
            // Lead"; with only "Sales" it stays "Sales"; with no org it is the job title, or the
            // email when both are empty.
            String title = u.getOrgName();
            String subTitle = u.getJobTitle();
            String desc = title;
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(subTitle)) {
                desc = String.format("%s | %s", title, subTitle);
            } else if (TextUtils.isEmpty(title)) {
                if (!TextUtils.isEmpty(subTitle)) {
                    desc = subTitle;
                } else {
                    desc = u.getEmail();
                }
            }
            if (!TextUtils.isEmpty(desc)) {
                // Individual members reuse the team-count TextView as their description line, and
                // it is hidden when the description is empty.
                viewHolder.mTeamMembersCountTv.setText(desc);
                viewHolder.mTeamMembersCountTv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mTeamMembersCountTv.setVisibility(View.GONE);
            }
        }

        // Presence is turned off on every bind.
        viewHolder.mIconIv.showPresence(false);

        // Disabled members have their name wrapped in the R.string.disabled format; a non-team
        // current user also gets " (Me)" appended before wrapping, so the result reads as the
        // disabled format applied to "Name (Me)".
        if (u.isDisabled() == true) {
            if (u.isTeam() == false && u.isMyself()) {
                String fullName = UserNameUtil.getDisplayName(u) + String.format(" (%s)", ApplicationDelegate.getString(R.string.Me));
                viewHolder.mMemberNameTv.setText(String.format(context.getResources().getString(R.string.disabled), fullName));
            } else {
                viewHolder.mMemberNameTv.setText(String.format(context.getResources().getString(R.string.disabled), UserNameUtil.getDisplayName(u)));
            }
        } else {
            if (u.isTeam() == false && u.isMyself()) {
                viewHolder.mMemberNameTv.setText(UserNameUtil.getDisplayName(u) + String.format(" (%s)", ApplicationDelegate.getString(R.string.Me)));
            } else {
                viewHolder.mMemberNameTv.setText(UserNameUtil.getDisplayName(u));
            }
        }
        // The name colour is reset to opaque black on each bind.
        viewHolder.mMemberNameTv.setTextColor(0xFF000000);

        // Role priority is owner, then editor, then viewer, then empty; an editor shows the
        // delegate label only when the member is a delegate and setDelegateEnabled(true) was
        // called.
        String role = null;
        if (u != null) {
            if (u.isOwner()) {
                role = ApplicationDelegate.getString(R.string.Owner);
            } else if (u.isEditor()) {
                role = ApplicationDelegate.getString(u.isDelegate() && delegateEnabled ? R.string.FR_Delegate : R.string.Editor);
            } else if (u.isViewer()) {
                role = ApplicationDelegate.getString(R.string.Viewer);
            } else {
                role = "";
            }

            // Any nonzero status replaces the role that was worked out above with Pending.
            if (u.getStatus() != 0) {
                role = ApplicationDelegate.getString(R.string.Pending);
            }

            StringBuilder builder = new StringBuilder();
            builder.append(role);
            // The hair_space string resource is appended after the role text.
            builder.append(getContext().getString(R.string.hair_space));
            viewHolder.mMemberRoleTv.setText(builder.toString());
        } else {
            viewHolder.mMemberRoleTv.setVisibility(View.GONE);
        }

        if (position == lastMembersIndex) {
            viewHolder.mDivideLineView.setVisibility(View.GONE);
        } else {
            viewHolder.mDivideLineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies one alpha to all five member-row views, so it needs a holder filled by the member
     * layout.
     */
    private static void setRowAlpha(ViewHolder viewHolder, float alpha) {
        viewHolder.mIconIv.setAlpha(alpha);
        viewHolder.mArrowIv.setAlpha(alpha);
        viewHolder.mMemberNameTv.setAlpha(alpha);
        viewHolder.mMemberRoleTv.setAlpha(alpha);
        viewHolder.mTeamMembersCountTv.setAlpha(alpha);
    }

    /**
     * Sorts mObjects in place with the comparator and does not notify the adapter itself.
     */
    public void sort() {
        Collections.sort(mObjects, memberComparator);
    }

    /**
     * Scans linearly with equals and skips null entries; a new member is appended at the end
     * without sorting, and the method returns true only when it was added.
     */
    public boolean addMember(BinderMember member) {
        if (member == null) return false;

        boolean found = false;
        for (BinderMember m : mObjects) {
            if (m != null && m.equals(member)) {
                found = true;
                break;
            }
        }

        if (!found) {
            mObjects.add(member);
        }

        return !found;
    }

    /**
     * Removes only the first equal entry; the loop breaks right after the removal, so the iterator
     * is never advanced over the modified list. Returns whether anything was removed.
     */
    public boolean removeMember(BinderMember member) {
        if (member == null) return false;

        boolean found = false;
        for (BinderMember m : mObjects) {
            if (m != null && m.equals(member)) {
                found = true;
                mObjects.remove(m);
                break;
            }
        }

        return found;
    }

    public void setDelegateEnabled(boolean flag) {
        delegateEnabled = flag;
    }

    public void setLastMembersIndex(int position) {
        lastMembersIndex = position;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public int getMemberType() {
        return memberType;
    }

    /**
     * Uses equals through indexOf and returns -1 when the member is absent.
     */
    public int getItemPosition(BinderMember mem) {
        return mObjects.indexOf(mem);
    }
}
