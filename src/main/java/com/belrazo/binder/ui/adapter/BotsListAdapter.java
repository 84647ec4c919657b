/*
 * Binds BizGroupMember bots to people_list_item rows, showing each bot's name, avatar and a
 * composed subtitle. The same rows hide the catalog header, call button and status label. newView
 * inflates a row, caches its children in a BotsListHolder tag and passes the view to
 * ImageRecycler; bindView reads that tag back for each position. The chatWithBot flag decides
 * whether the check box is shown. It is set through setChatWithBot and takes effect the next time
 * a row is bound.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

public class BotsListAdapter extends FilterableArrayAdapter<BizGroupMember> {

    /**
     * False by default, so check boxes show until setChatWithBot(true) is called.
     */
    private boolean chatWithBot = false;

    private class BotsListHolder {
        TextView catalogView;
        TextView statusView;
        TextView subtitleView;
        MXAvatarImageView avatarView;
        TextView titleView;
        ImageButton callButton;
        CheckBox checkBox;
    }

    public BotsListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        BizGroupMember bot = super.getItem(position);
        BotsListHolder holder = (BotsListHolder) view.getTag();

        // The people row layout carries a catalog header, a call button and a status label that
        // this list never shows, so every bind hides them again.
        holder.catalogView.setVisibility(View.GONE);
        holder.titleView.setText(bot.getName());
        holder.avatarView.setShapeType(0);
        holder.avatarView
                .setAvatarPicture2x(bot.getPicture2x(), UserNameUtil.getInitials(bot));

        holder.callButton.setVisibility(View.GONE);

        if (chatWithBot) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        // The checked state comes from the item even while the box is hidden, so turning
        // chatWithBot off later shows the stored selection.
        holder.checkBox.setChecked(bot.isChecked());
        holder.statusView.setVisibility(View.GONE);

        // Subtitle rules: org and job both present give "org | job", only a job gives the job,
        // only an org keeps the org, and neither falls back to the email; for example org "Sales"
        // and job "Lead" give "Sales | Lead".
        String subtitle = bot.getOrgName();
        String jobTitle = bot.getJobTitle();

        if (!TextUtils.isEmpty(subtitle) && !TextUtils.isEmpty(jobTitle)) {
            subtitle = String.format("%s | %s", subtitle, jobTitle);
        } else if (TextUtils.isEmpty(subtitle)) {
            if (!TextUtils.isEmpty(jobTitle)) {
                subtitle = jobTitle;
            } else {
                subtitle = bot.getEmail();
            }
        }

        // When the email fallback is empty too, the subtitle line is hidden instead of showing
        // blank text.
        if (!TextUtils.isEmpty(subtitle)) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(subtitle);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        BotsListHolder holder = new BotsListHolder();

        View view = LayoutInflater.from(context).inflate(R.layout.people_list_item, null);
        holder.catalogView = (TextView) view.findViewById(R.id.catalog);
        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
        holder.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
        holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
        holder.callButton = (ImageButton) view.findViewById(R.id.btn_call);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        holder.statusView = (TextView) view.findViewById(R.id.tv_status);

        // The status text is set once here, since bindView only ever hides this view.
        holder.statusView.setText(R.string.Pending);

        ImageRecycler.addAdapterView(this, view);
        view.setTag(holder);
        return view;
    }

    /**
     * Only stores the flag and does not notify the list, so rows already on screen keep their
     * check box visibility until they are bound again.
     */
    public void setChatWithBot(boolean isChatWithBot) {
        chatWithBot = isChatWithBot;
    }
}
