/*
 * Binds a to-do into the shared flow-details header, copying its completion, priority, due date,
 * name, assignee, reminder, creator, creation time, note and attachment count into the base
 * class's views. Editing is allowed only while the user can write and the to-do is not completed.
 * When the title field loses focus, an empty title posts a "title is required" alert instead of
 * saving, and a changed title goes to the action listener's onUpdateTodoName. That focus handling
 * also sets mIsEditorMode, which makes onBindViewHolder skip position 0 while the title is being
 * edited.
 */
package com.belrazo.binder.ui.flow.todo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class TodoFlowViewHolder extends BaseFlowDetailsViewHolder<BinderTodo> implements View.OnClickListener {
    private final static String logTag = TodoFlowViewHolder.class.getSimpleName();

    public TodoFlowViewHolder(Context context, View itemView, BaseFlowDetailsViewHolder.OnItemClickListener actionListener) {
        // Passes vertical = false, so the base constructor gets true as its last flag (!false).
        this(context, itemView, actionListener, false);
    }

    public TodoFlowViewHolder(Context context, View itemView, BaseFlowDetailsViewHolder.OnItemClickListener actionListener, boolean vertical) {
        // A to-do's thread binds its flow's to-do rows (the checklist among them), as a pure to-do's does.
        super(context, itemView, actionListener, vertical, !vertical);
        initTodoViews(itemView);
        if (null != mTodoOwnerLayout) mTodoOwnerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean canEdit() {
        // Nothing bound means no editing, and a completed to-do is read-only even for a user who
        // can write.
        return mCanWrite && mBaseObject != null && !mBaseObject.isCompleted();
    }

    @Override
    protected long getDueDate() {
        // The base class's due date wins, and 0 is treated as unset. For example, base 0 and to-do
        // 5000 gives 5000, while base 3000 gives 3000 whatever the to-do holds.
        long dueDate = super.getDueDate();
        if (dueDate == 0 && mBaseObject != null) {
            dueDate = mBaseObject.getDueDate();
        }
        return dueDate;
    }

    @Override
    protected String getTaskName() {
        // The focus handler compares the edited title against this value to decide whether
        // anything changed.
        return mBaseObject.getName();
    }


    @Override
    public void onItemClick(View view, int pos) {

    }


    @Override
    public void onBindViewHolder(int position) {
        // In editor mode, position 0 is not rebound, because updateTaskInfo would call setTaskName
        // and replace the text being typed. Other positions, and any bind outside editor mode, go
        // through normally.
        if (!mIsEditorMode || position != 0) {
            super.onBindViewHolder(position);
            updateTaskInfo(mBaseObject);
        }
    }

    @Override
    protected void performTodoTitleEditTextFocusChange(final View view, boolean hasFocus) {
        if (!hasFocus) {
            // mContext must be an Activity here, or the cast throws.
            Activity activity = (Activity) mContext;
            // While the activity is finishing, nothing is saved and no alert is shown; only the
            // flags below are reset.
            if (!activity.isFinishing()) {
                String title = mTaskNameEd.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    // The check is posted to this thread's Handler, so it runs after the current
                    // focus change has finished dispatching.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mNeedAlert) {
                                MXAlertDialog.showAlert(view.getContext(), ApplicationDelegate.getString(R.string.To_Do_title_is_required), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                                    @Override
                                    public void onCancelled() {
                                        // Dismissing the alert puts focus back on the title and
                                        // reopens the keyboard, so the user is led back to enter a
                                        // title.
                                        mTaskNameEd.requestFocus();
                                        AndroidUtils.showSoftKeyboard(view.getContext(), view);
                                    }
                                });
                            }
                            // Re-arms the alert after every posted check, whether or not it was
                            // shown.
                            mNeedAlert = true;
                        }
                    });
                    // Returning here skips the flag updates below, so an empty title leaves
                    // mIsEditorMode as it was.
                    return;
                } else if (!TextUtils.equals(title, getTaskName())) {
                    if (null != mActionListener)
                        mActionListener.onUpdateTodoName(title);
                }
            }

        }
        if (hasFocus) {
            mIsEditorMode = true;
        } else {
            mIsEditorMode = false;
        }
        // Reached on gaining focus and on any loss of focus that did not return early, so the
        // alert is armed again.
        mNeedAlert = true;

    }


    public void updateTaskInfo(BinderTodo task) {
        // A null to-do leaves every view as it was.
        if (task == null) return;

        setCompleted(task.isCompleted());
        setPriority(task.isMarked());
        setDueDate(task.getDueDate());
        setTaskName(task.getName());
        setAssignedTo(task.getAssignee());
        setRemindMe(task.getReminderTime());
        updateCreatedTime(task);
        updateCreatorName(task);
        setDescription(task.getNote());
        // Only the number of references is shown, not the references themselves.
        setAttachment(task.getReferences().size());
        setClickListener();
    }

    private void updateCreatorName(BinderTodo flow) {
        Log.i(logTag, "setCreatorName");
        BinderMember creator = flow.getCreator();
        // With no creator the text is cleared, so a value from an earlier bind does not remain.
        if (creator == null) {
            if (mTodoActorNameTv != null) {
                mTodoActorNameTv.setText("");
            }
        } else {
            if (mTodoActorNameTv != null) {
                // The creator's full name is placed into the by_whom string resource.
                mTodoActorNameTv.setText(ApplicationDelegate.getString(R.string.by_whom, UserNameUtil.getActorFullName(creator)));
            }
        }
    }

    private void updateCreatedTime(BinderTodo flow) {
        Log.i(logTag, "setCreatedTime");
        long time = flow.getCreatedTime();
        String displayTime = DateFormatUtil.formatTime(time);
        if (mTodoTimestampTv != null) {
            // TextUtils.isEmpty also covers null, so a null result from the formatter displays as
            // an empty string.
            mTodoTimestampTv.setText(TextUtils.isEmpty(displayTime)?"":displayTime);
        }
    }

}
