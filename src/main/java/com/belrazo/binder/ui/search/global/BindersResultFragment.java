package com.belrazo.binder.ui.search.global;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.search.AbsSearchResultsFragment;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.SearchResult;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BindersResultFragment extends AbsSearchResultsFragment
        implements BindersResultView, SearchResultsAdapter.OnItemViewsClickListener {
    private static final String TAG = BindersResultFragment.class.getSimpleName();

    /**
     * Created and initialized in onCreate and cleaned up in onDestroy; every use checks it for
     * null.
     */
    private BindersResultPresenter presenter;
    private SearchResultsAdapter adapter;
    private GlobalSearchControllerImpl searchController;

    /**
     * Rebuilds the binder rows from scratch. Each binder gets the next consecutive id, starting at
     * the adapter's next id, sits one level below the binders root with the root's id as parent,
     * and starts expanded. For example, with a next id of 10 and three binders, the rows get ids
     * 10, 11 and 12.
     */
    private void populateBindersSection(List<UserBinder> binders) {
        List<SearchResult> section = adapter.getBindersSection();
        section.clear();

        int id, parentId, level;
        int scanId;
        id = adapter.getNextId();
        parentId = adapter.getBinderRootId();
        level = adapter.getBindersRoot().getLevel() + 1;
        scanId = id;

        SearchResult item;

        for (UserBinder binder : binders) {
            item = new SearchResult(id, BinderUtil.getDisplayTitle(binder), true, false, parentId, level, false);
            item.itemObject = binder;
            item.itemType = SearchResult.E_SearchItemType.ItemBinder;
            item.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
            item.setExpanded(true);
            section.add(item);
            scanId++;
            id = scanId;
        }
        if (adapter.getBindersRoot() != null) {
            adapter.getBindersRoot().setChildCount(section.size());
        }
    }

    /**
     * Scans the binders section in order for the row holding this binder, compared with equals.
     * Child rows never match because their objects are not UserBinder. Returns null when the
     * binder is not listed, for example after a new search has replaced the rows.
     */
    protected SearchResult findSearchResult(UserBinder binder) {
        List<SearchResult> section = adapter.getBindersSection();
        for (SearchResult result : section) {
            if (result.itemObject instanceof UserBinder && binder.equals(result.itemObject)) {
                return result;
            }
        }
        return null;
    }

    @Override
    public void onBinderSearchRequestFailed(int code, String errorMessage,
            UserBinder userBinder, String keyword) {
        Log.w(TAG, "onBinderSearchRequestFailed(), code={}, message={}, keyword={}", code,
                errorMessage, keyword);
        SearchResult result = findSearchResult(userBinder);
        if (result != null) {
            // Putting the row back to ready-to-load lets the next expand click in
            // onExpandViewClicked retry the search.
            result.itemStatus = SearchResult.E_SearchItemStatus.ItemReadyToLoad;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBinderSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages,
            List<BinderFile> files, List<BinderTodo> todos, UserBinder binder, String keyword) {
        Log.d(TAG, "onBoardSearchRequestSuccess(), feeds={}, pages={}, todos={}, keyword={}",
                feeds.size(), pages.size(), todos.size(), keyword);

        SearchResult result = findSearchResult(binder);
        // The binder row may be gone, for instance after the list was rebuilt; its results are
        // then dropped.
        if (result == null) {
            return;
        }

        // The getString call further down needs the fragment to be attached to an activity.
        if (!isAdded()) {
            return;
        }

        result.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
        int id = 0;
        int level = result.getLevel() + 1;
        int parentId = result.getId();
        List<SearchResult> items = new ArrayList<>();
        int scanId = adapter.getNextId();

        id = scanId;
        SearchResult item = null;
        String display = null;
        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_feed)) {
            for (BinderFeed feed : feeds) {
                // Feed rows read as the actor's first name, a colon, then the comment text.
                display = feed.getActor().getFirstName() +  ": " + feed.getBinderComment().getText();

                item = new SearchResult(id, display, true, false, parentId, level, false);
                item.itemObject = feed;
                item.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                item.itemType = SearchResult.E_SearchItemType.ItemBinderFeed;
                item.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                item.setExpanded(true);
                item.searchString = keyword;
                item.parent = result;
                items.add(item);

                id = ++scanId;
            }
        }

        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_page)) {
            for (BinderPage page : pages) {
                item = new SearchResult(id, page.getName(), true, false, parentId, level, false);
                item.parent = result;
                item.itemObject = page;
                item.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                item.itemType = SearchResult.E_SearchItemType.ItemBinderPage;
                item.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                item.searchString = keyword;
                // The label is the Page string with any " %1$d" placeholder removed, then a space
                // and the page name. With a name, the title reads label, name, colon, name.
                // Otherwise the original document name follows the colon, and with neither, the
                // label line alone is used.
                String title = String.format("%1$s", getString(R.string.Page).replace(" %1$d", "")) + " " + page.getName();
                if (!TextUtils.isEmpty(page.getName())) {
                    display = title;
                    item.setTitle(String.format("%1$s: %2$s", display,page.getName()));
                } else if (!TextUtils.isEmpty(page.getOriginalDocumentName())) {
                    display = title;
                    item.setTitle(String.format("%1$s: %2$s", display,page.getOriginalDocumentName()));
                } else {
                    item.setTitle(title);
                }
                items.add(item);

                id = ++scanId;
            }
        }

        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_file)) {
            for (BinderFile file : files) {
                item = new SearchResult(id, file.getName(), true, false, parentId, level, false);
                item.parent = result;
                item.itemObject = file;
                item.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                item.itemType = SearchResult.E_SearchItemType.ItemBinderFile;
                item.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                item.searchString = keyword;
                if (!TextUtils.isEmpty(file.getName())) {
                    item.setTitle(file.getName());
                }
                items.add(item);

                id = ++scanId;
            }
        }

        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_todo)) {
            for (BinderTodo todo : todos) {
                display = todo.getName();

                item = new SearchResult(id, display, true, false, parentId, level, false);
                item.parent = result;
                item.itemObject = todo;
                item.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                item.itemType = SearchResult.E_SearchItemType.ItemBinderTodo;
                item.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                item.searchString = keyword;

                items.add(item);

                id = ++scanId;
            }
        }

        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_member)) {
            // Members are not taken from the search reply but from the binder's own member list,
            // filtered here. A member is matched by name first, and by a non-empty email only when
            // the name does not match.
            for (BinderMember member : binder.getInnerBinder().getMembers()) {
                if (isMatched(member.getName(), keyword)) {
                    item = new SearchResult(id, member.getName(), true, false, parentId,
                            level, false);
                    item.parent = result;
                    item.itemObject = member;
                    item.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                    item.itemType = SearchResult.E_SearchItemType.ItemBinderUser;
                    item.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;

                    items.add(item);
                } else if (!TextUtils.isEmpty(member.getEmail())
                        && isMatched(member.getEmail(), keyword)) {
                    item = new SearchResult(id, member.getName(), true, false, parentId,
                            level, false);
                    item.parent = result;
                    item.itemObject = member;
                    item.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                    item.itemType = SearchResult.E_SearchItemType.ItemBinderUser;
                    item.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;

                    items.add(item);
                } else {
                    // unmatched members do not consume an id
                    continue;
                }

                id = ++scanId;
            }
        }

        // The child count covers only the rows built in this call. They are appended to the
        // binders section, and then the adapter is asked to expand the section and redraw.
        result.setChildCount(items.size());
        adapter.getBindersSection().addAll(items);
        adapter.checkToExpandBindersSection();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BindersResultPresenterImpl();
        presenter.initialize(null);
        searchController = (GlobalSearchControllerImpl) ActionListenerManager.getInstance()
                .getObject(null, "GlobalSearchController");
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onExpandViewClicked(View v, int position) {
        SearchResult result = adapter.getItem(position);
        // For a row without children: if it is ready to load, it is marked loading and the
        // presenter searches inside its binder, and the toggle below still runs. While a load is
        // running, the click is ignored.
        if (!result.isHasChild()) {
            if (result.isReadyToLoad()) {
                result.itemStatus = SearchResult.E_SearchItemStatus.ItemLoading;
                if (presenter != null) {
                    // In this class only binder rows are set to ready-to-load, so the row's object
                    // here is the binder.
                    presenter.searchInBinder((UserBinder)result.itemObject);
                }
            } else if (result.isLoading()) {
                return;
            }
        }

        // Collapsing removes the run of following rows whose level is deeper than this row's. For
        // example, a binder at position 3 on level 1, followed by level-2 rows at 4 and 5 and a
        // level-1 row at 6, loses rows 4 and 5.
        if (result.isExpanded()) {
            result.setExpanded(false);
            result = adapter.getItem(position);
            List<SearchResult> list = new ArrayList<>();
            int i = position + 1;
            while (i < adapter.getCount() && result.getLevel() < adapter.getItem(i).getLevel()) {
                list.add(adapter.getItem(i));

                i++;
            }
            adapter.removeAll(list);
            adapter.notifyDataSetChanged();
        } else {
            result = adapter.getItem(position);
            result.setExpanded(true);
            adapter.checkToExpandBinderSectionItem(result);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SearchResult item = adapter.getItem(position);

        // A binder row opens its chat only once expanded; a collapsed one is expanded instead, so
        // the first tap shows its hits.
        switch (item.itemType) {
        case ItemBinder:
            if (item.isExpanded()) {
                openBinderChat((UserBinder)item.itemObject);
            } else {
                onExpandViewClicked(v, position);
            }
            break;

        case ItemBinderFeed:
            BinderFeed feed = (BinderFeed)item.itemObject;

            // When the capability check returns true, the feed is not opened; the controller's
            // listener for history beyond permission is passed when the controller exists.
            if (UserCapUtil.checkCObjectFeedLimitation(feed, searchController != null ? searchController.getMessageHistoryBeyondPermissionEventListener() : null))
                return;

            openFeed(feed);
            break;
        case ItemBinderPage:
            openBinderPage((UserBinder)item.parent.itemObject, (BinderPage)item.itemObject);
            break;
        case ItemBinderFile:
            openBinderFile((UserBinder)item.parent.itemObject, (BinderFile)item.itemObject);
            break;
        case ItemBinderTodo:
            openBinderTodo((UserBinder)item.parent.itemObject, (BinderTodo)item.itemObject);
            break;
        case ItemBinderUser:
            BinderMember member = (BinderMember)item.itemObject;
            if (presenter != null) {
                // Member rows start a conversation from the member's email and id.
                presenter.startConversation(member.getEmail(), member.getId());
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onSearchRequestFailed(int code, String message, String keyword) {
    }

    @Override
    public void onSearchRequestSuccess(List<UserBinder> binders, String keyword, boolean append) {
        // Appending keeps existing binder rows but collapses them, and adds unseen binders with
        // fresh consecutive ids. Every binder in the reply is set back to ready-to-load, so its
        // hits are fetched again on the next expand.
        if (append) {
            List<SearchResult> items = adapter.getBindersSection();

            int id, parentId, level;
            int scanId;
            id = adapter.getNextId();
            parentId = adapter.getBinderRootId();
            level = adapter.getBindersRoot().getLevel() + 1;
            scanId = id;

            SearchResult item;

            for (UserBinder binder : binders) {
                item = findSearchResult(binder);
                if (item == null) {
                    item = new SearchResult(id, BinderUtil.getDisplayTitle(binder), true, false,
                            parentId, level, false);
                    item.itemObject = binder;
                    item.itemType = SearchResult.E_SearchItemType.ItemBinder;
                    item.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                    items.add(item);
                    id = ++scanId;
                } else {
                    item.setExpanded(false);
                }

                item.itemStatus = SearchResult.E_SearchItemStatus.ItemReadyToLoad;
            }
            adapter.getBindersRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
            adapter.getBindersRoot().setChildCount(items.size());
            adapter.expandRoot();
            adapter.notifyDataSetChanged();
        } else {
            // A fresh search empties the adapter and rebuilds the binder rows before the root
            // items are reset.
            adapter.clearAll();
            populateBindersSection(binders);
            adapter.resetRootItems();
        }
        // On both paths, the root's child count is posted on the event bus as the binders result
        // count.
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_UPDATE_BINDERS_RESULT_COUNT);
        event.setTag(adapter.getBindersRoot().getChildCount());
        BusProvider.getInstance().post(event);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created only here, and the presenter is attached after it exists, because
        // the view callbacks write into the adapter.
        adapter = new SearchResultsAdapter(getActivity());
        adapter.setOnItemViewsClickListener(this);
        getListView().setAdapter(adapter);
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void startConversation(String email, String userIds) {
        // The create-chat listener receives a two-element array: the email first, then the user
        // ids.
        String[] output = new String[] { email, userIds };
        if (searchController != null && searchController.getOnCreateChatListener() != null) {
            searchController.getOnCreateChatListener().onEvent(output);
        }
    }

    private void openBinderChat(UserBinder binderObject) {
        if (searchController != null && searchController.getOpenChatActionListener() != null) {
            searchController.getOpenChatActionListener().onAction(null,
                    new ChatImpl(binderObject));
        }
    }

    private void openFeed(BinderFeed feed) {
        if (searchController != null && searchController.getOpenFeedActionListener() != null) {
            // The feed's binder is looked up by its id so the chat can be opened at that feed.
            UserBinder binder = UserBinderUtils.getUserBinder(feed.getBinderId());
            searchController.getOpenFeedActionListener().onAction(null,
                    new FeedData(new ChatImpl(binder), feed.getId()));
        }
        // The click event is posted even when no listener opened the feed.
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_GLS_CLICK_FEED);
        event.setTag(feed);
        BusProvider.getInstance().post(event);
    }

    private void openBinderPage(UserBinder binderObject, BinderPage page) {
        if (binderObject == null) {
            Log.w(TAG, "openBinderToPage(), binder is null");
            return;
        }

        // Navigation needs only a BinderObject carrying the binder id.
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderObject.getBinderId());
        Navigator.navigateToPageView(getActivity(), binder, page);
        // Opening a page or file ends the search screen.
        finishSearch();
    }

    private void openBinderFile(UserBinder binderObject, BinderFile file) {
        if (binderObject == null) {
            Log.w(TAG, "openFileToPage(), binder is null");
            return;
        }

        BinderObject binder = new BinderObject();
        binder.setObjectId(binderObject.getBinderId());
        Navigator.navigateToPageView(getActivity(), binder, file);
        finishSearch();
    }

    /**
     * Hides the soft keyboard and finishes the host activity; it uses getActivity directly, so the
     * fragment must be attached.
     */
    private void finishSearch() {
        Activity activity = getActivity();
        UIDevice.hideSoftKeyboard(activity);
        activity.finish();
    }

    private void openBinderTodo(UserBinder binderObject, BinderTodo todo) {
        if (searchController != null && searchController.getOpenTodoActionListener() != null) {
            searchController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
        }
    }
}
