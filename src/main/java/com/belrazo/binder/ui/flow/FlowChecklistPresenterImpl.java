/*
 * Connects a checklist screen to a flow's checklists, tasks and templates by forwarding user edits
 * to a flow interactor and routing its results back to the view. initialize creates and configures
 * the interactor and registers on the event bus; onViewCreate then loads the checklists and the
 * template list, and cleanup releases all of it. Edits made through the shared edit callback are
 * counted in pendingCount, so the view hears one success or failure for a whole batch. Change
 * notifications from the interactor arrive through the implemented callback interfaces and are
 * passed on to the view.
 */
package com.belrazo.binder.ui.flow;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.DecorateChecklistTask;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FlowChecklistPresenterImpl extends MvpPresenterBase<FlowChecklistView, BinderFlow>
        implements BinderFlowInteractor.OnChecklistTaskCallback, BinderFlowInteractor.OnFlowChecklistCallback, FlowChecklistPresenter {

    private static final String TAG = FlowChecklistPresenterImpl.class.getSimpleName();
    /**
     * Set only by initialize when it is given a non-null flow, then handed to the interactor.
     */
    private BinderFlow flow;
    /**
     * The checklist on screen, taken as the last entry of the subscribed list; change
     * notifications are matched against this instance.
     */
    private BinderChecklist currentChecklist;
    /**
     * Stays null when initialize got no flow and after cleanup, so every action method guarded by
     * it does nothing in that state.
     */
    private BinderFlowInteractor interactor;
    /**
     * Filled once the template subscription answers; stays null if it fails, and templateExists
     * then treats every name as new.
     */
    private List<ChecklistTemplate> templates;

    // Number of edit operations still waiting for their callback
    private AtomicInteger pendingCount = new AtomicInteger(0);

    @Override
    public void cleanup() {
        super.cleanup();
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        currentChecklist = null;
        templates = null;
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void completedChecklistTask(final DecorateChecklistTask checklistTask, boolean isCompleted) {
        if (interactor != null) {
            showProgress();
            interactor.updateChecklistTask(checklistTask.getTask(), null, null, isCompleted, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    hideProgress();
                    Log.e(TAG, "completedChecklistTask onError: errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    public void createCheckList(String checklistName, List<String> mentionIds, final List<DecorateChecklistTask> tasks) {
        if (interactor != null) {
            showProgress();
            interactor.createCheckList(checklistName, mentionIds, new Interactor.Callback<BinderChecklist>() {
                @Override
                public void onCompleted(BinderChecklist checklist) {
                    if (tasks == null || tasks.isEmpty()) {
                        hideProgress();
                        if (mView != null) {
                            mView.onEditSuccess();
                        }
                    } else {
                        createChecklistTasks(checklist, tasks);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "createCheckList errorCode = {}, message = {}", errorCode, errorMsg);
                    hideProgress();
                }

            });
        }

        // Runs as soon as the create request is issued, without waiting for its result, and still
        // runs when the interactor is null.
        saveTemplateFromTasks(checklistName, tasks);
    }

    @Override
    public void createSubTask(BinderChecklist checklist, String subTaskName, List<String> mentionIds) {
        if (interactor != null) {
            showProgress();
            interactor.createChecklistTask(checklist, subTaskName, mentionIds, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void ret) {
                    hideProgress();
                }

                @Override
                public void onError(int i, String s) {
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void deleteChecklist(final BinderChecklist checklist) {
        // Shows no progress indicator; a failure is only logged.
        if (interactor != null && checklist != null) {
            interactor.deleteChecklist(checklist, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (mView != null) {
                        mView.onDeleteSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "deleteChecklist errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    public void deleteChecklistTask(BinderChecklist checklist, final DecorateChecklistTask checklistTask) {
        if (interactor != null) {
            showProgress();
            // This raises pendingCount itself, so its callback stays balanced whether it is called
            // directly or as part of an edit batch.
            pendingCount.incrementAndGet();
            interactor.deleteChecklistTask(checklist, checklistTask.getTask(), getEditCallback());
        }
    }

    /**
     * Shared by every counted edit. Example: a rename, two new tasks and one delete raise the
     * count to 4, and the first three answers lower it to 3, 2 and 1. The fourth lowers it to 0,
     * which hides progress and calls onEditSuccess or onEditFailed according to that last answer
     * only. Earlier errors show a message but do not change the final call.
     */
    protected Interactor.Callback getEditCallback() {
        return new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                if (pendingCount.decrementAndGet() <= 0) {
                    hideProgress();
                    if (mView != null) {
                        mView.onEditSuccess();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                showError(errorMsg);
                if (pendingCount.decrementAndGet() <= 0) {
                    hideProgress();
                    if (mView != null) {
                        mView.onEditFailed();
                    }
                }
            }
        };
    }

    @Override
    public void onChecklistTasksCreated(List<ChecklistTask> tasks) {
        Log.i(TAG, "onChecklistTasksCreated");
        if (mView != null) {
            mView.notifyChecklistTaskAdded(tasks);
        }
    }

    @Override
    public void onChecklistTasksDeleted(List<ChecklistTask> tasks) {
        Log.i(TAG, "onChecklistTasksDeleted");
        if (mView != null) {
            mView.notifyChecklistTaskDeleted(tasks);
        }
    }

    @Override
    public void onChecklistTasksUpdated(List<ChecklistTask> tasks) {
        Log.i(TAG, "onChecklistTasksUpdated");
        if (mView != null) {
            mView.notifyChecklistTaskUpdated(tasks);
        }
    }

    @Override
    public void onChecklistsCreated(List<BinderChecklist> checklists) {
        Log.i(TAG, "onChecklistsCreated");
        if (currentChecklist == null) {
            reload();
        }
    }

    @Override
    public void onChecklistsDeleted(List<BinderChecklist> checklists) {
        Log.i(TAG, "onChecklistsDeleted");
        for (BinderChecklist checklist : checklists) {
            if (checklist == currentChecklist) {
                if (mView != null) {
                    mView.notifyChecklistDeleted();
                }
            }
        }
    }

    @Override
    public void onChecklistsUpdated(List<BinderChecklist> checklists) {
        Log.i(TAG, "onChecklistsUpdated");
        for (BinderChecklist checklist : checklists) {
            if (checklist == currentChecklist) {
                if (mView != null) {
                    mView.notifyChecklistUpdated();
                }
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case ActionEvent.ACTION_CHECKLIST_TEMPLATE_SELECT:
                ChecklistTemplate selectedTemplate = (ChecklistTemplate) event.getSource();
                if (mView != null && selectedTemplate != null) {
                    mView.setTemplateData(selectedTemplate);
                }
                break;
        }
    }

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
    }

    @Override
    public void reload() {
        Log.i(TAG, "reload");
        loadChecklists();
    }

    @Override
    public void updateCheckListAndSubTask(BinderChecklist checklist, String checklistName,
                                          List<String> metionIds, List<DecorateChecklistTask> createdTasks,
                                          List<DecorateChecklistTask> modifyTask, List<DecorateChecklistTask> deleteTask) {
        if (checklist == null) {
            return;
        }
        // This dereferences checklist, which the guard above ensures is present.
        if (!TextUtils.equals(checklist.getName(), checklistName)) {
            pendingCount.incrementAndGet();
            updateChecklistInfo(checklist, checklistName, metionIds);
        }
        if (createdTasks != null && !createdTasks.isEmpty()) {
            for (DecorateChecklistTask createdTask : createdTasks) {
                pendingCount.incrementAndGet();
                createChecklistTask(checklist, createdTask);
            }
        }
        if (modifyTask != null && !modifyTask.isEmpty()) {
            for (DecorateChecklistTask task : modifyTask) {
                pendingCount.incrementAndGet();
                updateChecklistTask(task);
            }
        }
        if (deleteTask != null && !deleteTask.isEmpty()) {
            for (DecorateChecklistTask task : deleteTask) {
                deleteChecklistTask(checklist, task);
            }
        }

        // When nothing changed, no callback will arrive, so success is reported here directly.
        if (pendingCount.get() == 0 && mView != null) {
            mView.onEditSuccess();
        }
    }

    @Override
    public void updateChecklistTask(DecorateChecklistTask checklistTask) {
        if (interactor != null) {
            showProgress();
            interactor.updateChecklistTask(checklistTask.getTask(), checklistTask.getTaskName(), checklistTask.getMentionedUserIds(), checklistTask.isCompleted(), getEditCallback());
        }
    }

    /**
     * Progress stays visible until the tasks of the chosen checklist arrive, because
     * loadChecklistTasks hides it. An empty or null list clears the view with nulls.
     */
    private void loadChecklists() {
        Log.i(TAG, "subscribeChecklists");
        if (interactor != null) {
            showProgress();
            interactor.subscribeChecklists(new Interactor.Callback<List<BinderChecklist>>() {
                @Override
                public void onCompleted(List<BinderChecklist> checklists) {
                    if (checklists != null && !checklists.isEmpty()) {
                        currentChecklist = checklists.get(checklists.size() - 1);
                        loadChecklistTasks(currentChecklist);
                    } else {
                        hideProgress();
                        if (mView != null) {
                            mView.setChecklistAndTasks(null, null);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "subscribeChecklists errorCode = {}, message = {}", errorCode, errorMsg);
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void initialize(BinderFlow initParam) {
        // Registration happens before the null check, so cleanup always has a registration to undo
        // even when no flow was given.
        BusProvider.getInstance().register(this);

        if (initParam == null) {
            return;
        }

        flow = initParam;

        interactor = createInteractor();
        interactor.init(flow, null, null, this, this);
    }

    @Override
    public void onViewCreate(FlowChecklistView view) {
        super.onViewCreate(view);
        mView = view;
        // Needs mView to be set first, since the load result is delivered to the view. A template
        // load error is ignored, which leaves templates null.
        loadChecklists();

        if (interactor != null) {
            interactor.subscribeChecklistTemplates(new Interactor.Callback<List<ChecklistTemplate>>() {
                @Override
                public void onCompleted(List<ChecklistTemplate> checklistTemplates) {
                    FlowChecklistPresenterImpl.this.templates = checklistTemplates;
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    /**
     * The only place the interactor is built; a subclass in this package can return a different
     * one.
     */
    BinderFlowInteractor createInteractor() {
        return new BinderFlowInteractorImpl();
    }

    private void loadChecklistTasks(final BinderChecklist checklist) {
        Log.i(TAG, "subscribeChecklistTasks");
        if (interactor != null) {
            showProgress();
            interactor.subscribeChecklistTasks(checklist, new Interactor.Callback<List<ChecklistTask>>() {

                @Override
                public void onCompleted(List<ChecklistTask> checklistTasks) {
                    hideProgress();
                    if (mView != null) {
                        mView.setChecklistAndTasks(checklist, checklistTasks);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "subscribeChecklistTasks errorCode = {}, message = {}", errorCode, errorMsg);
                    hideProgress();
                }
            });
        }
    }

    private void updateChecklistInfo(BinderChecklist checklist, String checklistName, List<String> metionIds) {
        if (interactor != null) {
            showProgress();
            interactor.updateChecklist(checklist, checklistName, metionIds, getEditCallback());
        }
    }

    private void createChecklistTasks(BinderChecklist checklist, List<DecorateChecklistTask> tasks) {
        // Raises pendingCount once per task, so the creation callbacks close the batch together.
        if (checklist == null || tasks == null || tasks.isEmpty()) {
            return;
        }

        for (DecorateChecklistTask task : tasks) {
            pendingCount.incrementAndGet();
            createChecklistTask(checklist, task);
        }

    }

    private void createChecklistTask(BinderChecklist checklist, DecorateChecklistTask checklistTask) {
        if (interactor != null) {
            showProgress();
            interactor.createChecklistTask(checklist, checklistTask.getTaskName(), checklistTask.getMentionedUserIds(), getEditCallback());
        }
    }

    /**
     * Saves the checklist's name and task names as a new template unless the name is empty or a
     * template with that name is already loaded. For example, tasks named A and B give the array
     * [A, B], and with no tasks the array is null.
     */
    private void saveTemplateFromTasks(String templateName, List<DecorateChecklistTask> tasks) {
        if (TextUtils.isEmpty(templateName)) {
            return;
        }

        if (templateExists(templateName)) {
            return;
        }

        String[] taskNameArray = null;
        if (tasks != null && !tasks.isEmpty()) {
            taskNameArray = new String[tasks.size()];
            for (int i = 0; i < tasks.size(); i++) {
                taskNameArray[i] = tasks.get(i).getTaskName();
            }
        }

        createChecklistTemplate(templateName, taskNameArray);
    }

    private void createChecklistTemplate(String templateName, String[] taskNameArray) {
        if (interactor != null) {
            interactor.createChecklistTemplate(templateName, taskNameArray, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * Compares names exactly with the null-safe TextUtils.equals and only checks templates already
     * loaded, so it answers false before that load finishes.
     */
    private boolean templateExists(String templateName) {
        if (templates == null) {
            return false;
        }

        for (ChecklistTemplate template : templates) {
            if (TextUtils.equals(template.getName(), templateName)) {
                return true;
            }
        }

        return false;
    }

}
