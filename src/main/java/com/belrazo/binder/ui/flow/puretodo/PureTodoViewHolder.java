/*
 * Binds the to-do header: title editing, creator name and created time, on top of the shared flow
 * details view holder. onBindViewHolder fills the to-do layouts after the base binding. Title
 * focus changes either warn about an empty title or send the new name to the action listener.
 * mIsEditorMode and mNeedAlert are shared between the focus handler and binding, so focus state
 * decides whether row 0 gets rebound.
 */
package com.belrazo.binder.ui.flow.puretodo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFlow;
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

public class PureTodoViewHolder extends BaseFlowDetailsViewHolder<BinderTodo> implements View.OnClickListener {
    private static final String TAG = PureTodoViewHolder.class.getSimpleName();

    public PureTodoViewHolder(Context context, View itemView, OnItemClickListener actionListener) {
        // Defaults to non-partner mode. The second constructor passes the inverse of the partner
        // flag as the last base-class argument.
        this(context, itemView, actionListener, false);
    }

    public PureTodoViewHolder(Context context, View itemView, final OnItemClickListener actionListener, boolean isPartnerMode) {
        super(context, itemView, actionListener, isPartnerMode, !isPartnerMode);
    }

    @Override
    protected boolean canEdit() {
        // Same rule as the fragment's canEdit, but it uses the write flag held by the base holder.
        return mCanWrite && mFlow != null && !mFlow.isCompleted();
    }

    @Override
    public void onItemClick(View v, int position) {
    }

    @Override
    public void onBindViewHolder(int position) {
        // While the title is being edited, row 0 is left untouched and none of the steps below run
        // for it.
        if (mIsEditorMode && position == 0) {
            return;
        }
        super.onBindViewHolder(position);
        if (mFlowTodoDetailLayout != null) {
            mFlowTodoDetailLayout.setVisibility(View.VISIBLE);
        }

        if (mTodoOwnerLayout != null) {
            mTodoOwnerLayout.setVisibility(View.VISIBLE);
        }

        if (mFlow != null) {
            bindCreatedTime(mFlow);
            bindCreatorName(mFlow);
        }
    }

    @Override
    protected void performTodoTitleEditTextFocusChange(final View view, final boolean hasFocus) {
        // Validation runs only on focus loss while the activity is still alive.
        if (!hasFocus && !((Activity) mContext).isFinishing()) {
            final String title = mTaskNameEd.getText().toString();
            if (TextUtils.isEmpty(title)) {
                // The alert is posted to run after the current focus event. mNeedAlert decides
                // whether it appears, and it is set true afterwards either way, so one skipped
                // alert does not suppress the next.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mNeedAlert) {
                            MXAlertDialog.showAlert(view.getContext(),
                                    ApplicationDelegate.getString(R.string.To_Do_title_is_required),
                                    R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                                        @Override
                                        public void onCancelled() {
                                            mTaskNameEd.requestFocus();
                                            AndroidUtils.showSoftKeyboard(view.getContext(), view);
                                        }
                                    });
                        }
                        mNeedAlert = true;
                    }
                });
                // Returning early leaves mIsEditorMode and mNeedAlert as they were for an empty
                // title.
                return;
            } else {
                if (!mFlow.hasTodoFlag() || !TextUtils.equals(title, getTaskName())) {
                    if (mActionListener != null) {
                        mActionListener.onUpdateTodoName(title);
                    }
                }
            }
        }
        // Editor mode follows focus, so onBindViewHolder skips row 0 only while the title field
        // has focus.
        if (hasFocus) {
            mIsEditorMode = true;
        } else {
            mIsEditorMode = false;
        }
        mNeedAlert = true;
    }

    private void bindCreatorName(BinderFlow mBinderFlow) {
        Log.i(TAG, "setCreatorName");
        BinderMember creator = mBinderFlow.getCreator();
        // With no creator the label is cleared, so text from an earlier binding is not left
        // showing.
        if (creator == null) {
            if (mTodoActorNameTv != null) {
                mTodoActorNameTv.setText("");
            }
        } else if (mTodoActorNameTv != null) {
            mTodoActorNameTv.setText(ApplicationDelegate.getString(R.string.by_whom, UserNameUtil.getActorFullName(creator)));
        }
    }

    private void bindCreatedTime(BinderFlow binderFlow) {
        Log.i(TAG, "setCreatedTime");
        String createdTimeStr = DateFormatUtil.formatTime(binderFlow.getCreatedTime());
        if (mTodoTimestampTv != null) {
            // TextUtils.isEmpty also covers null, so a missing formatted time shows as an empty
            // label.
            mTodoTimestampTv.setText(TextUtils.isEmpty(createdTimeStr) ? "" : createdTimeStr);
        }
    }
}
