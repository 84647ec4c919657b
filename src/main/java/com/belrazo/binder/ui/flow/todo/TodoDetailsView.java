package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.flow.FlowDetailsView;

/**
 * <p>
 * The class for defining todo details view interface.
 */
public interface TodoDetailsView extends FlowDetailsView {
    void updateUI();

    void selectTargetBinder(boolean isMove);

    void closeView();

    void showCopySuccessMessage();

    void onBinderDataReady(BinderTodo binderTodo);

    void setReminderDate(long date);

    void showMoveSuccessMessage();
}
