/*
 * Turns live chat messages into list rows with two layouts: type 0 for messages whose sender is
 * the current user and type 1 for everyone else. getItemViewType picks the type from the sender's
 * isMyself flag, newView inflates the matching row, styles its bubble and stores a view holder as
 * the row's tag, and bindView reads that holder back and fills it through bindMessage. Because
 * getViewTypeCount reports 2, the list only reuses a row for a position of the same type, so
 * per-layout styling stays in newView while bindMessage sets the per-message text and avatar.
 */
package com.belrazo.binder.ui.meet.chat;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;

public class LiveChatAdapter extends EnhancedArrayAdapter<MxChatMessage> {
    /**
     * Constructor
     *
     * @param context The context
     */
    public LiveChatAdapter(Context context) {
        super(context);
    }

    /**
     * isNormal is true for others' messages, whose name line shows the sender name, a hyphen and
     * the formatted time; own messages show only the time. For another's message with no sender,
     * the name line is not set.
     */
    private void bindMessage(LiveChatViewHolder holder, MxChatMessage msg, boolean isNormal) {
        if (msg != null) {
            // Assumes every sender is a SessionRoster; a different Participant type would fail
            // this cast.
            SessionRoster participant = (SessionRoster) msg.getSender();
            if (holder.actorName != null) {
                if(isNormal) {
                    if (participant != null) {
                        holder.actorName.setText(participant.getName() + " - " + DateFormatUtil.formatOnlyTime(msg.getCreatedTime()));
                    }
                } else {
                    holder.actorName.setText(DateFormatUtil.formatOnlyTime(msg.getCreatedTime()));
                }
            }
            holder.content.setText(msg.getMessage());
            // Without a sender the avatar is given a null picture URL and the initials computed
            // for a null participant.
            String url = null;
            if (participant != null) {
                url = participant.getAvatar();
            }
            if(holder.avatar != null) {
                // Keeps the sender on the avatar view so code handling the view can read it back.
                holder.avatar.setTag(participant);
                holder.avatar.setAvatarPicture(url, ContactInfo.getInitials(participant));
                holder.avatar.showPresence(false);
            }
        } else {
            // A null message blanks the content so a reused row does not keep the previous
            // message's text.
            holder.content.setText("");
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        MxChatMessage item = super.getItem(position);
        final LiveChatViewHolder holder = (LiveChatViewHolder) view.getTag();
        // Type 1 means another user's message, which is what bindMessage treats as the normal,
        // named layout.
        bindMessage(holder, item, getItemViewType(position) == 1);
    }

    @Override
    public int getItemViewType(int position) {
        MxChatMessage message = this.getItem(position);
        // others' chat
        int type = 1;
        // A null message or a message without a sender counts as another user's, type 1.
        if(message != null) {
            Participant participant = message.getSender();
            if (participant != null && participant != null && participant.isMyself()) {
                type = 0; // my chat
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // mine and others'
        return 2;
    }

    @Override
    protected View newView(final Context context, int position, ViewGroup parent, int layoutType) {
        // Remains null only for a type other than 0 or 1, which getItemViewType does not produce.
        RelativeLayout convertView = null;
        int type = getItemViewType(position);
        LiveChatViewHolder holder = new LiveChatViewHolder();
        float radius = context.getResources().getDimension(R.dimen.chat_bubble_radius);
        switch (type) {
            case 0: // my chat
                convertView = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_live_chat_talk_to, null);
                holder.actorName = convertView.findViewById(R.id.tv_actor_name);
                holder.content = convertView.findViewById(R.id.tv_talk_content_flex);
                holder.content.setTextColor(0xFFFFFFFF);
                holder.avatar = convertView.findViewById(R.id.avatar);
                holder.content.setTextColor(context.getResources().getColor(R.color.chat_text_color));
                holder.content.setLinkTextColor(context.getResources().getColor(R.color.mxColorPrimary));
                // The bubble's background is a GradientDrawable whose fill, 1-pixel stroke and
                // corners are set per row.
                GradientDrawable shape = (GradientDrawable)convertView.findViewById(R.id.layout_talk_content).getBackground();
                shape.setColor(context.getResources().getColor(R.color.white));
                shape.setStroke(1, context.getResources().getColor(R.color.mxCommon5));
                // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left;
                // zeroing the third pair squares the bottom-right corner of own bubbles.
                shape.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, radius, radius});
                break;
            case 1: // others' chat
                convertView = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_live_chat_talk_from, null);
                holder.actorName = convertView.findViewById(R.id.tv_actor_name);
                holder.actorName.setTextColor(-16777216);
                holder.content = convertView.findViewById(R.id.tv_talk_content_flex);
                holder.avatar = convertView.findViewById(R.id.avatar);
                holder.content.setTextColor(context.getResources().getColor(R.color.chat_text_color));
                holder.content.setLinkTextColor(context.getResources().getColor(R.color.mxColorPrimary));
                GradientDrawable his = (GradientDrawable)convertView.findViewById(R.id.layout_talk_content).getBackground();
                // Here the last pair is zero, so others' bubbles have a square bottom-left corner,
                // mirroring own bubbles.
                his.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, 0, 0});
                break;
        }
        if(convertView != null) {
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * Filled once in newView and reused in each bind; bindMessage null-checks actorName and avatar
     * but not content.
     */
    private class LiveChatViewHolder {
        FlexibleRichTextView content;
        MXAvatarImageView avatar;
        public TextView actorName;
    }
}
