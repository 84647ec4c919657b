/*
 * Presenter contract for the bookmark list, adding opening a feed and removing a feed's bookmark.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface FavoritesPresenter extends MvpPresenter<FavoritesView, EntityBase> {

    void jumpToFeed(BinderFeed feed);

    void unfavoriteFeed(BinderFeed feed);

}
