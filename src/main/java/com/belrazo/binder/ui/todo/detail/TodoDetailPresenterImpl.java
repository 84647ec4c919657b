package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter is also the profile interactor's callback, since recreateProfileInteractor passes
 * this to init, so the onTodo, onAttachments and onActivities methods below receive its updates.
 */
public class TodoDetailPresenterImpl extends MvpPresenterBase<TodoDetailView, BinderTodo> implements TodoDetailPresenter, TodoProfileInteractor.OnTodoProfileCallback {

    private static final String TAG = TodoDetailPresenterImpl.class.getSimpleName();

    private BinderTodo todo;
    private TodoProfileInteractor profileInteractor;
    private BinderInteractor binderInteractor;
    private String binderId;
    private String todoId;
    private boolean moveAfterCopy;
    /**
     * Compared with the "arg_start_from_tag" event argument in processEvent; setStartFromTag
     * replaces this default of 2.
     */
    private int startFromTag = 2;  //default value

    @Override
    public void initialize(BinderTodo todo) {
        this.todo = todo;
        if (todo != null) {
            loadBinder();
        }
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(TodoDetailView view) {
        super.onViewCreate(view);
        // The binder-load callback may call loadAll again; recreateProfileInteractor replaces the
        // earlier interactor instead of adding a second one.
        if (todo != null) {
            loadAll();
        }
    }

    /**
     * Must run before loadReferences and loadActivities, which subscribe through
     * profileInteractor; the old instance is cleaned up before being overwritten.
     */
    private void recreateProfileInteractor() {
        if (profileInteractor != null) {
            profileInteractor.cleanup();
        }
        profileInteractor = createProfileInteractor();
        profileInteractor.init(todo, this);
    }

    private void refreshDetails() {
        if (mView != null) {
            mView.showTodoDetails(todo);
        }
    }

    /**
     * These package-private factories let a subclass swap the interactor implementations the
     * presenter builds.
     */
    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    BinderTodoListInteractor createTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    TodoProfileInteractor createProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    @Override
    public void cleanup() {
        // Both interactors are nulled after cleanup so a repeated cleanup skips them, and
        // unregistering stops further processEvent calls.
        super.cleanup();
        if (profileInteractor != null) {
            profileInteractor.cleanup();
            profileInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    private void loadAll() {
        // Order matters: the new profile interactor must exist before references and activities
        // subscribe on it.
        recreateProfileInteractor();
        refreshDetails();
        loadReferences();
        loadActivities();
    }

    @Override
    public void onDeleteClick() {
        Log.d(TAG, "onDeleteClick");
        if (mView != null) {
            mView.showDeleteConfirmDialog();
        }
    }

    @Override
    public void onCopyOrMove(boolean moveAfterCopy) {
        this.moveAfterCopy = moveAfterCopy;
        if (mView != null) {
            mView.showBinderSelectView();
        }
    }

    @Override
    public void deleteAttachment(BinderReference attach) {
        showProgress();
        profileInteractor.deleteReference(attach, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void setDueDate(long dueDate) {
        Log.d(TAG, "setDueDate called with: time = {}", dueDate);
        // An unchanged value returns early with no progress and no interactor call, e.g. picking
        // the current due date again does nothing.
        if (dueDate == todo.getDueDate()) {
            Log.i(TAG, "No update found and return now.");
            return;
        }
        showProgress();
        profileInteractor.setDueDate(dueDate, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void setRemindMe(long remindMe) {
        Log.d(TAG, "setRemindMe called with: time = {}", remindMe);
        if (remindMe == todo.getReminderTime()) {
            Log.i(TAG, "No update found and return now.");
            return;
        }
        showProgress();
        profileInteractor.setReminderMe(remindMe, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void completeTodo(boolean completed) {
        Log.d(TAG, "completeTodo called with: isCompleted = {}", completed);
        showProgress();
        profileInteractor.markCompleted(completed, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void flagTodo(boolean flag) {
        Log.d(TAG, "flagTodo called with: isFlag = {}", flag);
        showProgress();
        profileInteractor.markFlagged(flag, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void deleteTodo() {
        showProgress();
        profileInteractor.deleteTodo(getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void updateName(String name) {
        Log.d(TAG, "updateName called with: name = {}", name);
        showProgress();
        // Unlike the other actions, renaming uses its own callback that also shows the error
        // message on failure.
        profileInteractor.updateName(name, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    /**
     * Only onBinderLoadSuccess does work; every other binder event is ignored.
     */
    private class BinderCallbackImpl implements BinderInteractor.OnBinderCallback {

        @Override
        public void onBinderMemberTyping(BinderMember member, long time) {

        }

        @Override
        public void onBinderUpdated() {

        }

        @Override
        public void onBinderThumbnailUpdated() {

        }

        @Override
        public void onBinderLoadError(int errorCode, String errorMessage) {

        }

        @Override
        public void onBinderMembersCreated(List<BinderMember> members) {

        }

        @Override
        public void onBinderMembersDeleted(List<BinderMember> members) {

        }

        @Override
        public void onBinderMembersUpdated(List<BinderMember> members) {

        }

        @Override
        public void onBinderLoadSuccess(boolean allDone) {
            // When the todo's object id differs from its binder id, look up the binder's own todo
            // with the same sequence before loading profile/references/activities.
            Log.d(TAG, "onBinderLoadSuccess called with: upToDate = {}, binderId = {}", allDone, todo.getBinderId());
            if (!todo.getObjectId().equals(todo.getBinderId())) {
                Log.d(TAG, "Get the real binder todo now.");
                final BinderTodoListInteractor interactor = createTodoListInteractor();
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(todo.getBinderId());
                // The list interactor needs only the binder id, so a bare BinderObject carrying
                // that id is passed, with no callback.
                interactor.init(binderObject, null);
                interactor.retrieveAllTodoList(new Interactor.Callback<List<AbsTodo>>() {
                    @Override
                    public void onCompleted(List<AbsTodo> response) {
                        Log.d(TAG, "onCompleted called with: response = {}", response);
                        boolean founded           = false;
                        for (AbsTodo aTodo : response) {
                            if (aTodo instanceof BinderTodo) {
                                if (aTodo.getSequence() == todo.getSequence()) {
                                    todo = (BinderTodo) aTodo;
                                    founded = true;
                                    break;
                                }
                            }
                        }
                        // With no match, nothing is loaded and the screen stays without details;
                        // the failure is only logged.
                        if (founded) {
                            loadAll();
                        } else {
                            Log.e(TAG, "Can't find the real BinderTodo");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                    }
                });
            } else {
                loadAll();
            }
        }

        @Override
        public void onBinderUpToDate() {

        }

        @Override
        public void onBinderUpToDateFailed(int errorCode, String errorMessage) {

        }

        @Override
        public void onBinderDeleted() {

        }

        @Override
        public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

        }

        @Override
        public void onBinderLoadFailed(int i, String s) {

        }
    }

    private void loadBinder() {
        binderId = todo.getBinderId();
        todoId = todo.getId();
        // The load result arrives in BinderCallbackImpl.onBinderLoadSuccess, which leads to
        // loadAll.
        binderInteractor = createBinderInteractor();
        binderInteractor.init(new BinderCallbackImpl());
        binderInteractor.load(binderId, null);
    }

    private void loadReferences() {
        // Subscribing only while a view is attached; the result re-checks mView because it can
        // arrive after the view has gone.
        if (mView != null) {
            profileInteractor.subscribeReferences(new Interactor.Callback<List<BinderReference>>() {
                @Override
                public void onCompleted(List<BinderReference> response) {
                    Log.d(TAG, "onCompleted called with: response = {}", response);
                    if (mView != null) {
                        mView.showReferences(response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                    showError(message);
                }
            });
        }
    }

    private void loadActivities() {
        if (todo.isDeleted()) {
            return;
        }
        if (mView != null) {
            profileInteractor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> response) {
                    Log.d(TAG, "subscribeActivities - onCompleted called with: response = {}", response);
                    // Only the last feed and the total count reach the view, e.g. 5 feeds show the
                    // entry at index 4 with size 5. A null or empty list leaves the view
                    // untouched.
                    if (response != null && !response.isEmpty() && mView != null) {
                        BinderFeed latestFeed = response.get(response.size() - 1);
                        mView.showActivities(latestFeed, response.size());
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeActivities - onError called with: errorCode = {}, message = {}", errorCode, message);
                    showError(message);
                }
            });
        }
    }

    @Subscribe
    public void processEvent(ActionEvent event) {
        Bundle args = event.getArguments();
        // Events without the tag argument pass through. For example, with startFromTag 2 an event
        // tagged 3 is dropped.
        if (args != null && args.containsKey("arg_start_from_tag")) {
            int tag = args.getInt("arg_start_from_tag");
            if (tag != startFromTag) {
                //ignore this event
                return;
            }
        }

        switch (event.getId()) {
            case ActionEvent.ACTION_OPEN_TODO_DETAIL:
                todo = (BinderTodo) event.getTag();
                // Load todo binder info
                loadBinder();
                break;
            case ActionEvent.ACTION_CLOSE_TODO_DETAIL:
                // Closing cleans up the binder interactor but keeps the field and the bus
                // registration, so later events are still handled.
                if (binderInteractor != null) {
                    binderInteractor.cleanup();
                }
                if (mView != null) {
                    mView.onViewClosed();
                }
                break;
            case ActionEvent.ACTION_TODO_COPY_MOVE:
                showProgress();
                // The event source is the destination binder. Progress stays up through the copy
                // and, when moving, the delete, and is hidden at whichever step ends the chain.
                UserBinder binder = (UserBinder) event.getSource();
                profileInteractor.copyTodo(binder, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.d(TAG, "onCompleted called with: response = {}", response);
                        if (moveAfterCopy) {
                            profileInteractor.deleteTodo(new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.d(TAG, "onCompleted called with: response = {}", response);
                                    hideProgress();
                                    if (mView != null) {
                                        mView.hideTodoDetails();
                                        mView.showMoveSuccessMessage();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                                    hideProgress();
                                    showError(message);
                                }
                            });
                        } else {
                            hideProgress();
                            if (mView != null) {
                                mView.showCopySuccessMessage();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                        hideProgress();
                        showError(message);
                    }
                });
                break;
            case ActionEvent.ACTION_TODO_ADD_ATTACHMENT:
                // Each DecoratedFile is unwrapped to its source before upload. A null or empty
                // list does nothing.
                List<DecoratedFile> decoratedFiles = (List<DecoratedFile>) event.getSource();
                if (decoratedFiles != null && !decoratedFiles.isEmpty()) {
                    List files = new ArrayList<>(decoratedFiles.size());
                    for (DecoratedFile file : decoratedFiles) {
                        files.add(file.getSource());
                    }

                    // No progress is shown and success only logs; the attachment list is redrawn
                    // through loadReferences when the attachment callbacks below fire.
                    profileInteractor.createReferences(files, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.d(TAG, "onCompleted called with: response = {}", response);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                            showError(message);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onTodoUpdated() {
        Log.d(TAG, "onTodoUpdated");
        refreshDetails();
    }

    @Override
    public void onTodoDeleted() {
        Log.d(TAG, "onTodoDeleted");
        if (mView != null) {
            mView.hideTodoDetails();
        }
        ActionEvent ae = new ActionEvent(ActionEvent.ACTION_TODO_DELETED);
        if (todo != null) {
            Bundle bundle = new Bundle();
            bundle.putString("ItemId", todoId);
            bundle.putString("BinderId", binderId);
            ae.setArguments(bundle);
        }
        BusProvider.getInstance().post(ae);
    }

    @Override
    public void onTodoReminderUpdated() {
        Log.d(TAG, "onTodoReminderUpdated");
        refreshDetails();
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> attachments) {
        Log.d(TAG, "onFlowAttachmentsUpdated called with: attachments = {}", attachments);
        // Each attachment change re-subscribes and redraws the full list instead of merging the
        // given items; the two methods below do the same.
        loadReferences();
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> attachmentIds) {
        Log.d(TAG, "onFlowAttachmentsDeleted called with: attachments = {}", attachmentIds);
        loadReferences();
    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> references) {
        Log.d(TAG, "onFlowAttachmentsCreated called with: attachments = {}", references);
        loadReferences();
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> feeds) {
        Log.d(TAG, "onActivitiesUpdated called with: feeds = {}", feeds);
        loadActivities();
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> feedIds) {
        Log.d(TAG, "onActivitiesDeleted called with: feeds = {}", feedIds);
        loadActivities();
    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> feeds) {
        Log.d(TAG, "onActivitiesCreated called with: feeds = {}", feeds);
        loadActivities();
    }

    /**
     * Comment changes are not shown on this screen.
     */
    @Override
    public void onCommentsUpdated(List<BinderComment> comments) {

    }

    @Override
    public void onCommentsDeleted(List<BinderComment> comments) {

    }

    @Override
    public void onCommentsCreated(List<BinderComment> comments) {

    }

    @Override
    public void setStartFromTag(int tag) {
        startFromTag = tag;
    }
}
