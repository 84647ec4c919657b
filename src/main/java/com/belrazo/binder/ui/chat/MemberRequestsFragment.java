/*
 * Shows a binder's member invite and removal requests and lets the user approve or deny them one
 * at a time or all at once. onCreate builds a MemberRequestsPresenterImpl from the "UserBinderVO"
 * argument and caches the binder's display title. onViewCreated sets up the list adapter and then
 * attaches this view to the presenter, which pushes feeds back through setListItems,
 * notifyItemsCreated and notifyItemsUpdated. Row buttons and the overflow menu forward to the
 * presenter's approve and deny calls, and the fragment methods that read or change the adapter are
 * synchronized on the fragment instance.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingButton;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

public class MemberRequestsFragment extends MvpFragment<MemberRequestsPresenter>
        implements View.OnClickListener, SimpleBarConfigurationFactory, MemberRequestsView {

    /**
     * Assigned in onViewCreated; nothing keeps it after the view is gone.
     */
    private ListView listView;
    /**
     * Null until onViewCreated, so list updates that arrive earlier return without effect.
     */
    private RequestAdapter adapter;
    /**
     * Never null after onCreate, so the request messages are formatted with an empty title rather
     * than a null one.
     */
    private String binderTitle;

    /**
     * Also called by the presenter when the user no longer holds the rights this screen needs, so
     * it must work without a click.
     */
    @Override
    public void close() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * The bar has a back button and a more image button; onClick matches them by the ids
     * btn_left_text and btn_right_image.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isTablet) {
        SimpleBarConfiguration config = new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.FR_Member_Requests);
                actionBarView.showDefaultBackButton(R.string.Back);
                actionBarView.showRightButtonAsImage(R.drawable.button_more);
            }
        };
        return config;
    }

    /**
     * Appends every created feed as given; the pending-status filter that setListItems applies is
     * not used here.
     */
    @Override
    public synchronized void notifyItemsCreated(List<BinderFeed> newItems) {
        if (adapter != null) {
            adapter.addAll(newItems);
        }
    }

    /**
     * Only redraws the list. The passed items are not read, so rows rebind from the feed objects
     * the adapter already holds.
     */
    @Override
    public synchronized void notifyItemsUpdated(List<BinderFeed> items) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            close();
        } else if (id == R.id.btn_right_image) {
            showMoreMenu(v);
        }
    }

    /**
     * The presenter is created before the arguments are read. If there are no arguments or no
     * "UserBinderVO", initialize is skipped, so the presenter's binder and interactor stay null
     * and its approve, deny and subscribe calls do nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new MemberRequestsPresenterImpl();

        UserBinderVO binderVO = null;
        Bundle args = getArguments();
        if (args != null) {
            binderVO = Parcels.unwrap(args.getParcelable("UserBinderVO"));
        }
        if (binderVO != null) {
            mPresenter.initialize(binderVO);
        }
        // Resolved once here, so every row uses the title the binder had when the screen was
        // created.
        binderTitle = BinderUtil.getDisplayTitle(mPresenter.getBinder());
        if (binderTitle == null) {
            binderTitle = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_member_requests, container, false);
        return mRootView;
    }

    /**
     * The adapter must exist before onViewCreate, because the presenter's pending-invite
     * subscription may deliver items to setListItems at once, and setListItems drops them while
     * the adapter is null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        adapter = new RequestAdapter(getContext());
        listView.setAdapter(adapter);
        mPresenter.onViewCreate(this);
    }

    /**
     * Adds to whatever the adapter already holds and does not clear it first. For example, feeds
     * with statuses 10, 20 and 10 add two rows. A null list is ignored.
     */
    @Override
    public synchronized void setListItems(List<BinderFeed> feeds) {
        if (adapter == null || feeds == null) {
            return;
        }

        // With change notification off, the add() calls below do not each trigger a redraw of the
        // list. Notification is turned back on once all items are added.
        adapter.setNotifyOnChange(false);
        for (BinderFeed feed : feeds) {
            // 10: pending
            if (feed.getStatus() == 10) {
                adapter.add(feed);
            }
        }
        adapter.setNotifyOnChange(true);
        // One notification after re-enabling change notification redraws the list once for the
        // whole batch.
        adapter.notifyDataSetChanged();
    }

    /**
     * The switch cases 0 and 1 must match the item ids given to the menu items added below; any
     * other id falls through and does nothing.
     */
    private void showMoreMenu(View root) {
        PopupMenu popupMenu = new PopupMenu(getContext(), root);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        approveAll();
                        break;

                    case 1:
                        denyAll();
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        popupMenu.getMenu().add(Menu.NONE, 0, Menu.NONE, R.string.FR_Approve_All);
        popupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.FR_Deny_All);
        popupMenu.show();
    }

    /**
     * Collects only the rows that are still pending when the menu item is tapped, so rows already
     * shown as approved or denied are skipped. With no adapter the presenter gets an empty list
     * and sends nothing.
     */
    private synchronized void approveAll() {
        List<BinderFeed> pendingFeeds = new ArrayList<>();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                BinderFeed feed = adapter.getItem(i);
                if (feed != null && feed.getStatus() == 10) {
                    pendingFeeds.add(feed);
                }
            }
        }
        if (mPresenter != null) {
            mPresenter.approveAllRequests(pendingFeeds);
        }
    }

    /**
     * Mirrors approveAll, but the pending rows go to denyAllRequests.
     */
    private synchronized void denyAll() {
        List<BinderFeed> pendingFeeds = new ArrayList<>();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                BinderFeed feed = adapter.getItem(i);
                if (feed != null && feed.getStatus() == 10) {
                    pendingFeeds.add(feed);
                }
            }
        }

        if (mPresenter != null) {
            mPresenter.denyAllRequests(pendingFeeds);
        }
    }

    /**
     * Sends a single row's request, taken from the tag of the button that was tapped.
     */
    private void approveInvite(BinderFeed feed) {
        if (mPresenter != null) {
            mPresenter.approveInviteRequest(feed);
        }
    }

    private void denyInvite(BinderFeed feed) {
        if (mPresenter != null) {
            mPresenter.denyInviteRequest(feed);
        }
    }

    /**
     * newView inflates a row and stores a RequestViewHolder in its tag; bindView reuses that
     * holder for whichever feed the row shows next.
     */
    private class RequestAdapter extends EnhancedArrayAdapter<BinderFeed> {

        public RequestAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            BinderFeed feed = getItem(position);
            RequestViewHolder holder = (RequestViewHolder) view.getTag();
            holder.bindFeed(feed);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int itemViewType) {
            View view = null;

            RequestViewHolder holder = new RequestViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_member_requests, null);

            holder.messageText = (TextView) view.findViewById(R.id.tv_content);
            holder.approveButton = (BrandingButton) view.findViewById(R.id.btn_approve);
            holder.denyButton = (Button) view.findViewById(R.id.btn_deny);
            view.setTag(holder);

            return view;
        }

        /**
         * One holder per row view. It is also the click listener for both buttons, which carry the
         * feed they were last bound to in their tags.
         */
        private class RequestViewHolder implements View.OnClickListener {

            TextView messageText;
            BrandingButton approveButton;
            Button denyButton;

            /**
             * The message and the button state depend on the feed type and status. For example,
             * type 1100 with status 10 shows FR_invite_approve_request with the actor, targets and
             * title and makes both buttons visible; approved and denied states also pass the
             * delegate's name and hide the buttons. For other types or statuses the recycled row
             * keeps the text and button state it had before.
             */
            void bindFeed(BinderFeed feed) {
                if (feed == null) {
                    return;
                }
                String actorString = BinderFeedUtil.getActorName(feed);
                // Affected users are joined with a comma and space; two users named A and B become
                // "A, B".
                String targetsString = StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
                String binderString = "";
                BinderMember delegate = feed.getDelegate();
                if (delegate != null) {
                    binderString = UserNameUtil.getActorFullName(delegate);
                }
                // Also catches a null name from getActorFullName, so the format argument is never
                // null.
                if (StringUtils.isEmpty(binderString)) {
                    binderString = "";
                }

                // type 1100: member invited, 1110: member removed; status 10: pending, 20: approved, 30: denied
                switch (feed.getType()) {
                    case 1100:
                        switch (feed.getStatus()) {
                            case 10:
                                messageText.setText(ApplicationDelegate.getString(R.string.FR_invite_approve_request, actorString, targetsString, binderTitle));
                                approveButton.setVisibility(View.VISIBLE);
                                approveButton.setTag(feed);
                                approveButton.setOnClickListener(this);
                                denyButton.setVisibility(View.VISIBLE);
                                denyButton.setTag(feed);
                                denyButton.setOnClickListener(this);
                                break;

                            case 20:
                                messageText.setText(ApplicationDelegate.getString(R.string.FR_invite_approved, actorString, targetsString, binderTitle, binderString));
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;

                            case 30:
                                messageText.setText(ApplicationDelegate.getString(R.string.FR_invite_rejected, actorString, targetsString, binderTitle, binderString));
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;

                            default:
                                break;
                        }
                        break;

                    case 1110:
                        switch (feed.getStatus()) {
                            case 10:
                                messageText.setText(ApplicationDelegate.getString(R.string.FR_Msg_remove_approval, actorString, targetsString, binderTitle));
                                approveButton.setVisibility(View.VISIBLE);
                                approveButton.setTag(feed);
                                approveButton.setOnClickListener(this);
                                denyButton.setVisibility(View.VISIBLE);
                                denyButton.setTag(feed);
                                denyButton.setOnClickListener(this);
                                break;

                            case 20:
                                messageText.setText(ApplicationDelegate.getString(R.string.FR_remove_approved, actorString, targetsString, binderTitle, binderString));
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;

                            case 30:
                                messageText.setText(ApplicationDelegate.getString(R.string.FR_remove_rejected, actorString, targetsString, binderTitle, binderString));
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                        break;

                    default:
                        break;
                }
            }

            /**
             * The feed comes from the tag set in bindFeed, so a click acts on the feed the row
             * showed when it was last bound.
             */
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btn_approve) {
                    approveInvite((BinderFeed) v.getTag());
                } else if (id == R.id.btn_deny) {
                    denyInvite((BinderFeed) v.getTag());
                }
            }
        }
    }


}
