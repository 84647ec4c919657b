/*
 * Supplies @-mention suggestions from a list of members, users and bots, and drops any
 * BinderMember whose status is 10 both at construction and on every add path. isMatched accepts
 * everything when the filter is empty; otherwise it prefix-matches "@" plus the lowercased display
 * name against the lowercased filter, and a team also matches when any of its members does.
 * convertResultToString gives the text for a chosen suggestion: the display name, a bot's name, or
 * null for disabled users. newView attaches a MentionedViewHolder, and bindView hands it the item.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MentionedPeopleAdapter<T extends EntityBase> extends FilterableArrayAdapter<T> {

    public MentionedPeopleAdapter(Context context, List<T> data) {
        super(context);

        // A null list leaves the adapter empty; each other entry passes the same inactive check as
        // add.
        if (data != null) {
            for (T u : data) {
                if (isInactive(u) == true) {
                    continue;
                }
                super.add(u);
            }
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        T t = getItem(position);
        MentionedViewHolder mentionedViewHolder = (MentionedViewHolder) view.getTag();
        mentionedViewHolder.bind(t, context);
    }

    @Override
    protected CharSequence convertResultToString(Object resultValue) {
        // Disabled users convert to null rather than to a name, bots convert to their name, and
        // other types fall back to the superclass.
        if (resultValue instanceof UserObject) {
            UserObject u = (UserObject) resultValue;
            if (!u.isDisabled()) {
                return UserNameUtil.getDisplayName(u);
            } else {
                return null;
            }
        } else if (resultValue instanceof Bot) {
            return ((Bot) resultValue).getName();
        }

        return super.convertResultToString(resultValue);
    }

    @Override
    protected boolean isMatched(T value) {

        // An empty filter string matches every item.
        if (TextUtils.isEmpty(mFilterString)) {
            return true;
        }

        if (value instanceof BinderMember) {
            BinderMember m = (BinderMember) value;
            // A team matches on its own name or on any member's name: with filter "@an", a team
            // "Design" that has a member "Ann" passes.
            if (m.isTeam()) {
                //  First check the team name
                if (matchesFilterString(value))
                    return true;

                //  If not matches, need to check team member also
                UserTeam team = m.getTeam();
                if (team != null) {
                    List<TeamMember> teamMembers = team.getMembers();
                    if (teamMembers != null) {
                        for (TeamMember teamMember : teamMembers) {
                            // The cast to T is unchecked and erased, so no runtime check runs;
                            // matchesFilterString tests the actual type with instanceof.
                            if (matchesFilterString((T)teamMember))
                                return true;
                        }
                    }
                }
            }
        }

        return matchesFilterString(value);
    }

    private boolean matchesFilterString(T value) {
        String name = null;
        if (value instanceof UserObject) {
            UserObject u = (UserObject) value;
            name = UserNameUtil.getDisplayName(u);
        } else if (value instanceof Bot) {
            name = ((Bot) value).getName();
        }

        if (!TextUtils.isEmpty(name)) {
            return String.format("@%s", name.toLowerCase()).startsWith(mFilterString.toString().toLowerCase());
        }

        return false;
    }

    /**
     * Only a BinderMember with status exactly 10 counts as inactive; every other type is always
     * kept.
     */
    private boolean isInactive(T value) {
        if (value instanceof BinderMember == true) {
            BinderMember m = (BinderMember) value;
            return m.getStatus() == 10;
        } else {
            return false;
        }
    }

    @Override
    public void add(T object) {
        if (isInactive(object) == false) {
            super.add(object);
        }
    }

    /**
     * Each item is checked and added on its own through super.add, so inactive members are skipped
     * exactly as in add.
     */
    @Override
    public void addAll(T... items) {
        if (items != null) {
            for (T t : items) {
                if (isInactive(t) == true) {
                    continue;
                }
                super.add(t);
            }
        }
    }

    @Override
    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            for (T u : collection) {
                if (isInactive(u) == true) {
                    continue;
                }
                super.add(u);
            }
        }
    }

    /**
     * Returns the inherited mOriginalValues field itself, as a raw ArrayList.
     */
    public ArrayList getOriginalValues() {
        return mOriginalValues;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        // Inflates with a null root, so the layout parameters of the XML root are not resolved
        // against the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_participant_list, null);
        view.setTag(new MentionedViewHolder(view));
        return view;
    }

    public class MentionedViewHolder {
        private MXAvatarImageView avatarIv;
        private TextView titleTv;
        private TextView subtitleTv;
        private Space spacer;
        private ImageView externalIndicator;

        public MentionedViewHolder(View view) {
            avatarIv = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
            // The border and the hidden iv_indicator are set once at creation, not on each bind.
            avatarIv.setBorder(1, 0xFFDDDDDD);
            titleTv = (TextView) view.findViewById(R.id.tv_title);
            subtitleTv = (TextView) view.findViewById(R.id.tv_subtitle);
            view.findViewById(R.id.iv_indicator).setVisibility(View.GONE);
            spacer = (Space) view.findViewById(R.id.spacer);
            externalIndicator = (ImageView) view.findViewById(R.id.external_indicator);
        }

        public void bind(T item, Context context) {
            if (item instanceof UserObject) {
                UserObject u = (UserObject) item;
                String displayName = UserNameUtil.getDisplayName(u);
                // Disabled users are dimmed to 0.2 alpha and titled through the disabled format;
                // every other user resets alpha to 1 because holders are reused.
                if (u.isDisabled()) {
                    titleTv.setAlpha(0.2f);
                    avatarIv.setAlpha(0.2f);
                    subtitleTv.setAlpha(0.2f);
                    titleTv.setText(context.getResources().getString(R.string.disabled, displayName));
                } else {
                    titleTv.setAlpha(1f);
                    avatarIv.setAlpha(1f);
                    subtitleTv.setAlpha(1f);
                    titleTv.setText(displayName);
                }

                String pictureUrl = null;
                if (item instanceof BinderMember) {
                    BinderMember m = (BinderMember) item;
                    // Team members show the team avatar and "Team" subtitle and return early,
                    // skipping the external indicator, picture and email updates below.
                    if (m.isTeam()) {
                        avatarIv.setAvatarPictureResource(R.drawable.mx_team_avatar);
                        subtitleTv.setText(R.string.Team);
                        spacer.setVisibility(View.GONE);
                        return;
                    }

                    // show external indicator for members outside my org
                    if (externalIndicator != null) {
                        if (Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator)
                                && MyProfileInteractorImpl.getInstance().isOrgMember()
                                && !TextUtils.equals(m.getOrgId(), MyProfileInteractorImpl.getInstance().getOrgId())) {
                            externalIndicator.setVisibility(View.VISIBLE);
                        } else {
                            externalIndicator.setVisibility(View.GONE);
                        }
                    }
                }

                pictureUrl = u.getPicture2x();
                avatarIv.setAvatarPicture(pictureUrl, UserNameUtil.getInitials(u));
                subtitleTv.setText(u.getEmail());

                // The spacer is visible only for TeamMember items.
                spacer.setVisibility(item instanceof TeamMember ? View.VISIBLE : View.GONE);
            } else if (item instanceof Bot) {
                Bot bot = (Bot) item;
                String displayName = bot.getName();
                // A Bot is not a UserObject, so it has no disabled state and always shows as enabled.
                titleTv.setAlpha(1f);
                avatarIv.setAlpha(1f);
                titleTv.setText(displayName);

                // Bots have no email, so the subtitle is cleared and hidden, and the initials come
                // from the bot's name alone.
                subtitleTv.setText("");
                subtitleTv.setVisibility(View.GONE);
                avatarIv.setAvatarPicture(bot.getPictureUrl(), UserNameUtil.getInitials(bot.getName(), null));
            }
        }
    }
}
