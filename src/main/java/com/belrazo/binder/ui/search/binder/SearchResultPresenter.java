/*
 * Binder search presenter contract: drives a ResultView and is initialized without an argument.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface SearchResultPresenter extends MvpPresenter<ResultView, Void> {
}
