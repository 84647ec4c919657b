/*
 * Turns a list of BinderMember bots into rows. A shared sentinel instance, mock_add, stands for an
 * "add bot" action row. newView picks a layout by checking whether the item at the position is
 * that sentinel, and stores a ViewHolder as the view's tag. bindView reads the tag back and fills
 * either the add label, or the avatar, name and divider. The sentinel is found by reference
 * identity, so only mock_add itself yields the action row, never a member that merely looks equal.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

public class BotsAdapter extends EnhancedArrayAdapter<BinderMember> {

    /**
     * Caches child views found once in newView; for the action row only mAddBotTv is filled, and
     * the avatar, name and divider fields stay null.
     */
    public static class ViewHolder {
        public MXAvatarImageView mIconIv;
        public TextView mBotNameTv;
        public TextView mAddBotTv;
        public BinderMember mUserTag;
        public View mDivideLineView;
    }

    /**
     * Callers put this exact instance into the list to get the add-bot row, since both newView and
     * bindView compare with == rather than equals.
     */
    public static final BinderMember mock_add = new BinderMember();

    public BotsAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        BinderMember bot = getItem(position);
        holder.mUserTag = bot;
        // Same identity check as newView, so the add-row holder, whose avatar and name fields are
        // null, is never touched in the else branch.
        if (bot == mock_add) {
            holder.mAddBotTv.setText(R.string.add_bot);
        } else {
            holder.mIconIv.setBorderWidth(2);
            holder.mIconIv
                    .setAvatarPicture2x(bot.getPicture2x(), UserNameUtil.getInitials(bot.getName(), ""));
            // A disabled bot is dimmed to 20% opacity and its name is passed as the argument of
            // the disabled format string; the else branch restores full opacity so a view bound
            // earlier to a disabled bot does not stay dimmed.
            if (bot.isDisabled()) {
                holder.mIconIv.setAlpha(0.2f);
                holder.mBotNameTv.setAlpha(0.2f);
                holder.mBotNameTv.setText(String.format(
                        context.getResources().getString(R.string.disabled),
                        bot.getName()));
            } else {
                holder.mIconIv.setAlpha(1f);
                holder.mBotNameTv.setAlpha(1f);
                holder.mBotNameTv.setText(bot.getName());
            }
            // Only the last row loses its divider; with 4 items, position 3 hides the line and
            // positions 0 to 2 show it.
            if (position == getCount() - 1) {
                holder.mDivideLineView.setVisibility(View.GONE);
            } else {
                holder.mDivideLineView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Looks the member up in mObjects with equals, giving -1 when it is absent.
     */
    public int getItemPosition(BinderMember binderMember) {
        return mObjects.indexOf(binderMember);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder();
        View view;
        if (getItem(position) == mock_add) {
            view = View.inflate(context, R.layout.row_invited_members_action_bar, null);
            holder.mAddBotTv = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(holder);
        } else {
            view = View.inflate(context, R.layout.row_bot_members_for_settings, null);
            holder.mIconIv = (MXAvatarImageView) view.findViewById(R.id.iv_bot_avatar);
            holder.mBotNameTv = (TextView) view.findViewById(R.id.tv_bot_name);
            holder.mDivideLineView = view.findViewById(R.id.view_divide_line);
            view.setTag(holder);
        }

        return view;
    }

}
