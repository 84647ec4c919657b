/*
 * Fills the Messages tab from binder search results in two phases. When the search is not finished
 * it clears the adapter and, for a non-empty query, resets the root rows and marks the binder root
 * as loading. When it is finished it adds one row per matching feed under the row found for the
 * searched binder and marks everything loaded.
 */
package com.belrazo.binder.ui.search.binder;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.vo.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class MessagesResultFragment extends SearchResultFragment {
    @Override
    public void onBinderSearchRequestSuccess(List<BinderFeed> feeds,
                                             List<BinderPage> pages,
                                             List<BinderFile> files,
                                             List<BinderTodo> todo,
                                             BinderObject binderSpec,
                                             String searchString,
                                             boolean isSearchFinished) {

        if (isSearchFinished) {
            // If no row matches binderSpec or feeds is null, nothing changes and the loading
            // indicator stays visible.
            SearchResult toUpdate = searchBinderItemWithBoard(binderSpec);
            if (toUpdate != null && feeds != null) {
                toUpdate.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;

                // Children sit one level below the binder row and point back to it both by id and
                // by parent reference.
                int currentLevel = toUpdate.getLevel() + 1;
                int parentId = toUpdate.getId();
                List<SearchResult> newList = new ArrayList<SearchResult>();
                // Ids are consecutive from the adapter's next id: with next id 10 and three feeds
                // the rows get 10, 11 and 12.
                int nextId = mAdapter.getNextId();
                for (BinderFeed feed : feeds) {
                    BinderMember actor = feed.getActor();
                    String name = actor != null ? feed.getActor().getFirstName() : null;
                    // The title is "name: text"; a missing actor, first name or comment gives an
                    // empty part, so a feed with first name A and no comment shows "A: ".
                    name = name == null ? "" : name;

                    String desc = feed.getBinderComment() != null ? feed.getBinderComment().getText() : null;
                    desc = desc == null ? "" : desc;

                    String title = String.format("%s: %s", name, desc);
                    SearchResult childResult = new SearchResult(nextId, title, true, false, parentId, currentLevel, false);
                    childResult.itemObject = feed;
                    childResult.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                    childResult.itemType = SearchResult.E_SearchItemType.ItemBinderFeed;
                    childResult.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                    childResult.setExpanded(true);
                    childResult.searchString = searchString;
                    childResult.parent = toUpdate;
                    newList.add(childResult);
                    nextId++;
                }
                toUpdate.setChildCount(newList.size());

                mAdapter.getBindersSection().addAll(newList);
                mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                // The new rows are added to the section before it is checked for expansion and the
                // list refreshed.
                mAdapter.checkToExpandBindersSection();
                mAdapter.notifyDataSetChanged();

                mPbLoading.setVisibility(View.GONE);
            }
        } else {
            mAdapter.clearAll();
            // An empty query leaves the list empty and hides the loading indicator.
            if (TextUtils.isEmpty(searchString)) {
                mAdapter.notifyDataSetChanged();
                mPbLoading.setVisibility(View.GONE);
            } else {
                mAdapter.resetRootItems();
                mAdapter.getBinderSearchRoot().itemObject = binderSpec;
                mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoading;
                mPbLoading.setVisibility(View.VISIBLE);
            }
        }
    }
}
