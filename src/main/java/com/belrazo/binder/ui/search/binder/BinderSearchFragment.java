/*
 * Hosts the binder search screen: three result tabs, each a result fragment given the same entity
 * bundle, plus an optional list of mention and bookmark tags. onCreate builds the presenter and,
 * when the "entity" argument unwraps to a BinderObjectVO, sets the entity and initializes the
 * presenter with it. onViewCreated builds the tags before handing the fragment to the presenter,
 * because the presenter's count callbacks update those tags and the tab titles. Search text from
 * the base class goes to the presenter, which reports counts back through the show methods here.
 */
package com.belrazo.binder.ui.search.binder;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.search.AbsSearchFragment;
import com.belrazo.binder.ui.search.SearchTagsAdapter;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.SearchTag;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class BinderSearchFragment extends AbsSearchFragment<BinderObject>
        implements BinderSearchView {
    public static final String TAG_MESSAGES = "Messages";
    public static final String TAG_PAGES = "Pages";
    public static final String TAG_TODO = "Todo";

    /**
     * Ids given to the SearchTag items; the tag click listener switches on them because the
     * adapter reports each tag's id as the item id.
     */
    public static final int ITEM_ID_MENTIONS = 0;
    public static final int ITEM_ID_STARRED_ITEMS = 1;
    public static final int ITEM_ID_PINNED_ITEMS = 2;

    private BinderSearchPresenter presenter;

    private SearchTagsAdapter tagsAdapter;
    private SearchTag mentionsTag;
    private SearchTag starredTag;

    @Override
    protected List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();

        Fragment fragment = new MessagesResultFragment();
        fragment.setArguments(createBundleWithEntity());
        fragments.add(fragment);

        fragment = new PagesResultFragment();
        fragment.setArguments(createBundleWithEntity());
        fragments.add(fragment);

        fragment = new TodoResultFragment();
        fragment.setArguments(createBundleWithEntity());
        fragments.add(fragment);

        return fragments;
    }

    @Override
    protected int[] getPageTitles() {
        return new int[] {
            R.string.Messages,
            R.string.Files,
            R.string.To_Do_
        };
    }

    @Override
    protected void onActionSearch(String text) {
        // The presenter exists only after onCreate, so a search action before then is dropped.
        if (presenter != null) {
            presenter.search(text);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BinderSearchPresenterImpl();

        Bundle arguments = getArguments();
        if (arguments != null) {
            // If the argument is missing or unwraps to anything other than a BinderObjectVO, no
            // entity is set and the presenter is left uninitialized.
            Parcelable parcelable = arguments.getParcelable("entity");
            Object object = Parcels.unwrap(parcelable);
            if (object instanceof BinderObjectVO) {
                BinderObjectVO vo = (BinderObjectVO) object;
                BinderObject binderObject = vo.toBinderObject();
                super.setEntity(binderObject);
                presenter.initialize(binderObject);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The tag list, mentionsTag, starredTag and tagsAdapter exist only when this flag is on;
        // the tag count methods check the same flag before touching them.
        if(Flaggr.getInstance().isEnabled(R.bool.enable_search_tag)) {
            setupSearchTags();
        }
        // Starts the mention and bookmark count loads; the presenter waits up to 3000 ms for both
        // on this thread before hiding progress.
        presenter.onViewCreate(this);
    }

    private void setupSearchTags(){
        tagsAdapter = new SearchTagsAdapter(getContext());

        mentionsTag = new SearchTag(ITEM_ID_MENTIONS, R.drawable.mentioned_me);
        mentionsTag.setTitle(ApplicationDelegate.getString(R.string.Mentions));
        tagsAdapter.add(mentionsTag);

        starredTag = new SearchTag(ITEM_ID_STARRED_ITEMS, R.drawable.favorites_items);
        starredTag.setTitle(ApplicationDelegate.getString(R.string.Bookmarks));
        tagsAdapter.add(starredTag);

        mLvTags.setAdapter(tagsAdapter);
        mLvTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id here is the SearchTag id from getItemId, not the row position.
                int itemId = (int)id;
                switch (itemId) {
                case ITEM_ID_MENTIONS:
                    clickOnMentions();
                    break;
                case ITEM_ID_STARRED_ITEMS:
                    clickOnStarredItems();
                    break;
                }
            }
        });
    }

    /*
    BinderSearchView implementation
     */
    @Override
    public void showMentionsCount(int count) {
        if(Flaggr.getInstance().isEnabled(R.bool.enable_search_tag)) {
            if (count > 0) {
                // With a count of 3 the tag reads the Mentions text followed by "(3)" with no
                // space; a zero or negative count shows the bare text.
                mentionsTag.setTitle(String.format("%s(%d)", getString(R.string.Mentions), count));
            } else {
                mentionsTag.setTitle(ApplicationDelegate.getString(R.string.Mentions));
            }
            tagsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showMessagesResultCount(int count) {
        // Tab 0 is the messages tab; the count check skips the update when the tabs are missing or
        // not yet populated.
        if (mTabs != null && mTabs.getTabCount() > 0) {
            if (count > 0) {
                mTabs.getTabAt(0).setText(String.format("%s (%d)", ApplicationDelegate.getString(R.string.Messages), count));
            } else {
                mTabs.getTabAt(0).setText(ApplicationDelegate.getString(R.string.Messages));
            }
        }
    }

    @Override
    public void showPagesResultCount(int count) {
        // The count the presenter sends here covers pages plus files, since tab 1 lists both.
        if (mTabs != null && mTabs.getTabCount() > 1) {
            if (count > 0) {
                mTabs.getTabAt(1).setText(String.format("%s (%d)", ApplicationDelegate.getString(R.string.Files), count));
            } else {
                mTabs.getTabAt(1).setText(ApplicationDelegate.getString(R.string.Files));
            }
        }
    }

    @Override
    public void showStarredItemsCount(int count) {
        if(Flaggr.getInstance().isEnabled(R.bool.enable_search_tag)) {
            if (count > 0) {
                // Same label rule as mentions: a count of 5 appends "(5)" without a space.
                starredTag.setTitle(ApplicationDelegate.getString(R.string.Bookmarks) + "(" + count + ")");
            } else {
                starredTag.setTitle(ApplicationDelegate.getString(R.string.Bookmarks));
            }
            tagsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showTodoResultCount(int count) {
        if (mTabs != null && mTabs.getTabCount() > 2) {
            if (count > 0) {
                mTabs.getTabAt(2).setText(String.format("%s (%d)", ApplicationDelegate.getString(R.string.To_Do_), count));
            } else {
                mTabs.getTabAt(2).setText(ApplicationDelegate.getString(R.string.To_Do_));
            }
        }
    }
}
