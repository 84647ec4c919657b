/*
 * Declares asynchronous search over a binder's content, with hits split by entity type and
 * delivered to an OnSearchCallback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * The second overload adds paging by start index and page size.
 */
public interface BinderSearchInteractor extends Interactor {
    <T extends EntityBase> void search(String query, T obj, OnSearchCallback cb);

    <T extends EntityBase> void search(String query, T obj, int fromIndex, int size, OnSearchCallback cb);

    interface OnSearchCallback {
        /**
         * The original query is handed back with the four hit lists, letting a caller match a
         * reply to the search that produced it.
         */
        void onSearchRequestSuccess(List<BinderFeed> searchFeeds, List<BinderPage> searchPages, List<BinderFile> searchFiles, List<BinderTodo> searchTodos, String query);

        void onSearchRequestFailed(int errorCode, String message);
    }
}
