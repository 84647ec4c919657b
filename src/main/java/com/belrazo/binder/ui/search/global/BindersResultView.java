/*
 * Callbacks through which the binders results presenter reports to its screen: lists of matching
 * binders, hits inside one binder split into feeds, pages, files and to-dos, failures tagged with
 * their keyword and binder, and requests to open a conversation.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface BindersResultView extends MvpView {

    void onSearchRequestSuccess(List<UserBinder> binderList, String keyword, boolean loading);

    void onSearchRequestFailed(int errCode, String errMsg, String keyword);

    void onBinderSearchRequestSuccess(List<BinderFeed> feedList, List<BinderPage> pageList,
            List<BinderFile> fileList, List<BinderTodo> todoList, UserBinder binder, String keyword);

    void onBinderSearchRequestFailed(int errCode, String errMsg,
            UserBinder binder, String keyword);

    void startConversation(String id, String name);
}
