/*
 * Contract for the detail view of one to-do: init binds the to-do and a callback for pushed
 * changes, and the other methods edit the to-do or its comments and attachments. Each edit reports
 * back through its own Callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;

import java.util.List;

public interface TodoProfileInteractor extends Interactor {
    /**
     * Pushed changes grouped by kind: the to-do itself, comments, attachments as BinderReference
     * and activities as BinderFeed. Each collection is reported as created, updated or deleted
     * lists.
     */
    interface OnTodoProfileCallback {
        void onTodoUpdated();
        void onTodoReminderUpdated();
        void onTodoDeleted();

        void onCommentsCreated(List<BinderComment> added);
        void onCommentsDeleted(List<BinderComment> deleted);
        void onCommentsUpdated(List<BinderComment> updated);

        void onAttachmentsCreated(List<BinderReference> added);
        void onAttachmentsUpdated(List<BinderReference> updated);
        void onAttachmentsDeleted(List<BinderReference> deleted);

        void onActivitiesCreated(List<BinderFeed> added);
        void onActivitiesUpdated(List<BinderFeed> updated);
        void onActivitiesDeleted(List<BinderFeed> deleted);
    }

    /**
     * Binds the to-do that the other methods act on.
     */
    void init(BinderTodo todo, OnTodoProfileCallback callback);

    void cleanup();

    void updateName(String name, Callback<Void> callback);

    void updateNote(String note, Callback<Void> callback);

    void markCompleted(boolean completed, Callback<Void> callback);

    void markFlagged(boolean flagged, Callback<Void> callback);

    /**
     * The due date and reminder time are passed as long values.
     */
    void setDueDate(long dueDate, Callback<Void> callback);

    void setReminderMe(long remindAt, Callback<Void> callback);

    void deleteTodo(Callback<Void> callback);

    void assignTo(UserObject userTo, Callback<Void> callback);

    void copyTodo(UserBinder userBinder, Callback<Void> callback);

    /**
     * Combines name, assignee ids, note and reminder time in one call, where the single-field
     * methods above change one value each.
     */
    void update(String todoName, List<String> memberIdTo, String note, long remindAt, Callback<Void> callback);

    /**
     * Comments carry text, attachment ids, a meet session key and a reminder time; on success the
     * created comment is returned.
     */
    void createComment(String content, List<String> attachmentIds, String meetSessionKey, long remindAt, Callback<BinderComment> callback);
    void updateComment(BinderComment comment, String content, List<String> attachmentsIds, Callback<Void> callback);
    void deleteComment(BinderComment comment, Callback<Void> callback);

    /**
     * Each subscribe method takes a Callback for a list of that kind; later changes are reported
     * through OnTodoProfileCallback.
     */
    void subscribeComments(Callback<List<BinderComment>> callback);

    void subscribeActivities(Callback<List<BinderFeed>> callback);

    void subscribeReferences(Callback<List<BinderReference>> callback);

    void createReferences(List<EntityBase> references, Callback<Void> callback);

    void deleteReference(BinderReference reference, Callback<Void> callback);
}
