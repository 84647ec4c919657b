/*
 * Edits one to-do item of a binder flow through an MVP presenter. onCreate builds the presenter
 * from the argument entity, and onViewCreated hands it this view so it can fill the title,
 * description, priority, due date, reminder, assignee and attachment count through the setters
 * below. Until Done is pressed, pending edits are kept in the widgets: due date, reminder and
 * assignee as view tags, and attachment changes as added/removed lists. onDoneClicked reads them
 * back and passes them to the presenter. Copy, move and delete go to the presenter, while
 * assignee, attachments and target binder open other screens.
 */
package com.belrazo.binder.ui.flow.todo;

import android.app.Activity;
import androidx.fragment.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.todo.detail.assignee.SelectAssigneeFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.TeamMemberVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

/**
 * Acts as the single click listener for its rows and action-bar buttons, the action-bar factory,
 * the attachment-change listener, the picker custom-button listener and the presenter's view, so
 * most callbacks in this class land here rather than in separate listener objects.
 */
public class TodoFlowEditorFragment extends MvpFragment<TodoFlowEditorPresenterImpl> implements View.OnClickListener, SimpleBarConfigurationFactory, TodoAttachmentsFragment.AttachmentsChangeListener, TodoDatePickerDialog.OnCustomButtonListener, TodoFlowEditorView {
    public final static String TAG = TodoFlowEditorFragment.class.getSimpleName();

    /**
     * These tags are used to show the pickers, to find restored pickers in onViewCreated, and to
     * tell in onCustomButtonClick which picker's custom button was pressed.
     */
    public static final String REMIND_DATE_PICKER_DLG = "REMIND_DATE_PICKER";
    public static final String REMIND_TIME_PICKER_DLG = "REMIND_TIME_PICKER_DLG";
    public static final String DUE_DATE_PICKER_DLG = "DUE_DATE_PICKER_DLG";

    private AutoMentionedTextView titleEditText;

    private EditText descriptionEditText;

    private BrandingSwitch prioritySwitch;

    private RelativeLayout dueDateLayout;

    private TextView dueDateText;

    private TextView assigneeText;

    private RelativeLayout remindLayout;

    private TextView remindText;

    private RelativeLayout attachmentLayout;

    private TextView attachmentsCountText;

    private View assignLayout;

    private View copyToView;

    private View moveView;

    private View deleteView;

    /**
     * Both lists are null until onTodoAttachmentsChanged reports a change; Done hands non-empty
     * ones to the presenter and then empties them.
     */
    private List<EntityBase> addedAttachments;

    private List<EntityBase> removedAttachments;

    /**
     * Taken from the target fragment and shared with the title field, so mention suggestions and
     * mention resolution use the same people list.
     */
    private MentionedPeopleAdapter mentionedPeopleAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a target fragment that is an AbsFlowDetailsFragment; any other target fails the
        // cast with ClassCastException.
        mentionedPeopleAdapter = ((AbsFlowDetailsFragment) getTargetFragment()).getMentionedPeopleAdapter();
        mPresenter = new TodoFlowEditorPresenterImpl();
        // The presenter is initialized here with the argument entity before any view exists;
        // widget updates wait until onViewCreate is called at the end of onViewCreated.
        mPresenter.initialize(getArgumentEntity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo_flow_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleEditText = view.findViewById(R.id.et_todo_title);
        titleEditText.setAdapter(mentionedPeopleAdapter);
        // Every filtering pass of the title field forwards the typed constraint to the shared
        // adapter, which narrows the suggested people.
        titleEditText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence constraint) {
                if (mentionedPeopleAdapter != null) {
                    mentionedPeopleAdapter.setFilterString(constraint.toString());
                }
            }
        });
        descriptionEditText = view.findViewById(R.id.et_todo_des);

        dueDateLayout = view.findViewById(R.id.layout_due_date);
        dueDateLayout.setOnClickListener(this);
        dueDateLayout.setVisibility(View.VISIBLE);
        dueDateLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                PopupMenu popupMenu = new PopupMenu(getContext(), dueDateLayout);
                Menu menu = popupMenu.getMenu();

                menu.add(R.string.Remove);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return true;
                    }
                });
                popupMenu.show();
                return true;
            }
        });
        dueDateLayout.setLongClickable(false);
        dueDateText = view.findViewById(R.id.tv_due_date);
        prioritySwitch = view.findViewById(R.id.swt_priority);
        prioritySwitch.setOnClickListener(this);

        assignLayout = view.findViewById(R.id.layout_assign);
        assignLayout.setOnClickListener(this);
        assigneeText = view.findViewById(R.id.tv_assignee);
        // Seeds the assignee tag from the to-do the presenter already holds, so Done saves the
        // current assignee even if the picker is never opened; with no to-do the tag stays null.
        AbsTodo todo = getTodo();
        if (todo != null)
            assigneeText.setTag(todo.getAssignee());
        else
            assigneeText.setTag(null);

        remindLayout = view.findViewById(R.id.layout_remind_me);
        remindLayout.setOnClickListener(this);
        remindText = view.findViewById(R.id.tv_remind_me);

        attachmentLayout = view.findViewById(R.id.layout_attachment);
        attachmentLayout.setOnClickListener(this);
        attachmentsCountText = view.findViewById(R.id.tv_attachments_count);

        copyToView = view.findViewById(R.id.tv_copy_to);
        copyToView.setOnClickListener(this);

        moveView = view.findViewById(R.id.tv_move);
        moveView.setOnClickListener(this);

        deleteView = view.findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(this);

        // Pickers restored by the FragmentManager after recreation are found by their tags and
        // given this instance as custom-button listener again, so their clear button still reaches
        // this fragment.
        Activity activity = getActivity();
        if (activity != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm != null) {
                TodoDatePickerDialog date = (TodoDatePickerDialog) fm.findFragmentByTag(REMIND_DATE_PICKER_DLG);
                if (date != null) {
                    date.setOnCustomButtonListener(this);
                }

                date = (TodoDatePickerDialog) fm.findFragmentByTag(DUE_DATE_PICKER_DLG);
                if (date != null) {
                    date.setOnCustomButtonListener(this);
                }
            }
        }
        // Runs after every findViewById above, because the presenter fills the widgets through the
        // setters and those setters skip null views.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void enableEditing(boolean editable) {
        if (titleEditText != null) {
            titleEditText.setEnabled(editable);
        }
        if (descriptionEditText != null) {
            descriptionEditText.setEnabled(editable);
        }
        if (prioritySwitch != null) {
            prioritySwitch.setEnabled(editable);
        }
        if (dueDateLayout != null)
            dueDateLayout.setEnabled(editable);
        if (assignLayout != null)
            assignLayout.setEnabled(editable);
        if (remindLayout != null)
            remindLayout.setEnabled(editable);
        if (attachmentLayout != null)
            attachmentLayout.setEnabled(editable);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean landscape) {
        // The landscape flag is ignored, so both orientations get the same Cancel/Done bar.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.showLeftButtonAsNormal(R.string.Cancel);
                actionBarView.showRightButtonAsNormal(R.string.Done);
                // Padding of 10 dp is converted to pixels for the current screen density.
                actionBarView.setRightImageButtonPadding(UIDevice.dip2px(getContext(), 10));
                actionBarView.setTitle(getString(R.string.Edit_x, getString(R.string.To_Do_)));
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right text button saves through onDoneClicked, and the left one closes without
        // saving, which drops every pending tag value along with the view.
        if (R.id.btn_right_text == id) {
            onDoneClicked();
        } else if (R.id.btn_left_text == id) {
            onClose();
        } else if (R.id.layout_due_date == id) {
            taskDueDateClicked();
        } else if (R.id.layout_remind_me == id) {
            taskReminderClicked();
        } else if (R.id.layout_attachment == id) {
            openAttachments();
        } else if (R.id.layout_assign == id) {
            openAssigneePicker();
        } else if (R.id.tv_copy_to == id) {
            copyTo();
        } else if (R.id.tv_move == id) {
            moveTo();
        } else if (R.id.tv_delete == id) {
            confirmDelete();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UIDevice.hideSoftKeyboard(getActivity());
    }

    /**
     * The picker starts from the pending due date in the tag if there is one, else from the
     * to-do's stored due date, else from now. Only when a positive time exists is
     * "showCustomButton" set, so a clear button is offered only when there is something to clear.
     */
    public void taskDueDateClicked() {
        TodoDatePickerDialog datePickerDialog = new TodoDatePickerDialog();

        final Calendar calendar = Calendar.getInstance();

        BinderTodo todo = getTodo();
        if (todo != null) {
            long dueTime = todo.getDueDate();
            if (dueDateText != null && dueDateText.getTag() != null) {
                dueTime = (Long) dueDateText.getTag();
            }
            if (dueTime > 0) {
                calendar.setTimeInMillis(dueTime);
                Bundle args = new Bundle();
                args.putBoolean("showCustomButton", true);
                datePickerDialog.setArguments(args);
            }
        }

        datePickerDialog.setOnCustomButtonListener(this);

        datePickerDialog.initialize(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                // set(year, month, day) changes only the date fields, so the clock time is kept
                // from the starting calendar: the previous due time, or the moment the picker
                // opened. The month is zero-based on both sides and passes through unchanged.
                calendar.set(year, month, day);
                if (dueDateText != null) {
                    long timeInMillis = calendar.getTimeInMillis();
                    // This timestamp is the pending due date that onDoneClicked reads later.
                    dueDateText.setTag(timeInMillis);
                    setDueDate(timeInMillis);
                }

            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // The minimum date is now, so no day before today can be picked.
        Calendar minDate = Calendar.getInstance();
        minDate.setTime(new Date());
        datePickerDialog.setMinDate(minDate);
        datePickerDialog.show(getActivity().getSupportFragmentManager(), DUE_DATE_PICKER_DLG);
    }

    /**
     * Works in two steps, date and then time, and uses the same start-value order as the due date:
     * pending tag, then the stored reminder, then now.
     */
    public void taskReminderClicked() {
        TodoDatePickerDialog datePickerDialog = new TodoDatePickerDialog();

        final Calendar calendar = Calendar.getInstance();

        BinderTodo todo = getTodo();
        if (todo != null) {
            long reminderTime = todo.getReminderTime();
            if (remindText != null && remindText.getTag() != null) {
                reminderTime = (Long) remindText.getTag();
            }
            if (reminderTime > 0) {
                calendar.setTimeInMillis(reminderTime);
                Bundle args = new Bundle();
                args.putBoolean("showCustomButton", true);
                datePickerDialog.setArguments(args);
            }
        }

        datePickerDialog.setOnCustomButtonListener(this);

        datePickerDialog.initialize(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                // The date is applied first, and the time picker then opens on the hour and minute
                // of that calendar.
                calendar.set(year, month, day);
                // After the date is picked, ask for the reminder time.
                TimePickerDialog timePickerDialog =
                        TimePickerDialog.newInstance(
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePickerDialog radialPickerLayout, int hourOfDay, int minute, int second) {
                                        // Only hour and minute are replaced, so seconds and
                                        // milliseconds carry over from the starting calendar;
                                        // picking 14:30 when it started at 09:12:37 gives
                                        // 14:30:37.
                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MINUTE, minute);
                                        if (remindText != null) {
                                            long timeInMillis = calendar.getTimeInMillis();
                                            // setRemindOn formats the text and stores the
                                            // timestamp as the pending reminder read on Done.
                                            setRemindOn(timeInMillis);
                                            remindText.setTag(timeInMillis);
                                        }
                                    }
                                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                                DateFormat.is24HourFormat(getContext()));
                timePickerDialog.vibrate(false);
                // Hours step by 1 and minutes by 5, so 14:00 and 14:05 can be picked but 14:03
                // cannot.
                timePickerDialog.setTimeInterval(1, 5);
                // The time step gets no custom-button listener; clearing a reminder is offered
                // only from the date step under REMIND_DATE_PICKER_DLG.
                timePickerDialog.show(getActivity().getSupportFragmentManager(), REMIND_TIME_PICKER_DLG);
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        Calendar minDate = Calendar.getInstance();
        minDate.setTime(new Date());
        datePickerDialog.setMinDate(minDate);

        datePickerDialog.show(getActivity().getSupportFragmentManager(), REMIND_DATE_PICKER_DLG);
    }

    @Override
    public void updateViewsAfterRoleChange(boolean canWrite, boolean canShare) {
        enableEditing(canWrite && canShare);
        if (moveView != null)
            moveView.setVisibility(canShare ? View.VISIBLE : View.GONE);
        if (deleteView != null)
            deleteView.setVisibility(canShare ? View.VISIBLE : View.GONE);
    }

    private void clearRemindOn() {
        setRemindOn(0L);
    }

    private void clearDueDate() {
        setDueDate(0L);
    }

    @Override
    public void onCustomButtonClick(String fragmentTag, View v) {
        if (REMIND_DATE_PICKER_DLG.equals(fragmentTag)) {
            clearRemindOn();
        } else if (DUE_DATE_PICKER_DLG.equals(fragmentTag)) {
            clearDueDate();
        }
    }

    @Override
    public void setTitle(String title) {
        Log.i(TAG, "setTitle: title={}", title);
        if (titleEditText != null) {
            titleEditText.setText(title);
        }
    }

    @Override
    public void setDescription(String description) {
        if (descriptionEditText != null)
            descriptionEditText.setText(description);
    }

    @Override
    public void setMarked(boolean marked) {
        if (prioritySwitch != null)
            prioritySwitch.setChecked(marked);
    }

    /**
     * Saves only when the presenter reports write access. It hands over title with mentioned user
     * ids, description, priority, due date, reminder, assignee and attachment changes in that
     * order, then closes. Without write access it shows an alert naming the binder and the editor
     * stays open.
     */
    private void onDoneClicked() {
        Log.i(TAG, "clickOnDone");
        if (mPresenter != null) {
            if (mPresenter.canWrite()) {
                if (mPresenter != null) {
                    String todoTitle = titleEditText.getText().toString();

                    mPresenter.save(todoTitle, getMentionedUserIds(todoTitle), descriptionEditText.getText().toString());
                    mPresenter.savePriority(prioritySwitch.isChecked());
                    // A missing tag means no value and is sent as 0; a present tag is always the
                    // Long written by the pickers or setDueDate/setRemindOn.
                    mPresenter.saveDueDate(dueDateText.getTag() != null ? (Long) dueDateText.getTag() : 0);
                    mPresenter.saveRemindOn(remindText.getTag() != null ? (Long) remindText.getTag() : 0);
                    if (assigneeText != null) {
                        // The tag may be null when the assignee was cleared or no to-do was
                        // loaded, and that null is passed on as is.
                        mPresenter.saveAssignee((UserObject) assigneeText.getTag());
                    }

                    // Only non-empty lists are sent; clearing them afterwards keeps a later Done
                    // from sending the same changes twice.
                    if (addedAttachments != null && !addedAttachments.isEmpty()) {
                        mPresenter.addAttachments(addedAttachments);
                        addedAttachments.clear();
                    }
                    if (removedAttachments != null && !removedAttachments.isEmpty()) {
                        mPresenter.removeAttachments(removedAttachments);
                        removedAttachments.clear();
                    }
                }
                onClose();
            } else {
                MXAlertDialog.showAlert(getActivity(), getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, mPresenter.getBinderName()), null);
            }
        }
    }

    public List<String> getMentionedUserIds(String text) {
        // Mentions in the text are matched against the adapter's original values, not its current
        // filtered list, so an active filter cannot hide a mentioned person.
        return MentionedPeopleUtil.getMentionedUserIds(text, mentionedPeopleAdapter.getOriginalValues());
    }

    private void openAssigneePicker() {
        Log.i(TAG, "clickOnAssignee");
        BinderTodo todo = getTodo();
        if (todo != null) {
            Bundle args = new Bundle();
            args.putString("todo_id", todo.getId());
            args.putString("todo_object_id", todo.getObjectId());
            args.putString("binder_id", todo.getBinderId());
            // Request code 100 must match the check in onActivityResult, which applies the picked
            // assignee.
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 100, Navigator.getActivity(8), SelectAssigneeFragment.class.getName(), args);
        } else {
            Log.w(TAG, "clickOnAssignee: no to-do object!");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other codes go to the superclass; a result other than RESULT_OK leaves the
        // assignee unchanged.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // Update the assignee.
                if (data != null) {
                    // The picker may return a binder member or a team member. Each is converted to
                    // its entity, stored as the pending assignee tag and passed to the presenter;
                    // any other type is ignored.
                    Object assigneeVO = Parcels.unwrap(data.getParcelableExtra("vo"));
                    if (assigneeVO instanceof BinderMemberVO) {
                        BinderMember assignee = ((BinderMemberVO) assigneeVO).toBinderMember();
                        if (assigneeText != null) {
                            assigneeText.setTag(assignee);
                        }
                        if (mPresenter != null) {
                            mPresenter.selectAssignee(assignee);
                        }
                    } else if (assigneeVO instanceof TeamMemberVO) {
                        TeamMember assignee = ((TeamMemberVO) assigneeVO).toTeamMember();
                        if (assigneeText != null) {
                            assigneeText.setTag(assignee);
                        }
                        if (mPresenter != null) {
                            mPresenter.selectAssignee(assignee);
                        }
                    }
                } else {
                    // An OK result with no data clears the assignee: the tag becomes null, so Done
                    // saves no assignee, and the shown name is blanked.
                    if (assigneeText != null)
                        assigneeText.setTag(null);
                    setAssigneeName("");
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setAssigneeName(String name) {
        Log.i(TAG, "setAssigneeName: name={}", name);
        if (assigneeText != null) {
            assigneeText.setText(name);
        }
    }

    @Override
    public void setDueDate(long due) {
        if (dueDateText != null) {
            String duetext;
            if (due > 0) {
                duetext = AndroidUtils.formatDueDate(due);
                dueDateText.setText(duetext);
                dueDateText.setTag(due);
            } else {
                dueDateText.setText("");
                dueDateText.setTag(null);
            }
        }
    }

    @Override
    public void setRemindOn(long date) {
        if (remindText != null) {
            String remindtext;
            if (date > 0) {
                remindtext = AndroidUtils.formatRemindDate(date);
                remindText.setText(remindtext);
                remindText.setTag(date);
            } else {
                remindText.setText("");
                remindText.setTag(null);
            }
        }
    }

    @Override
    public void setTotalAttachmentCount(int count) {
        Log.i(TAG, "setTotalAttachmentCount: count={}", count);
        if (attachmentsCountText != null)
            attachmentsCountText.setText(String.valueOf(count));
    }

    @Override
    public void showCopySuccessMessage() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMoveSuccessMessage() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTodoAttachmentsChanged(List<EntityBase> binderFiles,
                                         List<EntityBase> added, List<EntityBase> removed) {
        if (binderFiles != null) {
            setTotalAttachmentCount(binderFiles.size());
        }
        addedAttachments = added;
        removedAttachments = removed;
    }

    private void openAttachments() {
        Log.i(TAG, "clickOnAttachments");

        // Nothing opens when no to-do is loaded.
        if (getTodo() != null) {
            Fragment fragment;
            fragment = new TodoAttachmentsFragment();
            // This fragment is set as target with request code 256, and the to-do is passed as a
            // BinderTodoVO under the same "arg_base_object" key this fragment reads its own
            // argument from.
            fragment.setTargetFragment(TodoFlowEditorFragment.this, 256);
            Bundle args = new Bundle();
            BinderTodoVO vo = new BinderTodoVO();
            vo.copyFrom(getTodo());
            args.putParcelable("arg_base_object", Parcels.wrap(vo));
            UIDevice.pushFragment(getActivity(), fragment, args, true, TodoAttachmentsFragment.TAG);
        }
    }

    private void confirmDelete() {
        Log.i(TAG, "clickOnDelete");
        // Deletion happens only when the dialog is confirmed; cancelling does nothing.
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null, ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item),
                R.string.Delete,
                new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        if (mPresenter != null) {
                            mPresenter.delete();
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }

    protected void onClose() {
        // Pops this fragment without saving; Done calls it after handing edits to the presenter.
        UIDevice.popFragment(getActivity());
    }

    private void moveTo() {
        Log.i(TAG, "clickOnMove");
        if (mPresenter != null) {
            // Move passes true and copy passes false to the same presenter call.
            mPresenter.copyOrMoveTo(true);
        }
    }

    private void copyTo() {
        Log.i(TAG, "clickOnCopyTo");
        if (mPresenter != null) {
            mPresenter.copyOrMoveTo(false);
        }
    }

    /**
     * Returns null when there are no arguments or no wrapped VO. Otherwise the int type picks the
     * entity class, e.g. 40 builds a BinderTodo, and only the object id and item id are copied
     * from the VO.
     */
    private EntityBase getArgumentEntity() {
        if (getArguments() == null)
            return null;
        EntityVO entityVO = Parcels.unwrap(getArguments()
                .getParcelable("arg_base_object"));
        int objectType = getArguments().getInt("arg_base_object_type");
        EntityBase entity = null;
        if (entityVO != null) {
            // The object type decides which entity class is built.
            if (objectType == 10) {
                entity = new BinderComment();
            } else if (objectType == 20) {
                entity = new BinderPage();
            } else if (objectType == 70) {
                entity = new BinderFile();
            } else if (objectType == 40) {
                entity = new BinderTodo();
            }
            entity.setObjectId(entityVO.getObjectId());
            entity.setId(entityVO.getItemId());
        }
        return entity;
    }

    /**
     * Returns null until the presenter exists, so callers check before using the to-do.
     */
    private BinderTodo getTodo() {
        return mPresenter != null ? mPresenter.getTodo() : null;
    }

    @Override
    public void selectTargetBinder(boolean isForward) {
        Bundle selectBinderArgs = new Bundle();
        selectBinderArgs.putInt("action_id", ActionEvent.ACTION_BINDER_TODO_COPY_MOVE);
        selectBinderArgs.putInt("arg_start_from_tag", 3);
        selectBinderArgs.putBoolean("show_current_binder", !isForward);
        BinderTodo todo = getTodo();
        if (todo != null) {
            selectBinderArgs.putString("sourceBoardId", todo.getBinderId());
        }
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ForwardBinderFragment.class, selectBinderArgs);
    }

    @Override
    public void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
