package com.belrazo.binder.ui.search.binder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.search.AbsSearchResultsFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.SearchResult;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.ChatSearchControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class SearchResultFragment extends AbsSearchResultsFragment implements AdapterView.OnItemClickListener, ResultView {
    private static final String TAG = SearchResultFragment.class.getSimpleName();

    private SearchResultPresenter presenter;
    private ChatSearchControllerImpl searchController;

    /**
     * Created in onViewCreated; the failure callback and item clicks read it, so both depend on
     * the view having been created.
     */
    protected SearchResultsAdapter mAdapter;

    /**
     * A registered open-feed listener takes precedence; otherwise the activity finishes and action
     * ACTION_SCROLL_TO_FEED is posted so another subscriber opens the feed.
     */
    private void openFeed(BinderFeed feed) {
        if (searchController != null && searchController.getOpenFeedActionListener() != null) {
            // The feed's binder id resolves the UserBinder, which is wrapped as a chat and passed
            // to the listener together with the feed id.
            UserBinder ub = UserBinderUtils.getUserBinder(feed.getBinderId());
            searchController.getOpenFeedActionListener().onAction(null, new FeedData(new ChatImpl(ub), feed.getId()));
        } else {
            hideKeyboardAndFinish();
            ActionEvent event = new ActionEvent(feed, ActionEvent.ACTION_SCROLL_TO_FEED);
            BusProvider.getInstance().post(event);
        }
    }

    @Override
    public void onBinderSearchRequestFailed(int requestId, String message, BinderObject binder, String keyword) {
        // Finds this binder's row in the adapter's binder section; when it is present, the row is
        // marked ItemLoaded and the list is redrawn. The loading spinner is hidden in either case.
        SearchResult results = searchBinderItemWithBoard(binder);
        if (results != null) {
            results.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
            mAdapter.notifyDataSetChanged();
        }

        mPbLoading.setVisibility(View.GONE);
    }

    /**
     * Success results are not added to the list here, so only failures change the adapter's
     * contents.
     */
    @Override
    public void onBinderSearchRequestSuccess(List<BinderFeed> list, List<BinderPage> list1, List<BinderFile> list2, List<BinderTodo> list3, BinderObject binder, String keyword, boolean more) {
        //ignore
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must stay paired with the unregister call in onDestroy.
        BusProvider.getInstance().register(this);

        // binder stays null unless the "entity" argument unwraps to a BinderObjectVO.
        BinderObject binder = null;
        Bundle args = this.getArguments();
        if (args != null) {
            Object unwrapped = Parcels.unwrap(args.getParcelable("entity"));
            if (unwrapped instanceof BinderObjectVO) {
                binder = ((BinderObjectVO) unwrapped).toBinderObject();
            }
        }

        // initialize creates the interactor and subscribes the presenter to search events; the
        // view itself is attached later, in onViewCreated.
        presenter = new SearchResultPresenterImpl(binder);
        presenter.initialize(null);
        // Looked up in the shared listener registry under the binder's id and the
        // "ChatSearchController" key; binder is dereferenced here, so a binder argument is
        // required.
        searchController = (ChatSearchControllerImpl) ActionListenerManager.getInstance().getObject(binder.getUserBinder().getBinderId(), "ChatSearchController");
    }

    @Override
    public void onDestroy() {
        if (null != presenter) {
            // cleanup clears the presenter's keyword and unsubscribes it from the bus before this
            // fragment unregisters itself.
            presenter.cleanup();
        }

        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Runs the base list-click handling first, then dispatches on the row's item type.
        super.onListItemClick(getListView(), view, position, id);
        SearchResult result = mAdapter.getItem(position);
        switch (result.itemType) {
            // File and page rows carry their binder in the parent row's itemObject; the open
            // methods log a null binder and drop the tap.
            case ItemBinderFile: {
                openFileToPage2((BinderObject) result.parent.itemObject, (BinderFile) result.itemObject);
                break;
            }
            case ItemBinderPage: {
                openBinderToPage2((BinderObject) result.parent.itemObject, (BinderPage) result.itemObject);
                break;
            }
            case ItemBinderFeed: {
                BinderFeed feed = (BinderFeed) result.itemObject;
                // The feed opens only when the capability check returns false; the controller's
                // history-permission listener is passed when a controller exists, and null
                // otherwise.
                if (!UserCapUtil.checkCObjectFeedLimitation(feed, searchController != null ? searchController.getMessageHistoryBeyondPermissionEventListener() : null)) {
                    openFeed(feed);
                }
                break;
            }
            case ItemBinderTodo: {
                BinderTodo todo = (BinderTodo) result.itemObject;
                openTodo(todo);
                break;
            }
            // Every other type, including user and binder rows, ignores taps.
            default: break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new adapter is made for each created view; the presenter is attached after it because
        // attaching can rerun a stored keyword's search, and that search's callbacks touch
        // mAdapter.
        mAdapter = new SearchResultsAdapter(getActivity());
        getListView().setOnItemClickListener(this);
        getListView().setAdapter(mAdapter);
        if (null != presenter) {
            presenter.onViewCreate(this);
        }
    }

    /**
     * Scans the binder section linearly, testing only entries whose itemObject is a BinderObject
     * with binderObject.equals, and returns the first match or null; binderObject must be
     * non-null.
     */
    protected SearchResult searchBinderItemWithBoard(BinderObject binderObject) {
        for (SearchResult result : mAdapter.getBindersSection()) {
            if (result.itemObject instanceof BinderObject) {
                if (binderObject.equals(result.itemObject)) {
                    return result;
                }
            }
        }

        return null;
    }

    private void openTodo(BinderTodo todo) {
        if (searchController != null && searchController.getOpenTodoActionListener() != null) {
            searchController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
        } else {
            hideKeyboardAndFinish();
            ActionEvent event = new ActionEvent(todo, ActionEvent.ACTION_SWITCH_TO_TODO);
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * Navigates to the page view for the page and then closes the search screen; a null binder is
     * logged and leaves the screen open.
     */
    private void openBinderToPage2(BinderObject binder, BinderPage page) {
        if (binder == null) {
            Log.w(TAG, "openBinderToPage(), binder is null");
            return;
        }

        Navigator.navigateToPageView(this.getActivity(), binder, page);
        hideKeyboardAndFinish();
    }


    /**
     * Same as openBinderToPage2, except that the file is passed to navigateToPageView.
     */
    private void openFileToPage2(BinderObject binder, BinderFile file) {
        if (binder == null) {
            Log.w(TAG, "openFileToPage(), binder is null");
            return;
        }

        Navigator.navigateToPageView(this.getActivity(), binder, file);
        hideKeyboardAndFinish();
    }

    /**
     * Requires the fragment to be attached, because the activity is dereferenced to finish it.
     */
    private void hideKeyboardAndFinish() {
        Activity activity = this.getActivity();
        UIDevice.hideSoftKeyboard(activity);
        activity.finish();
    }
}
