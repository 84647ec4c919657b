package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ezvcard.VCard;

/**
 * The chat screen's list of feeds. Writes go to mOriginalValues; updateTimeStamp marks which rows
 * show their time and updateShowingObject hands the list to the rows shown.
 */
public class ChatListViewAdapter extends EnhancedArrayAdapter<DecoratedFeed> implements VoiceFeedHelper.OnVoiceCommentListener {

    /** Rows closer in time than this to the row above share its time stamp. */
    private static final long TIMESTAMP_GAP = 5 * DateUtils.MINUTE_IN_MILLIS;

    protected final BinderChatProvider mDataProvider;
    protected ChatControllerImpl mChatController;
    final Map<String, AsyncTask> contactLoadTasks = new HashMap<>();
    /** Plays a voice message's clip (Play, Stop while it plays), as a thread's voice replies do. */
    private VoiceFeedHelper mVoiceFeedHelper;

    public ChatListViewAdapter(Context context, BinderChatProvider dataProvider) {
        super(context, R.layout.row_chat_feed);
        mDataProvider = dataProvider;
        mOriginalValues = new ArrayList<>();
        if (dataProvider != null) {
            mChatController = (ChatControllerImpl) ActionListenerManager.getInstance()
                    .getObject(dataProvider.getBinderId(), "ChatController");
        }
    }

    static class ViewHolder {
        TextView timeView;
        TextView nameView;
        TextView textView;
        View voiceView;
        VoiceFeedHolder voiceHolder;
    }

    /**
     * A row shows its time when it is the first one, or when it comes more than TIMESTAMP_GAP
     * after the row above; then the rows are shown.
     */
    public void updateTimeStamp() {
        long previous = 0;
        for (DecoratedFeed feed : mOriginalValues) {
            long ts = feed.getOriginalFeed() == null ? 0 : feed.getOriginalFeed().getTimestamp();
            boolean show = previous == 0 || ts - previous > TIMESTAMP_GAP;
            feed.setTimeStamp(show ? DecoratedFeed.SHOW_TIMESTAMP : DecoratedFeed.HIDE_TIMESTAMP);
            if (ts > 0) {
                previous = ts;
            }
        }
        updateShowingObject();
    }

    public void updateShowingObject() {
        synchronized (mLock) {
            mObjects = new ArrayList<>(mOriginalValues);
        }
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        super.clear();
        for (AsyncTask task : contactLoadTasks.values()) {
            task.cancel(true);
        }
        contactLoadTasks.clear();
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        View view = mInflater.inflate(resource, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.timeView = (TextView) view.findViewById(R.id.tv_feed_time);
        holder.nameView = (TextView) view.findViewById(R.id.tv_feed_actor);
        holder.textView = (TextView) view.findViewById(R.id.tv_feed_text);
        holder.voiceView = view.findViewById(R.id.layout_feed_voice);
        holder.voiceHolder = new VoiceFeedHolder(view);
        holder.voiceHolder.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVoiceFeedHelper == null) {
                    mVoiceFeedHelper = new VoiceFeedHelper(ChatListViewAdapter.this);
                }
                mVoiceFeedHelper.play((DecoratedFeed) v.getTag());
            }
        });
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View itemView, Context ctx, int position) {
        ViewHolder holder = (ViewHolder) itemView.getTag();
        DecoratedFeed item = getItem(position);
        BinderFeed feed = item.getOriginalFeed();
        if (item.getFeedType() == DecoratedFeed.TYPE_UNREAD_MESSAGE_LINE || feed == null) {
            holder.timeView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
            holder.voiceView.setVisibility(View.GONE);
            holder.textView.setText(R.string.New_Messages);
            return;
        }
        boolean showTime = item.needShowTimeStamp() == DecoratedFeed.SHOW_TIMESTAMP;
        holder.timeView.setVisibility(showTime ? View.VISIBLE : View.GONE);
        if (showTime) {
            holder.timeView.setText(DateUtils.formatDateTime(ctx, feed.getTimestamp(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        }
        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setText(feed.getActor() == null ? "" : UserNameUtil.getActorFullName(feed.getActor()));
        holder.textView.setText(textOf(item));
        holder.voiceView.setVisibility(item.getVoiceComment() != null ? View.VISIBLE : View.GONE);
        if (item.getVoiceComment() != null) {
            holder.voiceHolder.updateAudioState(item);
        }
    }

    @Override
    public void onPlayStateChanged(DecoratedFeed feed) {
        notifyDataSetChanged();
    }

    @Override
    public void onPlayCompleted(DecoratedFeed feed) {
        notifyDataSetChanged();
    }

    /** Stops a voice message that plays, when the chat is left. */
    public void stopVoice() {
        if (mVoiceFeedHelper != null) {
            mVoiceFeedHelper.cleanup();
            mVoiceFeedHelper = null;
        }
    }

    private String textOf(DecoratedFeed item) {
        BinderFeed feed = item.getOriginalFeed();
        BinderComment voice = feed.getBinderComment();
        if (voice != null && voice.hasMedia()) {
            return getContext().getString(R.string.chat_voice_message, voice.getMediaDuration() / 1000);
        }
        if (item.isChatFeed() || item.getFeedType() == DecoratedFeed.TYPE_FLOW_REPLY) {
            BinderComment comment = BinderFeedUtil.getComment(feed);
            if (comment != null) {
                return comment.getText();
            }
        }
        if (item.getFeedType() == DecoratedFeed.TYPE_TODO && feed.getTodo() != null) {
            return feed.getTodo().getName();
        }
        if (item.getFeedType() == DecoratedFeed.TYPE_TODO_COMMENT && feed.getTodoComment() != null) {
            return feed.getTodoComment().getText();
        }
        String text = mDataProvider == null ? null : mDataProvider.getFeedContentText(feed);
        return TextUtils.isEmpty(text) ? feed.getFileName() : text;
    }

    /**
     * Keeps a loaded contact card on its feed and redraws the list.
     */
    static void onContactCardLoaded(ChatListViewAdapter adapter, ViewHolder holder, DecoratedFeed feed, VCard vCard) {
        feed.setContactVCard(vCard);
        adapter.notifyDataSetChanged();
    }
}
