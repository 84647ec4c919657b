package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpView;

/**
 * The global search screen: the result counts shown on its tabs, and opening a found feed.
 */
public interface GlobalSearchView extends MvpView {

    void showStarredItemsCount(int count);

    void showMentionsCount(int count);

    void showBindersResultCount(int count);

    void showContactsResultCount(int count);

    void jumpToFeed(BinderFeed feed);
}
