/*
 * Wraps a ChecklistTask for editing in a list. It holds an editable copy of the task's name and
 * completed flag, plus a row type marking a normal, added or deleted row. initTask snapshots the
 * task's values and setTaskName and setCompleted change the copies. isChanged compares the copies
 * against the task to tell whether an edit is pending.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.ChecklistTask;

import java.util.List;

public class DecorateChecklistTask {
    public static final int TYPE_TASK_NORMAL = 0;
    public static final int TYPE_TASK_ADD = 1;
    public static final int TYPE_TASK_DELETE = 2;
    private ChecklistTask task;
    private int type = TYPE_TASK_NORMAL;
    private String taskName;
    private boolean completed = false;
    private List<String> mentionedUserIds;

    public static DecorateChecklistTask wrap(ChecklistTask task) {
        return new DecorateChecklistTask(task);
    }

    public DecorateChecklistTask() {

    }

    public DecorateChecklistTask(int type) {
        this.type = type;
    }

    public DecorateChecklistTask(ChecklistTask task) {
        initTask(task);
    }

    public List<String> getMentionedUserIds() {
        return mentionedUserIds;
    }

    public ChecklistTask getTask() {
        return task;
    }

    public String getTaskName() {
        return taskName == null ? "" : taskName;
    }

    public int getType() {
        return type;
    }

    /**
     * The task must not be null; calling this again re-snapshots the name and flag, dropping
     * earlier edits.
     */
    public void initTask(ChecklistTask task) {
        this.task = task;
        this.taskName = task.getName();
        this.completed = task.isCompleted();
    }

    /**
     * Needs a task set first. The name comparison is null-aware, so a null name on both sides
     * counts as unchanged.
     */
    public boolean isChanged() {
        boolean changed = !TextUtils.equals(this.taskName, getTask().getName())
                || this.completed != getTask().isCompleted();
        return changed;
    }

    /**
     * With a task present this reads the task's own flag, not the edited copy; the copy shows only
     * for rows built without a task.
     */
    public boolean isCompleted() {
        return task != null ? task.isCompleted() : this.completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setMentionedUserIds(List<String> mentionedUserIds) {
        this.mentionedUserIds = mentionedUserIds;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setType(int type) {
        this.type = type;
    }
}
