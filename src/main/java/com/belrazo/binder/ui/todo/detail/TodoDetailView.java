package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TodoDetailView extends MvpView {

    /**
     * Called when the presenter handles ACTION_CLOSE_TODO_DETAIL.
     */
    void onViewClosed();

    void showTodoDetails(BinderTodo todo);

    void showReferences(List<BinderReference> attachments);

    /**
     * The presenter passes the newest feed entry and the total number of feeds.
     */
    void showActivities(BinderFeed feed, int size);

    void showDeleteConfirmDialog();

    void hideTodoDetails();

    void showBinderSelectView();

    void showCopySuccessMessage();

    void showMoveSuccessMessage();
}
