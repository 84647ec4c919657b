package com.belrazo.binder.ui.flow.todo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnTodoProfileCallback so that the interactor, once given this presenter in
 * initTodoInteractor, can report to-do, attachment, reminder and comment changes back through the
 * on* methods below.
 */
public class TodoDetailsPresenterImpl extends AbsFlowDetailsPresenter<TodoDetailsView, BinderTodo> implements
        TodoProfileInteractor.OnTodoProfileCallback {

    /**
     * Null until initFlowInteractor runs, and replaced on every re-initialisation, so a null check
     * here is how each action tells whether the screen is ready.
     */
    private TodoProfileInteractor todoInteractor;
    /**
     * Set by copyOrMoveTo and read only when a copy succeeds in processEvent, because the
     * ActionEvent that triggers the copy carries only the target binder, not the mode.
     */
    private boolean isMove;
    private static final String TAG = TodoDetailsPresenterImpl.class.getSimpleName();
    /**
     * When true, mBaseObject may not be the binder's own BinderTodo instance, so
     * onBinderLoadSuccess looks the real one up by sequence before initialising.
     */
    private boolean fromMyTodoList = false;

    @Override
    public void assignTo(UserObject newAssignee) {
        Log.i(TAG, "assignTo: newAssignee={}, mBaseObject={}", newAssignee, mBaseObject);

        if (todoInteractor == null || mBaseObject == null) {
            Log.i(TAG, "assignTo: assignee is not changed!");
            return;
        }

        // A change is either clearing an existing assignee or setting one that is not equal to the
        // current one; for example, current null and new null gives false, current A and new null
        // gives true, and current A and new A gives false, so no request is sent.
        boolean isChanged = (newAssignee == null && mBaseObject.getAssignee() != null) ||
                (newAssignee != null && !newAssignee.equals(mBaseObject.getAssignee()));
        Log.i(TAG, "assignTo: changed={}", isChanged);
        if (isChanged) {
            // The outcome is only logged; nothing is shown to the user from this method.
            todoInteractor.assignTo(newAssignee, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "assignTo: success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "assignTo: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void completeTodo(final boolean isCompleted) {
        Log.i(TAG, "completeTodo: isCompleted={}", isCompleted);

        // Progress is shown before the interactor check, so with no interactor nothing later hides
        // it.
        showProgress();
        if (todoInteractor != null) {
            todoInteractor.markCompleted(isCompleted, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (mView != null) {
                        mView.hideProgress();
                    }
                    // Posted only on success: id 188 when marking completed, 189 when reopening,
                    // tagged with mBaseObject so bus subscribers know which to-do changed.
                    ActionEvent event = new ActionEvent(isCompleted ? 188 : 189);
                    event.setTag(mBaseObject);
                    BusProvider.getInstance().post(event);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "completeTodo: errorCode={}, message={}", errorCode, message);
                    if (mView != null) {
                        mView.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Only starts a copy or move: the view lets the user pick a binder, and the copy itself
     * happens when the ActionEvent with id 180 reaches processEvent.
     */
    public void copyOrMoveTo(boolean isMove) {
        Log.i(TAG, "copyOrMoveTo: isMove={}", isMove);
        this.isMove = isMove;
        if (mView != null) {
            mView.selectTargetBinder(isMove);
        }
    }


    /**
     * flag this todo
     *
     * @param isFlag true if want flag this todo
     */
    @Override
    public void flagTodo(boolean isFlag) {
        Log.i(TAG, "flagTodo: isFlag={}", isFlag);
        showProgress();
        if (todoInteractor != null) {
            todoInteractor.markFlagged(isFlag, getCallbackWithHideProgressOnly(Void.class, TAG));
        }
    }

    /**
     * Merges files and then pages into one reference list and sends it in a single
     * createReferences call; for example, 2 files and 1 page give 3 references in that order. The
     * result is only logged, and the screen is refreshed from onAttachmentsCreated.
     */
    @Override
    protected void createAttachments(List<BinderFile> imageFileItemList, List<BinderPage> imageItemList) {
        if (todoInteractor != null) {
            List<EntityBase> refs = new ArrayList<>();
            if (imageFileItemList != null && !imageFileItemList.isEmpty()) {
                for (BinderFile binderFile : imageFileItemList) {
                    refs.add(binderFile);
                }
            }
            if (imageItemList != null && !imageItemList.isEmpty()) {
                for (BinderPage binderPage : imageItemList) {
                    refs.add(binderPage);
                }
            }

            // Reached when both lists are null or empty, so no empty request is sent.
            if (refs.isEmpty()) {
                Log.e(TAG, "Todo createAttachments refs can not be null");
                return;
            }

            todoInteractor.createReferences(refs, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "Todo createAttachments onCompleted called with: response = {}", response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Todo createAttachments onError called with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Does not close the screen itself; closing happens in onTodoDeleted when the interactor
     * reports the deletion.
     */
    public void delete() {
        Log.i(TAG, "delete");

        if (todoInteractor != null) {
            showProgress();
            todoInteractor.deleteTodo(getCallbackWithHideProgressOnly(Void.class, TAG));
        }
    }

    public void deleteTodoAttachment(BinderReference attachment) {
        Log.i(TAG, "deleteTodoAttachment: attachment={}", attachment);

        // Shows progress through mView directly rather than through showProgress, and does so even
        // when there is no interactor to call.
        if (mView != null) {
            mView.showProgress();
        }

        if (todoInteractor != null) {
            todoInteractor.deleteReference(attachment, getCallbackWithHideProgressOnly(Void.class, TAG));
        }
    }

    public void deleteTodoComment(BinderFeed binderFeed) {
        // A null feed is ignored; otherwise the comment to delete is taken from the feed's
        // getTodoComment.
        if (binderFeed == null) {
            return;
        }
        todoInteractor.deleteComment(binderFeed.getTodoComment(), new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "Todo deleteComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Todo deleteComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> references) {
        Log.i(TAG, "onAttachmentsCreated: attachments={}", references);
        if (mView != null) {
            mView.updateUI();
        }
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> references) {
        Log.i(TAG, "onAttachmentsDeleted: attachments={}", references);
        if (mView != null) {
            mView.updateUI();
        }
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> references) {
        Log.i(TAG, "onAttachmentsUpdated: attachments={}", references);
        if (mView != null) {
            mView.updateUI();
        }
    }

    /**
     * Call back after binder is loaded.
     *
     * @param success true if loading is successful. Otherwise, failed to load binder data.
     */
    @Override
    public void onBinderLoadSuccess(boolean success) {
        // The base class runs first so its own state is set before the to-do is resolved.
        super.onBinderLoadSuccess(success);

        if (fromMyTodoList) { // if from my todo list, retrieve the real binder todo object from todo list.
            // A separate list interactor is bound to a bare BinderObject carrying only the to-do's
            // binder id and given a null callback, since it is used here only to fetch the list
            // once.
            final BinderTodoListInteractor todoListInteractor = new BinderTodoListInteractorImpl();
            BinderObject binderObj = new BinderObject();
            binderObj.setObjectId(mBaseObject.getBinderId());
            todoListInteractor.init(binderObj, null);
            todoListInteractor.retrieveAllTodoList(new Interactor.Callback<List<AbsTodo>>() {
                @Override
                public void onCompleted(List<AbsTodo> response) {
                    Log.i(TAG, "onCompleted called with: response = {}", response);
                    boolean foundTodo = false;
                    for (AbsTodo t : response) {
                        if (t instanceof BinderTodo) {
                            BinderTodo binderTodo = (BinderTodo) t;
                            // Non-BinderTodo entries are skipped and the first sequence match
                            // wins; for example, with a base sequence of 7 and listed to-dos 3 and
                            // 7, the second replaces mBaseObject.
                            if (binderTodo.getSequence() == mBaseObject.getSequence()) {
                                foundTodo = true;
                                mBaseObject = binderTodo;
                                break;
                            }
                        }
                    }
                    if (foundTodo) {
                        initFlowInteractor();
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
            initFlowInteractor();
        }
    }


    @Override
    public void onTodoDeleted() {
        if (mView != null) {
            mView.closeView();
        }
    }

    @Override
    public void onTodoReminderUpdated() {
        if (mView != null) {
            // The callback carries no value, so the date shown is read from
            // mBaseObject.getReminderTime().
            mView.setReminderDate(mBaseObject.getReminderTime());
        }
    }

    @Override
    public void onTodoUpdated() {
        if (mView != null) {
            mView.updateHeaderView();
            mView.updateUI();
        }
    }

    /**
     * handle the copy/move action event
     *
     * @param actionBarEvent
     */
    @Subscribe
    public void processEvent(ActionEvent actionBarEvent) {
        // Otto calls this for every posted ActionEvent once the presenter is registered on the
        // bus; only id 180 is handled and all others are ignored.
        if (actionBarEvent.getId() == 180) {
            showProgress();
            // The poster must put the selected UserBinder in the event's source, or this cast
            // fails.
            final UserBinder targetBinder = (UserBinder) actionBarEvent.getSource();
            Log.i(TAG, "ACTION_TODO_COPY_MOVE: targetBinder={}", targetBinder);
            if (todoInteractor == null) {
                return;
            }
            todoInteractor.copyTodo(targetBinder, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "copyTodo: success");
                    // A move is a copy followed by deleting the original, and the delete is sent
                    // only after the copy succeeds. If the copy fails the original is untouched,
                    // and if the delete fails the copy remains and the error is shown.
                    if (isMove) {
                        /**
                         * delete current todo
                         */
                        todoInteractor.deleteTodo(new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                Log.i(TAG, "onCompleted called with: response = {}", response);
                                hideProgress();
                                if (mView != null) {
                                    // The view is closed before the success message is shown,
                                    // because the to-do it displayed is gone.
                                    mView.closeView();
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
                    Log.e(TAG, "copyTodo: errorCode = {}, message = {}", errorCode, message);
                    hideProgress();
                    showError(message);
                }
            });

        }
    }

    @Override
    public void sendTextMessage(String message, List<String> atUsers) {
        if (todoInteractor != null) {
            // A text comment is sent with a null file and a zero duration.
            todoInteractor.createComment(message, atUsers, null, 0L, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment response) {
                    Log.i(TAG, "Todo createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Todo createComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void sendVoiceMessage(String localFile, long duration, String binderId) {
        if (todoInteractor != null) {
            // A voice comment is sent with a null text and no mentions, carrying only the local
            // file and its duration.
            todoInteractor.createComment(null, null, localFile, duration, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment response) {
                    Log.i(TAG, "Todo createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Todo createComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void setDueDate(long dueDate) {
        TodoProfileInteractor todoProfileInteractor = todoInteractor;
        if (todoProfileInteractor != null) {
            todoProfileInteractor.setDueDate(dueDate, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setDueDate errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Read only in onBinderLoadSuccess, so it must be set before the binder finishes loading to
     * have any effect.
     */
    public void setFromMytodoList(boolean fromMytodoList) {
        this.fromMyTodoList = fromMytodoList;
    }

    /**
     * The to-do the screen was opened with; its binder is loaded when the view is created.
     */
    public void setBaseObject(BinderTodo todo) {
        mBaseObject = todo;
    }

    /**
     * set remind me for this todo
     *
     * @param date the remind date for this todo.
     */
    @Override
    public void setRemindMe(long date) {
        Log.i(TAG, "setRemindMe: timeInMillis={}", date);
        if (todoInteractor != null) {
            todoInteractor.setReminderMe(date, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "setRemindMe: success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setRemindMe: errorCode={}, message={}", errorCode, message);
                }
            });
        } else {
            // Reached only when the interactor is not ready; the date itself is never compared.
            Log.w(TAG, "setRemindMe: remind date is not changed!");
        }
    }

    public void updateTodoComment(BinderFeed binderFeed, String newMessage, List<String> atUsers) {
        // A null feed is ignored; the new text and mentions are applied to the feed's
        // getTodoComment.
        if (binderFeed == null) {
            return;
        }
        todoInteractor.updateComment(binderFeed.getTodoComment(), newMessage, atUsers, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "Todo updateTodoComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Todo updateTodoComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void updateTodoDes(String newDes) {
        TodoProfileInteractor todoProfileInteractor = todoInteractor;
        if (todoProfileInteractor != null) {
            // Success does nothing here; any screen refresh depends on the interactor's
            // onTodoUpdated callback.
            todoProfileInteractor.updateNote(newDes, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateNote errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void updateTodoName(String newName, List<String> tags) {
        TodoProfileInteractor todoProfileInteractor = todoInteractor;
        if (todoProfileInteractor != null) {
            todoProfileInteractor.updateName(newName, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateName errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void uploadFile(BinderFolder binderFolder, String resourceFileName) {
        // TextUtils.isEmpty treats both null and an empty path as missing.
        if (TextUtils.isEmpty(resourceFileName)) {
            Log.e(TAG, "uploadFile path is null");
            return;
        }
        if (mFileImportInteractor != null) {
            File file = new File(resourceFileName);
            // The upload name is the last path segment from File.getName, for example "b.pdf" for
            // "/sdcard/a/b.pdf". The value returned by uploadResourceFile is handed to the
            // inherited handleCreateFileResponse.
            handleCreateFileResponse(mFileImportInteractor.uploadResourceFile(null,
                    resourceFileName, file.getName(), true, new Interactor.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile response) {
                            Log.i(TAG, "uploadResourceFile onCompleted");

                            if (mView != null) {
                                mView.dismissLargerFileAlertDialog();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "uploadResourceFile onError(), errorCode={}, message={}", errorCode, message);

                            // The large-file dialog is dismissed on both outcomes, and on failure
                            // it is dismissed before the error dialog appears.
                            if (mView != null) {
                                mView.dismissLargerFileAlertDialog();
                            }
                            if (mView != null) {
                                mView.showUploadFileErrorDialog(errorCode, message);
                            }
                        }
                    }));
        }
    }

    @Override
    public void onCommentsCreated(List<BinderComment> binderComments) {

    }

    @Override
    public void onCommentsDeleted(List<BinderComment> binderComments) {

    }

    @Override
    public void onCommentsUpdated(List<BinderComment> binderComments) {

    }

    private void initFlowInteractor() {
        if (mView != null) {
            mView.onBinderDataReady(mBaseObject);
        }
        initTodoInteractor();
        subscribeTodoActivities();
    }

    private void initTodoInteractor() {
        // Any earlier interactor is cleaned up before being replaced, so a repeated binder load
        // does not leave two sets of subscriptions.
        if (mBaseObject != null) {
            if (todoInteractor != null) {
                todoInteractor.cleanup();
            }
            todoInteractor = subscribeChecklists();
            // Passing this registers the presenter for OnTodoProfileCallback events; references
            // are subscribed with a null callback, so their changes arrive only through
            // onAttachments*.
            todoInteractor.init(mBaseObject, this);
            todoInteractor.subscribeReferences(null);
        } else {
            Log.w(TAG, "initTodoInteractor: no base object!");
        }
    }

    private void subscribeTodoActivities() {
        if (todoInteractor != null) {
            // Each delivered feed list replaces the view's list data; errors are ignored.
            todoInteractor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> response) {
                    if (mView != null) {
                        mView.setListData(response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }
    
    @Override
    public void onViewCreate(TodoDetailsView view) {
        super.onViewCreate(view);
    }

    @Override
    public void cleanup() {
        // Base cleanup runs first, then only the interactor's own cleanup; the field is not
        // cleared.
        super.cleanup();
        // Only the subscriptions end; the interactor is kept, so a move whose copy answers after
        // the screen is left still deletes the original.
        if (todoInteractor != null) {
            todoInteractor.cleanup();
        }
    }
    
    TodoProfileInteractor subscribeChecklists() {
        return new TodoProfileInteractorImpl();
    }

}
