package com.belrazo.binder.ui.todo.detail.assignee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.TodoDetailSubListFragment;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsAssigneeListFragment extends TodoDetailSubListFragment<TodoAssigneeListPresenter>
        implements View.OnClickListener, SimpleBarConfigurationFactory, TodoAssigneeListView {
    /**
     * Created in onViewCreated before the presenter is attached, so it already exists when the
     * first showUsers call arrives.
     */
    protected AssigneeAdapter mListAdapter;

    /**
     * View type ids must fall in 0..getViewTypeCount()-1, which is 0..1 here; the header is
     * position 0 and every other position is an item.
     */
    private static int VIEW_TYPE_ITEM = 1;
    private static int VIEW_TYPE_HEADER = 0;

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isFirst) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.hideLeftButton();
                actionBarView.showRightButtonAsNormal(R.string.Close);
                actionBarView.setTitle(R.string.Assign_to);
            }
        };
    }

    /**
     * Null-safe viewer test: subclasses ignore clicks on viewers, and bind adds a Viewer label to
     * them.
     */
    protected boolean isViewer(BinderMember bm) {
        return bm != null && bm.isViewer();
    }

    /**
     * Members listed under a team get the indenting spacer in bind.
     */
    private boolean isGroupOrTeamMember(UserObject user) {
        return user instanceof BizGroupMember || user instanceof TeamMember;
    }

    /**
     * True only for a BinderMember entry that stands for a whole team or org, which is shown with
     * the team avatar and a member count.
     */
    private boolean isTeamOrOrg(UserObject user) {
        return (user instanceof BinderMember) && (((BinderMember) user).isTeam() || ((BinderMember) user).isOrg());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize only stores the binder; users are not loaded until the view exists and
        // onViewCreate is called.
        mPresenter = new TodoAssigneeListPresenterImpl();
        mPresenter.initialize(mBinderObject);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_assignee_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must be set before mPresenter.onViewCreate, because that call loads users at
        // once and passes them to showUsers, which uses mListAdapter.
        mListAdapter = new AssigneeAdapter();

        ListView listView = getListView();
        listView.setAdapter(mListAdapter);

        mPresenter.onViewCreate(this);
    }


    /**
     * Replaces the whole list on every presenter load: clear, add the filtered users, then notify
     * so the ListView redraws.
     */
    @Override
    public void showUsers(List<UserObject> users) {
        mListAdapter.clear();
        mListAdapter.addUsers(users);
        mListAdapter.notifyDataSetChanged();
    }


    /**
     * Caches the child views of one row_todo_assignee_list row; the indicator is hidden once here,
     * so every row made by this holder lacks it.
     */
    private class AssigneeViewHolder {
        public MXAvatarImageView avatar;
        public TextView title;
        public TextView subtitle;
        public Space spacer;

        public AssigneeViewHolder(View itemView) {
            avatar = (MXAvatarImageView) itemView.findViewById(R.id.iv_avatar);
            avatar.setBorder(1, 0xFFDDDDDD);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            subtitle = (TextView) itemView.findViewById(R.id.tv_subtitle);
            itemView.findViewById(R.id.iv_indicator).setVisibility(View.GONE);
            spacer = (Space) itemView.findViewById(R.id.spacer);
        }

        /**
         * Title is the user's name, or the team name for a team or org entry; a viewer gets a
         * suffix, e.g. "Ann" becomes "Ann (Viewer)". Group and team members show their picture
         * with initials and an indent, a team or org shows the team drawable, and other
         * BinderMembers show picture and initials. A team or org subtitle is a plural string
         * picked by member count; any other entry shows its own subtitle.
         */
        public void bind(UserObject user) {
            String name = user.getName();
            if (isTeamOrOrg(user)) {
                name = ((BinderMember) user).getTeamName();
            }
            StringBuffer subStr = new StringBuffer(10);
            String imageUrl = user.getPicture();

            if (isGroupOrTeamMember(user)) {
                avatar.setAvatarPicture(imageUrl, ContactInfo.getInitials(user));
                // Rows are recycled, so the spacer visibility is set on both branches to undo the
                // last binding.
                spacer.setVisibility(View.VISIBLE);
            } else {
                if (isTeamOrOrg(user)) {
                    avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                } else if (user instanceof BinderMember) {
                    avatar.setAvatarPicture(imageUrl, ContactInfo.getInitials(user));
                }
                if (user instanceof BinderMember) {
                    BinderMember bm = (BinderMember) user;
                    if (isViewer(bm)) {
                        name += " (" + getString(R.string.Viewer) + ")";
                    }
                }
                spacer.setVisibility(View.GONE);
            }
            title.setText(name);
            if (isTeamOrOrg(user)) {
                subtitle.setText(ApplicationDelegate.getQuantityString(R.plurals.team_members, ((BinderMember) user).getTeam().getMemberCount(), ((BinderMember) user).getTeam().getMemberCount()));
            } else {
                // Set visible again because bindNoOne hides it and this row view may have been the
                // recycled header.
                subtitle.setVisibility(View.VISIBLE);
                subStr.append(user.getSubtitle());
                subtitle.setText(subStr.toString());
            }
        }

        /**
         * Fills the fixed first row that stands for assigning to nobody.
         */
        public void bindNoOne() {
            avatar.setAvatarPictureResource(R.drawable.todo_no_one);
            title.setText(R.string.No_one);
            subtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Position 0 is the "No one" header, and position p ≥ 1 maps to items[p-1]; with 3 users
     * getCount is 4 and position 2 shows items[1].
     */
    private class AssigneeAdapter extends BaseAdapter {
        private List<UserObject> items = new ArrayList<>();

        public void clear() {
            items.clear();
        }

        /**
         * Appends rather than replaces, so showUsers clears first; a null list adds nothing, and
         * only BinderMember entries are filtered by status.
         */
        public void addUsers(List<UserObject> itemList) {
            if (itemList != null) {
                for (UserObject userObject : itemList) {
                    if (userObject instanceof BinderMember) {
                        BinderMember member = (BinderMember) userObject;
                        // members with status 10 are left out of the list
                        if (member.getStatus() != 10)
                            items.add(userObject);
                    } else
                        items.add(userObject);
                }
            }
        }

        @Override
        public int getCount() {
            // One extra slot for the header, so an empty list still shows the "No one" row.
            return items.size() + 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_HEADER;
            }
            return VIEW_TYPE_ITEM;
        }

        /**
         * Returns null for the header row; both subclasses treat a null item as the "No one"
         * choice.
         */
        @Override
        public Object getItem(int position) {
            if (items == null)
                return null;
            if (position == 0)
                return null;
            return items.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AssigneeViewHolder holder;
            View view;
            // Both view types share one layout, so any recycled view that carries a holder can be
            // rebound as header or item.
            if (convertView == null || !(convertView.getTag() instanceof AssigneeViewHolder)) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_todo_assignee_list, null);
                holder = new AssigneeViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (AssigneeViewHolder) view.getTag();
            }
            if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                UserObject user = (UserObject) getItem(position);
                holder.bind(user);
            } else {
                holder.bindNoOne();
            }
            return view;
        }
    }
}
