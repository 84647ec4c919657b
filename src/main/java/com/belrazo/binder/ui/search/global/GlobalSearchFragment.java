/*
 * Hosts global search: a search box with result tabs, an optional list of shortcut tags, and a
 * GlobalSearchPresenterImpl that runs the contact searches and broadcasts the keyword on the event
 * bus. The presenter is created in onCreate, attached to this view at the end of onViewCreated and
 * cleaned up in onDestroy. onActionSearch relies on that attachment, because the presenter throws
 * if it searches with no view. The presenter reports counts back through the show methods, which
 * relabel the tags and tabs.
 */
package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.search.AbsSearchFragment;
import com.belrazo.binder.ui.search.SearchTagsAdapter;
import com.belrazo.binder.ui.todo.MyTodoActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.SearchTag;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchFragment extends AbsSearchFragment<UserObject> implements
        GlobalSearchView {

    private static final String TAG = GlobalSearchFragment.class.getSimpleName();

    public static final String TAG_BINDERS = "Binders";
    public static final String TAG_CONTACTS = "Contacts";

    /**
     * Ids of the shortcut tags; the click listener in setupTags compares the clicked row id with
     * them.
     */
    public final static int ITEM_ID_MENTIONS = 0;
    public final static int ITEM_ID_STARRED_ITEMS = 1;
    public final static int ITEM_ID_PINNED_ITEMS = 2;
    public final static int ITEM_ID_MY_TODO = 3;

    private SearchTagsAdapter tagsAdapter;
    private SearchTag mentionsTag, starredTag;

    private GlobalSearchPresenter presenter;

    public GlobalSearchFragment() {
    }

    public static GlobalSearchFragment createInstance() {
        GlobalSearchFragment fragment = new GlobalSearchFragment();

        return fragment;
    }

    @Override
    protected List<Fragment> getFragments() {
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new BindersResultFragment());

        return fragmentList;
    }

    @Override
    protected int[] getPageTitles() {
        // The first title labels tab 0, which showBindersResultCount rewrites; the second labels
        // tab 1, which showContactsResultCount rewrites.
        return new int[]{ R.string.Binders, R.string.Contacts };
    }

    @Override
    protected void onActionSearch(String keyword) {
        // The presenter is null once onDestroy has run, and searches are then ignored.
        if (presenter != null) {
            presenter.search(keyword);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show personal info in search fragment.
        super.setEntity(MyProfileInteractorImpl.getInstance().getCurrentUser());

        // init presenter;
        presenter = new GlobalSearchPresenterImpl();
        // initialize registers the presenter on the event bus, so onDestroy must call cleanup to
        // unregister it.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (null != presenter) {
            // Cleanup comes before super.onDestroy, and nulling the field makes later
            // onActionSearch calls do nothing.
            presenter.cleanup();
            presenter = null;
        }

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tags are built only when this flag is on; otherwise tagsAdapter stays null and the tag
        // count methods return early.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_global_search_tag)) {
            setupTags();
        }

        // init view.
        presenter.onViewCreate(this);
    }

    /**
     * Mentions and favorited items are always added; the to-do tag is added only when branding has
     * to-dos and its flag is on, so the list holds two or three tags.
     */
    private void setupTags() {
        tagsAdapter = new SearchTagsAdapter(getContext());

        mentionsTag = new SearchTag(ITEM_ID_MENTIONS, R.drawable.mentioned_me);
        mentionsTag.setTitle(ApplicationDelegate.getString(R.string.Mentions));
        tagsAdapter.add(mentionsTag);

        starredTag = new SearchTag(ITEM_ID_STARRED_ITEMS, R.drawable.favorites_items);
        starredTag.setTitle(ApplicationDelegate.getString(R.string.Favorited_Items));
        tagsAdapter.add(starredTag);

        if (Branding.getInstance().hasTodo() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_tag_in_search)) {
            SearchTag todoTag = new SearchTag(ITEM_ID_MY_TODO, R.drawable.search_todo_item);
            todoTag.setTitle(ApplicationDelegate.getString(R.string.My_To_Dos));
            tagsAdapter.add(todoTag);
        }

        mLvTags.setAdapter(tagsAdapter);
        mLvTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is cast to int and matched against the tag ids; an id with no case
                // does nothing.
                switch ((int) id) {
                    case ITEM_ID_MENTIONS:
                        clickOnMentions();
                        break;
                    case ITEM_ID_STARRED_ITEMS:
                        clickOnStarredItems();
                        break;
                    case ITEM_ID_MY_TODO:
                        openMyTodos();
                        break;
                }
            }
        });
    }

    private void openMyTodos() {
        // When the provider's user agent equals this fixed string, the keyboard is hidden and
        // MyTodoActivity opens; otherwise the parent's clickOnMyTodos handles it.
        if ("Examplesoft Android".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
            AndroidUtils.hideSoftKeyboard(getContext(), mSearchBox);
            UIDevice.showAdaptiveUI(getContext(), MyTodoActivity.class, null, null, true);
        } else {
            clickOnMyTodos();
        }
    }

    @Override
    public void showStarredItemsCount(int count) {
        // tagsAdapter is null when tags were not set up, and starredTag is then null too, so
        // return before touching it.
        if (tagsAdapter == null) {
            return;
        }
        starredTag.setTitle(ApplicationDelegate.getString(R.string.Favorited_Items));
        tagsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showMentionsCount(int count) {
        if (tagsAdapter == null) {
            return;
        }
        mentionsTag.setTitle(ApplicationDelegate.getString(R.string.Mentions));
        tagsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showBindersResultCount(int count) {
        // The tab count check keeps getTabAt from being called for a tab that does not exist.
        if (mTabs != null && mTabs.getTabCount() > 0) {
            if (count > 0) {
                // For a count of 5 the tab shows the localized Binders title followed by " (5)";
                // zero or less shows the plain title.
                mTabs.getTabAt(0).setText(String.format("%s (%d)", ApplicationDelegate.getString(R.string.Binders), count));
            } else {
                mTabs.getTabAt(0).setText(ApplicationDelegate.getString(R.string.Binders));
            }
        }
    }

    @Override
    public void showContactsResultCount(int count) {
        // Tab 1 exists only when there are at least two tabs, hence the greater-than-one check.
        if (mTabs != null && mTabs.getTabCount() > 1) {
            if (count > 0) {
                mTabs.getTabAt(1).setText(String.format("%s (%d)", ApplicationDelegate.getString(R.string.Contacts), count));
            } else {
                mTabs.getTabAt(1).setText(ApplicationDelegate.getString(R.string.Contacts));
            }
        }
    }

    @Override
    public void jumpToFeed(BinderFeed feed) {
    }
}
