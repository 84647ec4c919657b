package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TodoCommentsPresenterImpl extends MvpPresenterBase<TodoCommentsView, BinderTodo>
        implements TodoProfileInteractor.OnTodoProfileCallback, TodoCommentsPresenter {
    private static final String TAG = "TodoCommentsPresenterImpl";
    private BinderTodo todo;
    private TodoProfileInteractor interactor;

    /**
     * Empty until the first activity load; the onActivities* callbacks may run before that load.
     */
    private List<BinderFeed> feeds = new ArrayList<>();

    @Override
    public void createComment(final String comment) {
        Log.i(TAG, "createComment called with: comment = {}", comment);

        // The callback only hides progress; the shown list changes only when the load or an
        // onActivities* callback reports feeds.
        interactor.createComment(comment, null, null, 0L, getCallbackWithHideProgressOnly(BinderComment.class, TAG, false));
    }

    @Override
    public void deleteComment(final BinderComment comment) {
        Log.i(TAG, "deleteComment() called with: comment = [" + comment + "]");
        interactor.deleteComment(comment, getCallbackWithHideProgressOnly(Void.class, TAG, false));

    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> list) {
        Log.i(TAG, "onActivitiesCreated called with: mFeeds = {}", list);

        feeds.addAll(list);
        refreshActivities();
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> list) {
        Log.i(TAG, "onActivitiesDeleted called with: mFeeds = {}", list);

        // removeAll matches by BinderFeed equality, so only feeds equal to the reported ones are
        // dropped.
        feeds.removeAll(list);
        refreshActivities();
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> list) {
        Log.i(TAG, "onActivitiesUpdated called with: mFeeds = {}", list);

        // Replacement is remove then add, so equal feeds already present are dropped first and
        // none appear twice; updated feeds move to the end here, but the adapter re-sorts by
        // creation time, so display order is unaffected.
        feeds.removeAll(list);
        feeds.addAll(list);
        refreshActivities();
    }

    /**
     * Attachment and comment changes are only logged; the list shows comments only through feeds
     * of the comment type.
     */
    @Override
    public void onAttachmentsCreated(List<BinderReference> list) {
        Log.i(TAG, "onAttachmentsCreated called with: attachments = {}", list);

    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> list) {
        Log.i(TAG, "onAttachmentsDeleted called with: attachments = {}", list);

    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> list) {
        Log.i(TAG, "onAttachmentsUpdated called with: attachments = {}", list);

    }

    @Override
    public void onCommentsCreated(List<BinderComment> list) {
        Log.i(TAG, "onCommentsCreated called with: comments = {}", list);

    }

    @Override
    public void onCommentsDeleted(List<BinderComment> list) {
        Log.i(TAG, "onCommentsDeleted called with: comments = {}", list);

    }

    @Override
    public void onCommentsUpdated(List<BinderComment> list) {
        Log.i(TAG, "onCommentsUpdated called with: comments = {}", list);

    }

    @Override
    public void onTodoDeleted() {

    }

    @Override
    public void onTodoReminderUpdated() {

    }

    @Override
    public void onTodoUpdated() {

    }

    @Override
    public void updateComment(final BinderComment comment, final String text) {
        Log.i(TAG, "updateComment() called with: comment = [" + comment + "], text = [" + text + "]");

        interactor.updateComment(comment, text, null, getCallbackWithHideProgressOnly(Void.class, TAG, false));

    }


    private void refreshActivities() {
        if (null != mView) {
            // Passes this same list object; the adapter copies it before sorting, so the order
            // here is left as is.
            mView.showActivities(feeds);
        }
    }

    BinderObject buildBinderObject() {
        BinderObject object = new BinderObject();
        object.setObjectId(todo.getBinderId());
        return object;
    }

    /**
     * Package-private, so a subclass in the same package can supply a different interactor.
     */
    TodoProfileInteractor createInteractor() {
        return new TodoProfileInteractorImpl();
    }

    @Override
    public void initialize(final BinderTodo todo) {
        this.todo = todo;
        interactor = createInteractor();
        interactor.init(this.todo, this);
    }

    @Override
    public void onViewCreate(final TodoCommentsView view) {
        super.onViewCreate(view);
        // Progress stays visible until the load completes or fails.
        showProgress();
        interactor.subscribeActivities(new Interactor.Callback() {
            public void onActivitiesLoaded(List<BinderFeed> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                hideProgress();
                // When the view is already gone the response is dropped and the list keeps its
                // earlier contents.
                if (mView != null) {
                    // The load replaces any earlier contents.
                    feeds.clear();
                    feeds.addAll(response);
                    refreshActivities();
                }
            }

            @Override
            public void onCompleted(Object response) {
                // Unchecked cast: the response must be a list of BinderFeed.
                onActivitiesLoaded((List<BinderFeed>) response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                showError(message);
            }
        });

        // Members are fetched and sent right after the subscription is requested, without waiting
        // for the load.
        final List<BinderMember> members = buildBinderObject().getMembers(false);
        if (null != mView) {
            mView.setMentionedMemberList(members);
        }

    }

}
