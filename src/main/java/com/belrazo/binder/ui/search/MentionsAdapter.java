/*
 * Expandable-list adapter that groups mention feeds by date. Each group is a Date taken in order
 * from dates, and its children are the DecoratedFeeds that feedsByDate maps to that date.
 * setAllFeeds installs both structures and notifies; remove deletes a feed and drops date groups
 * that become empty from both. Group rows show the date as yyyy-MM-dd and expand themselves. Child
 * rows show an avatar, the comment text and a title of actor name, time and binder title. A date
 * in dates shows children only if feedsByDate holds the same date as a key.
 */
package com.belrazo.binder.ui.search;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MentionsAdapter extends BaseExpandableListAdapter {
    /**
     * Ordered group keys, where group position i is dates.get(i).
     */
    private List<Date> dates;
    /**
     * Children for each date. Date.equals compares millisecond values, so a group date must equal
     * its key exactly.
     */
    private Map<Date, List<DecoratedFeed>> feedsByDate;
    /**
     * Shared formatter, used only for group header text.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Caches a child row's views; it is stored as the row's tag and reused when the row is
     * recycled.
     */
    public static class ViewHolder {
        public MXAvatarImageView avatar;
        public TextView content;
        public TextView title;
    }

    /**
     * Removes df (matched by equals) from every date's list, because the loop continues after a
     * match. A date whose list becomes empty is dropped through the iterator so the list can
     * change while iterating. Example: dates [D1, D2] with D1 → [a]; remove(a) leaves dates [D2]
     * and no D1 key. Does not notify; callers must call notifyDataSetChanged.
     */
    public void remove(DecoratedFeed df) {
        if (feedsByDate != null && dates != null) {
            Iterator<Date> iterator = dates.iterator();
            while (iterator.hasNext()) {
                Date date = iterator.next();
                if (date == null) {
                    continue;
                }
                List<DecoratedFeed> feeds = feedsByDate.get(date);
                if (feeds == null) {
                    continue;
                }
                if (feeds.remove(df)) {
                    if (feeds.isEmpty()) {
                        feedsByDate.remove(date);
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Holds the given map and list themselves, so later remove calls change the caller's
     * collections. Null arguments become empty collections, so other methods find both fields
     * non-null after this call.
     */
    public void setAllFeeds(Map<Date, List<DecoratedFeed>> feeds, List<Date> dates) {
        this.feedsByDate = feeds;
        if (this.feedsByDate == null) {
            this.feedsByDate = new HashMap<>();
        }

        this.dates = dates;
        if (this.dates == null) {
            this.dates = new ArrayList<>();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the fields are unset, the group's date is null or unmapped. A position
        // out of range throws from List.get.
        if (dates != null && feedsByDate != null) {
            Date date = dates.get(groupPosition);
            if (date != null) {
                List<DecoratedFeed> feeds = feedsByDate.get(date);
                if (feeds != null) {
                    return feeds.get(childPosition);
                }
            }
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Inflates and builds the holder only for a new row; a recycled row reuses the holder from
        // its tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.row_mentioned_me, null);
            ViewHolder holder = new ViewHolder();
            holder.avatar = (MXAvatarImageView) convertView.findViewById(R.id.avatar);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        DecoratedFeed df = (DecoratedFeed) getChild(groupPosition, childPosition);
        if (df != null) {
            bindAvatar(holder, df);
            BinderFeed feed = df.getOriginalFeed();
            if (feed != null) {
                String content = null;
                // Falls back to an empty string when there is no comment or no text, so a recycled
                // row never keeps earlier text.
                BinderComment comment = BinderFeedUtil.getComment(feed);
                if (comment != null) {
                    content = comment.getText();
                }

                if (content == null) {
                    content = "";
                }
                holder.content.setText(content);


                if (holder.title != null) {
                    // Produces "Name  •  time  •  binder title". Only the time is shown, since the
                    // group header carries the date, using the system 12/24-hour flag.
                    String title = String.format("%s  •  %s  •  %s", BinderFeedUtil.getActorFirstName(feed), DateUtils.formatDateTime(parent.getContext(), feed.getTimestamp(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_AMPM | AndroidUtils.getSystemHourFormat(parent.getContext())), BinderUtil.getDisplayTitle(feed));
                    holder.title.setText(title);
                }
            }
        }

        return convertView;
    }

    /**
     * Tags the avatar with its feed. The picture stays null when there is no actor, and the
     * initials are taken from the actor, which may be null. Presence is updated only when an actor
     * exists, and shows only if the actor is online and the online indicator feature is enabled.
     */
    private void bindAvatar(ViewHolder holder, DecoratedFeed vo) {
        if (holder.avatar == null) {
            return;
        }

        holder.avatar.setTag(vo);

        BinderFeed feed = vo.getOriginalFeed();

        UserObject actor = null;
        String picture = null;
        if (feed != null) {
            actor = feed.getActor();
        }
        if (actor != null) {
            picture = actor.getPicture();
        }

        holder.avatar.setAvatarPicture(picture, UserNameUtil.getInitials(actor));
        if (actor != null) {
            holder.avatar.showPresence(actor.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (dates != null && feedsByDate != null) {
            Date date = dates.get(groupPosition);
            if (date != null) {
                List<DecoratedFeed> feeds = feedsByDate.get(date);
                if (feeds != null) {
                    return feeds.size();
                }
            }
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (dates == null) {
            return null;
        }
        return dates.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (dates == null) {
            return 0;
        }
        return dates.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are just positions, which is consistent with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.mentioned_me_section_view, null);
        }

        // Sets the header text only for a non-null date. The group is then expanded on every bind,
        // so a group never stays collapsed.
        Date date = (Date) getGroup(groupPosition);
        if (date != null) {
            String text = DATE_FORMAT.format(date);
            ((TextView) convertView).setText(text);
        }
        ((ExpandableListView) parent).expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
