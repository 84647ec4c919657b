/*
 * Defines what the binders search view asks of its presenter: a keyword search, a search inside
 * one binder, and starting a conversation.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface BindersResultPresenter extends MvpPresenter<BindersResultView, Void> {

    void search(String keyword);

    void searchInBinder(UserBinder userBinder);

    void startConversation(String userId, String userId2);

}
