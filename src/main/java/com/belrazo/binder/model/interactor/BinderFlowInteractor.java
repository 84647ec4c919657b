package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.UserObject;

import java.util.List;

public interface BinderFlowInteractor extends Interactor {

    /**
     * Each listener gets created, updated and deleted lists for its own kind of entity.
     * OnBinderFlowCallback adds events with no arguments for the flow itself.
     */
    void init(BinderFlow flow, OnBinderFlowCallback callback, OnFlowActivityCallback activityCallback,
              OnFlowChecklistCallback checklistCallback, OnChecklistTaskCallback taskCallback);

    void cleanup();

    void setFlagged(boolean isFlagged, Callback<Void> callback);

    void setBookmarked(boolean isBookmarked, Callback<Void> callback);

    /**
     * Times are passed as long values; this interface does not fix their unit.
     */
    void setReminderMe(long dueToTime, Callback<Void> callback);

    void setDueDate(long dueDate, Callback<Void> callback);

    void assignTo(UserObject toUser, Callback<Void> callback);

    /**
     * Unlike the other boolean setters, makeTodo also takes a message and mentions.
     */
    void makeTodo(boolean isCreateTodo, String message, List<String> mentions, Callback<Void> callback);

    void setCompleted(boolean isCompleted, Callback<Void> callback);

    /**
     * Checklists and tasks take attachment ids as a List of strings, while templates take their
     * items as a String array.
     */
    void createCheckList(String name, List<String> attachments, Callback<BinderChecklist> callback);

    void updateChecklist(BinderChecklist checklist, String name, List<String> attachments, Callback<Void> callback);

    void deleteChecklist(BinderChecklist checklist, Callback<Void> callback);

    void createChecklistTask(BinderChecklist checklist, String name, List<String> attachmentIds, Callback<Void> callback);

    /**
     * The checked state is passed together with name and attachments on every task update; there
     * is no separate method for checking a task.
     */
    void updateChecklistTask(ChecklistTask task, String name, List<String> attachmentIds, boolean isChecked,
                             Callback<Void> callback);

    /**
     * Deleting a task needs its checklist as well, while updating one needs only the task.
     */
    void deleteChecklistTask(BinderChecklist checklist, ChecklistTask task, Callback<Void> callback);

    /**
     * References are created from files and pages in one call but deleted one FlowReference at a
     * time.
     */
    void createReferences(List<BinderFile> fileList, List<BinderPage> pageList, Callback<Void> callback);

    void deleteReference(FlowReference reference, Callback<Void> callback);

    /**
     * Both upload methods take a local file path and a parent folder and yield the resulting
     * BinderReference.
     */
    void uploadResourceFile(BinderFolder parent, String srcFilePath, String name, Callback<BinderReference> callback);

    void uploadClipFile(BinderFolder parent, String srcFilePath, String name, Callback<BinderReference> callback);

    void createChecklistTemplate(String name, String[] items, Callback<Void> callback);

    void deleteChecklistTemplate(ChecklistTemplate template, Callback<Void> callback);

    void updateChecklistTemplate(ChecklistTemplate template, String name, String[] items, Callback<Void> callback);

    /**
     * Message edits and deletes take a BinderComment, so messages here are handled as comments on
     * the flow.
     */
    void sendTextMessage(String message, String toChatId, List<String> mentions, Callback<Void> callback);

    void sendVoiceMessage(String srcFilePath, long duration, Callback<Void> callback);

    void updateTextMessage(BinderComment comment, String message, String toChatId, List<String> mentions, Callback<Void> callback);

    void deleteTextMessage(BinderComment comment, Callback<Void> callback);

    void update(String subject, List<String> to, String toId, boolean todo, Callback<Void> callback);

    void subscribe(Callback<Void> callback);

    void subscribeChecklists(Callback<List<BinderChecklist>> callback);

    void subscribeChecklistTasks(BinderChecklist binderChecklist, Callback<List<ChecklistTask>> callback);

    void subscribeReferences(Callback<List<FlowReference>> callback);

    void subscribeChecklistTemplates(Callback<List<ChecklistTemplate>> callback);

    void subscribeActivities(Callback<List<BinderFeed>> callback);

    /**
     * Attachment events arrive as FlowReference lists; the other three events carry no data.
     */
    public interface OnBinderFlowCallback {
        void onFlowAttachmentsCreated(List<FlowReference> references);

        void onFlowAttachmentsDeleted(List<FlowReference> references);

        void onFlowAttachmentsUpdated(List<FlowReference> references);

        void onBinderFlowUpdated();

        void onBinderFlowDeleted();

        void onFlowTodoUpdated();
    }

    public interface OnFlowChecklistCallback {
        void onChecklistsCreated(List<BinderChecklist> checklists);

        void onChecklistsUpdated(List<BinderChecklist> checklists);

        void onChecklistsDeleted(List<BinderChecklist> checklists);
    }

    public interface OnFlowActivityCallback {
        void onActivitiesCreated(List<BinderFeed> activities);

        void onActivitiesUpdated(List<BinderFeed> activities);

        void onActivitiesDeleted(List<BinderFeed> activities);
    }


    /**
     * The task events carry only the task lists, with no checklist argument.
     */
    public interface OnChecklistTaskCallback {
        void onChecklistTasksCreated(List<ChecklistTask> tasks);

        void onChecklistTasksUpdated(List<ChecklistTask> tasks);

        void onChecklistTasksDeleted(List<ChecklistTask> tasks);
    }
}
