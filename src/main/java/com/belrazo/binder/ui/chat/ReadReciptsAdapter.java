/*
 * Shows read receipts as a grouped list with two sections, readers first and non-readers second.
 * The status list is split by timestamp whenever it is set or updated. Each child row shows the
 * member's avatar and name, plus a read time only in the first section. Headers appear only for
 * non-empty sections, with the branding tint for the read group and a fixed colour for the unread
 * group. onUserEnterBinder patches one member's timestamp in place and regroups.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.meet.participant.BaseViewHolder;
import com.belrazo.binder.ui.meet.participant.GroupedRecyclerViewAdapter;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class ReadReciptsAdapter extends GroupedRecyclerViewAdapter {
    /**
     * Holds exactly two entries after rebuildSections, index 0 for read and index 1 for unread,
     * and stays empty until setReadStatuses runs.
     */
    private List<GroupSection> sections;
    /**
     * This is the list object passed to setReadStatuses, and onUserEnterBinder changes the
     * timestamps of its elements in place.
     */
    private List<BinderInteractor.ReadStatus> readStatuses;

    public ReadReciptsAdapter(Context context) {
        super(context);
        sections = new ArrayList<>();
    }

    class GroupSection {
        private String title;
        private List<BinderInteractor.ReadStatus> statuses;

        public GroupSection(String title, List<BinderInteractor.ReadStatus> statuses) {
            this.title = title;
            this.statuses = statuses;
        }


        public String getTitle() {
            return title;
        }

        public List<BinderInteractor.ReadStatus> getStatuses() {
            return statuses;
        }
    }

    private void rebuildSections() {
        sections.clear();

        List<BinderInteractor.ReadStatus> readList = new ArrayList<>();
        List<BinderInteractor.ReadStatus> unreadList = new ArrayList<>();
        // A null or empty list still yields both sections, each with an empty list, so
        // getGroupCount stays at two.
        if (readStatuses != null && readStatuses.size() > 0) {
            for (BinderInteractor.ReadStatus status : readStatuses) {
                // A positive timestamp means read, and zero or a negative value counts as unread.
                // For example, timestamps 1500 and 0 put the first status under Read and the
                // second under Unread.
                if (status.timestamp > 0) {
                    readList.add(status);
                } else {
                    unreadList.add(status);
                }
            }
        }

        GroupSection readSection = new GroupSection(ApplicationDelegate.getString(R.string.Read_by), readList);
        GroupSection unreadSection = new GroupSection(ApplicationDelegate.getString(R.string.Unread), unreadList);
        sections.add(readSection);
        sections.add(unreadSection);
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public int getChildrenCount(int indexPath) {
        List<BinderInteractor.ReadStatus> statuses = sections.get(indexPath).getStatuses();
        return statuses == null ? 0 : statuses.size();
    }

    @Override
    public int getHeaderLayout(int indexPath) {
        return R.layout.row_read_receipts_header;
    }

    @Override
    public int getFooterLayout(int indexPath) {
        return 0;
    }

    @Override
    public int getChildLayout(int indexPath) {
        return R.layout.row_read_receipts_child;
    }


    @Override
    public int getChildViewType(int groupPos, int childPos) {
        // The group index picks the row type: 1 for read rows and 2 for unread rows.
        // onBindChildViewHolder uses this to decide whether to show a time.
        if (groupPos == 0) {
            return 1;
        } else if (groupPos == 1) {
            return 2;
        }

        return super.getChildViewType(groupPos, childPos);
    }

    @Override
    public boolean hasHeader(int indexPath) {
        // Empty sections get no header, so a list where everyone has read shows only the read
        // header.
        return !(sections.get(indexPath).getStatuses().size() == 0);
    }

    @Override
    public boolean hasFooter(int indexPath) {
        return false;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int indexPath) {
        GroupSection section = sections.get(indexPath);
        ImageView icon = (ImageView) holder.get(R.id.read_receipts_header_icon);
        TextView title = (TextView) holder.get(R.id.read_receipts_header_name);
        if (title != null) {
            title.setText(section.getTitle());
        }

        if (icon != null) {
            icon.setImageResource(R.drawable.unread_status);
            // The read header icon takes the organisation branding tint. For the unread header,
            // the multiply value 0xff000000 zeroes the RGB channels, so the add colour mxCommon3
            // becomes the icon's colour.
            if (indexPath == 0) {
                icon.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            } else {
                icon.setColorFilter(new LightingColorFilter(0xff000000, ApplicationDelegate.getColor(R.color.mxCommon3)));
            }
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int indexPath) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPos, int childPos) {
        GroupSection section = sections.get(groupPos);
        // childPos indexes into this section's list, whose size getChildrenCount reported.
        BinderInteractor.ReadStatus status = section.getStatuses().get(childPos);
        UserObject user = status.member;

        MXAvatarImageView avatar = (MXAvatarImageView) holder.get(R.id.read_receipts_avatar);
        avatar.setAvatarPicture2x(user.getPicture2x(), UserNameUtil.getInitials(user.getFirstName(), user.getLastName()));

        TextView name = (TextView) holder.get(R.id.read_receipts_name);
        name.setText(user.getName());

        TextView time = (TextView) holder.get(R.id.read_receipts_time);
        if (getChildViewType(groupPos, childPos) == 1) {
            time.setVisibility(View.VISIBLE);
            // With exacttime set, a clock time is shown; otherwise the read time is shown relative
            // to now in days.
            if (status.exacttime) {
                time.setText(DateFormatUtil.formatTime(status.timestamp));
            } else {
                time.setText(DateFormatUtil.formatDaysAgo(System.currentTimeMillis(), status.timestamp));
            }
        } else {
            time.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a live read event by finding the member by id. If the timestamp is unchanged it
     * returns without a refresh; otherwise it writes the new timestamp and regroups. A member who
     * is not in the list still triggers a rebuild and refresh, but is not added.
     */
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (readStatuses != null && readStatuses.size() > 0) {
            for (BinderInteractor.ReadStatus status : readStatuses) {
                if (status.member.getId().equals(readStatus.member.getId())) {
                    if (status.timestamp == readStatus.timestamp) {
                        return;
                    } else {
                        status.timestamp = readStatus.timestamp;
                        break;
                    }
                }
            }
        }
        // Regrouping is needed because a new positive timestamp can move a member from Unread to
        // Read.
        rebuildSections();
        changeDataSet();
    }

    /**
     * Unlike onUserEnterBinder, this method does not call changeDataSet.
     */
    public void setReadStatuses(List<BinderInteractor.ReadStatus> readStatuses) {
        this.readStatuses = readStatuses;
        rebuildSections();
    }

}
