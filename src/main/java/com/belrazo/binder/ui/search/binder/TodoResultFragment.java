package com.belrazo.binder.ui.search.binder;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.vo.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class TodoResultFragment extends SearchResultFragment
{
    @Override
    public void onBinderSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages,
                                             List<BinderFile> files, List<BinderTodo> todos, BinderObject boardObject, String keyword, boolean loadBoardObject) {

        if(loadBoardObject) {
            SearchResult searchResult = searchBinderItemWithBoard(boardObject);
            if(searchResult == null)
                return;

            if(todos == null) {
                return;
            }

            searchResult.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;

            int id = searchResult.getId();
            int level = searchResult.getLevel()+1;
            int parentId = id;

            List<SearchResult> items = new ArrayList<SearchResult>();

            int temp_id = mAdapter.getNextId();
            for (BinderTodo todo : todos) {
                String display = todo.getName();

                SearchResult item = new SearchResult(temp_id, display, true, false, parentId, level, false);
                item.parent = searchResult;
                item.itemObject = todo;
                item.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                item.itemType = SearchResult.E_SearchItemType.ItemBinderTodo;
                item.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                item.searchString = keyword;

                items.add(item);

                temp_id++;
            }

            searchResult.setChildCount(items.size());
            mAdapter.getBindersSection().addAll(items);


            mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
            mAdapter.checkToExpandBindersSection();
            mAdapter.notifyDataSetChanged();

            mPbLoading.setVisibility(View.GONE);
        }
        else {
            // A new search first clears every row; an empty keyword leaves the list empty and
            // stops the spinner.
            mAdapter.clearAll();

            if (TextUtils.isEmpty(keyword)) {
                mAdapter.notifyDataSetChanged();

                mPbLoading.setVisibility(View.GONE);

                return;
            }

            // Otherwise the root items are rebuilt, and the search root is given the board object
            // and marked loading while the progress bar shows.
            mAdapter.resetRootItems();
            mAdapter.getBinderSearchRoot().itemObject = boardObject;
            mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoading;

            mPbLoading.setVisibility(View.VISIBLE);
        }
    }
}
