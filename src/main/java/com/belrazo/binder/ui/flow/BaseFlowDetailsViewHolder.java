package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ExtUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.binder.ui.widget.ExpandableTextView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.sdk.R;

/**
 * T is the type of the entity held in mBaseObject. Only a BinderTodo instance is read for its note
 * and binder id; any other T falls back to mFlow.
 */
public class BaseFlowDetailsViewHolder<T extends EntityBase> extends BaseViewHolder implements View.OnClickListener {

    protected final Context mContext;
    protected MXAvatarImageView mAssigneeAvatar;
    protected TextView mChecklistNameTv;
    protected TextView mChecklistCountTv;
    protected ViewGroup mChecklistLayout;
    protected NameAndTimeTextView mNameAndTimeTextView;
    protected TextView mAttachmentCountTv;
    protected ViewGroup mAttachmentLayout;
    protected EditText mDesEd;
    protected CheckBox mChkTaskCompleted;
    protected LinearLayout mTodoOwnerLayout;
    protected TextView mTodoActorNameTv;
    protected TextView mTodoTimestampTv;
    protected RelativeLayout mDesLayout;
    protected BrandingStateImageView mDesIv;
    protected ExpandableTextView mDesTv;
    /**
     * Read through canEdit() by the bind setters and read directly by setClickListener for the
     * checkbox. It starts true, so a holder stays editable until setCanWrite or
     * updateViewsAfterRoleChange says otherwise.
     */
    protected boolean mCanWrite = true;
    protected LinearLayout mFlowTodoDetailLayout;
    protected View mDueDateLayout;
    protected BrandingStateImageView mDueDateIv;
    protected TextView mDueDateTv;
    protected View mPriorityLayout;
    protected BrandingStateImageView mPriorityIv;
    protected TextView mPriorityTv;
    protected View mAssigneeLayout;
    protected BrandingStateImageView mAssigneeIv;
    protected TextView mAssignedToTv;
    protected View mRemindLayout;
    protected BrandingStateImageView mRemindIv;
    protected TextView mRemindMeTv;
    protected BrandingStateImageView mChecklistIconIv;
    protected Activity mActivity;
    /**
     * Set by both the expand and the shrink callbacks of mDesTv. onClick clears it and ignores
     * that one tap, so toggling "read more" does not also open the description editor.
     */
    protected boolean mIsReadMoreBtnClicked = false;
    protected boolean mIsShownBinderName = false;
    protected ViewGroup mBinderNameLayout;
    protected TextView mBinderNameTv;
    protected ImageView mExtIndicator;

    protected AutoMentionedTextView mTaskNameEd;
    protected OnItemClickListener mActionListener;
    protected T mBaseObject;
    protected BinderFlow mFlow;
    /**
     * When true, setClickListener attaches no listeners and the completion checkbox stays
     * disabled.
     */
    protected final boolean mIsEmbedded;
    /**
     * Read by the runnable that performTodoTitleEditTextFocusChange posts for an empty title. Both
     * that runnable and the method itself set it back to true, so clearing it suppresses only the
     * alert that is already pending.
     */
    protected boolean mNeedAlert = true;
    private MentionedPeopleAdapter mentionedPeopleAdapter;
    /**
     * Kept in a field so setClickListener can detach it from the title field in read-only mode and
     * attach it again when editing is allowed.
     */
    private View.OnFocusChangeListener mTaskNameFocusListener;
    /**
     * True while the description editor or the title field has focus; both focus handlers keep it
     * in step.
     */
    protected boolean mIsEditorMode = false;
    protected final boolean mIsFlowTodoEnable;

    /**
     * Left empty; this holder reports its events through mActionListener, not through this
     * callback.
     */
    @Override
    public void onItemClick(View v, int position) {

    }

    public BaseFlowDetailsViewHolder(Context context, View itemView, OnItemClickListener listener) {
        this(context, itemView, listener, false);
    }

    public BaseFlowDetailsViewHolder(Context context, View itemView, OnItemClickListener listener, boolean isEmbedded) {
        this(context, itemView, listener, isEmbedded, false);
    }

    /**
     * Most views are looked up by id and may be missing from a given layout, so the code checks
     * many of them for null before use. The fields are assigned before initViews runs, and
     * initViews only looks up views and wires listeners.
     */
    public BaseFlowDetailsViewHolder(Context context, View itemView, OnItemClickListener listener, boolean isEmbedded, boolean isFlowTodoEnable) {
        super(itemView,!isEmbedded);
        mContext = context;
        mIsEmbedded = isEmbedded;
        mIsFlowTodoEnable = isFlowTodoEnable;
        mActionListener = listener;
        mNameAndTimeTextView = (NameAndTimeTextView) itemView.findViewById(R.id.tv_name_and_time);
        mBinderNameLayout = (ViewGroup) itemView.findViewById(R.id.layout_binder_name);
        mBinderNameTv = (TextView) itemView.findViewById(R.id.tv_binder_name);
        if (mBinderNameTv != null) {
            mBinderNameTv.setOnClickListener(this);
        }
        mExtIndicator = (ImageView) itemView.findViewById(R.id.external_indicator);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        initTodoViews(itemView);
        mFlowTodoDetailLayout = (LinearLayout) itemView.findViewById(R.id.layout_flow_todo);
        if (mFlowTodoDetailLayout != null) {
            // Returning true marks the long press as handled by this layout.
            mFlowTodoDetailLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            mFlowTodoDetailLayout.setVisibility(View.GONE);
        }
    }

    protected void initTodoViews(final View itemView) {
        mChkTaskCompleted = (CheckBox) itemView.findViewById(R.id.chk_task_completed);
        if (mChkTaskCompleted != null) {
            // Taps are disabled until setCompleted makes the checkbox clickable during a bind.
            mChkTaskCompleted.setClickable(false);
        }
        mTodoOwnerLayout = (LinearLayout) itemView.findViewById(R.id.layout_todo_owner_info);
        mTodoActorNameTv = (TextView) itemView.findViewById(R.id.tv_todo_actor_name);
        mTodoTimestampTv = (TextView) itemView.findViewById(R.id.tv_todo_date_time);
        mDesLayout = (RelativeLayout) itemView.findViewById(R.id.layout_description);
        mDesIv = (BrandingStateImageView) itemView.findViewById(R.id.iv_des_icon);
        mDesEd = (EditText) itemView.findViewById(R.id.ed_todo_des);
        mDesTv = (ExpandableTextView) itemView.findViewById(R.id.tv_todo_des);
        if (mDesTv != null) {
            mDesTv.setLongClickable(false);
            mDesTv.setExpandListener(new ExpandableTextView.OnExpandListener() {
                @Override
                public void onExpand(ExpandableTextView view) {
                    mIsReadMoreBtnClicked = true;
                }

                @Override
                public void onShrink(ExpandableTextView view) {
                    mIsReadMoreBtnClicked = true;
                }
            });
        }
        // The description starts in display mode, with the expandable text shown and the editor
        // hidden. onClick on mDesTv switches to the editor.
        if (mDesLayout != null) {
            mDesLayout.setVisibility(View.VISIBLE);
        }
        if (mDesTv != null) {
            mDesTv.setVisibility(View.VISIBLE);
            mDesTv.setOnClickListener(this);
        }
        if (mDesEd != null) {
            mDesEd.setVisibility(View.GONE);
            mDesEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // When the editor loses focus, the new text is compared with the stored note.
                    // That note comes from the BinderTodo if mBaseObject is one, otherwise from
                    // mFlow, otherwise it is null.
                    if (!hasFocus) {
                        String newValue = mDesEd.getText().toString();
                        String oldValue = null;
                        if (mBaseObject != null && mBaseObject instanceof BinderTodo) {
                            oldValue = ((BinderTodo) mBaseObject).getNote();
                        } else if (mFlow != null) {
                            oldValue = mFlow.getNote();
                        }

                        // TextUtils.equals treats "" and null as different. With no stored note,
                        // an empty editor is still reported as a change. When the text changed,
                        // the editor stays visible and only the listener is told. The holder
                        // switches back to display mode only when the text is unchanged.
                        if (!TextUtils.equals(newValue, oldValue)) {
                            if (mActionListener != null) {
                                mActionListener.onUpdateTodoDes(newValue);
                            }
                        } else {
                            if (mDesTv != null) {
                                mDesTv.setVisibility(View.VISIBLE);
                            }
                            if (mDesEd != null) {
                                mDesEd.setVisibility(View.GONE);
                            }
                        }
                    }

                    if (hasFocus) {
                        mIsEditorMode = true;

                    } else {
                        mIsEditorMode = false;
                    }
                    // Pan mode moves the window so the focused editor stays visible above the soft
                    // keyboard. This only happens when setActivity has supplied an activity.
                    if (hasFocus && mActivity != null) {
                        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                }
            });
        }
        mTaskNameEd = (AutoMentionedTextView) itemView.findViewById(R.id.tv_todo_title);
        if (mTaskNameEd != null) {
            mTaskNameFocusListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // The title field uses the same pan behaviour as the description editor, then
                    // hands the focus change to the overridable
                    // performTodoTitleEditTextFocusChange.
                    if (hasFocus && mActivity != null) {
                        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                    performTodoTitleEditTextFocusChange(view, hasFocus);
                }
            };
            mTaskNameEd.setOnFocusChangeListener(mTaskNameFocusListener);
        }

        // setPriority, setDueDate, setAssignedTo and setRemindMe use these views without null
        // checks. Any layout that reaches bindTodo with a flow must therefore contain them.
        mPriorityLayout = itemView.findViewById(R.id.layout_priority);
        mPriorityIv = (BrandingStateImageView) itemView.findViewById(R.id.iv_priority_icon);
        mPriorityTv = (TextView) itemView.findViewById(R.id.tv_priority);

        mDueDateLayout = itemView.findViewById(R.id.layout_due_date);
        mDueDateIv = (BrandingStateImageView) itemView.findViewById(R.id.iv_due_date_icon);
        mDueDateTv = (TextView) itemView.findViewById(R.id.tv_due_date);

        mAssigneeLayout = itemView.findViewById(R.id.layout_assign);
        mAssigneeIv = (BrandingStateImageView) itemView.findViewById(R.id.iv_assignee_icon);
        mAssigneeAvatar = (MXAvatarImageView) itemView.findViewById(R.id.iv_assign_avatar);
        mAssignedToTv = (TextView) itemView.findViewById(R.id.tv_assign_name);

        mRemindLayout = itemView.findViewById(R.id.layout_remind_me);
        mRemindIv = (BrandingStateImageView) itemView.findViewById(R.id.iv_remind_icon);
        mRemindMeTv = (TextView) itemView.findViewById(R.id.tv_remind);

        mChecklistLayout = (ViewGroup) itemView.findViewById(R.id.layout_add_checklist);
        mChecklistIconIv = (BrandingStateImageView) itemView.findViewById(R.id.iv_checklist_icon);
        mChecklistNameTv = (TextView) itemView.findViewById(R.id.tv_checklist_name);
        mChecklistCountTv = (TextView) itemView.findViewById(R.id.tv_checklist_count);
        mAttachmentLayout = (ViewGroup) itemView.findViewById(R.id.layout_attachment);
        mAttachmentCountTv = (TextView) itemView.findViewById(R.id.tv_attachment_count);
    }

    /**
     * The filtering callback reads the field at call time, so passing null later stops the filter
     * updates without removing the listener.
     */
    public void setMentionedPeopleAdapter(MentionedPeopleAdapter adapter) {
        mentionedPeopleAdapter = adapter;
        if (mTaskNameEd != null) {
            mTaskNameEd.setAdapter(adapter);
            mTaskNameEd.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence text) {
                    if (mentionedPeopleAdapter != null)
                        mentionedPeopleAdapter.setFilterString(text.toString());
                }
            });
        }
    }

    /**
     * The bind setters and setClickListener consult this method, so a subclass can override it to
     * narrow editing beyond mCanWrite.
     */
    protected boolean canEdit() {
        return mCanWrite;
    }

    /**
     * Needs a non-null mFlow; its only caller here reaches it after mFlow.hasTodoFlag() has
     * already succeeded.
     */
    protected String getTaskName() {
        return mFlow.getName();
    }

    /**
     * Returns 0 when no flow is set, which is also the value setDueDate treats as "no due date".
     */
    protected long getDueDate() {
        return mFlow != null ? mFlow.getDueDate() : 0;
    }

    protected boolean isEmbedded() {
        return mIsEmbedded;
    }

    /**
     * The position argument is not used; everything shown comes from the fields set before the
     * bind.
     */
    @Override
    public void onBindViewHolder(int position) {
        if (Branding.getInstance().hasTodo()) {
            bindTodo();
        }

        if (mIsShownBinderName) {
            if (mBinderNameLayout != null) {
                mBinderNameLayout.setVisibility(View.VISIBLE);
            }
            if (mBinderNameTv != null) {
                // A BinderObject is built with only its id set, so BinderUtil can resolve the
                // display title. If neither a BinderTodo nor a flow is present, the id is left
                // unset.
                BinderObject binderObject = new BinderObject();
                if (mBaseObject != null && mBaseObject instanceof BinderTodo) {
                    binderObject.setObjectId(((BinderTodo) mBaseObject).getBinderId());
                } else if (mFlow != null) {
                    binderObject.setObjectId(mFlow.getBinderId());
                }
                mBinderNameTv.setText(BinderUtil.getDisplayTitle(binderObject));
                if (mExtIndicator != null) {
                    mExtIndicator.setVisibility(ExtUtils.canShowExtIndicator(binderObject) ? View.VISIBLE : View.GONE);
                }
            }
        } else {
            if (mBinderNameLayout != null) {
                mBinderNameLayout.setVisibility(View.GONE);
            }
        }
    }

    private void bindTodo() {
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_todo_option)) {
            // don't show the todo layout info
            return;
        }

        if (!mIsFlowTodoEnable) {
            return;
        }

        if (mFlow == null) {
            return;
        }
        // Order matters here. setCompleted enables the priority row only for incomplete flows, but
        // setPriority then sets that row's enabled state from canEdit(), so the later call
        // decides. setClickListener runs last so the listeners match the current write permission.
        setCompleted(mFlow.isCompleted());
        setTodoSwitch(mFlow.hasTodoFlag());
        setPriority(mFlow.isMarked());
        setDueDate(mFlow.getDueDate());
        setAssignedTo(mFlow.getAssignee());
        setRemindMe(mFlow.getReminderTime());
        setTaskName(mFlow.getName());
        bindChecklist();
        setAttachment(mFlow.getReferences().size());
        setDescription(mFlow.getNote());
        setClickListener();

    }

    /**
     * The row is always made visible. The icon is enabled only when the flow has a last checklist.
     */
    private void bindChecklist() {
        if (mFlow == null) {
            return;
        }
        BinderChecklist lastChecklist = mFlow.getLastChecklist();
        if (mChecklistLayout != null) {
            mChecklistLayout.setVisibility(View.VISIBLE);
        }
        if (lastChecklist == null) {
            mChecklistIconIv.setEnabled(false);
            if (mChecklistNameTv != null) {
                // With no checklist, the name and count are cleared so a recycled row does not
                // keep text from a previous flow.
                mChecklistNameTv.setText("");
            }
            if (mChecklistCountTv != null) {
                mChecklistCountTv.setText("");
            }
        } else {
            mChecklistIconIv.setEnabled(true);
            if (mFlow != null) {
                if (mChecklistNameTv != null) {
                    mChecklistNameTv.setText(mFlow.getLastChecklist().getName());
                }
                if (mChecklistCountTv != null) {
                    // The count is completed tasks over total tasks across the flow. For example,
                    // 2 done of 5 shows "2/5".
                    mChecklistCountTv.setText(mFlow.getTotalCompletedTaskCount() + "/" + mFlow.getTotalTaskCount());
                }
            }
        }
        // When a checklist exists, the row stays enabled even for read-only users so it can still
        // be opened. When there is none, it is enabled only if editing is allowed.
        mChecklistLayout.setEnabled(lastChecklist == null ? canEdit() : true);
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setClickListener() {
        // Without the checkbox in the layout, no other listener below is wired either.
        if (mChkTaskCompleted == null) return;
        // The checkbox accepts taps only outside embedded mode and only with write permission.
        mChkTaskCompleted.setEnabled(!isEmbedded() && mCanWrite);

        // In embedded mode, none of the listeners in this block are attached or removed.
        if (!isEmbedded()) {
            mAttachmentLayout.setOnClickListener(this);

            if (mCanWrite) {
                mChkTaskCompleted.setOnClickListener(this);
            } else {
                mChkTaskCompleted.setOnClickListener(null);
            }
            // Attachments and checklists stay tappable in read-only mode; only the editing rows
            // lose their listeners.
            mChecklistLayout.setOnClickListener(this);
            if (canEdit()) {
                mDueDateLayout.setOnClickListener(this);
                mPriorityLayout.setOnClickListener(this);
                mAssigneeLayout.setOnClickListener(this);
                mRemindLayout.setOnClickListener(this);
                mTaskNameEd.setEnabled(true);
                // The stored focus listener is attached again because the read-only branch removes
                // it.
                mTaskNameEd.setOnFocusChangeListener(mTaskNameFocusListener);
                mDesEd.setEnabled(true);
                mDesTv.setEnabled(true);
            } else {
                mDueDateLayout.setOnClickListener(null);
                mPriorityLayout.setOnClickListener(null);
                mAssigneeLayout.setOnClickListener(null);
                mRemindLayout.setOnClickListener(null);
                mTaskNameEd.setEnabled(false);
                mTaskNameEd.setOnFocusChangeListener(null);
                mDesEd.setEnabled(false);
                mDesTv.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_binder_name) {
            if (mActionListener != null) {
                mActionListener.onBinderClick(v);
            }
            return;
        }
        if (mFlow != null && !mFlow.hasTodoFlag()) {
            return;
        }
        if (i == R.id.chk_task_completed) {
            if (mActionListener != null) {
                mActionListener.onCompleteTodo(mChkTaskCompleted.isChecked());
            }
        } else if (i == R.id.layout_priority) {
            if (mActionListener != null) {
                mActionListener.onSetPriority();
            }
        } else if (i == R.id.layout_assign) {
            if (mActionListener != null) {
                mActionListener.onSetAssignee();
            }
        } else if (i == R.id.layout_remind_me) {
            if (mActionListener != null) {
                mActionListener.onSetReminderDate();
            }
        } else if (i == R.id.layout_due_date) {
            if (mActionListener != null) {
                mActionListener.onSetDueDate();
            }
        } else if (i == R.id.layout_add_checklist) {
            if (mActionListener != null) {
                mActionListener.onChecklistClick();
            }
        } else if (i == R.id.layout_attachment) {
            if (mActionListener != null) {
                mActionListener.onAttachmentItemClick();
            }
        } else if (i == R.id.tv_todo_des) {
            // The tap that toggled "read more" is dropped once, and the flag is cleared for the
            // next real tap.
            if (mIsReadMoreBtnClicked) {
                mIsReadMoreBtnClicked = false;
                return;
            }
            if (mDesTv != null) {
                mDesTv.setVisibility(View.GONE);
            }
            // This switches to the editor with the caret at the end of the text and the keyboard
            // shown. The description focus listener later saves the text or switches back.
            if (mDesEd != null) {
                mDesEd.setVisibility(View.VISIBLE);
                mDesEd.requestFocus();
                mDesEd.setSelection(mDesEd.getText().length());
                AndroidUtils.showSoftKeyboard(mDesEd.getContext(), mDesEd);
            }
        }
    }

    protected void performTodoTitleEditTextFocusChange(final View view, boolean hasFocus) {
        // mContext must be an Activity, since it is cast here to check whether the activity is
        // finishing. No save or alert happens while the activity is closing.
        if (!hasFocus && !((Activity) mContext).isFinishing()) {
            String name = mTaskNameEd.getText().toString();
            if (TextUtils.isEmpty(name)) {
                // The alert is posted to the current thread's looper rather than shown directly,
                // so it appears after the focus change has finished. Dismissing it gives the title
                // focus and the keyboard back.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mNeedAlert) {
                            MXAlertDialog.showAlert(view.getContext(), ApplicationDelegate.getString(R.string.To_Do_title_is_required), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                                @Override
                                public void onCancelled() {
                                    mTaskNameEd.requestFocus();
                                    AndroidUtils.showSoftKeyboard(view.getContext(), view);
                        }
                    });
                        }
                        mNeedAlert = true;
                    }
                };
                handler.post(runnable);
            } else {
                if (!mFlow.hasTodoFlag()) {
                    if (mActionListener != null) {
                        mActionListener.onMakeTodo(name);
                    }
                } else if (!TextUtils.equals(name, getTaskName())) {
                    if (mActionListener != null) {
                        mActionListener.onUpdateTodoName(name);
                    }
                }
            }
        }
        if (hasFocus) {
            mIsEditorMode = true;
        } else {
            mIsEditorMode = false;
        }
        // This is reset on every focus change, so a suppression set before the focus was lost
        // lasts for at most one pending alert.
        mNeedAlert = true;
    }

    /**
     * A count of zero or less hides the row. The count text is still written so the field never
     * holds a stale number.
     */
    public void setAttachment(int count) {
        if (count > 0) {

            if (mAttachmentLayout != null) {
                mAttachmentLayout.setVisibility(View.VISIBLE);
            }
            if (mAttachmentCountTv != null) {
                mAttachmentCountTv.setText(String.valueOf(count));
            }

        } else {
            if (mAttachmentLayout != null) {
                mAttachmentLayout.setVisibility(View.GONE);
            }
            if (mAttachmentCountTv != null) {
                mAttachmentCountTv.setText(String.valueOf(count));
            }
        }
    }

    protected void setTodoSwitch(boolean checked) {
        if (checked) {
            if (mFlowTodoDetailLayout != null) {
                mFlowTodoDetailLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mFlowTodoDetailLayout != null) {
                mFlowTodoDetailLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Formats the creator's full name and the time into the combined name-and-time view, if the
     * layout has one.
     */
    protected void setCreatorAndTime(final UserObject creator, final long time) {
        String name = UserNameUtil.getActorFullName(creator);
        if (mNameAndTimeTextView != null) {
            mNameAndTimeTextView.setValues(name, DateFormatUtil.formatTime(time));
        }
    }

    protected void setTaskName(String name) {
        if (mTaskNameEd != null) {
            // An empty or null name leaves the field's current text in place instead of clearing
            // it.
            if (!TextUtils.isEmpty(name)) {
                mTaskNameEd.setText(name);
            }
            mTaskNameEd.setEnabled(canEdit());
        }
    }

    public void setDescription(String desc) {
        if (mDesTv != null) {
            // Both the display view and the editor get the same text, with null shown as "", so
            // switching between them shows matching content.
            mDesTv.setText(TextUtils.isEmpty(desc) ? "" : desc);
            mDesTv.setEnabled(canEdit());
        }

        if (mDesEd != null) {
            mDesEd.setText(TextUtils.isEmpty(desc) ? "" : desc);
            mDesEd.setEnabled(canEdit());
        }
        if (mDesIv != null) {
            // The icon is lit only when there is description text; editing permission does not
            // affect it.
            mDesIv.setEnabled(!TextUtils.isEmpty(desc));
        }
    }

    public void setCompleted(boolean completed) {
        if (mChkTaskCompleted != null) {
            mChkTaskCompleted.setVisibility(View.VISIBLE);
            mChkTaskCompleted.setChecked(completed);
            mChkTaskCompleted.setClickable(true);
        }
        if (mTaskNameEd != null) {
            if (completed) {
                // OR-ing the strike-through bit adds it, and AND-ing with its complement removes
                // it. Either way, the other paint flags on the field are kept.
                mTaskNameEd.setPaintFlags(mTaskNameEd.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mTaskNameEd.setPaintFlags(mTaskNameEd.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
        }

        if (mPriorityLayout != null) {
            mPriorityLayout.setEnabled(!completed);
        }
    }

    protected void setPriority(boolean marked) {
        if (marked) {
            mPriorityIv.setEnabled(true);
            mPriorityTv.setText(mContext.getResources().getString(R.string.Important));
        } else {
            mPriorityIv.setEnabled(false);
            mPriorityTv.setText("");
        }
        mPriorityLayout.setEnabled(canEdit());
    }

    protected void setDueDate(long timestamp) {
        if (timestamp > 0) {
            mDueDateIv.setEnabled(true);
            mDueDateTv.setText(mContext.getString(R.string.due_x, AndroidUtils.formatDueDate(timestamp)));
            // A due date that is today or already past is drawn in the danger colour. Any positive
            // timestamp counts as set; zero or below clears the row.
            if (DateUtils.isToday(timestamp) || DateFormatUtil.isPassed(timestamp)) {
                mDueDateTv.setTextColor(mContext.getResources().getColor(R.color.mxColorDanger));
            } else {
                mDueDateTv.setTextColor(mContext.getResources().getColor(R.color.flow_text_color_1));
            }
        } else {
            mDueDateIv.setEnabled(false);
            mDueDateTv.setText("");
        }
        mDueDateLayout.setEnabled(canEdit());
    }

    protected void setAssignedTo(BinderMember user) {

        if (user != null) {
            mAssigneeIv.setEnabled(true);
            // The generic icon becomes INVISIBLE rather than GONE, so it keeps its space while the
            // avatar is shown.
            mAssigneeIv.setVisibility(View.INVISIBLE);
            mAssigneeAvatar.setVisibility(View.VISIBLE);
            // A team shows the fixed team avatar and the team name. A person shows their picture
            // with initials and a formatted "assigned to" label.
            if (user.isTeam()) {
                mAssigneeAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                mAssignedToTv.setText(user.getTeamName());
            } else {
                String picture = user != null ? user.getPicture() : null;
                mAssigneeAvatar.setAvatarPicture(picture, ContactInfo.getInitials(user));
                mAssignedToTv.setText(ApplicationDelegate.getString(R.string.Assigned_to_, user.getName()));
            }
        } else {
            mAssigneeIv.setEnabled(false);
            mAssigneeIv.setVisibility(View.VISIBLE);
            mAssignedToTv.setText("");
            // Resource 0 clears the avatar before it is hidden, so a recycled row does not show an
            // earlier picture.
            mAssigneeAvatar.setAvatarPictureResource(0);
            mAssigneeAvatar.setVisibility(View.GONE);
        }
        mAssigneeLayout.setEnabled(canEdit());
    }


    public void setRemindMe(long time) {
        // Any nonzero time, negative included, counts as a reminder, unlike setDueDate, which
        // requires a positive value.
        if (time != 0) {
            mRemindIv.setEnabled(true);
            mRemindMeTv.setText(mContext.getString(R.string.remind_me_on, AndroidUtils.formatRemindDate(time)));
        } else {
            mRemindIv.setEnabled(false);
            mRemindMeTv.setText("");
        }
        mRemindLayout.setEnabled(canEdit());
    }

    /**
     * These setters only store state; nothing on screen changes until the next onBindViewHolder.
     */
    public void setShownBinderName(boolean isShownBinderName) {
        this.mIsShownBinderName = isShownBinderName;
    }

    public void setFlow(BinderFlow flow) {
        this.mFlow = flow;
    }

    public void setBaseObject(T baseObject) {
        this.mBaseObject = baseObject;
    }

    public void setCanWrite(boolean canWrite) {
        this.mCanWrite = canWrite;
    }

    /**
     * The new permission is applied at once without a full rebind. Only the editors and the
     * listeners are refreshed here; the enabled state of each row follows on the next bind.
     */
    public void updateViewsAfterRoleChange(boolean canWrite) {
        this.mCanWrite = canWrite;
        if (null != mTaskNameEd) {
            mTaskNameEd.setEnabled(canEdit());
        }
        if (null != mDesEd) {
            mDesEd.setEnabled(canEdit());
        }
        setClickListener();
    }

    /**
     * Callbacks this holder raises from taps and edits. onDeleteAttachment and onCloseTodo are
     * never called from this class.
     */
    public interface OnItemClickListener {
        void onCompleteTodo(boolean completed);

        void onSetPriority();

        void onSetDueDate();

        void onSetAssignee();

        void onSetReminderDate();

        void onDeleteAttachment(EntityBase attachment);

        void onChecklistClick();

        void onAttachmentItemClick();

        void onUpdateTodoDes(String text);

        void onMakeTodo(String name);

        void onUpdateTodoName(String name);

        void onBinderClick(View view);

        void onCloseTodo();
    }
}
