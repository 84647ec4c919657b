/*
 * Declares what the member request presenter calls on its screen: loading the list, passing on
 * created or updated feeds, and closing.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface MemberRequestsView extends MvpView {

    void setListItems(List<BinderFeed> feeds);

    void close();

    void notifyItemsCreated(List<BinderFeed> newItems);

    void notifyItemsUpdated(List<BinderFeed> items);
}
