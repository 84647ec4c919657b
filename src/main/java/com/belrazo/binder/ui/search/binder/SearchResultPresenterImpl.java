/*
 * Runs keyword searches within one binder and reports each outcome to an attached ResultView.
 * initialize must run first: it creates the interactor and subscribes to the bus, and every
 * BinderSearchEvent received there starts a search. Each search records its keyword as the current
 * one. A callback reaches the view only while the view is attached and the keyword the callback
 * captured is still the current keyword, so results from superseded searches are dropped.
 * Attaching a view reruns the last keyword.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderSearchInteractor;
import com.belrazo.binder.model.interactor.BinderSearchInteractorImpl;
import com.belrazo.binder.ui.eventbus.BinderSearchEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.squareup.otto.Subscribe;

import java.util.List;

public class SearchResultPresenterImpl implements SearchResultPresenter {
    private static final String TAG = SearchResultPresenterImpl.class.getSimpleName();

    private final BinderObject binder;
    /**
     * Holds the latest searched keyword; it is null before any search and after cleanup, and in
     * that state onViewCreate does not rerun a search.
     */
    private String keyword;
    private int page;

    private ResultView view;
    private BinderSearchInteractor searchInteractor;

    public SearchResultPresenterImpl(BinderObject binder) {
        this.binder = binder;
    }

    public void cleanup() {
        // A null keyword also fails the keyword check in any callback still in flight, so late
        // results are discarded.
        this.keyword = null;
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(BinderSearchEvent event) {
        this.search(event.getKeyword());
    }

    public void onViewDestroy() {
        // With the view detached, callbacks do nothing; the keyword is kept, so the next
        // onViewCreate repeats the search.
        this.view = null;
    }

    private void search(final String keyword) {
        //keyword has changed, resets the search parameters
        this.keyword = keyword;
        this.page = 0;
        if (null != view) {
            // clear the previous results before the new search
            this.view.onBinderSearchRequestSuccess(null, null, null, null, binder, keyword, false);
            this.view.showProgress();
        }

        searchInteractor.search(keyword, binder, new BinderSearchInteractor.OnSearchCallback() {
            public void onSearchRequestFailed(int resultCode, String message) {
                if (null != view && keyword == SearchResultPresenterImpl.this.keyword) {
                    view.hideProgress();
                    view.onBinderSearchRequestFailed(resultCode, message, binder, keyword);
                }
            }

            public void onSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages, List<BinderFile> files, List<BinderTodo> todos, String requestId) {
                if (null != view && keyword == SearchResultPresenterImpl.this.keyword) {
                    view.hideProgress();
                    // the searched keyword is passed in the keyword slot, and completed is always
                    // true for a success.
                    view.onBinderSearchRequestSuccess(feeds, pages, files, todos, binder, keyword, true);
                }
            }
        });
    }

    public void initialize(Void unused) {
        searchInteractor = new BinderSearchInteractorImpl();
        BusProvider.getInstance().register(this);
    }

    public void onViewCreate(ResultView view) {
        // Reruns the stored keyword so that a recreated view is populated again.
        this.view = view;
        if (null != keyword) {
            search(keyword);
        }
    }
}
