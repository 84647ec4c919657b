/*
 * Fills the Files tab from binder search results in the same two phases as the messages tab. While
 * the search runs it clears the adapter and, for a non-empty query, marks the binder root as
 * loading. Once finished it adds a row for each matching page and then each matching file under
 * the row for the searched binder, numbering them from the adapter's next id.
 */
package com.belrazo.binder.ui.search.binder;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.vo.SearchResult;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class PagesResultFragment extends SearchResultFragment {
    @Override
    public void onBinderSearchRequestSuccess(List<BinderFeed> feeds,
                                             List<BinderPage> pages,
                                             List<BinderFile> files,
                                             List<BinderTodo> todo,
                                             BinderObject binderSpec,
                                             String searchString,
                                             boolean isSearchFinished) {
        if (isSearchFinished) {
            SearchResult toUpdate = searchBinderItemWithBoard(binderSpec);
            // Pages must be non-null for anything to be added; when pages is null the files are
            // ignored too and the loading indicator stays visible.
            if (toUpdate != null && pages != null) {
                toUpdate.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;

                int currentLevel = toUpdate.getLevel() + 1;
                int parentId = toUpdate.getId();
                List<SearchResult> newList = new ArrayList<SearchResult>();
                // Ids continue from pages into files: with next id 20, two pages and one file get
                // 20, 21 and 22.
                int nextId = mAdapter.getNextId();
                for (BinderPage _page : pages) {
                    SearchResult childResult = new SearchResult(nextId, _page.getName(), true, false, parentId, currentLevel, false);
                    childResult.parent = toUpdate;
                    childResult.itemObject = _page;
                    childResult.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                    childResult.itemType = SearchResult.E_SearchItemType.ItemBinderPage;
                    childResult.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                    childResult.searchString = searchString;

                    // The label is the Page string with its " %1$d" placeholder removed, followed
                    // by the page name from BinderPageUtil; it always replaces the title given to
                    // the constructor.
                    String name = String.format("%1$s %2$s", getString(R.string.Page).replace(" %1$d", ""), BinderPageUtil.getPageName(_page));
                    // The page's own name is appended after a colon, else its original document
                    // name, else the label is used alone.
                    if (!TextUtils.isEmpty(_page.getName())) {
                        name = String.format("%1$s: %2$s", name, _page.getName());
                        childResult.setTitle(name);
                    } else if (!TextUtils.isEmpty(_page.getOriginalDocumentName())) {
                        name = String.format("%1$s: %2$s", name, _page.getOriginalDocumentName());
                        childResult.setTitle(name);
                    } else {
                        childResult.setTitle(name);
                    }

                    newList.add(childResult);
                    nextId++;
                }

                if (files != null) {
                    for (BinderFile _file : files) {
                        SearchResult childResult = new SearchResult(nextId, _file.getName(), true, false, parentId, currentLevel, false);
                        childResult.parent = toUpdate;
                        childResult.itemObject = _file;
                        childResult.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                        childResult.itemType = SearchResult.E_SearchItemType.ItemBinderFile;
                        childResult.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                        childResult.searchString = searchString;

                        // An empty file name keeps the title passed to the constructor.
                        if (!TextUtils.isEmpty(_file.getName())) {
                            childResult.setTitle(_file.getName());
                        }
                        newList.add(childResult);
                        nextId++;
                    }
                }
                // The child count covers pages and files together.
                toUpdate.setChildCount(newList.size());

                mAdapter.getBindersSection().addAll(newList);
                mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                mAdapter.checkToExpandBindersSection();
                mAdapter.notifyDataSetChanged();

                mPbLoading.setVisibility(View.GONE);
            }
        } else {
            mAdapter.clearAll();
            // An empty query leaves the list empty and hides the loading indicator; otherwise the
            // root rows are reset for the new binder.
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
