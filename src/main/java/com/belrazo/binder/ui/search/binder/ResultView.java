package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * Receives the results of a keyword search inside one binder; the binder and keyword are passed
 * back so the view can match a reply to its request.
 */
public interface ResultView extends MvpView {

    public void onBinderSearchRequestFailed(int errorCode, String message, BinderObject binder, String keyword);

    /**
     * All four lists may be null; the presenter sends nulls with completed false to clear the
     * previous results before a new search.
     */
    public void onBinderSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages, List<BinderFile> files, List<BinderTodo> todos, BinderObject binder, String keyword, boolean completed);
}
