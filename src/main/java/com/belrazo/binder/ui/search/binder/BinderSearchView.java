/*
 * Callbacks the binder search presenter uses to put counts on the three result tabs and on the
 * mention and bookmark tags.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.ui.base.MvpView;

public interface BinderSearchView extends MvpView {
    void showMessagesResultCount(int count);

    void showPagesResultCount(int count);

    void showTodoResultCount(int count);

    void showMentionsCount(int count);

    void showStarredItemsCount(int count);
}
