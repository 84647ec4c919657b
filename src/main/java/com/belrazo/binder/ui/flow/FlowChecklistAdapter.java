/*
 * Backs a RecyclerView of checklist task wrappers, each row showing a completion checkbox, an
 * indicator icon and the task name as either static text or a mention-aware editor. Hosts switch
 * rows between edit mode and normal mode and set whether names may be edited; row edits flow back
 * through OnViewsClickListener as completion toggles and renamed tasks. The task list is shared by
 * the mutators and the view holders, and only setEditMode refreshes the view, so callers of add,
 * addAll, setData, remove and update must notify the adapter themselves. getAddTasks and
 * getUpdateTasks filter the same list by task type.
 */
package com.belrazo.binder.ui.flow;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.vo.DecorateChecklistTask;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FlowChecklistAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Null until the first add, addAll or setData; getDataCount and both filter methods treat null
     * as an empty list.
     */
    private List<DecorateChecklistTask> tasks;
    private MentionedPeopleAdapter mentionAdapter;

    /**
     * editMode hides the checkbox and shows the indicator icon; editable decides whether
     * uncompleted task names get the editor.
     */
    private boolean editMode = false;
    private boolean editable;
    private OnViewsClickListener listener;

    /**
     * Callbacks for row edits; both receive the wrapper, not the underlying ChecklistTask.
     */
    public interface OnViewsClickListener {
        void onUpdateTaskName(DecorateChecklistTask task, String taskName);

        void onCompletedTask(DecorateChecklistTask task, boolean complete);
    }

    public FlowChecklistAdapter(OnViewsClickListener listener, MentionedPeopleAdapter adapter) {
        this.listener = listener;
        this.mentionAdapter = adapter;
    }

    public void add(DecorateChecklistTask task) {
        if (tasks == null) {
            tasks = new ArrayList<>();
        }
        tasks.add(task);
    }

    /**
     * When no list exists yet, the given list itself becomes the backing store, so later add or
     * remove calls also change the caller's list.
     */
    public void addAll(List<DecorateChecklistTask> newTasks) {
        if (tasks == null) {
            tasks = newTasks;
        } else {
            tasks.addAll(newTasks);
        }
    }

    /**
     * Keeps only type-1 wrappers with a non-empty name; for example, type-1 tasks named "A" and ""
     * yield a one-item list. A new list is built on each call.
     */
    public List<DecorateChecklistTask> getAddTasks() {
        List<DecorateChecklistTask> addTasks = new ArrayList<>();
        if (tasks != null) {
            for (DecorateChecklistTask task : tasks) {
                if (task.getType() == 1
                        && !TextUtils.isEmpty(task.getTaskName())) {
                    addTasks.add(task);
                }
            }
        }

        return addTasks;
    }

    protected int getDataCount() {
        return tasks != null ? tasks.size() : 0;
    }

    /**
     * Valid positions run from 0 to getItemCount() - 1; with three tasks, position 3 or -1 returns
     * null, and with no list every position does because the count is 0.
     */
    public DecorateChecklistTask getItem(int position) {
        if (position < 0 || position > (getItemCount() - 1)) {
            return null;
        }

        return tasks.get(position);
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    /**
     * Collects changed wrappers whose type is neither 1 nor 2, in a new list on each call.
     */
    public List<DecorateChecklistTask> getUpdateTasks() {
        List<DecorateChecklistTask> updateTasks = new ArrayList<>();
        if (tasks != null) {
            for (DecorateChecklistTask task : tasks) {
                if (task.getType() != 1
                        && task.getType() != 2
                        && task.isChanged()) {
                    updateTasks.add(task);
                }
            }
        }

        return updateTasks;
    }

    /**
     * Matches by identity on the wrapped ChecklistTask, not equals; returning right after the list
     * removal means the iterator is never advanced over the modified list.
     */
    public boolean remove(ChecklistTask Task) {
        if (tasks != null && !tasks.isEmpty() && Task != null) {
            Iterator<DecorateChecklistTask> checkTaskIter = tasks.iterator();
            while (checkTaskIter.hasNext()) {
                DecorateChecklistTask outerTask = checkTaskIter.next();
                if (outerTask.getTask() == Task) {
                    tasks.remove(outerTask);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the list reference without copying or notifying.
     */
    public void setData(List<DecorateChecklistTask> newTasks) {
        this.tasks = newTasks;
    }

    /**
     * Rebinds every row so each picks up the new checkbox and indicator visibility.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Takes effect only at the next bind, since no notify call follows.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * initTask refreshes the first wrapper holding this exact ChecklistTask instance; an unmatched
     * task is ignored.
     */
    public void update(ChecklistTask checklistTask) {
        if (tasks != null && !tasks.isEmpty() && checklistTask != null) {
            for (DecorateChecklistTask task : tasks) {
                if (task.getTask() == checklistTask) {
                    task.initTask(checklistTask);
                    break;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int i) {
        baseViewHolder.onBindViewHolder(i);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View emptyView = layoutInflater.inflate(R.layout.mx_item_flow_check_list, viewGroup, false);

        return new TaskViewHolder(emptyView);
    }

    /**
     * Identity-based like the overload above; returning at once stops the for-each before it
     * continues over the list it just changed.
     */
    public boolean remove(DecorateChecklistTask checklistTask) {
        if (tasks != null && !tasks.isEmpty() && checklistTask != null) {
            for (DecorateChecklistTask task : tasks) {
                if (task == checklistTask) {
                    tasks.remove(checklistTask);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the item at position but returns null when it is of type 1, so callers only get back
     * items of other types; an out-of-range position removes nothing and returns null.
     */
    public DecorateChecklistTask remove(int position) {
        DecorateChecklistTask item = null;
        if (position >= 0 && position < tasks.size()) {
            item = tasks.remove(position);
            if (item.getType() == 1) {
                item = null;
            }
        }
        return item;
    }

    /**
     * One row; its child views are looked up once per inflated view and reused across binds.
     */
    class TaskViewHolder extends BaseViewHolder {
        private AutoMentionedTextView taskNameEditor;
        private TextView taskNameText;
        private CheckBox checkBox;
        private final ImageView indicatorView;

        public TaskViewHolder(View itemView) {
            super(itemView);
            taskNameEditor = itemView.findViewById(R.id.ed_task_name);
            checkBox = itemView.findViewById(R.id.chk_task);
            taskNameText = itemView.findViewById(R.id.tv_task_name);
            indicatorView = itemView.findViewById(R.id.iv_task_indication);
            // Hidden by default; each bind shows it only in edit mode.
            indicatorView.setVisibility(View.GONE);
        }

        @Override
        public void onItemClick(View v, int position) {
        }

        @Override
        public void onBindViewHolder(int position) {
            // Copied into a final local so the click listener below can capture it.
            final int pos = position;

            final DecorateChecklistTask task = tasks.get(position);
            checkBox.setVisibility(editMode ? View.GONE : View.VISIBLE);
            checkBox.setEnabled(editable);
            indicatorView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            //update task indication icon
            if (task.isCompleted()) {
                indicatorView.setImageResource(R.drawable.ic_todo_xs);
                indicatorView.setColorFilter(OrgBranding.getInstance().getDisabledColorFilter());
            } else {
                indicatorView.setImageResource(R.drawable.ic_cb_inactive);
                indicatorView.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            }

            // Row-level editability: a completed task stays read-only even when the adapter is
            // editable, and is shown as plain text instead of the editor.
            boolean editable = FlowChecklistAdapter.this.editable && (!task.isCompleted());
            if (editable) {
                taskNameEditor.setVisibility(View.VISIBLE);
                taskNameText.setVisibility(View.GONE);
                taskNameText.setFocusableInTouchMode(true);
            } else {
                taskNameEditor.setVisibility(View.GONE);
                taskNameText.setVisibility(View.VISIBLE);
                taskNameText.setFocusable(false);
            }
            // Both views get the name so switching their visibility never shows stale text.
            taskNameText.setText(task.getTaskName());
            taskNameEditor.setText(task.getTaskName());

            checkBox.setChecked(task.isCompleted());
            // Completed tasks are struck through; the flag is OR-ed in or masked out so other
            // paint flags are kept.
            if (task.isCompleted()) {
                taskNameEditor.setPaintFlags(taskNameEditor.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                taskNameText.setPaintFlags(taskNameEditor.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                taskNameEditor.setPaintFlags(taskNameEditor.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                taskNameText.setPaintFlags(taskNameEditor.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DecorateChecklistTask task = tasks.get(pos);
                    if (listener != null && !editMode) {
                        listener.onCompletedTask(task, !checkBox.isChecked());
                    }
                }
            });

            // A CheckBox toggles before its click listener runs, so isChecked() here is the state
            // after the click, reported for the wrapper captured at bind time.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCompletedTask(task, checkBox.isChecked());
                    }
                }
            });

            // Records editMode as it was at this bind; the focus listener reads it back to decide
            // whether to notify.
            taskNameEditor.setTag(editMode);

            taskNameEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On focus loss an empty name restores the old one in both views, an unchanged
                    // name does nothing, and a new name is stored on the wrapper and shown,
                    // reaching onUpdateTaskName only when the row was bound outside edit mode.
                    // Renaming "Buy" to "Buy milk" with the tag false calls the listener with "Buy
                    // milk".
                    if (!hasFocus) {
                        String newName = taskNameEditor.getText().toString();
                        String oldName = task.getTaskName();
                        if (TextUtils.isEmpty(newName)) {
                            taskNameEditor.setText(oldName);
                            taskNameText.setText(oldName);
                        } else {
                            if (!TextUtils.equals(newName, oldName)) {
                                task.setTaskName(newName);
                                if (!((Boolean) taskNameEditor.getTag()) && listener != null) {
                                    listener.onUpdateTaskName(task, newName);
                                }
                                taskNameText.setText(newName);
                            }
                        }
                    }
                }
            });

            // Forwards long presses from the name views to the row, so the row's long-click
            // handling fires whichever child was pressed; returning true marks the event consumed.
            taskNameText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemView.performLongClick();
                    return true;
                }
            });

            taskNameEditor.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemView.performLongClick();
                    return true;
                }
            });

            //set the mention list
            taskNameEditor.setAdapter(mentionAdapter);
            // Each typed filter string goes to the shared mention adapter so its suggestions
            // follow the text; with no adapter, filtering is skipped.
            taskNameEditor.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence s) {
                    if (mentionAdapter != null) {
                        mentionAdapter.setFilterString(s.toString());
                    }
                }
            });
        }
    }
}
