/*
 * Display operations a to-do editor offers: setters for each field, closing, choosing a copy or
 * move target, success messages, and toggles for editing and role-based editability.
 */
package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.ui.base.MvpView;

public interface TodoFlowEditorView extends MvpView {
    void setTitle(String title);

    void setDescription(String description);

    void setAssigneeName(String assigneeName);

    void setDueDate(long dueDate);

    void setMarked(boolean marked);

    void setRemindOn(long remindOn);

    void setTotalAttachmentCount(int totalAttachmentCount);

    void closeView();

    void selectTargetBinder(boolean isMove);

    void showMoveSuccessMessage();

    void showCopySuccessMessage();

    void enableEditing(boolean enable);

    void updateViewsAfterRoleChange(boolean isTodoEditable, boolean isFlowEditable);
}
