package com.belrazo.binder.ui.todo.detail.comment;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.emoji.EmojiconTextView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter class for Todo activities and comments
 */
public class TodoActivitiesAdapter extends BaseAdapter {
    /**
     * Values returned by getItemViewType; they must stay below getViewTypeCount, which is 2.
     */
    public static final int VIEW_TYPE_ACTIVITY = 0;
    public static final int VIEW_TYPE_COMMENT = 1;

    // feed type of a todo comment
    private static final int FEED_TYPE_COMMENT = 605;

    private final Context context;
    private List<com.belrazo.binder.model.entity.BinderFeed> feeds = new ArrayList<>();
    /**
     * Orders feeds by ascending creation time, so a feed created at 100 sorts before one created
     * at 200 (compare returns -1). If either feed is null the result is 1, which places the first
     * argument after the second.
     */
    private Comparator<BinderFeed> feedComparator = new Comparator<BinderFeed>() {
        @Override
        public int compare(BinderFeed mFeed1, BinderFeed mFeed2) {
            if (mFeed1 != null && mFeed2 != null) {
                long createdtime1 = mFeed1.getCreatedTime();
                long createdtime2 = mFeed2.getCreatedTime();
                if (createdtime1 == createdtime2)
                    return 0;
                return (createdtime1 < createdtime2) ? -1 : 1;
            }
            return 1;
        }
    };
    /**
     * Static so the static CommentViewHolder can reach it; each constructor call replaces it for
     * the rows of every adapter instance.
     */
    private static View.OnLongClickListener longClickListener;

    /**
     * Copies the initial feeds without sorting them; only resetWith sorts.
     */
    public TodoActivitiesAdapter(List<BinderFeed> activities, Context context, View.OnLongClickListener longClickListener) {
        this.context = context;
        feeds.addAll(activities);
        TodoActivitiesAdapter.longClickListener = longClickListener;
    }

    /**
     * @see BaseAdapter#getCount()
     */
    @Override
    public int getCount() {
        if (null == feeds) {
            return 0;
        }
        return feeds.size();
    }

    @Override
    public Object getItem(int position) {
        if (null == feeds) {
            return null;
        }
        // Positions past the end give null rather than throwing, and getItemViewType treats such a
        // null as a comment row.
        if (position < feeds.size()) {
            return feeds.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof BinderFeed) {
            if (((BinderFeed) item).getType() == FEED_TYPE_COMMENT) {
                return VIEW_TYPE_COMMENT;
            } else {
                return VIEW_TYPE_ACTIVITY;
            }
        } else {
            return VIEW_TYPE_COMMENT;
        }
    }

    /**
     * Get a View that displays the data at the specified position in the data
     * set.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;

        CommentViewHolder viewHolder = null;


        // reuse views
        if (convertView == null || !(convertView.getTag() instanceof CommentViewHolder)) {
            // A new row is inflated when none is recycled or the recycled one has no
            // CommentViewHolder tag; the layout follows getItemViewType for this position.
            LayoutInflater inflater = LayoutInflater.from(context);
            if (getItemViewType(position) == VIEW_TYPE_COMMENT)
                rowView = inflater.inflate(R.layout.row_todo_comment, null);
            else
                rowView = inflater.inflate(R.layout.row_todo_activity, null);
            // configure view holder
            viewHolder = new CommentViewHolder(rowView);
            // The holder is stored in the tag so a recycled row skips the findViewById lookups
            // done in the holder's constructor.
            rowView.setTag(viewHolder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView
            // and the ImageView.
            rowView = convertView;
            viewHolder = (CommentViewHolder) rowView.getTag();
        }

        // fill data
        bindViewHolder(viewHolder, position);

        return rowView;
    }

    /**
     * Replaces the contents with a copy of feeds1 sorted oldest first, so the caller's list keeps
     * its own order. Caching is switched on for each feed only while the sort calls getCreatedTime
     * repeatedly, then switched off again before the list is redrawn.
     */
    public void resetWith(List<BinderFeed> feeds1) {
        feeds.clear();
        feeds.addAll(feeds1);
        for (BinderFeed feed : feeds1) {
            feed.setCacheEnabled(true);
        }
        Collections.sort(feeds, feedComparator);
        for (BinderFeed feed : feeds1) {
            feed.setCacheEnabled(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Maps activity feed types to indicator icons; 600, 601 and 609 share the create icon, and any
     * other type, including the comment type 605, gives 0, which bindActivity passes to
     * setImageResource as it is.
     */
    static int getActivityIconRes(BinderFeed feed) {

        switch (feed.getType()) {

            case 600:
            case 601:
            case 609:
                return R.drawable.todo_activity_create;
            case 602:
                return R.drawable.todo_activity_annotation;
            case 604:
                return R.drawable.todo_activity_assign;
            case 606:
                return R.drawable.todo_activity_attachment;
            case 607:
                return R.drawable.todo_activity_due;
            case 608:
                return R.drawable.todo_activity_completed;
            default:
                break;
        }
        return 0;
    }

    /**
     * Update the existing view items based on the given position
     *
     * @param position
     */
    private void bindViewHolder(final CommentViewHolder holder, final int position) {
        // Reads feeds directly, so the position must be in range, unlike in getItem.
        final BinderFeed todoActivity = feeds.get(position);
        if (todoActivity != null) {
            if (todoActivity.getType() == FEED_TYPE_COMMENT) {
                holder.bindComment(todoActivity);
            } else {
                holder.bindActivity(todoActivity);

            }
        }

    }

    /**
     * Holds the views of either row layout; a layout that lacks one of the ids leaves that field
     * null, which is why the bind methods test fields before use.
     */
    public static class CommentViewHolder {

        private final ImageView indicatorView;

        public MXAvatarImageView ivAvatar;
        public TextView tvTime;
        public EmojiconTextView tvMessage;

        public View commentContainer;


        public CommentViewHolder(View convertView) {
            this.indicatorView = (ImageView) convertView.findViewById(R.id.iv_indicator);
            this.ivAvatar = (MXAvatarImageView) convertView.findViewById(R.id.iv_sender_avatar);
            this.tvTime = (TextView) convertView.findViewById(R.id.tv_create_date);
            this.tvMessage = (EmojiconTextView) convertView.findViewById(R.id.tv_comment_content);
            this.commentContainer = convertView.findViewById(R.id.last_comment_container);

        }

        /**
         * Renders the actor name in bold followed by the description. The name is HTML-escaped and
         * a missing name becomes empty text, while the description is inserted as it is, so any
         * markup it holds is rendered by Html.fromHtml.
         */
        void bindActivity(BinderFeed todoActivity) {
            if (todoActivity == null) return;
            String actorName = UserNameUtil.getActorFullNameFromFeed(todoActivity);
            String description = BinderUtil.getTodoActivityDescription(todoActivity);

            if (null != tvMessage) {
                tvMessage.setText(Html.fromHtml(String.format("<b>%s</b> %s", TextUtils.htmlEncode(actorName == null ? "" : actorName), description)));
            }
            if (null != tvTime) {
                // Activity rows show the feed's timestamp as a relative time.
                tvTime.setText(AndroidUtils.formatRelativeTimeStampString(ApplicationDelegate.getContext(), todoActivity.getTimestamp()));
            }
            int providerType = getActivityIconRes(todoActivity);
            if (indicatorView != null)
                indicatorView.setImageResource(providerType);
        }

        /**
         * Shows the commenter's picture, or initials from the feed's actor when there is no
         * picture URL, then the bold name and text, and the time of the comment's last update
         * rather than its creation.
         */
        void bindComment(BinderFeed todoActivity) {
            if (todoActivity == null) return;

            BinderComment comment = todoActivity.getTodoComment();
            if (comment != null) {

                // show user's picture
                String imgUrl = null;
                final UserObject commenter = comment.getCommenter();
                if (null != commenter) {
                    imgUrl = commenter.getPicture();
                }
                if (ivAvatar != null)
                    ivAvatar.setAvatarPicture(imgUrl, ContactInfo.getInitials(todoActivity.getActor()));

                // show user's name and message text
                String text = comment.getText();
                String userName = UserNameUtil.getActorFullNameFromFeed(todoActivity);
                // The message is set only when both text and name are non-empty; both are
                // HTML-escaped, so a comment such as <b>hi</b> shows its tags literally.
                if (tvMessage != null && !TextUtils.isEmpty(text) && !TextUtils.isEmpty(userName)) {
                    tvMessage.setText(Html.fromHtml(String.format("<b>%s</b> %s", TextUtils.htmlEncode(userName), TextUtils.htmlEncode(text))));
                }

                // show time
                if (tvTime != null)
                    tvTime.setText(AndroidUtils.formatRelativeTimeStampString(ApplicationDelegate.getContext(), comment.getUpdatedTime()));
                // 30 * 60 * 1000 is 1,800,000 ms, so only comments created within the last 30
                // minutes become long-clickable; the tag set here is the BinderComment that the
                // long-click listener reads back from the view.
                if (commentContainer != null && System.currentTimeMillis() - comment.getCreatedTime() <= 30 * 60 * 1000) {
                    commentContainer.setTag(comment);
                    commentContainer.setLongClickable(true);
                    commentContainer.setOnLongClickListener(longClickListener);
                } else {
                    commentContainer.setLongClickable(false);
                }
            }
        }



    }

}
