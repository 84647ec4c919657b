/*
 * Drives an editor for a single to-do and the flow that holds it. initialize must run before
 * onViewCreate: it subscribes to the event bus, starts an asynchronous flow lookup, builds the
 * to-do interactor and creates a binder object keyed by the entity's binder id. onViewCreate fills
 * the view with title, note, due date, mark, assignee, reminder and attachment count, then loads
 * the binder so member changes can refresh edit rights. The save and attachment methods turn user
 * edits into interactor calls and return early when isEditable is false. Copy and move go through
 * the view picking a target binder, which comes back as a bus event; cleanup releases the
 * interactors and unsubscribes.
 */
package com.belrazo.binder.ui.flow.todo;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import org.apache.commons.lang3.StringUtils;

import java.util.List;
import java.util.UUID;

public class TodoFlowEditorPresenterImpl extends MvpPresenterBase<TodoFlowEditorView, EntityBase>
        implements TodoProfileInteractor.OnTodoProfileCallback {

    private static final String TAG = "TodoFlowEditorPresenterImpl";
    /**
     * The to-do being edited, taken from the entity directly or from the flow. It stays null when
     * neither yields one, and then isEditable is false and most edits are ignored.
     */
    private BinderTodo todo;
    /**
     * Set only by fetch callbacks, and holds just an id and a binder id. The due date and
     * flow-interactor paths read it and do nothing while it is null.
     */
    private BinderFlow flow;
    private TodoProfileInteractor todoInteractor;
    /**
     * Bound at most once to flow by initFlowInteractor; removeAttachments uses it to delete flow
     * references.
     */
    private BinderFlowInteractor flowInteractor;
    /**
     * The object passed to initialize; its type selects the binder id, and its id is the item id
     * that fetchFlow sends.
     */
    private EntityBase entity;
    /**
     * Stored by copyOrMoveTo and read later in processEvent, once the target binder arrives, to
     * decide whether the copy is followed by a delete.
     */
    private boolean isMove;
    /**
     * Carries only the binder id set in initialize; canWrite and getBinderName read it.
     */
    protected BinderObject mBinderObject;
    /**
     * Loaded in onViewCreate; its member callbacks refresh the role-based view state.
     */
    protected BinderInteractor mBinderInteractor;

    @Override
    public void initialize(EntityBase data) {
        // Subscribing happens before the null check, so the presenter receives events even when
        // data is null; cleanup undoes it.
        BusProvider.getInstance().register(this);

        // With null data, no to-do, flow, interactors or binder object are created, so
        // onViewCreate only logs a warning and skips loading the binder.
        if (data == null) {
            return;
        }
        Log.i(TAG, "initialize: data={}", data);
        this.entity = data;
        // The callback stores the flow and binds the flow interactor once it is known. Errors are
        // ignored, which leaves flow null.
        fetchFlow(new Interactor.Callback<BinderFlow>() {
            @Override
            public void onCompleted(BinderFlow response) {
                flow = response;
                initFlowInteractor();
            }

            @Override
            public void onError(int i, String s) {

            }
        });

        if (entity instanceof BinderTodo) {
            todo = (BinderTodo) entity;
        } else {
            // This branch needs the flow field set by the fetch above. If the fetch has not
            // completed or found no flow, the flow field is still null here and no to-do is set.
            todo = flow != null ? flow.getTodo() : null;
        }

        // Any earlier to-do interactor is released before a new one is created.
        initTodoInteractor();
        // This does something only if the fetch above has already set flow; otherwise the fetch
        // callback binds it later.
        initFlowInteractor();

        // The id is empty for entity types other than comment, page, file or to-do, so later
        // binder loading uses an empty id.
        mBinderObject = new BinderObject();
        mBinderObject.setObjectId(getBinderId());
        mBinderInteractor = new BinderInteractorImpl();
    }

    /**
     * Pushes the to-do's fields into the view, then loads the binder so member updates can
     * recompute edit permissions.
     */
    @Override
    public void onViewCreate(TodoFlowEditorView view) {
        super.onViewCreate(view);

        if (todo == null) {
            Log.w(TAG, "onViewCreate: no base object");
        } else {
            // Title
            String name = todo.getName();
            Log.i(TAG, "onViewCreate: name={}", name);
            // Null or empty names become an empty string, so the view never receives null.
            if (StringUtils.isEmpty(name)) {
                mView.setTitle("");
            } else {
                mView.setTitle(name);
            }

            // Note
            String note = todo.getNote();
            Log.i(TAG, "onViewCreate: note={}", note);
            if (StringUtils.isEmpty(note)) {
                mView.setDescription("");
            } else {
                mView.setDescription(note);
            }

            // Due On
            if (flow != null) {
                long dueDate = flow.getDueDate();
                // A flow due date of 0 counts as unset. For example, with a flow due date of 0 and
                // a to-do due date of 1700000000000, the to-do's date is shown.
                if (dueDate == 0) {
                    dueDate = todo.getDueDate();
                }
                Log.i(TAG, "onViewCreate: dueDate={}", dueDate);
                if (mView != null) {
                    mView.setDueDate(dueDate);
                }
            }

            // Marked
            boolean marked = todo.isMarked();
            Log.i(TAG, "onViewCreate: marked={}", marked);
            mView.setMarked(marked);

            // Reuses selectAssignee so the initial display follows the same team and individual
            // naming rules as later picks.
            selectAssignee(todo.getAssignee());

            long remindOn = todo.getReminderTime();
            Log.i(TAG, "onViewCreate: remindOn={}", remindOn);
            mView.setRemindOn(remindOn);

            final List<BinderReference> attachments = todo.getReferences();
            // A second lookup runs here just to count attachments. The count is flow references
            // plus to-do references, so 2 and 3 give 5.
            fetchFlow(new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow response) {
                    int totalCount = 0;
                    // A successful fetch with no flow_id in the response passes null here, so
                    // only the to-do's own references are counted then.
                    List<FlowReference> references = response != null ? response.getReferences() : null;
                    if (references != null) {
                        totalCount += references.size();
                    }
                    if (attachments != null) {
                        totalCount += attachments.size();
                    }
                    if (mView != null) {
                        mView.setTotalAttachmentCount(totalCount);
                    }
                }

                // When the lookup fails, only the to-do's own references are counted; a null list
                // counts as 0.
                @Override
                public void onError(int i, String s) {
                    int totalCount = 0;

                    if (attachments != null) {
                        totalCount += attachments.size();
                    }
                    if (mView != null) {
                        mView.setTotalAttachmentCount(totalCount);
                    }
                }
            });

            // The flow side uses canWrite, which is true while no binder object exists.
            mView.updateViewsAfterRoleChange(isEditable(), canWrite());
        }

        // Non-null only when initialize got past its null-data check.
        if (mBinderObject != null) {
            mBinderInteractor.init(new BinderInteractor.OnBinderCallback() {
                @Override
                public void onBinderUpdated() {

                }

                @Override
                public void onBinderDeleted() {

                }

                @Override
                public void onBinderThumbnailUpdated() {

                }

                @Override
                public void onBinderUpToDate() {

                }

                @Override
                public void onBinderUpToDateFailed(int errorCode, String errorMessage) {

                }

                @Override
                public void onBinderLoadError(int errorCode, String errorMessage) {

                }

                @Override
                public void onBinderLoadFailed(int errorCode, String errorMessage) {

                }

                @Override
                public void onBinderLoadSuccess(boolean fromCache) {
                    // Members are subscribed only after the binder has loaded, and later member
                    // changes arrive through onBinderMembersUpdated.
                    mBinderInteractor.subscribeMembers(null);
                }

                @Override
                public void onBinderMembersCreated(List<BinderMember> members) {

                }

                @Override
                public void onBinderMembersUpdated(List<BinderMember> members) {
                    // Member changes can alter roles, so write access is read again from the
                    // binder interactor.
                    updateViewsAfterRoleChange(mBinderInteractor.canWrite());
                }

                @Override
                public void onBinderMembersDeleted(List<BinderMember> members) {

                }

                @Override
                public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

                }

                @Override
                public void onBinderMemberTyping(BinderMember member, long typingTime) {

                }
            });
            mBinderInteractor.load(mBinderObject.getObjectId(), null);
        }
    }

    /**
     * Supports comment, page, file and to-do entities. A null entity or any other type gives an
     * empty string, which fetchFlow then sends as the request object id.
     */
    private String getBinderId() {
        String binderId = "";
        if (entity != null) {
            if (entity instanceof BinderComment) {
                binderId = ((BinderComment) entity).getBinderId();
            } else if (entity instanceof BinderPage) {
                binderId = ((BinderPage) entity).getBinderId();
            } else if (entity instanceof BinderFile) {
                binderId = ((BinderFile) entity).getBinderId();
            } else if (entity instanceof BinderTodo) {
                binderId = ((BinderTodo) entity).getBinderId();
            }
        }
        return binderId;
    }

    @Override
    public void onTodoUpdated() {

    }

    /**
     * The interactor reports a deletion through this callback, and an open editor closes in
     * response.
     */
    @Override
    public void onTodoDeleted() {
        if (mView != null) {
            mView.closeView();
        }
    }

    @Override
    public void onTodoReminderUpdated() {
    }

    /**
     * Only one event id is handled, and its source is cast to UserBinder as the target binder. The
     * progress indicator shown at the start is hidden on each completion or error path inside the
     * copy callbacks.
     */
    @Subscribe
    public void processEvent(ActionEvent event) {
        // copy or move the to-do into the selected target binder
        if (event.getId() == 180) {
            showProgress();
            UserBinder targetBinder = (UserBinder) event.getSource();
            Log.i(TAG, "ACTION_TODO_COPY_MOVE: targetBinder={}", targetBinder);
            if (todoInteractor != null) {
                todoInteractor.copyTodo(targetBinder, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "copyTodo: success");
                        // The delete runs only after a successful copy, so a failed copy never
                        // removes the original. A failed delete after a good copy leaves the to-do
                        // in both binders.
                        if (isMove) {
                            todoInteractor.deleteTodo(new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "onCompleted called with: response = {}", response);
                                    hideProgress();
                                    if (mView != null) {
                                        // The view closes before the move message is shown.
                                        mView.closeView();
                                        mView.showMoveSuccessMessage();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    Log.e(TAG, "onError called with: errorCode = {}, message = {}",
                                            errorCode, errorMessage);
                                    hideProgress();
                                    showError(errorMessage);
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
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "copyTodo: errorCode = {}, message = {}", errorCode,
                                errorMessage);
                        hideProgress();
                        showError(errorMessage);
                    }
                });
            }
        }
    }

    /**
     * Interactors are released and set to null before unsubscribing, and later null checks in the
     * edit methods rely on this.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (todoInteractor != null) {
            todoInteractor.cleanup();
            todoInteractor = null;
        }
        if (mBinderInteractor != null) {
            mBinderInteractor.cleanup();
            mBinderInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    /**
     * The new interactor is bound to the current to-do with this presenter as its callback
     * receiver.
     */
    private void initTodoInteractor() {
        if (todoInteractor != null) {
            todoInteractor.cleanup();
        }
        if (todo != null) {
            todoInteractor = createTodoInteractor();
            todoInteractor.init(todo, this);
        }
    }

    /**
     * Package-private so subclasses in the same package can supply a different interactor.
     */
    TodoProfileInteractor createTodoInteractor() {
        return new TodoProfileInteractorImpl();
    }

    private void initFlowInteractor() {
        // The flow may still be null here if the fetch in initialize has not completed, so the
        // interactor is bound once the fetch has set the flow.
        if (flow == null || flowInteractor != null) {
            return;
        }
        flowInteractor = createFlowInteractor();
        flowInteractor.init(flow, null, null, null, null);
    }

    /**
     * Package-private so subclasses in the same package can supply a different flow interactor.
     */
    BinderFlowInteractor createFlowInteractor() {
        return new BinderFlowInteractorImpl();
    }


    @Override
    public void onActivitiesCreated(List<BinderFeed> list) {

    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> list) {

    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> list) {

    }

    @Override
    public void onCommentsCreated(List<BinderComment> list) {

    }

    @Override
    public void onCommentsUpdated(List<BinderComment> list) {

    }

    @Override
    public void onCommentsDeleted(List<BinderComment> list) {

    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> list) {

    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> list) {

    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> list) {

    }

    public BinderTodo getTodo() {
        return todo;
    }

    protected String getBinderName() {
        // Returns an empty string when no binder object exists.
        return mBinderObject != null ? mBinderObject.getName() : "";
    }

    /**
     * Save the new title and description
     *
     * @param title the new title
     */
    public void save(String title, List<String> tags, String description) {
        // Sends a field only when it changed. The title counts only when it is non-blank and
        // differs, tags go only with a title change, and the description counts whenever it
        // differs, including a change to null. For example, a title equal to the name with
        // description "x" against note "y" calls update(null, null, "x", -1L, ...). The interactor
        // is still called when nothing changed, with all three set to null.
        Log.i(TAG, "save: newTitle={}, newDescription={}", title, description);

        if (!isEditable()) {
            Log.i(TAG, "save: the to-do is already completed!");
            return;
        }

        if (todo == null) {
            Log.w(TAG, "save: no to-do object!");
            return;
        }

        // update title
        boolean updateTitle = false;
        if (StringUtils.isNotBlank(title)) {
            String name = todo.getName();
            if (!StringUtils.equals(title, name)) {
                updateTitle = true;
            }
        }

        // update description
        boolean updateDescription = false;
        String note = todo.getNote();
        if (!StringUtils.equals(description, note)) {
            updateDescription = true;
        }

        // Errors are shown to the user; success is only logged.
        if (todoInteractor != null) {
            todoInteractor.update(updateTitle ? title : null, updateTitle ? tags : null,
                    updateDescription ? description : null, -1L, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "save: success");
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            showError(errorMessage);
                        }
                    });
        }
    }

    /**
     * Save the new assignee
     *
     * @param assignee the new assignee
     */
    public void saveAssignee(UserObject assignee) {
        // A change is a clearing of an existing assignee, or a new assignee that is not equal to
        // the current one. Two nulls, or equal objects, make no call.
        Log.i(TAG, "saveAssignee: newAssignee={}", assignee);
        if (!isEditable()) {
            Log.i(TAG, "saveAssignee: the to-do is already completed!");
            return;
        }

        boolean isChanged = false;
        if (assignee == null && todo.getAssignee() != null) {
            isChanged = true;
        }
        if (assignee != null && !assignee.equals(todo.getAssignee())) {
            isChanged = true;
        }

        if (todoInteractor != null && isChanged) {
            todoInteractor.assignTo(assignee, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "saveAssignee: success");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "saveAssignee: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        } else {
            Log.i(TAG, "saveAssignee: assignee is not changed!");
        }
    }

    /**
     * The view picks the target binder, and the choice comes back later as a bus event that
     * processEvent handles using the stored flag.
     */
    public void copyOrMoveTo(boolean isMove) {
        Log.i(TAG, "copyOrMoveTo: isMove={}", isMove);
        this.isMove = isMove;
        if (mView != null) {
            mView.selectTargetBinder(isMove);
        }
    }

    /**
     * The callback only hides progress; closing the view is left to onTodoDeleted.
     */
    public void delete() {
        Log.i(TAG, "delete");
        if (todoInteractor != null) {
            showProgress();
            todoInteractor.deleteTodo(getCallbackWithHideProgressOnly(Void.class, TAG));
        }
    }

    /**
     * Exchange the priority status with the given status
     *
     * @param highPriority the expected status
     */
    public void savePriority(boolean highPriority) {
        // The to-do's marked flag is its high-priority state, and a request goes out only when the
        // value differs.
        Log.i(TAG, "savePriority: highPriority={}", highPriority);
        if (!isEditable()) {
            Log.i(TAG, "saveTitle: the to-do is already completed!");
            return;
        }
        if (todoInteractor != null && highPriority != todo.isMarked()) {
            todoInteractor.markFlagged(highPriority, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "savePriority: success");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "savePriority: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Save the new due date
     *
     * @param timeInMillis the new due date in millisecond
     */
    public void saveDueDate(long timeInMillis) {
        // Needs flow, which the fetch sets. A fresh flow interactor is built for each call instead
        // of the field, and no request is sent when the time equals the flow's current due date.
        Log.i(TAG, "saveDueDate: timeInMillis={}, mFlow={}", timeInMillis, flow);
        if (!isEditable()) {
            Log.i(TAG, "saveDueDate: the to-do is already completed!");
            return;
        }
        if (flow != null && timeInMillis != flow.getDueDate()) {
            BinderFlowInteractor flowInteractor = new BinderFlowInteractorImpl();
            flowInteractor.init(flow, null, null, null, null);
            flowInteractor.setDueDate(timeInMillis, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "saveDueDate: success");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "saveDueDate: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Save the new remind on
     *
     * @param timeInMillis the new remind on time in millisecond
     */
    public void saveRemindOn(Long timeInMillis) {
        // Compares against the to-do's current reminder time. An equal value, or no to-do
        // interactor, only logs a warning.
        Log.i(TAG, "saveRemindOn: timeInMillis={}", timeInMillis);
        if (!isEditable()) {
            Log.i(TAG, "saveRemindOn: the to-do is already completed!");
            return;
        }
        if (todoInteractor != null && timeInMillis != todo.getReminderTime()) {
            todoInteractor.setReminderMe(timeInMillis, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "saveRemindOn: success");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "saveRemindOn: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        } else {
            Log.w(TAG, "saveRemindOn: remind date is not changed!");
        }
    }

    /**
     * All entities go in one createReferences call, and errors are shown to the user.
     */
    public void addAttachments(List<EntityBase> addedAttachments) {
        Log.i(TAG, "addAttachments: addedAttachments={}", addedAttachments);

        if (!isEditable()) {
            Log.i(TAG, "saveTitle: the to-do is already completed!");
            return;
        }

        if (todoInteractor != null) {
            todoInteractor.createReferences(addedAttachments, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "onCompleted called with: response = {}", response);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode,
                            errorMessage);
                    showError(errorMessage);
                }
            });
        }
    }

    /**
     * Each element is routed by type: to-do references go through the to-do interactor and flow
     * references through the flow interactor, and other types are skipped. Each element sends its
     * own request. Flow references are skipped if the flow interactor is not bound yet.
     */
    public void removeAttachments(List<EntityBase> removedAttachments) {
        Log.i(TAG, "removeAttachments: removedAttachments={}", removedAttachments);
        if (!isEditable()) {
            Log.i(TAG, "removeAttachments: the to-do is already completed!");
            return;
        }
        if (removedAttachments == null || removedAttachments.isEmpty()) {
            return;
        }
        for (EntityBase attachment : removedAttachments) {
            if (BinderReference.class.isInstance(attachment)) {
                if (todoInteractor != null) {
                    todoInteractor.deleteReference((BinderReference) attachment,
                            new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "removeAttachments: success");
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    Log.e(TAG,
                                            "removeAttachments: errorCode={}, message={}",
                                            errorCode, errorMessage);
                                }
                            });
                }
            } else if (attachment instanceof FlowReference) {
                if (flowInteractor != null) {
                    flowInteractor.deleteReference((FlowReference) attachment,
                            new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "removeAttachments: success");
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    Log.e(TAG,
                                            "removeAttachments: errorCode={}, message={}",
                                            errorCode, errorMessage);
                                }
                            });
                }
            }

        }
    }

    /**
     * Team members show the team name. A BinderMember with an empty id leaves the displayed name
     * unchanged, and null clears it.
     */
    public void selectAssignee(UserObject assignee) {
        Log.i(TAG, "selectAssignee: member={}", assignee);
        if (assignee instanceof BinderMember) {
            if (!TextUtils.isEmpty(assignee.getId())) {
                BinderMember assigneeMember = (BinderMember) assignee;
                if (assigneeMember.isTeam()) {
                    mView.setAssigneeName(assigneeMember.getTeamName());
                } else {
                    mView.setAssigneeName(assignee.getName());
                }
            }
        } else if (assignee != null) {
            mView.setAssigneeName(assignee.getName());
        } else {
            mView.setAssigneeName("");
        }
    }

    /**
     * The to-do side comes from isEditable and the flow side from the caller.
     */
    protected void updateViewsAfterRoleChange(boolean isFlowEditable) {
        if (mView != null) {
            mView.updateViewsAfterRoleChange(isEditable(), isFlowEditable);
        }
    }

    /**
     * Defaults to true when there is no binder object.
     */
    protected boolean canWrite() {
        if (mBinderObject != null) {
            return mBinderObject.canWrite();
        } else {
            return true;
        }
    }

    /**
     * False when there is no to-do or it is completed, and every edit method checks this first.
     */
    private boolean isEditable() {
        return todo != null && !todo.isCompleted();
    }

    /**
     * Fetch the flow according the base object
     *
     * @param callback this callback will be invoked when the flow fetched
     */
    private void fetchFlow(final Interactor.Callback<BinderFlow> callback) {
        Log.i(TAG, "fetchFlow: mBaseObject={}", entity);
        if (entity == null) {
            Log.w(TAG, "fetchFlow: no entity!");
            if (callback != null) {
                callback.onError(404, "no item object");
            }
            return;
        }

        JsonRequest request = new JsonRequest("GET_FLOW_FROM_ITEMOBJECT");
        // Each request gets a fresh random UUID as its id.
        request.setRequestId(UUID.randomUUID().toString());
        String binderId = getBinderId();
        request.setObjectId(binderId);
        request.addDataItem("item_id", entity.getId());


        SdkFactory.getBinderSdk().sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String tag) {
                Log.i(TAG, "fetchFlow: response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderFlow object = null;

                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String flowId = data.stringValueWithKey("flow_id");
                        if (!StringUtils.isEmpty(flowId)) {
                            object = new BinderFlow();
                            object.setId(flowId);
                            // The binder id is read again when the response arrives, from the
                            // current entity.
                            object.setObjectId(getBinderId());
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(object);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }
}
