/*
 * Fragment listing mentions for a user or a binder, where the entity arrives wrapped in the
 * "entity" argument. onCreate creates the presenter, initializes it with the entity and looks up
 * the two controllers by name. onViewCreated wires the expandable list to a MentionsAdapter and
 * then attaches itself to the presenter, which later calls setListItems with the date-grouped
 * feeds. Tapping a row runs a history-limit check. It then hands the feed to the open-feed
 * listener, from the search controller inside GlobalSearchFragment or the mentions controller
 * otherwise. The fallback closes the activity and posts a scroll event, for binder entities only.
 * The view is detached in onDestroyView and the presenter cleaned up in onDestroy.
 */
package com.belrazo.binder.ui.search;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.search.global.GlobalSearchFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MentionsControllerImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public class MentionsFragment extends MXListFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener, SimpleBarConfigurationFactory, MentionsView {
    protected MentionsPresenter mPresenter;
    /**
     * True only for a user entity; it stays false when there are no arguments. It decides whether
     * openFeed does anything.
     */
    private boolean isUserEntity;
    protected GlobalSearchControllerImpl mGlobalSearchController;
    protected MentionsControllerImpl mMentionsController;
    protected MentionsAdapter mMentionsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new MentionsPresenterImpl();
        // Without arguments, the presenter is never initialized and both controllers stay null.
        Bundle args = super.getArguments();
        if (args != null) {
            // Entities of any other type leave the presenter uninitialized, but the controllers
            // are still looked up.
            Object vo = Parcels.unwrap(args.getParcelable("entity"));
            if (vo instanceof UserObjectVO) {
                isUserEntity = true;
                mPresenter.initialize(((UserObjectVO) vo).toUserObject());
            } else if (vo instanceof BinderObjectVO) {
                isUserEntity = false;
                BinderObject binderObject = ((BinderObjectVO) vo).toBinderObject();
                mPresenter.initialize(binderObject);
            }
            // Either lookup may give null; onChildClick checks both before use.
            mMentionsController = (MentionsControllerImpl) ActionListenerManager.getInstance().getObject(null, "MentionsController");
            mGlobalSearchController = (GlobalSearchControllerImpl) ActionListenerManager.getInstance().getObject(null, "GlobalSearchController");
        }
    }

    @Override
    public void onDestroy() {
        // Releases the presenter before the base class tears down the fragment.
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaches the view before it is destroyed, so presenter callbacks stop reaching it.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mentioned_me_list, parent, false);
        mRootView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout's empty view is hidden further down until the first setListItems decides
        // whether it should show.
        getListView().setEmptyView(view.findViewById(R.id.empty));

        // A new adapter is created each time the view is created.
        mMentionsAdapter = new MentionsAdapter();

        ((ExpandableListView) getListView()).setAdapter(mMentionsAdapter);
        ((ExpandableListView) getListView()).setGroupIndicator(null);
        ((ExpandableListView) getListView()).setOnChildClickListener(this);
        // consume group clicks so the date sections never collapse
        ((ExpandableListView) getListView()).setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the default collapse never runs.
                return true;
            }
        });
        getListView().getEmptyView().setVisibility(View.GONE);

        if (mPresenter != null) {
            // Runs last, so a result delivered straight away finds the adapter already attached.
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isApplied) {
        // White title "Mentions" and a white right "Close" button on the search bar colour, with
        // no left button.
        SimpleBarConfiguration barConfiguration = new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Mentions);
                actionBarView.hideLeftButton();
                actionBarView.showRightButtonAsNormal(R.string.Close);
                actionBarView.setHeaderbarBackgroundColor(ApplicationDelegate.getColor(R.color.search_action_bar_bg));
                actionBarView.setTitleTextColor(Color.WHITE);
                actionBarView.setRightButtonTextColor(Color.WHITE);
            }
        };
        return barConfiguration;
    }


    @Override
    public void onClick(View v) {
        // The right "Close" button passes the activity to UIDevice.destroyAdaptiveUI.
        if (v.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        BinderFeed binderFeed = ((DecoratedFeed) mMentionsAdapter.getChild(groupPosition, childPosition)).getOriginalFeed();
        EventListener<Long> setMessageHistoryBeyondPermissionEventListener = null;
        ActionListener<FeedData> openFeedListener = null;
        // Inside GlobalSearchFragment both listeners come from the search controller, otherwise
        // from the mentions controller. A missing controller leaves both listeners null.
        if (getParentFragment() != null && getParentFragment() instanceof GlobalSearchFragment) {
            if (mGlobalSearchController != null) {
                setMessageHistoryBeyondPermissionEventListener = mGlobalSearchController.getMessageHistoryBeyondPermissionEventListener();
                openFeedListener = mGlobalSearchController.getOpenFeedActionListener();
            }
        } else {
            if (mMentionsController != null) {
                setMessageHistoryBeyondPermissionEventListener = mMentionsController.getMessageHistoryBeyondPermissionEventListener();
                openFeedListener = mMentionsController.getOpenFeedActionListener();
            }
        }

        // When the check returns true, nothing opens and false reports the click as not handled.
        if (UserCapUtil.checkCObjectFeedLimitation(binderFeed, setMessageHistoryBeyondPermissionEventListener)) {
            return false;
        }

        if (openFeedListener != null) {
            // The binder is looked up by the feed's binder id. When none is found, the FeedData
            // carries a null chat along with the feed id.
            UserBinder binder = UserBinderUtils.getUserBinder(binderFeed.getBinderId());
            openFeedListener.onAction(v, new FeedData(binder != null ? new ChatImpl(binder) : null, binderFeed.getId()));
            return true;
        }

        // Fallback used only when no open-feed listener exists and the host is an MXActivity. true
        // is returned either way.
        Activity activity = getActivity();
        if (activity instanceof MXActivity) {
            openFeed(binderFeed);
        }

        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 10 and item 100 match the Remove entry that contextMenuListener adds.
        if (item.getGroupId() == 10) {
            if (item.getItemId() == 100) {
                ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
                // The packed position is decoded into group and child indexes for the adapter
                // lookup.
                int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
                int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
                if (mMentionsAdapter != null) {
                    Object object = mMentionsAdapter.getChild(groupPos, childPos);
                    if (object instanceof DecoratedFeed) {
                        DecoratedFeed binderFeedVO = (DecoratedFeed) object;
                        if (mMentionsAdapter != null) {
                            // Removal only changes the adapter's data and refreshes the list; no
                            // presenter method is called.
                            mMentionsAdapter.remove(binderFeedVO);
                            mMentionsAdapter.notifyDataSetChanged();
                        }
                        binderFeedVO.getOriginalFeed();
                    }
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Adds the Remove item with group 10 and id 100, which onContextItemSelected reads
            // back.
            String text = getString(R.string.Remove);
            menu.add(10, 100, 0, text);
        }
    };

    private void openFeed(BinderFeed df) {
        // Acts only for binder entities: it closes the activity, then posts a scroll-to-feed event
        // on the bus.
        if (!isUserEntity) {
            closeActivity();
            ActionEvent event = new ActionEvent(df, ActionEvent.ACTION_SCROLL_TO_FEED);
            BusProvider.getInstance().post(event);
        }
    }

    private void closeActivity() {
        final Activity activity = getActivity();

        // Hides the soft keyboard before finishing. This needs an attached activity.
        UIDevice.hideSoftKeyboard(activity);
        activity.finish();
    }

    @Override
    public void setListItems(Map<Date, List<DecoratedFeed>> feeds, List<Date> dates) {
        if (mMentionsAdapter != null) {
            mMentionsAdapter.setAllFeeds(feeds, dates);
        }

        // The empty view shows when the map is null or empty, and hides otherwise.
        int visibility = (feeds != null && !feeds.isEmpty()) ? View.GONE : View.VISIBLE;
        getListView().getEmptyView().setVisibility(visibility);

    }
}
