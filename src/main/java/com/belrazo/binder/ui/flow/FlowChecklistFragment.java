/*
 * Shows one checklist of a flow and lets the user create it, tick and rename its tasks, or edit
 * and delete it as a whole. The field mode picks the behaviour: TYPE_NEW when the presenter
 * reports no checklist, TYPE_NORMAL when it reports one, and TYPE_EDIT after the Edit button. In
 * normal mode each task change goes straight to the presenter. In new and edit mode, changes stay
 * in the adapter and in deletedTasks until the right bar button submits them. The presenter is
 * created in onCreate, receives this view in onViewCreated once every widget is bound, and reports
 * back through the FlowChecklistView callbacks.
 */
package com.belrazo.binder.ui.flow;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.DecorateChecklistTask;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.ContextMenuRecyclerView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class FlowChecklistFragment extends MvpFragment<FlowChecklistPresenter> implements View.OnClickListener, MXActivity.IBackPressedListener, SimpleBarConfigurationFactory, AlertDialogFragment.OnDismissListener, FlowChecklistAdapter.OnViewsClickListener, FlowChecklistView {
    public static final String TAG = FlowChecklistFragment.class.getSimpleName();

    /**
     * Menu item id for Delete in the task context menu. It is added under group 19 and matched
     * against that same group in onContextItemSelected.
     */
    public static final int MENU_ID_SUB_TASK_DELETE = 1001;

    /**
     * Values for mode. The int field starts at 0, which matches none of them, until
     * setChecklistAndTasks or switchEditMode assigns one; with 0, updateActionBar changes nothing.
     */
    public static final int TYPE_NEW = 100;
    public static final int TYPE_NORMAL = 101;
    public static final int TYPE_EDIT = 102;

    public static final int REQUEST_CODE_EXIST_CHECKLIST = 101;

    /**
     * Set only when the bar configuration runs, so it may still be null when presenter callbacks
     * arrive; every use checks it first.
     */
    private ActionBarView actionBar;

    private ContextMenuRecyclerView recyclerView;
    private FlowChecklistAdapter adapter;
    private LinearLayout checklistLayout;//添加checklist title
    private LinearLayout deleteLayout;
    private AutoMentionedTextView checklistNameEdit;
    private TextView seeExistingView;
    private AutoMentionedTextView addTaskEdit;

    private BinderFlow flow;
    private BinderChecklist checklist;

    private int mode;

    private MentionedPeopleAdapter mentionedPeopleAdapter;
    /**
     * Tasks removed through the context menu while in edit mode. They are passed to the presenter
     * on submit and cleared whenever edit mode is left.
     */
    private List<DecorateChecklistTask> deletedTasks = new ArrayList<>();

    /**
     * Set just before this screen asks the presenter to delete the checklist, so the later
     * notifyChecklistDeleted shows no "has been deleted" notice.
     */
    private boolean deleting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target fragment must be an AbsFlowDetailsFragment, or this cast throws.
        mentionedPeopleAdapter = ((AbsFlowDetailsFragment) getTargetFragment()).getMentionedPeopleAdapter();

        // The arguments must carry a Parceler-wrapped BinderFlowVO under this key;
        // openExistingChecklist builds its arguments the same way.
        BinderFlowVO flowVO = Parcels.unwrap(getArguments().getParcelable("BinderFlowVO"));
        flow = flowVO.toBinderFlow();

        // The presenter is made and given the flow before any view exists; it is attached to this
        // view later, in onViewCreated.
        mPresenter = new FlowChecklistPresenterImpl();
        mPresenter.initialize(flow);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        seeExistingView = (TextView) view.findViewById(R.id.tv_see_existing);
        seeExistingView.setOnClickListener(this);

        addTaskEdit = (AutoMentionedTextView) view.findViewById(R.id.ed_add_task);
        // The "editable" argument decides whether tasks can be added at all; when it is false the
        // field is both disabled and hidden.
        addTaskEdit.setEnabled(isEditable());
        addTaskEdit.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        addTaskEdit.setAdapter(mentionedPeopleAdapter);
        // Typing after a mention marker narrows the shared people adapter; the name field below
        // sets the same filter string.
        addTaskEdit.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence text) {
                if (mentionedPeopleAdapter != null) {
                    mentionedPeopleAdapter.setFilterString(text.toString());
                }
            }
        });

        checklistLayout = (LinearLayout) view.findViewById(R.id.layout_checklist);
        checklistNameEdit = (AutoMentionedTextView) view.findViewById(R.id.ed_checklist_name);
        checklistNameEdit.setEnabled(isEditable());
        checklistNameEdit.setAdapter(mentionedPeopleAdapter);
        checklistNameEdit.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence text) {
                if (mentionedPeopleAdapter != null) {
                    mentionedPeopleAdapter.setFilterString(text.toString());
                }
            }
        });

        recyclerView = (ContextMenuRecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new FlowChecklistAdapter(this, mentionedPeopleAdapter);
        adapter.setEditable(isEditable());

        RecyclerView.LayoutManager LayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(LayoutManager);
        recyclerView.setAdapter(adapter);

        // Shown at first so a new checklist can be named; setChecklistAndTasks hides it once a
        // checklist exists, and switchEditMode shows it again for editing.
        checklistLayout.setVisibility(View.VISIBLE);

        deleteLayout = (LinearLayout) view.findViewById(R.id.layout_delete);
        deleteLayout.setOnClickListener(this);

        checklistNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // "See existing" appears only when the name field loses focus in new mode with an
                // empty name and no tasks. Any other focus change hides it: for example, leaving
                // the field after typing "A" keeps it hidden.
                if (!hasFocus && mode == TYPE_NEW
                        && checklistNameEdit.getText().length() == 0 && adapter.getItemCount() == 0) {
                    if (seeExistingView != null) {
                        seeExistingView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (seeExistingView != null) {
                        seeExistingView.setVisibility(View.GONE);
                    }
                }
            }
        });
        checklistNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks whether Create or Done may be tapped after each change to the name.
                updateRightButton();
            }
        });

        addTaskEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the keyboard and ignores text that is blank after trimming. In normal
                // mode the task is created remotely with its mentioned ids; in new and edit mode
                // it is only added to the adapter and goes out on submit. The field is cleared
                // only when a task was taken, and true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String task = addTaskEdit.getText().toString();
                    if (!TextUtils.isEmpty(task.trim())) {
                        if (mode == TYPE_NORMAL) {
                            if (mPresenter != null) {
                                mPresenter.createSubTask(checklist, task, getMentionedUserIds(task));
                            }
                        } else {
                            addLocalTask(task);
                        }
                        addTaskEdit.setText("");
                    }
                    return true;
                }
                return false;
            }
        });
        addTaskEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // While the add field holds any text outside normal mode, updateRightButton keeps
                // Create or Done disabled until that text is added or cleared.
                updateRightButton();
            }
        });
        final View spaceView = view.findViewById(R.id.space);
        // Touching the blank area makes it focusable and gives it focus, which pulls focus off the
        // text fields and fires the name field's focus listener. Returning false lets the touch
        // continue as usual.
        spaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                spaceView.setFocusable(true);
                spaceView.setFocusableInTouchMode(true);
                spaceView.requestFocus();
                return false;
            }
        });
        // The presenter gets this view only after the adapter, recyclerView and layouts exist,
        // because its callbacks such as setChecklistAndTasks use them directly.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
        recyclerView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Group 19 is what onContextItemSelected matches. Delete is offered in every mode,
                // and what it does depends on mode there.
                menu.add(19, MENU_ID_SUB_TASK_DELETE, 0, ApplicationDelegate.getString(R.string.Delete));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter, and resets the deleting flag for any later use of this instance.
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
        deleting = false;
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean hasPrevious) {
        // The bar is captured when the host configures it, and its buttons are laid out for
        // whatever mode is current at that moment.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                FlowChecklistFragment.this.actionBar = actionBar;
                updateActionBar();
            }
        };
    }

    @Override
    public void onEditSuccess() {
    }

    @Override
    public void onEditFailed() {
    }

    @Override
    public void onDeleteSuccess() {
        // After this screen deletes its own checklist it simply closes; the deleting flag has
        // already kept the "has been deleted" notice from showing.
        onClose();
    }

    @Override
    public boolean onBack() {
        // In edit mode, back cancels the edit and is consumed. In every other mode, false lets the
        // host handle back as usual.
        if (mode == TYPE_EDIT) {
            cancelEdit();
            return true;
        }

        return false;
    }

    @Override
    public void onUpdateTaskName(DecorateChecklistTask task, String name) {
        // Renames are sent at once only in normal mode. The mention ids are recomputed from the
        // task's own current name, not from the name argument.
        if (task == null || mode != TYPE_NORMAL) {
            return;
        }
        task.setMentionedUserIds(getMentionedUserIds(task.getTaskName()));
        if (mPresenter != null) {
            mPresenter.updateChecklistTask(task);
        }
    }

    @Override
    public void onCompletedTask(DecorateChecklistTask task, boolean isChecked) {
        // Ticking a task is sent in normal and edit mode. In new mode there is no checklist yet,
        // so the tick stays local.
        if (mPresenter != null && mode != TYPE_NEW) {
            mPresenter.completedChecklistTask(task, isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // Taking focus moves it off the text fields first, so their focus listeners run before the
        // click is handled.
        v.requestFocus();
        int id = v.getId();
        // The right button shows Edit in normal mode and switches to edit mode. Otherwise it is
        // Create or Done: it submits, then drops back to normal mode. For example, Create with the
        // name "Trip" calls createCheckList and sets mode to TYPE_NORMAL at once.
        if (id == R.id.btn_right_text) {
            if (mode == TYPE_NORMAL) {
                switchEditMode(true);
            } else {
                submitChecklist();
                switchEditMode(false);
            }
        } else if (R.id.btn_left_text == id) {
            // The left button is Cancel in new and edit mode. In edit mode it reverts the edit;
            // otherwise it closes the screen.
            if (mode == TYPE_EDIT) {
                cancelEdit();
            } else {
                onClose();
            }
        } else if (R.id.layout_delete == id) {
            //删除checklist确认
            showDeleteConfirmation();
        } else if (R.id.tv_see_existing == id) {
            openExistingChecklist(flow);
        }
        // The keyboard is hidden after every click, whatever the branch.
        UIDevice.hideSoftKeyboard(getActivity());

    }

    @Override
    public void onDismiss(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // When the "checklist has been deleted" notice is dismissed, the screen closes, because
        // nothing is left to show.
        if ("notify_delete_checklist_dlg".equals(tag)) {
            onClose();
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        // Only a positive answer on the delete confirmation starts the deletion.
        if ("delete_checklist_confirm".equals(tag)) {
            deleteCurrentChecklist();
        } else if ("notify_delete_checklist_dlg".equals(tag)) {
            // nothing to do
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The task is removed from the adapter by position right away. Normal mode deletes it
        // remotely; edit mode queues it in deletedTasks for submit; new mode only drops it
        // locally. The list is refreshed in each case.
        if (item.getGroupId() == 19) {
            switch (item.getItemId()) {
                case MENU_ID_SUB_TASK_DELETE:
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                    if (adapter != null) {
                        DecorateChecklistTask deleteTask = adapter.remove(info.position);
                        if (deleteTask != null) {
                            if (mode == TYPE_NORMAL) {
                                if (mPresenter != null) {
                                    mPresenter.deleteChecklistTask(checklist, deleteTask);
                                }
                            } else if (mode == TYPE_EDIT) {
                                deletedTasks.add(deleteTask);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void notifyChecklistDeleted() {
        // Shows the deleted notice only when the deletion came from elsewhere, not from this
        // screen's own request.
        if (!deleting) {
            showChecklistDeletedDialog();
        }
    }

    @Override
    public void notifyChecklistUpdated() {
        if (actionBar != null && checklist != null) {
            actionBar.setTitle(checklist.getName());
        }
    }

    @Override
    public void notifyChecklistTaskUpdated(List<ChecklistTask> tasks) {
        if (adapter != null) {
            // Each pushed task is merged into the adapter through update. The refresh is skipped
            // while RecyclerView is computing a layout, because notifying it during a layout pass
            // throws an IllegalStateException.
            for (ChecklistTask task : tasks) {
                adapter.update(task);
            }
            if (recyclerView != null && !recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void notifyChecklistTaskDeleted(List<ChecklistTask> tasks) {
        if (adapter != null) {
            for (ChecklistTask task : tasks) {
                adapter.remove(task);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyChecklistTaskAdded(List<ChecklistTask> tasks) {
        // Pushed tasks are wrapped and appended. A null or empty list still triggers a refresh,
        // with nothing added.
        List<DecorateChecklistTask> addList = new ArrayList<>();

        if (tasks != null && !tasks.isEmpty()) {
            for (ChecklistTask task : tasks) {
                addList.add(DecorateChecklistTask.wrap(task));
            }
        }
        if (adapter != null) {
            adapter.addAll(addList);
            adapter.notifyDataSetChanged();
        }
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }

    public List<String> getMentionedUserIds(String text) {
        return MentionedPeopleUtil.getMentionedUserIds(text, mentionedPeopleAdapter.getOriginalValues());
    }

    @Override
    public void setChecklistAndTasks(BinderChecklist checklist, List<ChecklistTask> tasks) {
        // A non-null checklist moves the screen to normal mode, unless it is being edited: a
        // refresh that arrives during an edit keeps edit mode. A null checklist puts the screen
        // into new mode and shows the "See existing" link.
        if (checklist != null) {
            if (mode != TYPE_EDIT) {
                mode = TYPE_NORMAL;
            }
            this.checklist = checklist;
            List<DecorateChecklistTask> taskList = new ArrayList<>();
            if (tasks != null && !tasks.isEmpty()) {
                for (ChecklistTask task : tasks) {
                    taskList.add(DecorateChecklistTask.wrap(task));
                }
            }
            if (adapter != null && recyclerView != null) {
                adapter.setData(taskList);
                // The refresh is posted, so it runs after any layout pass that is in progress
                // instead of during it.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            //设置checklist标题
            checklistLayout.setVisibility(View.GONE);
            if (actionBar != null) {
                if (this.checklist != null) {
                    actionBar.setTitle(this.checklist.getName());
                }
                // The right button reads Edit only when the screen is editable; otherwise it is
                // hidden.
                if (isEditable()) {
                    actionBar.showRightButtonAsNormal(R.string.Edit);
                } else {
                    actionBar.hideRightButton();
                }
            }
            if (seeExistingView != null) {
                seeExistingView.setVisibility(View.GONE);
            }
        } else {
            mode = TYPE_NEW;
            if (seeExistingView != null) {
                seeExistingView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setTemplateData(ChecklistTemplate template) {
        // A template fills in the name and replaces the adapter's tasks with local ones. They are
        // built with the same constructor argument as tasks typed in new mode, so they are sent on
        // Create like those.
        if (template == null) {
            return;
        }
        checklistNameEdit.setText(template.getName());
        List<DecorateChecklistTask> taskList = new ArrayList<>();
        List<String> tasks = template.getTasks();
        if (tasks != null && !tasks.isEmpty()) {
            DecorateChecklistTask flowTask;
            for (String s : tasks) {
                flowTask = new DecorateChecklistTask(1);
                flowTask.setTaskName(s);
                taskList.add(flowTask);
            }
        }
        if (seeExistingView != null) {
            seeExistingView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.setData(taskList);
            adapter.notifyDataSetChanged();
        }
    }

    public void showDeleteConfirmation() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.delete_checklist_x);
        builder.setMessage(ApplicationDelegate.getString(R.string.this_action_cannot_be_undone));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);
        // This tag sends the positive click to deleteCurrentChecklist, through onClickPositive.
        builder.show(getFragmentManager(), "delete_checklist_confirm");
    }

    private void deleteCurrentChecklist() {
        if (mPresenter != null) {
            // The flag is set before the request, because notifyChecklistDeleted may arrive before
            // onDeleteSuccess.
            deleting = true;
            mPresenter.deleteChecklist(checklist);
        }
    }

    private void submitChecklist() {
        String name = checklistNameEdit.getText().toString();
        // A name that is blank after trimming sends nothing; onClick still leaves the current mode
        // afterwards.
        if (TextUtils.isEmpty(name.trim())) {
            return;
        }
        checklistNameEdit.requestFocus();
        // In new mode, only the tasks the adapter reports as added are sent, each tagged with its
        // mentioned user ids.
        if (mode == TYPE_NEW) {
            List<DecorateChecklistTask> tasks = null;
            if (adapter != null) {
                tasks = adapter.getAddTasks();

            }
            if (mPresenter != null) {
                mPresenter.createCheckList(name, getMentionedUserIds(name), attachMentionedUserIds(tasks));
            }
        } else if (mode == TYPE_EDIT) {
            List<DecorateChecklistTask> addTasks = null;
            List<DecorateChecklistTask> updateTasks = null;

            if (adapter != null) {
                // In edit mode, added and changed tasks are collected first, and then the added
                // ones are taken out of the adapter before the request goes out.
                addTasks = adapter.getAddTasks();
                updateTasks = adapter.getUpdateTasks();
                if (addTasks != null && !addTasks.isEmpty()) {
                    for (DecorateChecklistTask addTask : addTasks) {
                        adapter.remove(addTask);
                    }
                }
            }
            if (mPresenter != null) {
                // The request carries the new name, added tasks, changed tasks and the tasks
                // queued for deletion; each task list is null when it is empty.
                mPresenter.updateCheckListAndSubTask(checklist, name, getMentionedUserIds(name), attachMentionedUserIds(addTasks), attachMentionedUserIds(updateTasks), deletedTasks);
            }
        }
    }

    /**
     * Lays out the bar for the current mode: back, Edit and title in normal mode; Cancel, Create
     * and "new checklist" in new mode; Cancel, Done and "edit checklist" in edit mode.
     */
    private void updateActionBar() {
        if (actionBar != null) {
            if (mode == TYPE_NORMAL) {
                actionBar.showDefaultBackButton(0);
                if (isEditable()) {
                    actionBar.showRightButtonAsNormal(R.string.Edit);
                } else {
                    actionBar.hideRightButton();
                }
                if (checklist != null) {
                    actionBar.setTitle(checklist.getName());
                }
            } else if (mode == TYPE_NEW) {
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsNormal(R.string.Create);
                actionBar.setTitle(getString(R.string.new_checklist));
                updateRightButton();
            } else if (mode == TYPE_EDIT) {

                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsNormal(R.string.Done);
                actionBar.setTitle(getString(R.string.edit_checklist));
                updateRightButton();
            }

        }
    }

    private void updateRightButton() {
        if (actionBar != null) {
            // Normal mode always enables the button (it is Edit). Otherwise it needs a name that
            // is not blank and an add field that is empty. For example, name "Q4" with add text
            // "x" disables it; clearing the add text enables it. The add field is not trimmed, so
            // a single space there also disables the button.
            if (mode == TYPE_NORMAL || (!TextUtils.isEmpty(checklistNameEdit.getText().toString().trim()) && TextUtils.isEmpty(addTaskEdit.getText().toString()))) {
                actionBar.setRightButtonTextEnable(true);
            } else {
                actionBar.setRightButtonTextEnable(false);
            }
        }
    }

    private boolean isEditable() {
        // Without arguments the screen is read-only.
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("editable");
    }

    private void showChecklistDeletedDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.This_checklist_has_been_deleted_its_not_available_anymore));
        builder.setPositiveButton(R.string.OK, this);
        builder.setOnDismissListener(this);

        // The dialog is shown with the tag that onDismiss checks, so dismissing it closes the
        // screen.
        super.showDialog(builder.create(), "notify_delete_checklist_dlg");
    }

    private void openExistingChecklist(BinderFlow flow) {
        if (flow == null) {
            return;
        }
        Bundle args = new Bundle();
        BinderFlowVO flowVO = new BinderFlowVO();
        // The flow is copied into a fresh VO under the same "BinderFlowVO" key that onCreate
        // reads.
        flowVO.copyFrom(flow);
        args.putParcelable("BinderFlowVO", Parcels.wrap(flowVO));

        ExistChecklistFragment fragment = new ExistChecklistFragment();
        UIDevice.pushFragment(getActivity(), fragment, args, true, TAG);
    }


    private void cancelEdit() {
        // Leaving edit mode drops the local changes and the deletion queue, and reload asks the
        // presenter to fetch the checklist again; a half-typed task is cleared as well.
        switchEditMode(false);
        if (mPresenter != null) {
            mPresenter.reload();
        }
        if (addTaskEdit != null) {
            addTaskEdit.setText("");
        }
    }


    private void addLocalTask(String task) {
        // Built with the same constructor argument as template tasks, so it is kept only in the
        // adapter until submitChecklist sends it.
        DecorateChecklistTask addTask = new DecorateChecklistTask(1);
        addTask.setTaskName(task);
        if (adapter != null) {
            adapter.add(addTask);
            adapter.notifyDataSetChanged();
        }
    }

    private List<DecorateChecklistTask> attachMentionedUserIds(List<DecorateChecklistTask> tasks) {
        // Returns null for a null or empty list, so the presenter never gets an empty list.
        // Otherwise it sets the mention ids on the given tasks and returns the same list.
        if (tasks == null || tasks.isEmpty()) {
            return null;
        } else {
            for (DecorateChecklistTask task : tasks) {
                task.setMentionedUserIds(getMentionedUserIds(task.getTaskName()));
            }
            return tasks;
        }
    }


    private void switchEditMode(boolean switchEdit) {
        // Entering edit mode shows the name and delete sections and fills the name from the
        // checklist. Leaving it hides them and clears deletedTasks. Either way the bar is redrawn
        // for the new mode.
        if (switchEdit) {
            mode = TYPE_EDIT;
            checklistLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setEditMode(true);
            }
            if (checklist != null) {
                checklistNameEdit.setText(checklist.getName());
            }
        } else {
            mode = TYPE_NORMAL;
            checklistLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.setEditMode(false);
            }
            deletedTasks.clear();
        }
        updateActionBar();
    }

}
