package com.belrazo.binder.ui.todo.detail;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.actionsheet.widget.ActionSheetFragment;
import com.bumptech.glide.Glide;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.todo.detail.assignee.TodoAssigneeListFragment;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsFragment;
import com.belrazo.binder.ui.todo.detail.description.TodoDescriptionEditFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DateTimePicker;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.emoji.EmojiconTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import icepick.Icepick;
import net.londatiga.android.ActionItem;

/**
 * Handles clicks and the keyboard done action itself, and receives callbacks from the action sheet
 * and from the attachment adapter's rows.
 */
public class TodoDetailFragment extends MvpFragment<TodoDetailPresenter> implements View.OnClickListener, TextView.OnEditorActionListener, ActionSheetFragment.ActionSheetListener, SimpleBarConfigurationFactory, TodoAttachmentAdapter.OnActionsListener, TodoDetailView {
    private static final String logTag = TodoDetailFragment.class.getSimpleName();
    /**
     * Dismissed in onStop if it is showing, so the picker does not stay up after the fragment
     * stops.
     */
    protected DateTimePicker builder;
    private MXAvatarImageView senderAvatar;
    private TextView senderName;
    private EmojiconTextView activityDescription;
    private TextView createDate;
    private View deleteItemView;
    private View addCommentView;
    private TextView activitiesCount;
    private ListView detailsList;
    private View headerView;
    private View footerView;
    private TodoAttachmentAdapter attachmentAdapter;
    /**
     * These three ids come from the arguments on first creation and from the presenter's to-do in
     * showTodoDetails, and onViewClosed clears them.
     */
    String mBinderId;
    String mTodoId;
    String mTodoObjectId;
    private TextView titleText;
    private EditText titleEdit;
    private MXAvatarImageView assigneeAvatar;
    private TextView assigneeText;
    /**
     * Starts as a placeholder with only ids set and is replaced by the full item in
     * showTodoDetails; many handlers dereference it without a null check.
     */
    private BinderTodo todo;
    private TextView reminderText;
    private CheckBox completedCheckBox;
    private CheckBox favoriteCheckBox;
    private TextView dueDateText;
    private TextView createdByText;
    private TextView noteText;
    private TextView deleteTopicText;
    private TextView copyOrMoveText;
    /**
     * Notified through onClose when hideTodoDetails runs.
     */
    private TodoController.TodoDetailActionListener todoDetailListener;
    private BinderObject binderObject;
    /**
     * Starts true and is recomputed from BinderObject.canWrite in onCreate and showTodoDetails. It
     * gates enabled states, the Delete context item and the Move option.
     */
    private boolean writable = true;
    private OnAnimationActionCallback animationCallback;
    /**
     * Passed as the footer's data object in addFooterView, so the footer takes up a real list
     * position after the attachments.
     */
    public static final String FOOTER = "FOOTER";

    public interface OnOpenTodoListener {
        void openTodo(AbsTodo todo, boolean animated);
    }

    /**
     * Fired from the listener built in onCreateAnimation: onEnterAnimationStarted when an enter
     * animation starts, onExitAnimationEnded when an exit animation ends.
     */
    public interface OnAnimationActionCallback {
        void onEnterAnimationStarted();

        void onExitAnimationEnded();
    }

    /**
     * Switches the title from read-only text to an editable field, with the cursor at the end and
     * the soft keyboard shown. It returns early for completed items, so their names cannot be
     * edited.
     */
    public void enableTaskNameEdit() {
        if (todo.isCompleted()) {
            return;
        }
        if (attachmentAdapter != null) {
            attachmentAdapter.notifyDataSetChanged();
        }
        if (titleText != null) {
            titleText.setVisibility(View.GONE);
        }
        if (titleEdit != null) {
            titleEdit.setVisibility(View.VISIBLE);
            titleEdit.requestFocus();
            titleEdit.setSelection(titleEdit.getText().length());
            UIDevice.showSoftKeyboard(getActivity().getBaseContext(), titleEdit);
        }

    }

    /**
     * Labels the right bar button Close; its click reaches onClick as btn_right_text and closes
     * the detail screen. The savedMore flag is not used.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean savedMore) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    /**
     * Any title edit in progress is committed before the listener hears about the close, so a
     * pending rename is not lost.
     */
    @Override
    public void hideTodoDetails() {
        dismissTitleEdit();

        if (todoDetailListener != null) {
            todoDetailListener.onClose();
        }
    }

    /**
     * Reports false while no to-do is held.
     */
    @Override
    public boolean isCompleted() {
        return null != todo ? todo.isCompleted() : false;
    }

    /**
     * Does nothing without a to-do or once it is completed. The action id tells the file chooser
     * that its result should become an attachment of this binder's to-do.
     */
    @Override
    public void onAddFileClick(View view) {
        if (todo == null || todo.isCompleted()) return;
        Bundle args = new Bundle();
        args.putInt("action_id", ActionEvent.ACTION_TODO_ADD_ATTACHMENT);
        args.putString("binder_id", mBinderId);
        args.putInt("arg_start_from_tag", getStartFromTag());
        UIDevice.showAdaptiveUI(this.getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectFilesFragment.class, args);
    }

    /**
     * dismissTitleEdit runs first for every click, so tapping anything else commits a title edit
     * in progress. For the title itself this commits, then enableTaskNameEdit reopens the field.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        dismissTitleEdit();
        if (R.id.btn_right_text == id) {
            closeDetail();
        } else if (R.id.tv_add_comment == id || R.id.last_comment_container == id) {
            Bundle bundle = buildTodoBundle();
            if (id == R.id.tv_add_comment) {
                bundle.putBoolean("openKeyboard", true);
            } else {
                bundle.putBoolean("openKeyboard", false);
            }
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), TodoCommentsFragment.class.getName(), bundle);
        } else if (R.id.tv_set_assignee == id) {
            if (todo.isCompleted()) {
                return;
            }

            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), TodoAssigneeListFragment.class.getName(), buildTodoBundle());
        } else if (R.id.chk_task_completed == id) {
            // The CheckBox has already toggled when onClick fires, so isChecked gives the state
            // the user just chose.
            mPresenter.completeTodo(completedCheckBox.isChecked());
        } else if (R.id.chk_task_favorite == id) {
            mPresenter.flagTodo(favoriteCheckBox.isChecked());
        } else if (R.id.delete_item == id) {
            mPresenter.onDeleteClick();
        } else if (R.id.tv_reminder_me == id) {
            taskReminderClicked();
        } else if (R.id.tv_task_due_date == id) {
            taskDueDateClicked();
        } else if (R.id.title_text == id) {
            enableTaskNameEdit();
        } else if (R.id.tv_task_note == id) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), TodoDescriptionEditFragment.class.getName(), buildTodoBundle());
        } else if (R.id.tv_task_copy_or_move == id) {
            showCopyOrMoveMenu(v);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 2, item 0 is the Delete entry added in onCreateContextMenu. For example, a
        // long-press on the header gives position 0 and dataPostion -1, and a long-press on the
        // footer after three attachments gives position 4 and dataPostion 3. The bounds check
        // rejects both, so only attachment rows reach deleteAttachment.
        if (item.getGroupId() == 2 && item.getItemId() == 0) {
            // dataPostion is the data ListView adapter position, 1 means the Header
            int dataPostion = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position - 1;
            Log.d(logTag, "onContextItemSelected try to delete dataPostion=" + dataPostion);
            if (dataPostion < 0 || dataPostion >= attachmentAdapter.getCount()) return super.onContextItemSelected(item);
            BinderReference ref = (BinderReference) attachmentAdapter.getItem(dataPostion);
            mPresenter.deleteAttachment(ref);
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Icepick restores saved fields first. The arguments are read only on a fresh start, so after
     * recreation the restored ids win.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        Log.d(logTag, "onCreate");

        if (savedInstanceState == null && getArguments() != null) {
            mTodoId = getArguments().getString("todo_id", null);
            mBinderId = getArguments().getString("binder_id", null);
            mTodoObjectId = getArguments().getString("todo_object_id", null);
        }

        if (!TextUtils.isEmpty(mTodoId) && mBinderId != null) {
            todo = new BinderTodo();
            todo.setId(mTodoId);
            todo.setObjectId(mTodoObjectId);
            binderObject = new BinderObject();
            binderObject.setObjectId(mBinderId);
            // canWrite is asked of a new BinderObject that carries only the binder id.
            boolean writable = binderObject.canWrite();
            this.writable = writable;
        }

        // A new presenter is made on every onCreate; initialize runs before setStartFromTag.
        mPresenter = new TodoDetailPresenterImpl();
        mPresenter.initialize(todo);
        mPresenter.setStartFromTag(getStartFromTag());
    }

    /**
     * A resource id of zero or less means no animation, and returning null leaves the transition
     * to the framework. Otherwise the loaded animation reports its enter start or exit end to
     * animationCallback.
     */
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int resId) {
        if (resId <= 0) {
            return null;
        }

        Animation anim = AnimationUtils.loadAnimation(getActivity(), resId);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (enter && animationCallback != null) {
                    animationCallback.onEnterAnimationStarted();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!enter && animationCallback != null) {
                    animationCallback.onExitAnimationEnded();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return anim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in mRootView, which the base class holds.
        mRootView = inflater.inflate(R.layout.fragment_task_details, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Commits the name only when UIDevice.isActionDone recognizes the done action. Returning false
     * leaves the editor's default handling in place.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (UIDevice.isActionDone(actionId, event)) {
            commitName();
        }
        return false;
    }

    /**
     * Builds a BinderObject holding just the current binder id, which is what the page viewer is
     * given to open the tapped page.
     */
    @Override
    public void onItemClicked(BinderPage page) {
        Log.d(logTag, "onItemClicked: page = {}", page);

        binderObject = new BinderObject();
        binderObject.setObjectId(mBinderId);
        Navigator.navigateToPageView(getActivity(), binderObject, page);
    }

    /**
     * The sheet index matches the position in the items list: 0 is Copy and 1 is Move, the same
     * values performCopyOrMove tests.
     */
    @Override
    public void onOtherButtonClick(ActionSheetFragment actionSheet, int index) {
        performCopyOrMove(index);
    }

    /**
     * Enabled states are refreshed on resume, which covers changes made while another screen was
     * on top.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (todo != null) {
            updateEnabledStates();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * The picker is dismissed before super.onStop.
     */
    @Override
    public void onStop() {
        if (builder != null && builder.isShown()) {
            builder.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onViewClosed() {
        mTodoId = null;
        mTodoObjectId = null;
        mBinderId = null;
    }

    /**
     * The header and footer are added before setAdapter, which older Android versions require. The
     * presenter is attached only after every view field is set, because its callbacks write to
     * them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(logTag, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        detailsList = (ListView) view.findViewById(R.id.details_content);
        // When a file row goes to the scrap heap, its Glide thumbnail request is cleared so a late
        // image does not land in a reused row. Other row types are left alone.
        detailsList.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                Object tagObj = view.getTag();
                if (tagObj instanceof TodoAttachmentAdapter.FileViewHolder) {
                    TodoAttachmentAdapter.BaseFileViewHolder viewHolder = (TodoAttachmentAdapter.FileViewHolder) tagObj;
                    Glide.with(ApplicationDelegate.getContext()).clear(viewHolder.fileThumbImageView);
                }
            }
        });
        // Offers Delete only when the item is open and the binder is writable; otherwise the menu
        // stays empty and nothing appears.
        detailsList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                if (!todo.isCompleted() && writable) {
                    menu.add(2, 0, 0, R.string.Delete);
                }
            }
        });
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        headerView = inflater.inflate(R.layout.task_detailview_header, null);
        assigneeText = (TextView) headerView.findViewById(R.id.tv_set_assignee);
        assigneeAvatar = (MXAvatarImageView) headerView.findViewById(R.id.riv_assignee_avatar);
        // The avatar gets a 1-unit border; the colour is a packed ARGB int.
        assigneeAvatar.setBorder(1, -2236963);
        assigneeText.setOnClickListener(this);
        dueDateText = (TextView) headerView.findViewById(R.id.tv_task_due_date);
        dueDateText.setOnClickListener(this);
        // A long-press offers Remove, which sends 0 as the due date. showDueDate renders 0 as the
        // set-due-date prompt and turns long-click off again.
        dueDateText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), dueDateText);
                popupMenu.getMenu().add(R.string.Remove);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mPresenter.setDueDate(0L);
                        return true;
                    }
                });
                popupMenu.show();
                return true;
            }
        });
        reminderText = (TextView) headerView.findViewById(R.id.tv_reminder_me);
        reminderText.setOnClickListener(this);
        // Same pattern for the reminder: Remove sends 0, and showReminder enables long-click only
        // for a non-zero time.
        reminderText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), reminderText);
                popupMenu.getMenu().add(R.string.Remove);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mPresenter.setRemindMe(0L);
                        return true;
                    }
                });
                popupMenu.show();
                return true;
            }
        });
        detailsList.addHeaderView(headerView);
        addCommentView = view.findViewById(R.id.tv_add_comment);
        addCommentView.setOnClickListener(this);
        // The last-comment area shares onClick with the add-comment button.
        view.findViewById(R.id.last_comment_container).setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setOnClickListener(this);
        titleEdit = (EditText) view.findViewById(R.id.title_edit);
        titleEdit.setOnEditorActionListener(this);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.task_detailview_footer, null);
        // The footer is added as selectable, so it takes a list position; onContextItemSelected
        // excludes that position by its bounds check.
        detailsList.addFooterView(footerView, FOOTER, true);
        createdByText = (TextView) footerView.findViewById(R.id.tv_delete_description);
        deleteTopicText = (TextView) footerView.findViewById(R.id.tv_delete_topic);
        deleteItemView = footerView.findViewById(R.id.delete_item);
        deleteItemView.setOnClickListener(this);
        noteText = (TextView) footerView.findViewById(R.id.tv_task_note);
        noteText.setOnClickListener(this);
        copyOrMoveText = (TextView) footerView.findViewById(R.id.tv_task_copy_or_move);
        copyOrMoveText.setOnClickListener(this);
        completedCheckBox = (CheckBox) view.findViewById(R.id.chk_task_completed);
        favoriteCheckBox = (CheckBox) view.findViewById(R.id.chk_task_favorite);
        favoriteCheckBox.setOnClickListener(this);
        completedCheckBox.setOnClickListener(this);
        senderAvatar = (MXAvatarImageView) view.findViewById(R.id.iv_sender_avatar);
        senderName = (TextView) view.findViewById(R.id.tv_sender_name);
        activityDescription = (EmojiconTextView) view.findViewById(R.id.tv_activity_description);
        createDate = (TextView) view.findViewById(R.id.tv_create_date);
        activitiesCount = (TextView) view.findViewById(R.id.tv_activities_number);
        // The adapter survives view recreation because the fragment instance does, so it is
        // created only once.
        if (attachmentAdapter == null) {
            attachmentAdapter = new TodoAttachmentAdapter(this);
        }
        if (detailsList != null) {
            detailsList.setAdapter(attachmentAdapter);
        }
        mPresenter.onViewCreate(this);
        // Binds whatever to-do is held now (possibly just the placeholder ids) until the presenter
        // sends the full item.
        if (todo != null) {
            refreshDetails();
        }
        // An action sheet left under the "action_sheet" tag, the tag showCopyOrMoveMenu uses, is
        // dismissed rather than shown again over the new view.
        Fragment actionSheet = getFragmentManager().findFragmentByTag("action_sheet");
        if (actionSheet instanceof ActionSheetFragment) {
            ActionSheetFragment sheet = (ActionSheetFragment) actionSheet;
            sheet.dismiss();
        }
    }

    public void setOnAnimationActionCallback(OnAnimationActionCallback animationCallback) {
        this.animationCallback = animationCallback;
    }

    public void setTodoDetailActionListener(TodoController.TodoDetailActionListener l) {
        todoDetailListener = l;
    }

    /**
     * The count both picks the plural form and fills the number into the text.
     */
    @Override
    public void showActivities(BinderFeed binderFeed, int count) {
        showActivity(binderFeed);
        activitiesCount.setText(ApplicationDelegate.getQuantityString(R.plurals.activities, count, count));
    }

    /**
     * The action id tells the binder chooser that the pick is for copying or moving this to-do,
     * and show_current_binder false keeps the current binder out of the list.
     */
    @Override
    public void showBinderSelectView() {
        Bundle args = new Bundle();
        args.putInt("action_id", ActionEvent.ACTION_TODO_COPY_MOVE);
        args.putInt("arg_start_from_tag", getStartFromTag());
        args.putBoolean("show_current_binder", false);
        UIDevice.showAdaptiveUI(this.getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ForwardBinderFragment.class, args);
    }

    @Override
    public void showCopySuccessMessage() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    /**
     * The item is deleted only on confirmation; cancelling does nothing.
     */
    @Override
    public void showDeleteConfirmDialog() {
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null, ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item), R.string.Delete, new MXAlertDialog.OnConfirmDialogListener() {

            @Override
            public void onConfirmed() {
                if (mPresenter != null) {
                    mPresenter.deleteTodo();
                }
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    @Override
    public void showMoveSuccessMessage() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showReferences(List<BinderReference> references) {
        attachmentAdapter.addAll(references);
    }

    /**
     * Replaces the placeholder, copies the ids back into the fields, recomputes writable for the
     * item's binder and rebinds every view.
     */
    @Override
    public void showTodoDetails(BinderTodo todo) {
        this.todo = todo;
        mTodoId = todo.getId();
        mTodoObjectId = todo.getObjectId();
        mBinderId = todo.getBinderId();
        binderObject = new BinderObject();
        binderObject.setObjectId(mBinderId);
        boolean writable = binderObject.canWrite();
        this.writable = writable;
        refreshDetails();
    }

    /**
     * The picker starts on today, or on the existing due date when one is set. Only the year,
     * month and day are replaced, so the time of day of that starting point is kept; a due time of
     * 10:30 stays 10:30 when another day is picked.
     */
    public void taskDueDateClicked() {
        if (todo == null || todo.isCompleted())
            return;
        dismissTitleEdit();

        final Calendar calendar = Calendar.getInstance();
        if (todo.getDueDate() > 0) {
            calendar.setTimeInMillis(todo.getDueDate());
        }

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                calendar.set(year, month, day);
                mPresenter.setDueDate(calendar.getTimeInMillis());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * Chains two dialogs: picking a date opens a time picker, and the reminder is sent only after
     * both are chosen. The time picker follows the system 24-hour setting and, through
     * setTimeInterval(1, 5), steps minutes by five.
     */
    public void taskReminderClicked() {
        if (todo.isCompleted())
            return;

        dismissTitleEdit();

        final Calendar calendar = Calendar.getInstance();
        if (todo.getReminderTime() > 0) {
            calendar.setTimeInMillis(todo.getReminderTime());
        }
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                calendar.set(year, month, day);
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        // Only the hour and minute are set, so seconds and milliseconds stay from
                        // the starting calendar. Started at 14:07:42 and set to 9:15, the reminder
                        // becomes 9:15:42.
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        mPresenter.setRemindMe(calendar.getTimeInMillis());
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat
                        .is24HourFormat(getContext()));
                timePickerDialog.vibrate(false);
                timePickerDialog.setTimeInterval(1, 5);
                timePickerDialog.show(getActivity().getSupportFragmentManager(), "Timepickerdialog");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    private Bundle buildTodoBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("todo_id", todo.getId());
        bundle.putString("todo_object_id", todo.getObjectId());
        bundle.putString("binder_id", todo.getBinderId());
        return bundle;
    }

    private void closeDetail() {
        UIDevice.destroyAdaptiveUI(getActivity(), this);
    }

    private void refreshDetails() {
        Log.d(logTag, "showTaskDetails");
        if (todo == null) {
            return;
        }

        bindTodo(todo);
    }

    /**
     * Acts only when the title text is hidden, which means the edit field was open; it then closes
     * the field and commits the name.
     */
    private void dismissTitleEdit() {
        if (attachmentAdapter != null) {
            attachmentAdapter.notifyDataSetChanged();
        }
        if (titleText != null && titleText.getVisibility() == View.GONE) {
            if (titleEdit != null) {
                titleEdit.setVisibility(View.GONE);
                commitName();
            }
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A name that is empty after trimming is ignored and the field stays open with the keyboard
     * up. A name equal to the old one closes the field without calling the presenter; "  Buy milk
     * " trims to "Buy milk" and counts as unchanged.
     */
    private void commitName() {
        if (titleEdit == null) {
            return;
        }
        String newName = titleEdit.getText().toString().trim();
        String oldName = todo.getName();
        if (TextUtils.isEmpty(newName)) {
            return;
        }
        if (!TextUtils.equals(oldName, newName)) {
            mPresenter.updateName(newName);
        }
        titleEdit.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        UIDevice.hideSoftKeyboard(titleEdit.getContext(), titleEdit);
    }

    /**
     * Falls back to 0 when there are no arguments; getInt also gives 0 when the key is missing.
     */
    private int getStartFromTag() {
        Bundle args = getArguments();
        return args != null ? args.getInt("arg_start_from_tag") : 0;
    }

    /**
     * Editing controls need a writable binder and an open item. The completed box needs only
     * writable, so a completed item can be reopened, and the add-comment view is hidden when the
     * binder is not writable.
     */
    private void updateEnabledStates() {
        if (titleText != null) {
            titleText.setEnabled(writable && !todo.isCompleted());
        }
        if (titleEdit != null) {
            titleEdit.setEnabled(writable && !todo.isCompleted());
        }
        if (assigneeAvatar != null) {
            assigneeAvatar.setEnabled(writable && !todo.isCompleted());
        }
        if (assigneeText != null) {
            assigneeText.setEnabled(writable && !todo.isCompleted());
        }
        if (reminderText != null) {
            reminderText.setEnabled(writable && !todo.isCompleted());
        }
        if (completedCheckBox != null) {
            completedCheckBox.setEnabled(writable);
        }
        if (favoriteCheckBox != null) {
            favoriteCheckBox.setEnabled(writable && !todo.isCompleted());
        }
        if (dueDateText != null) {
            dueDateText.setEnabled(writable && !todo.isCompleted());
        }
        if (attachmentAdapter != null) {
            attachmentAdapter.setReadOnly(!writable);
            attachmentAdapter.notifyDataSetChanged();
        }
        if (deleteItemView != null) {
            deleteItemView.setEnabled(writable);
        }
        if (deleteTopicText != null) {
            deleteTopicText.setEnabled(writable);
        }
        if (createdByText != null) {
            createdByText.setEnabled(writable);
        }
        if (addCommentView != null) {
            addCommentView.setVisibility(writable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The short creation time goes with the creator's first name; without a creator the old text
     * stays, but the view is still shown.
     */
    private void showCreatedBy(BinderTodo task) {
        String shortTime = AndroidUtils.formatTimeStampString(ApplicationDelegate.getContext(), task.getCreatedTime(), false);
        if (task.getCreator() != null) {
            String deleteInfo = ApplicationDelegate.getString(R.string.Created_by, UserNameUtil.getActorFirstName(task.getCreator()), shortTime);
            createdByText.setText(deleteInfo);
        }
        createdByText.setVisibility(View.VISIBLE);
    }

    /**
     * A due date of 0 means none is set, so the prompt is shown instead. Long-click, and with it
     * the Remove menu, is enabled only when the item is open and a date exists.
     */
    private void showDueDate(BinderTodo todo) {
        if (dueDateText == null) {
            return;
        }

        if (todo.getDueDate() != 0) {
            String dueDateFormat = AndroidUtils.formatDueDate(todo.getDueDate());
            dueDateText.setText(dueDateFormat);
        } else {
            dueDateText.setText(R.string.Set_due_date);
        }
        dueDateText.setVisibility(View.GONE);
        dueDateText.setVisibility(View.VISIBLE);
        dueDateText.setEnabled(!todo.isCompleted());
        dueDateText.setLongClickable(!todo.isCompleted() && todo.getDueDate() != 0);
    }

    /**
     * Same navigation as the page overload, for a tapped file.
     */
    @Override
    public void onItemClicked(BinderFile file) {
        Log.d(logTag, "onItemClicked: file = {}", file);
        binderObject = new BinderObject();
        binderObject.setObjectId(mBinderId);
        Navigator.navigateToPageView(getActivity(), binderObject, file);
    }

    /**
     * A null to-do leaves the note untouched.
     */
    private void showNote(BinderTodo task) {
        if (null != task) {
            String note = task.getNote();
            if (noteText != null) {
                noteText.setText(note);
            }
        }
    }

    /**
     * A null actor gives a null picture URL and passes null to the initials lookup. An empty name
     * or description leaves the previous text in place.
     */
    private void showActivity(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        UserObject actor = feed.getActor();
        String pictureUrl = null;
        if (actor != null) {
            pictureUrl = actor.getPicture();
        }
        if (senderAvatar != null) {
            senderAvatar.setAvatarPicture(pictureUrl, ContactInfo.getInitials(actor));
        }
        String actorName = UserNameUtil.getActorFirstName(actor);
        if (!TextUtils.isEmpty(actorName) && senderName != null) {
            senderName.setText(actorName);
        }
        // 605: feed of a to-do comment
        if (feed.getType() == 605) {
            BinderComment comment = feed.getTodoComment();
            if (comment != null) {
                String desc = comment.getText();
                if (!TextUtils.isEmpty(desc) && activityDescription != null) {
                    activityDescription.setText(desc);
                }
            }
        } else {
            String activityDesc = BinderUtil.getTodoActivityDescription(feed);
            if (!TextUtils.isEmpty(activityDesc) && activityDescription != null) {
                activityDescription.setText(activityDesc);
            }
        }
        if (createDate != null) {
            createDate.setText(AndroidUtils.formatRelativeTimeStampString(ApplicationDelegate.getContext(), feed.getTimestamp()));
        }
    }

    /**
     * Copy is always offered and Move only when writable. Phones with the action-sheet flag get a
     * sheet that answers by item index; otherwise a PopupMenu uses the action ids as item ids.
     * Both paths end in performCopyOrMove with 0 or 1.
     */
    private void showCopyOrMoveMenu(View parent) {
        ArrayList<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(0, R.string.Copy_to));
        if (writable) {
            items.add(new ActionItem(1, R.string.Move_to));
        }
        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheetFragment.Builder actionSheet = ActionSheetFragment.createBuilder(getActivity(), getFragmentManager());
            actionSheet.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel))
                    .setCancelableOnTouchOutside(true)
                    .setListener(this)
                    .setItems(items)
                    .setTag("action_sheet")
                    .show();
        } else {
            PopupMenu popupMenu = new PopupMenu(getActivity(), parent);
            Menu menu = popupMenu.getMenu();
            for (int i = 0; i < items.size(); i++) {
                ActionItem actionItem = items.get(i);
                menu.add(0, actionItem.getActionId(), 0, actionItem.getTitle());
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    int id = menuItem.getItemId();
                    performCopyOrMove(id);
                    return false;
                }
            });
            popupMenu.show();
        }
    }

    @Override
    public void onDismiss(ActionSheetFragment actionSheet, boolean isCancel) {

    }

    private void bindTodo(BinderTodo todo) {
        if (todo == null) {
            return;
        }
        String desc = todo.getName();
        if (titleText != null) {
            if (!TextUtils.isEmpty(desc)) {
                titleText.setText(desc);
            }
            // The strike-through bit is set or cleared alone, keeping the other paint flags.
            if (todo.isCompleted()) {
                titleText.setPaintFlags(titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                titleText.setPaintFlags(titleText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
        }
        // An empty name shows Unknown in the edit field, while titleText keeps its earlier text.
        if (titleEdit != null) {
            if (TextUtils.isEmpty(desc)) {
                titleEdit.setText(R.string.Unknown);
            } else {
                titleEdit.setText(desc);
            }
        }
        if (attachmentAdapter == null) {
            attachmentAdapter = new TodoAttachmentAdapter(this);
        }
        if (detailsList != null) {
            detailsList.setAdapter(attachmentAdapter);
        }
        attachmentAdapter.addAll(this.todo.getReferences());

        showCreatedBy(todo);
        showDueDate(todo);
        showReminder(todo.getReminderTime());
        showNote(todo);
        assigneeText.setVisibility(View.GONE);
        BinderMember tMember = todo.getAssignee();
        // An assignee counts only with a non-empty id. A team gets the team avatar and name, a
        // person gets a picture or initials and a name, and with no assignee the prompt shows and
        // the avatar is hidden.
        if (tMember != null && !TextUtils.isEmpty(tMember.getId())) {
            assigneeAvatar.setVisibility(View.GONE);
            if (tMember.isTeam()) {
                assigneeAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                assigneeText.setText(tMember.getTeamName());
            } else {
                String pictureURL = null;
                if (tMember != null) {
                    pictureURL = tMember.getPicture();
                }
                assigneeAvatar.setAvatarPicture(pictureURL, ContactInfo.getInitials(tMember));
                assigneeText.setText(tMember.getName());
            }
            assigneeAvatar.setVisibility(View.VISIBLE);
        } else {
            assigneeText.setText(R.string.Assign_to);
            assigneeAvatar.setAvatarPictureResource(0);
            assigneeAvatar.setVisibility(View.GONE);
        }
        assigneeText.setVisibility(View.VISIBLE);
        assigneeText.setEnabled(!this.todo.isCompleted());

        completedCheckBox.setChecked(todo.isCompleted());
        Log.d(logTag, "task.isCompleted()=" + todo.isCompleted());
        favoriteCheckBox.setChecked(todo.isMarked());
        favoriteCheckBox.setEnabled(!todo.isCompleted());
        // Runs last, so the writable rule is applied on top of the completion-only settings above.
        updateEnabledStates();
    }

    /**
     * A reminder time of 0 means none is set and shows the prompt. Long-click is enabled only when
     * a time is set.
     */
    private void showReminder(long reminderTime) {
        if (reminderText == null) {
            return;
        }
        if (reminderTime != 0) {
            String reminderTxt = AndroidUtils.formatRelativeTimeStampString(ApplicationDelegate.getContext(), reminderTime);
            reminderText.setText(reminderTxt);
        } else {
            reminderText.setText(R.string.Remind_me);
        }
        reminderText.setVisibility(View.GONE);
        reminderText.setVisibility(View.VISIBLE);
        reminderText.setEnabled(!todo.isCompleted());
        reminderText.setLongClickable(reminderTime != 0);
    }

    /**
     * Item id 1 means move; any other id copies.
     */
    private void performCopyOrMove(int itemId) {
        boolean moveTo = (itemId == 1);
        mPresenter.onCopyOrMove(moveTo);
    }
}
