package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.DecorateChecklistTask;

import java.util.List;

/**
 * Presenter side of a flow's checklist screen: creates, edits and deletes the checklist and its
 * tasks.
 */
public interface FlowChecklistPresenter extends MvpPresenter<FlowChecklistView, BinderFlow> {

    void completedChecklistTask(DecorateChecklistTask checklistTask, boolean isCompleted);

    void createCheckList(String checklistName, List<String> mentionIds, List<DecorateChecklistTask> tasks);

    void createSubTask(BinderChecklist checklist, String subTaskName, List<String> mentionIds);

    void deleteChecklist(BinderChecklist checklist);

    void deleteChecklistTask(BinderChecklist checklist, DecorateChecklistTask checklistTask);

    void reload();

    void updateCheckListAndSubTask(BinderChecklist checklist, String checklistName, List<String> mentionIds,
                                   List<DecorateChecklistTask> createdTasks, List<DecorateChecklistTask> modifyTasks,
                                   List<DecorateChecklistTask> deleteTasks);

    void updateChecklistTask(DecorateChecklistTask checklistTask);
}
