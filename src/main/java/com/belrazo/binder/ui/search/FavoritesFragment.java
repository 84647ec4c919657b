/*
 * Shows a list of bookmarked feeds. onCreate restores the user or binder entity from the "entity"
 * argument into a FavoritesPresenterImpl and looks up two controllers. The presenter pushes feeds
 * back through setListItems into a PinFavoriteAdapter. Tapping a row opens the feed through a
 * controller listener or the presenter. Unbookmarking, by the pin indicator or the Remove context
 * item, updates the adapter at once and then tells the presenter.
 */
package com.belrazo.binder.ui.search;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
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
import com.belrazo.sdk.chat.impl.MyFavoritesControllerImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import java.util.List;

import org.parceler.Parcels;

public class FavoritesFragment extends MXListFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SimpleBarConfigurationFactory, FavoritesView, PinFavoriteAdapter.OnPinFavoriteListener {

    private static final String TAG = FavoritesFragment.class.getSimpleName();

    /**
     * Non-null from onCreate until onDestroy cleans it up and clears it; the null checks in
     * handlers guard the time after that.
     */
    protected FavoritesPresenter mPresenter;
    protected PinFavoriteAdapter mAdapter;
    /**
     * Fetched from ActionListenerManager by name. Either controller may be null, and onItemClick
     * then falls back to the presenter.
     */
    protected MyFavoritesControllerImpl mMyFavoritesController;
    protected GlobalSearchControllerImpl mGlobalSearchController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created before the argument check, so it exists even without arguments.
        // Without arguments, though, it is never initialized and the controllers are never looked
        // up.
        mPresenter = new FavoritesPresenterImpl();
        Bundle args = super.getArguments();
        if (null == args) {
            return;
        }

        Parcelable entityParcelable = args.getParcelable("entity");
        // Only a UserObjectVO or a BinderObjectVO initializes the presenter, matching what
        // AbsSearchFragment.createBundleWithEntity packs.
        Object object = Parcels.unwrap(entityParcelable);
        if (object instanceof UserObjectVO) {
            UserObjectVO userObjectVO = (UserObjectVO) object;
            UserObject entity = userObjectVO.toUserObject();
            mPresenter.initialize(entity);
        } else if (object instanceof BinderObjectVO) {
            BinderObjectVO binderObjectVO = (BinderObjectVO) object;
            BinderObject entity = binderObjectVO.toBinderObject();
            mPresenter.initialize(entity);
        }

        mMyFavoritesController = (MyFavoritesControllerImpl) ActionListenerManager.getInstance().getObject(null, "MyFavoritesController");
        mGlobalSearchController = (GlobalSearchControllerImpl) ActionListenerManager.getInstance().getObject(null, "GlobalSearchController");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View emptyView = view.findViewById(R.id.empty);
        // The layout must contain a view with id empty; it is kept hidden until setListItems knows
        // whether the list is empty.
        getListView().setEmptyView(emptyView);

        // The presenter is cast to OnPinFavoriteProvider, so the presenter class must implement
        // that interface or this throws ClassCastException.
        mAdapter = new PinFavoriteAdapter(getActivity(), 1, this, (PinFavoriteAdapter.OnPinFavoriteProvider) mPresenter);
        getListView().setAdapter(mAdapter);
        getListView().setOnCreateContextMenuListener(contextMenuListener);
        getListView().setOnItemClickListener(this);
        getListView().getEmptyView().setVisibility(View.GONE);

        // The presenter is attached last, once mAdapter exists, because setListItems writes into
        // the adapter.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cleanup runs before the reference is dropped, so the presenter can release what it
        // holds.
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
    }

    @Override
    public void onIndicatorClick(DecoratedFeed mf) {
        removeFeed(mf);
    }

    /**
     * The source of the open listener depends on the host. Inside GlobalSearchFragment, the global
     * search controller supplies it; otherwise the favorites controller does.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BinderFeed feed = ((DecoratedFeed) parent.getAdapter().getItem(position)).getOriginalFeed();

        Fragment fragment = getParentFragment();
        ActionListener<FeedData> openfeeddocListener = null;

        EventListener<Long> meetupdocsEventListener = null;
        if (fragment != null && fragment instanceof GlobalSearchFragment) {
            // Get open feed action listener From GlobalSearchController
            if (mGlobalSearchController != null) {
                meetupdocsEventListener = mGlobalSearchController.getMessageHistoryBeyondPermissionEventListener();
                openfeeddocListener = mGlobalSearchController.getOpenFeedActionListener();
            }
        } else {
            // Get open feed action from MyFavoriteController
            if (mMyFavoritesController != null) {
                meetupdocsEventListener = mMyFavoritesController.getMessageHistoryBeyondPermissionEventListener();
                openfeeddocListener = mMyFavoritesController.getOpenFeedActionListener();
            }
        }
        // When the limitation check returns true, the tap is consumed and the feed is not opened;
        // the chosen event listener is passed along to it.
        if (UserCapUtil.checkCObjectFeedLimitation(feed, meetupdocsEventListener)) {
            return;
        }

        if (null != openfeeddocListener) {
            UserBinder binder = UserBinderUtils.getUserBinder(feed.getBinderId());
            // FeedData carries a ChatImpl only when the feed's binder is found locally; otherwise
            // the chat is null and only the feed id identifies it.
            FeedData feedData = new FeedData(binder != null ? new ChatImpl(binder) : null, feed.getId());
            openfeeddocListener.onAction(view, feedData);
        } else {
            // Without an open listener, the presenter navigates, but only when hosted in an
            // MXActivity.
            Activity activity = getActivity();
            if (activity instanceof MXActivity) {
                if (mPresenter != null) {
                    mPresenter.jumpToFeed(feed);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void setListItems(List<BinderFeed> feeds) {
        if (!isAdded()) {
            return;
        }
        // Change notifications are turned off before the bulk add, so the items are not redrawn
        // once for each feed added.
        mAdapter.setNotifyOnChange(false);
        mAdapter.addAll(DecoratedFeed.wrap(feeds));
        mAdapter.sort();
        getListView().getEmptyView().setVisibility((feeds == null || feeds.isEmpty()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean showRightButton) {
        // The bar has no left button and a Close right button, in white on the search action bar
        // colour.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView tb) {
                tb.setTitle(R.string.Bookmarks);
                tb.hideLeftButton();
                tb.showRightButtonAsNormal(R.string.Close);
                tb.setHeaderbarBackgroundColor(ApplicationDelegate.getColor(R.color.search_action_bar_bg));
                tb.setTitleTextColor(Color.WHITE);
                tb.setRightButtonTextColor(Color.WHITE);
            }
        };
    }

    /**
     * The keyboard is hidden before the activity finishes, while the activity is still available.
     */
    @Override
    public void close() {
        Activity activity = getActivity();
        UIDevice.hideSoftKeyboard(activity);
        activity.finish();
    }

    @Override
    public void openBinder(BinderFeed feed) {

    }

    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            // Group 10 and item 100 are the ids that onContextItemSelected checks to recognise
            // Remove.
            menu.add(10, 100, 0, getString(R.string.Remove));
        }
    };

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every selection is still passed to super, including the Remove item handled here.
        if (item.getGroupId() == 10) {
            switch (item.getItemId()) {
                case 100:
                    // menuInfo.position indexes the list view, so the removed item is the row that
                    // was long-pressed.
                    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                    DecoratedFeed df = (DecoratedFeed) getListView().getItemAtPosition(menuInfo.position);
                    removeFeed(df);
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The adapter is updated first so the row disappears at once, then the presenter unfavorites
     * the underlying feed. The presenter call is skipped after onDestroy.
     */
    private void removeFeed(DecoratedFeed mf) {
        if (mAdapter != null) {
            mAdapter.remove(mf);
            mAdapter.notifyDataSetChanged();
        }
        if (mPresenter != null) {
            mPresenter.unfavoriteFeed(mf.getOriginalFeed());
        }
    }
}
