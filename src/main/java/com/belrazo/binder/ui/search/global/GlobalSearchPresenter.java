package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Searches binders and contacts for a keyword and keeps the starred and mention counts current.
 */
public interface GlobalSearchPresenter extends MvpPresenter<GlobalSearchView, Void> {

    void search(String keyword);
}
