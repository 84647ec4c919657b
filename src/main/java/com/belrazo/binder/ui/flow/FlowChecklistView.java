/*
 * Lists the callbacks the flow checklist presenter uses to push loaded data, change notifications
 * and edit results to the screen.
 */
package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface FlowChecklistView extends MvpView {

    /**
     * Receives null for both arguments when the flow has no checklists.
     */
    void setChecklistAndTasks(BinderChecklist checklist, List<ChecklistTask> tasks);

    void notifyChecklistDeleted();

    void notifyChecklistUpdated();

    void notifyChecklistTaskAdded(List<ChecklistTask> tasks);

    void notifyChecklistTaskDeleted(List<ChecklistTask> tasks);

    void notifyChecklistTaskUpdated(List<ChecklistTask> tasks);

    void setTemplateData(ChecklistTemplate template);

    void onDeleteSuccess();

    /**
     * Called once per batch of counted edits, after the last answer arrives.
     */
    void onEditSuccess();

    void onEditFailed();

}
