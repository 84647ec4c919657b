package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Todo attachments presenter implementation.
 */
public class TodoAttachmentsPresenterImpl extends MvpPresenterBase<TodoAttachmentsView, AbsTodo>
        implements TodoProfileInteractor.OnTodoProfileCallback, BinderFlowInteractor.OnBinderFlowCallback {
    private final static String TAG = "TodoAttachmentsPresenterImpl";

    private BinderFlowInteractor flowInteractor;
    private TodoProfileInteractor todoProfileInteractor;

    private BinderTodo todo;
    private BinderFlow flow;

    @Override
    public void initialize(AbsTodo view) {
        if (view instanceof BinderFlow) {
            flow = (BinderFlow) view;
            initFlowInteractor();
        } else if (view instanceof BinderTodo) {
            todo = (BinderTodo) view;
            initTodoProfileInteractor();
        }
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(TodoAttachmentsView view) {
        super.onViewCreate(view);
        refreshAttachments();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // With the interactors nulled, any later delete or reload call does nothing.
        if (todoProfileInteractor != null) {
            todoProfileInteractor.cleanup();
            todoProfileInteractor = null;
        }
        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    public void deleteAttachment(EntityBase attachment) {
        Log.i(TAG, "deleteAttachment: entity={}", attachment);
        if (flowInteractor != null && attachment instanceof FlowReference) {
            flowInteractor.deleteReference((FlowReference) attachment, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "deleteAttachment: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        } else if (todoProfileInteractor != null && attachment instanceof BinderReference) {
            todoProfileInteractor.deleteReference((BinderReference) attachment, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "deleteAttachment: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    // Todo profile callbacks

    @Override
    public void onActivitiesCreated(List<BinderFeed> list) {
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> list) {
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> list) {
    }

    /**
     * Each callback ignores the changes it is given and reloads the complete list.
     */
    @Override
    public void onAttachmentsCreated(List<BinderReference> list) {
        refreshAttachments();
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> list) {
        refreshAttachments();
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> list) {
        refreshAttachments();
    }

    @Override
    public void onTodoUpdated() {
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
    public void onTodoDeleted() {
    }

    @Override
    public void onTodoReminderUpdated() {
    }

    // Flow callbacks

    @Override
    public void onFlowAttachmentsCreated(List<FlowReference> list) {
        refreshAttachments();
    }

    @Override
    public void onFlowAttachmentsUpdated(List<FlowReference> list) {
        refreshAttachments();
    }

    @Override
    public void onFlowAttachmentsDeleted(List<FlowReference> list) {
        refreshAttachments();
    }

    @Override
    public void onFlowTodoUpdated() {
    }

    @Override
    public void onBinderFlowUpdated() {
    }

    @Override
    public void onBinderFlowDeleted() {
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Only this event id leads to a reload. Other ActionEvents are ignored.
        if (event.getId() == ActionEvent.ACTION_FLOW_ATTACHMENT_DELETE) {
            refreshAttachments();
        }
    }

    /**
     * The result replaces the whole list. For example, 3 references of which 1 has its original
     * file deleted give 2 rows. Null or empty results clear the list. On error, only a log line is
     * written and the view keeps its rows.
     */
    private void subscribeTodoAttachments() {
        if (todoProfileInteractor != null) {
            todoProfileInteractor.subscribeReferences(new Interactor.Callback<List<BinderReference>>() {
                @Override
                public void onCompleted(List<BinderReference> bindings) {
                    Log.i(TAG, "fetchTodoAttachments: success, attachments = {}", bindings);
                    List<EntityBase> files = new ArrayList<>();
                    if (bindings != null && !bindings.isEmpty()) {
                        for (BinderReference reference : bindings) {
                           if (!reference.isOriginalFileDeleted()) {
                              files.add(reference);
                           }
                        }
                    }
                    // If no view is attached, the loaded list is discarded.
                    if (mView != null) {
                        mView.showAttachmentList(files);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "fetchTodoAttachments: errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }

    private void subscribeFlowAttachments() {
        if (flowInteractor != null) {
            flowInteractor.subscribeReferences(new Interactor.Callback<List<FlowReference>>() {
                @Override
                public void onCompleted(List<FlowReference> flowReferences) {
                    Log.i(TAG, "fetchFlowAttachments: success");
                    List<EntityBase> files = new ArrayList<>();
                    if (flowReferences != null && !flowReferences.isEmpty()) {
                        for (FlowReference flowReference : flowReferences) {
                            if (!flowReference.isOriginalFileDeleted()) {
                                files.add(flowReference);
                            }
                        }
                    }
                    if (mView != null) {
                        mView.showAttachmentList(files);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "fetchFlowAttachments: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    private void refreshAttachments() {
        if (flow != null) {
            subscribeFlowAttachments();
        } else {
            subscribeTodoAttachments();
        }
    }

    /**
     * Package-private, so a subclass can return a different interactor. The same holds for
     * createFlowInteractor.
     */
    TodoProfileInteractor createTodoProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    private void initTodoProfileInteractor() {
        // Any earlier interactor is cleaned up before it is replaced.
        if (todoProfileInteractor != null) {
            todoProfileInteractor.cleanup();
        }
        todoProfileInteractor = createTodoProfileInteractor();
        todoProfileInteractor.init(todo, this);
    }

    BinderFlowInteractor createFlowInteractor() {
        return new BinderFlowInteractorImpl();
    }

    private void initFlowInteractor() {
        flowInteractor = createFlowInteractor();
        flowInteractor.init(flow, this, null, null, null);
    }
}
