/*
 * Drives the details screen for one BinderFlow. A RecyclerView shows a header view holder in row 0
 * and decorated feeds in the rows after it. An input box posts text, voice and files, and a
 * separate inline box edits a comment that was already posted. User actions go to a presenter of
 * type T, which calls back through the FlowDetailsView methods (onFlowDataReady, setListData,
 * notifyItemsAdded/Updated/Deleted) to refresh the header and the adapter. Shared state across
 * these callbacks includes mFlow, mBaseObject, mBinderObject and the comment being edited
 * (mEditComment with mEditFeed). The presenter is initialized in onCreate, attached in
 * onViewCreated and detached in onDestroyView.
 */
package com.belrazo.binder.ui.flow;

import android.Manifest;
import android.app.Activity;
import androidx.fragment.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.todo.TodoAttachmentsFragment;
import com.belrazo.binder.ui.flow.todo.TodoDatePickerDialog;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.todo.detail.assignee.SelectAssigneeFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.TeamMemberVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ContextMenuRecyclerView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * T is the presenter the subclass supplies through getPresenter. K is the type mBaseObject is cast
 * to when the flow data arrives. V is the header view holder returned by createHeaderViewHolder
 * and placed in row 0 of the adapter.
 */
public abstract class AbsFlowDetailsFragment<T extends AbsFlowDetailsPresenter, K extends EntityBase, V extends BaseFlowDetailsViewHolder> extends MvpFragment<T>
                                                                  implements View.OnClickListener, MXActivity.IBackPressedListener,
                                                                             SimpleBarConfigurationFactory,
                                                                             BaseFlowDetailsViewHolder.OnItemClickListener,
                                                                             FlowDetailsAdapter.FlowDetailsAdapterNotification,
                                                                             FlowDetailsView,
                                                                             FlowShareFileHelper.OnFileSelectorListener,
                                                                             FlowShareFileHelper.OnShareFileCallback,
                                                                             InputBoxHelper.OnInputBoxListener, VoiceFeedHelper.OnVoiceCommentListener,
                                                                             TodoDatePickerDialog.OnCustomButtonListener {

    public static final String TAG = AbsFlowDetailsFragment.class.getSimpleName();

    /**
     * Passed as the due-date picker's tag. onCustomButtonClick compares against it to tell the
     * due-date clear button apart from the reminder one, and onViewCreated uses it to find a
     * restored picker.
     */
    public static final String FLOW_DUE_DATE_DLG = "FLOW_DUE_DATE_DLG";

    protected ActionBarView mActionBarView;

    protected BrandingStateImageView mBookmarkIv;
    protected ImageView mMoreBtn;
    protected ContextMenuRecyclerView mRecyclerView;
    protected FlowDetailsAdapter mAdapter;
    /**
     * Starts empty in onCreate and is filled by reloadBinderMembers and reloadBots. Its original
     * (unfiltered) values are what mention IDs are resolved against when text is sent or edited.
     */
    private MentionedPeopleAdapter<UserObject> mentionedPeopleAdapter;

    public static final int TYPE_EDIT_FLOW_FEED = 1;
    public static final int TYPE_EDIT_BASE_OBJECT_FEED = 2;
    public static final int TYPE_EDIT_POSITIN_COMMENT = 3;
    public static final int TYPE_EDIT_PAGE_COMMENT = 4;
    public static final int TYPE_EDIT_TODO_COMMENT = 5;

    /**
     * Records which kind of feed the inline editor is changing. Within this class it is only
     * assigned TYPE_EDIT_FLOW_FEED, in handleContextMenuItem.
     */
    public int mType = TYPE_EDIT_FLOW_FEED;
    /**
     * The original feed behind the comment being edited. sendEditText branches on its type to pick
     * the presenter call, and nothing is sent when it is null.
     */
    public BinderFeed mEditFeed = null;

    /**
     * Kept so dismissLargerFileAlertDialog can close the same alert by listener identity.
     * Cancelling the alert resets it to null, so the next alert gets a new listener.
     */
    private MXAlertDialog.OnAlertDialogListener largerFileAlertListener = null;

    /**
     * True between onStartRecording and onStopRecording. playNextAudio checks it so it does not
     * release the rotation lock while a recording is in progress.
     */
    protected boolean mIsRecording;
    /**
     * Read from the "arg_flow_show_is_half" argument in onCreate. While true, checkBookmarkButton
     * hides the bookmark icon.
     */
    protected boolean mIsHalfShow = false;
    /**
     * Set just before a text or voice message is sent. notifyItemsAdded consumes it once to scroll
     * to the bottom, then clears it so items added by others do not move the list.
     */
    protected boolean mIsSendByMyself = false;

    /**
     * Taken from the "BinderFlowVO" argument in onCreate, if present, and replaced by every
     * non-null flow passed to onFlowDataReady. Many getters fall back to 0 or null while it is
     * null.
     */
    protected BinderFlow mFlow;
    /**
     * Assigned from the flow only while it is still null, so the first base object delivered stays
     * in place even when later flows arrive.
     */
    protected K mBaseObject;

    /**
     * Rebuilt on each non-null onFlowDataReady as a fresh BinderObject whose object ID is the
     * flow's binder ID. The 2FA lookups and attachment navigation depend on it.
     */
    protected BinderObject mBinderObject;

    /**
     * Bound to the looper of the thread that constructs the fragment. Used to delay showing the
     * soft keyboard after the flow data loads.
     */
    protected Handler mHandler = new Handler();

    /**
     * Created in onCreate only when a flow was passed in, and released and nulled in onDestroy.
     * Every use in this class checks it for null first.
     */
    protected FlowShareFileHelper mShareHelper;

    /**
     * Set on every scroll callback and cleared once the list settles to idle.
     */
    private boolean isScrolling;

    protected LinearLayout mEditMsgLayout;
    protected EmojiconAutoMentionedTextView mEditor;
    protected TextView mSaveTv;

    /**
     * Defaults to the write permission. openChecklist passes the result as the checklist's
     * "editable" flag.
     */
    protected boolean canEdit() {
        return canWrite();
    }

    /**
     * Returns false until a presenter exists; otherwise the presenter decides.
     */
    protected boolean canWrite() {
        if (mPresenter != null) {
            return mPresenter.canWrite();
        }
        return false;
    }

    /**
     * Builds the context menu for row 0, the header, which shows the base object rather than a
     * feed.
     */
    protected abstract void onCreateBaseObjectContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo);

    /**
     * Fills the long-press menu for a feed row according to its type. Every item goes into group
     * 18, which is the only group onContextItemSelected forwards to handleContextMenuItem. A row
     * that adds no items shows no menu.
     */
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            // Without position info there is no way to tell which row was pressed, so no menu is
            // built.
            if (menuInfo == null) { return; }

            // The menu info is expected to be an AdapterContextMenuInfo; the cast throws for any
            // other type.
            int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

            if (position == 0) {
                onCreateBaseObjectContextMenu(menu, view, menuInfo);
                return;
            }

            DecoratedFeed feed = null;
            if (mAdapter != null) {
                feed = mAdapter.getItem(position);
            }
            if (feed == null) { return; }

            // The item set depends on the original feed's type, and the cases below group the
            // types that share the same rules.
            int feedType = feed.getOriginalFeed().getType();
            switch (feedType) {
                // Comment feeds in this group offer Copy unless the comment is audio. Edit and
                // Delete are offered only to the author, only with write permission, and only
                // inside the time window.
                case 630:
                case 632:
                case 635:
                case 636:
                case 637:
                case 102:
                    if (!(BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed.getOriginalFeed())))) {
                        menu.add(18, MENU_ID_FLOW_COPY, 0, getString(R.string.Copy));
                    }
                    if (feed.isMyself() && canWrite()) {
                        // Example: a comment created at T qualifies up to T plus 1,800,000 ms
                        // inclusive, because the test is <=. At T plus 1,800,001 ms neither Edit
                        // nor Delete appears.
                        long createAt = feed.getOriginalFeed().getCreatedTime();
                        // only support edit/delete text messages in 30 minutes
                        if (System.currentTimeMillis() - createAt <= 1800L * 1000L) {
                            // don't support audio edit
                            if (!(BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed.getOriginalFeed())))) {
                                menu.add(18, MENU_ID_FLOW_EDIT, 0, getString(R.string.Edit));
                            }
                            // Delete stays available for audio comments; only Edit is withheld for
                            // them.
                            menu.add(18, MENU_ID_FLOW_DELETE, 0, getString(R.string.Delete));
                        }
                    }
                    break;
                // Attachment feeds in this group offer Delete to anyone with write permission
                // while the referenced flow attachment is not deleted. There is no author or
                // time-window check.
                case 640:
                case 641:
                case 642:
                case 645:
                case 646:
                case 647:
                case 720:
                case 721:
                case 722:
                case 724:
                case 726:
                    if (canWrite() && !feed.getOriginalFeed().getFlowReference().isDeleted()) {
                        menu.add(18, MENU_ID_FLOW_ATTACHMENT_DELETE, 0, getString(R.string.Delete));
                    }
                    break;
                case 606:
                    if (canWrite() && !feed.getOriginalFeed().getTodoReference().isDeleted()) {
                        if (!(feed.getOriginalFeed().getTodo().isCompleted())) {
                            menu.add(18, MENU_ID_TODO_ATTACHMENT_DELETE, 0, getString(R.string.Delete));
                        }
                    }
                    break;
                // Page comments follow the same author and time rules as the first group but use
                // the page-comment item IDs, and a deleted feed gets no items at all.
                case 260:
                    if (!feed.isDeleted()) {
                        if (!(BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed.getOriginalFeed())))) {
                            menu.add(18, MENU_ID_PAGE_COMMENT_COPY, 0, getString(R.string.Copy));
                        }
                        if (feed.isMyself() && canWrite()) {
                            long createAt = feed.getOriginalFeed().getCreatedTime();
                            // only support edit/delete text messages in 30 minutes
                            if (System.currentTimeMillis() - createAt <= 1800L * 1000L) {
                                if (!(BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed.getOriginalFeed())))) {
                                    menu.add(18, MENU_ID_PAGE_COMMENT_EDIT, 0, getString(R.string.Edit));
                                }
                                menu.add(18, MENU_ID_PAGE_COMMENT_DELETE, 0, getString(R.string.Delete));
                            }
                        }
                    }
                    break;
                case 605:
                    if (!feed.isDeleted()) {
                        if (!(BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed.getOriginalFeed())))) {
                            menu.add(18, MENU_ID_TODO_COMMENT_COPY, 0, getString(R.string.Copy));
                        }
                        if (feed.isMyself() && canWrite()) {
                            long createAt = feed.getOriginalFeed().getCreatedTime();
                            // only support edit/delete text messages in 30 minutes
                            if (System.currentTimeMillis() - createAt <= 1800L * 1000L) {
                                if (!(BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed.getOriginalFeed())))) {
                                    menu.add(18, MENU_ID_TODO_COMMENT_EDIT, 0, getString(R.string.Edit));
                                }
                                menu.add(18, MENU_ID_TODO_COMMENT_DELETE, 0, getString(R.string.Delete));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hook called at the end of every bar configuration; it does nothing here.
     */
    protected void updateTitle() {
    }

    protected void setActionBarLeftButton() {
        // The back button is hidden only when "key_show_back" is explicitly false. With the key
        // missing, or with no arguments at all, the default back button shows.
        if (getArguments() != null && !(getArguments().getBoolean("key_show_back", true))) {
            mActionBarView.hideLeftButton();
        } else {
            mActionBarView.showDefaultBackButton(0);
        }
    }

    /**
     * When false, the bar hides its right button and the action menu is never inflated.
     */
    protected boolean hasActionsView() {
        return true;
    }

    protected void initActionViews(View actionMenuView) {
        mBookmarkIv = (BrandingStateImageView) actionMenuView.findViewById(R.id.iv_flow_book_mark);
        mBookmarkIv.setOnClickListener(this);
        mMoreBtn = (ImageView) actionMenuView.findViewById(R.id.btn_more);
        mMoreBtn.setOnClickListener(this);
        mTodoTv = (TextView) actionMenuView.findViewById(R.id.tv_todo);
        mTodoSwitch = (BrandingSwitch) actionMenuView.findViewById(R.id.btn_switch);
        if (mTodoSwitch != null) {
            if (mTodoTv != null) {
                // Sets the label color from the switch's state before any listener runs, so a
                // pre-checked switch starts with the enabled color.
                mTodoTv.setTextColor(ApplicationDelegate.getColor(mTodoSwitch.isChecked() ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
            }
            mTodoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    makeTodo(isChecked);
                    if (mTodoTv != null) {
                        mTodoTv.setTextColor(ApplicationDelegate.getColor(isChecked ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
                    }
                }
            });
            mTodoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A user touch on the switch clears the header holder's mNeedAlert before the
                    // checked change fires. Returning false leaves the touch to the switch itself.
                    mViewHolder.mNeedAlert = false;
                    return false;
                }
            });
        }
        updateHeaderView();
    }

    /**
     * The returned configuration runs whenever the host applies the bar. It stores the bar view,
     * sets up the left button, blanks the title and attaches the action menu.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean simpleBar) {
        SimpleBarConfiguration barConfiguration = new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                mActionBarView = actionBarView;
                setActionBarLeftButton();
                actionBarView.setTitle("");

                if (hasActionsView()) {
                    // The action menu is inflated and wired only on the first configuration. Later
                    // configurations just show the cached view again, so its listeners are not
                    // registered twice.
                    if (actionMenuView == null) {
                        actionMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.mx_flow_action_menu, null);
                        initActionViews(actionMenuView);
                        actionBarView.setRightCustomizeLayout(actionMenuView);
                    } else {
                        actionBarView.showRightCustomizeLayout(true);
                    }
                } else {
                    actionBarView.hideRightButton();
                }

                updateTitle();

                actionBarView.findViewById(R.id.btn_left_text).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        mViewHolder.mNeedAlert = false;
                        return false;
                    }
                });
            }
        };
        return barConfiguration;
    }

    /**
     * Cached action menu view, created once by getBarConfiguration and reused afterwards.
     */
    private View actionMenuView;

    /**
     * Dispatches clicks from the bar's buttons and from the inline edit box's Cancel and Save by
     * view ID.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.btn_left_text == viewId) {
            onClose();
        } else if (R.id.iv_flow_book_mark == viewId) {
            toggleBookmark();
        } else if (R.id.btn_more == viewId) {
            onMoreBtnClicked(v);
        } else if (viewId == R.id.tv_cancel) {
            clearEditMessage();
        } else if (viewId == R.id.tv_save) {
            String content = mEditor.getText().toString();
            // Text that is empty, or empty after removing spaces and newlines, is ignored and the
            // box stays open. For example "  \n " does nothing, while a tab is not stripped and so
            // counts as content.
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.replaceAll(" ", "").replaceAll("\n", ""))) {
                String oldText = BinderCommentUtil.getComment(mEditComment);
                // Saving text identical to the original comment just closes the box without
                // calling the presenter.
                if (mEditor != null && StringUtils.equals(content, oldText)) {
                    clearEditMessage();
                    return;
                }
                // The text is sent before the box is cleared, because clearing empties the editor
                // that sendEditText reads from.
                sendEditText();
                clearEditMessage();
            }
        }
    }

    /**
     * Hook for the more button; it does nothing here.
     */
    protected void onMoreBtnClicked(View view) {
        // For sub class implements
    }

    private void toggleBookmark() {
        Log.d(TAG, "onBookmarkClicked");
        // Flips the icon's activated state first, so the presenter receives the new value. For
        // example, an inactive icon becomes active and setBookmark(true) is sent.
        checkBookmarkButton(!mBookmarkIv.isActivated());
        if (mPresenter != null) {
            mPresenter.setBookmark(mBookmarkIv.isActivated());
        }
    }

    private void showDueDatePicker() {
        Log.d(TAG, "onDueDateClicked");
        // The calendar starts at the current time, or at the existing due date when one is set.
        // The clear button is enabled only in the second case, since there is nothing to clear
        // otherwise.
        TodoDatePickerDialog dialog = new TodoDatePickerDialog();
        final Calendar calendar = Calendar.getInstance();
        if (getDueDate() > 0) {
            calendar.setTimeInMillis(getDueDate());
            Bundle bundle = new Bundle();
            bundle.putBoolean("showCustomButton", true);
            dialog.setArguments(bundle);
        }

        dialog.setOnCustomButtonListener(this);
        dialog.initialize(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                        // Only year, month (zero-based, as Calendar uses) and day change. The time
                        // of day carries over from the starting calendar, whether that was the
                        // current time or the old due date's time.
                        calendar.set(year, month, day);
                        if (mPresenter != null) {
                            mPresenter.setDueDate(calendar.getTimeInMillis());
                        }
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        // The minimum date is today, so past days cannot be picked.
        final Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        dialog.setMinDate(now);
        // This literal equals FLOW_DUE_DATE_DLG, which onCustomButtonClick and onViewCreated
        // depend on to recognize the dialog.
        dialog.show(getActivity().getSupportFragmentManager(), "FLOW_DUE_DATE_DLG");
    }

    @Override
    public void onCustomButtonClick(String tag, View view) {
        // The clear buttons send 0, which the pickers treat as "no value", since they only seed
        // from a time greater than 0.
        if (FLOW_DUE_DATE_DLG.equals(tag)) {
            if (mPresenter != null) {
                mPresenter.setDueDate(0);
            }
        } else if ("REMIND_DATE_PICKER".equals(tag)) {
            if (mPresenter != null) {
                mPresenter.setRemindMe(0);
            }
        }
    }

    @Override
    public void onSetAssignee() {
        Bundle args = new Bundle();
        // The binder ID is "" while mBinderObject is still null.
        args.putString("binder_id", getBinderId());
        // The result comes back to onActivityResult under request code 100.
        UIDevice.showAdaptiveUIForResult(getActivity(), this, 100, Navigator.getActivity(8), SelectAssigneeFragment.class.getName(), args);
    }

    @Override
    public void onSetDueDate() {
        showDueDatePicker();
    }

    @Override
    public void onSetPriority() {
        Log.i(TAG, "onSetPriority");
        if (mPresenter != null) {
            // Sends the inverse of the flow's current marked state, so each call toggles it.
            mPresenter.flagTodo(!getPriority());
        }
    }

    @Override
    public void onSetReminderDate() {
        // Picks the reminder in two steps, a date picker followed by a time picker. It is seeded
        // from the existing reminder when one is greater than 0, which also enables the clear
        // button.
        TodoDatePickerDialog dialog = new TodoDatePickerDialog();
        final Calendar calendar = Calendar.getInstance();
        long reminderTime = getReminderTime();
        if (reminderTime > 0) {
            calendar.setTimeInMillis(reminderTime);
            Bundle bundle = new Bundle();
            bundle.putBoolean("showCustomButton", true);
            dialog.setArguments(bundle);
        }
        dialog.setOnCustomButtonListener(this);
        dialog.initialize(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                        calendar.set(year, month, day);
                        // The time picker opens only after a date is chosen and starts from the
                        // calendar's current hour and minute.
                        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePickerDialog radialPickerLayout, int hour, int minute, int second) {
                                        // Only hour and minute are applied; the seconds come from
                                        // the earlier calendar value, and the picker's second
                                        // argument is ignored.
                                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                                        calendar.set(Calendar.MINUTE, minute);
                                        if (mPresenter != null) {
                                            mPresenter.setRemindMe(calendar.getTimeInMillis());
                                        }
                                    }
                                },
                                calendar.get(Calendar.HOUR_OF_DAY),
                                calendar.get(Calendar.MINUTE),
                                android.text.format.DateFormat.is24HourFormat(getContext()));
                        timePickerDialog.vibrate(false);
                        // Restricts the time picker to steps of 1 hour and 5 minutes.
                        timePickerDialog.setTimeInterval(1, 5);
                        Calendar now = Calendar.getInstance();
                        // When the chosen date is today, times before now are blocked; for
                        // example, at 14:07 nothing earlier than 14:07 can be picked. Any other
                        // date allows the full day.
                        if (DateUtils.isToday(calendar.getTimeInMillis())) {
                            timePickerDialog.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
                        } else {
                            timePickerDialog.setMinTime(0, 0, 0);
                        }
                        timePickerDialog.show(getActivity().getSupportFragmentManager(), "REMIND_TIME_PICKER_DLG");
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        final Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        dialog.setMinDate(now);
        // The tag matches the "REMIND_DATE_PICKER" check in onCustomButtonClick and the lookup in
        // onViewCreated.
        dialog.show(getActivity().getSupportFragmentManager(), "REMIND_DATE_PICKER");
    }

    protected String getBinderId() {
        String binderId = "";
        if (mBinderObject != null) {
            // Returns "" when no binder object has been built yet.
            binderId = mBinderObject.getUserBinder().getBinderId();
        }
        return binderId;
    }

    /**
     * A value of 0 means no flow or no due date, which showDueDatePicker treats as nothing to seed
     * or clear.
     */
    protected long getDueDate() {
        if (mFlow != null) {
            return mFlow.getDueDate();
        }
        return 0;
    }

    protected long getReminderTime() {
        return mFlow.getReminderTime();
    }

    protected boolean getPriority() {
        return mFlow.isMarked();
    }

    protected BinderFeed getOriginalFeed() {
        if (mFlow != null) {
            return mFlow.getOriginalFeed();
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pan mode moves the window instead of resizing it while the keyboard is up. The editor's
        // focus listener switches to resize only while it is focused.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment expects non-null arguments, since they are read without a check.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Without a "BinderFlowVO" argument, mFlow stays null until onFlowDataReady. In that case
        // no share helper is made and the input layout starts hidden.
        if (getArguments().containsKey("BinderFlowVO")) {
            BinderFlowVO vo = (BinderFlowVO) Parcels.unwrap(getArguments().getParcelable("BinderFlowVO"));
            mFlow = vo.toBinderFlow();
        }

        mIsHalfShow = getArguments().getBoolean("arg_flow_show_is_half", false);

        mentionedPeopleAdapter = new MentionedPeopleAdapter<>(getActivity(), new ArrayList<>());

        // The presenter is created and initialized before any view exists. Its view callbacks
        // start only after onViewCreated attaches it.
        mPresenter = getPresenter();
        mPresenter.initialize(mFlow);
        if (mFlow != null) {
            mShareHelper = new FlowShareFileHelper(this, this, this);
            mShareHelper.setBinderId(mFlow.getBinderId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_abs_flow_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView = (ContextMenuRecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new FlowDetailsAdapter(this);
        // The header holder is created before the adapter is attached, so row 0 can bind on the
        // first layout.
        mViewHolder = createHeaderViewHolder();
        mViewHolder.setShownBinderName(isShowBinderName());
        mAdapter.setHeaderViewHolder(mViewHolder);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting to drag the list hides the file selector, and settling to idle clears
                // the scrolling flag.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (mShareHelper != null) {
                        mShareHelper.hideFileSelector();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                isScrolling = true;
            }
        });
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A shrinking bottom edge (for example from 1800 to 1100 px when the keyboard
                // resizes the window) scrolls to the last row after 100 ms. The check on
                // lastPosition > 0 requires at least one row beyond the header.
                if (bottom < oldBottom) {
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int lastPosition = mRecyclerView.getAdapter().getItemCount() - 1;
                            if (lastPosition > 0) {
                                mRecyclerView.smoothScrollToPosition(lastPosition);
                            }
                        }
                    }, 100L);
                }
            }
        });
        mRecyclerView.setOnCreateContextMenuListener(contextMenuListener);
        // Wires the input box to this fragment as its listener. The add and voice buttons follow
        // the subclass hooks.
        mInputBoxHelper = InputBoxHelper.Builder()
                .init(getActivity(), view)
                .setAddButtonEnable(hasAddFile())
                .setVoiceButtonEnable(hasShowVoiceButton())
                .setListener(this);

        mInputLayout = (LinearLayout) view.findViewById(R.id.layout_input_box);
        // Starts hidden when no flow was passed in; updateInputBox later sets it by write
        // permission.
        mInputLayout.setVisibility(mFlow != null ? View.VISIBLE : View.GONE);

        // A picker restored by the fragment manager, for example after rotation, is re-linked here
        // so its clear button still reaches onCustomButtonClick.
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm != null) {
                TodoDatePickerDialog dueDateDlg = (TodoDatePickerDialog) fm.findFragmentByTag(FLOW_DUE_DATE_DLG);
                if (dueDateDlg != null) {
                    dueDateDlg.setOnCustomButtonListener(this);
                }
                TodoDatePickerDialog remindMeDlg = (TodoDatePickerDialog) fm.findFragmentByTag("REMIND_DATE_PICKER");
                if (remindMeDlg != null) {
                    remindMeDlg.setOnCustomButtonListener(this);
                }
            }
        }

        //init the edit view
        mEditMsgLayout = (LinearLayout) view.findViewById(R.id.layout_edit_message_box);
        mEditor = (EmojiconAutoMentionedTextView) view.findViewById(R.id.et_msg_input);
        mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (getActivity() != null) {
                    // Set AdjustResize mode when EditText has focus
                    if (hasFocus) {
                        // Resize mode applies only while the inline editor has focus, so the edit
                        // box stays above the keyboard. Losing focus returns to pan mode.
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    } else {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                }
            }
        });
        mEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled for any non-empty text, including whitespace only; onClick
                // rejects blank text when Save is pressed.
                boolean enabled = !TextUtils.isEmpty(s);
                if (mSaveTv != null) {
                    mSaveTv.setEnabled(enabled);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        mSaveTv = (TextView) view.findViewById(R.id.tv_save);
        mSaveTv.setOnClickListener(this);

        // The presenter is attached last, so its callbacks find the adapter, header holder, input
        // box and editor already built.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }

        androidx.fragment.app.FragmentManager supportFm = getActivity().getSupportFragmentManager();
        // Any change to the activity's back stack, such as another fragment being pushed, stops
        // the input box. The listener is removed in onDestroyView.
        mBackStackChangedListener = new androidx.fragment.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Log.i(TAG, "onBackStackChanged");
                if (mInputBoxHelper != null) {
                    mInputBoxHelper.stop();
                }
            }
        };
        supportFm.addOnBackStackChangedListener(mBackStackChangedListener);
    }

    /**
     * Applies a loaded flow and refreshes the header holder, the list and the header buttons. A
     * null flow keeps the previous state but still refreshes the holder and views.
     */
    @Override
    public void onFlowDataReady(BinderFlow flow) {
        if (flow != null) {
            mFlow = flow;
            if (mBaseObject == null) {
                // Unchecked cast: the flow's base object must actually be a K for later typed uses
                // to work.
                mBaseObject = (K) flow.getBaseObject();
            }
            // This binder object carries only the object ID, which the 2FA controller lookup and
            // page navigation use.
            mBinderObject = new BinderObject();
            mBinderObject.setObjectId(flow.getBinderId());
        }
        if (mViewHolder != null) {
            mViewHolder.setFlow(flow);
            mViewHolder.setBaseObject(mBaseObject);
            mViewHolder.setCanWrite(canWrite());
            mViewHolder.setActivity(getActivity());
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        updateHeaderView();
        // Write permission here comes from the binder object, not from the presenter-backed
        // canWrite().
        boolean canWrite = mBinderObject.canWrite();
        updateViewsAfterRoleChange(canWrite);
        // The keyboard opens 1 s later only when the screen is writable and the
        // "arg_flow_detail_show_keyboard" argument asks for it.
        if (canWrite && isShowSoftKeyboard()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyBoard(true);
                }
            }, 1000L);
        }
    }

    /**
     * Creates the voice helper lazily on the first audio tap. onPause and onDestroy null it, so
     * the next tap makes a new one.
     */
    private void initVoiceFeedHelper() {
        if (voiceFeedHelper == null) {
            voiceFeedHelper = new VoiceFeedHelper(this);
        }
    }

    private VoiceFeedHelper voiceFeedHelper;

    private androidx.fragment.app.FragmentManager.OnBackStackChangedListener mBackStackChangedListener;

    /**
     * Releases the presenter, the share helper and the voice helper, and drops any pending edit
     * state.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
        if (mShareHelper != null) {
            mShareHelper.cleanup();
            mShareHelper = null;
        }
        if (voiceFeedHelper != null) {
            voiceFeedHelper.cleanup();
            voiceFeedHelper = null;
        }
        mEditComment = null;
        mEditFeed = null;
    }

    @Override
    public void onDestroyView() {
        // Removes the back stack listener before the view goes away, so it cannot stop an input
        // box that no longer exists.
        if (mBackStackChangedListener != null && getActivity() != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
        }
        mBackStackChangedListener = null;
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops playback, unlocks rotation and releases the voice helper. It
        // also stops the input box.
        if (voiceFeedHelper != null) {
            tryToStopMediaPlayer();
            voiceFeedHelper.cleanup();
            voiceFeedHelper = null;
        }
        if (mInputBoxHelper != null) {
            mInputBoxHelper.stop();
        }
    }

    @Override
    public void onClose() {
        // Tells the presenter first, then closes the adaptive UI that hosts this fragment.
        mPresenter.sendCloseEvent();
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public boolean onBack() {
        // The first back press only hides an open file selector. Otherwise the screen closes, and
        // true is returned in both cases.
        if (mShareHelper != null && mShareHelper.isFileSelectorShown()) {
            mShareHelper.hideFileSelector();
            return true;
        }
        onClose();
        return true;
    }

    /**
     * Broadcasts a local intent to open the chat for this binder with the flow's original feed,
     * passing false for "arg_open_todo_detail".
     */
    @Override
    public void onBinderClick(View view) {
        Intent intent = new Intent(SdkIntent.ACTION_OPEN_CHAT);
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(mBinderObject.getUserBinder());
        intent.putExtra("UserBinderVO", Parcels.wrap(userBinderVO));
        BinderFeedVO binderFeedVO = new BinderFeedVO();
        binderFeedVO.copyFrom(getOriginalFeed());
        intent.putExtra("BinderFeedVO", Parcels.wrap(binderFeedVO));
        intent.putExtra("arg_open_todo_detail", false);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void navigateToBotAutoLink(String url) {
        if (!TextUtils.isEmpty(url)){
            URL autoLink = null;
            try {
                autoLink = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            UIDevice.openURL(getActivity(), autoLink);
        }
    }

    @Override
    public void onCloseTodo() {
        if (mPresenter != null && mFlow.hasTodoFlag()) {
            mPresenter.closeTodo();
        }
    }

    public void makeTodo(boolean isChecked) {
        if (isChecked) {
            if (mFlow != null && !mFlow.hasTodoFlag()) {
                AbsTodo todo = mFlow;
                // The presenter is called only when the flow has a non-empty name. Focus and the
                // keyboard still move to the task-name field, so the user can type a name.
                if (todo != null && !(TextUtils.isEmpty(todo.getName()))) {
                    onMakeTodo(mFlow.getName());
                }

                mViewHolder.mTaskNameEd.requestFocus();
                mViewHolder.mTaskNameEd.setSelection(mViewHolder.mTaskNameEd.getText().length());
                AndroidUtils.showSoftKeyboard(getActivity(), mViewHolder.mTaskNameEd);
            }
        } else {
            onCloseTodo();
        }
        if (mViewHolder.mFlowTodoDetailLayout != null) {
            mViewHolder.mFlowTodoDetailLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onMakeTodo(String name) {
        if (mPresenter != null) {
            mPresenter.makeTodo(name, getMentionedUserIds(name));
        }
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> binderMembers) {
        // Members and bots go into the same adapter, and either reload re-applies it to every
        // mention-aware view.
        MentionedPeopleUtil.addBinderMembers(mentionedPeopleAdapter, binderMembers);
        updateMentionAdapter();
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(mentionedPeopleAdapter, bots);
        updateMentionAdapter();
    }

    /**
     * Public conversations get no mention suggestions, because the adapter is never attached to
     * the input box, header holder or editor there.
     */
    private void updateMentionAdapter() {
        boolean isPublicConversation = false;
        if (mPresenter != null) {
            isPublicConversation = mPresenter.isPublicConversation();
        }
        if (!isPublicConversation) {
            if (mInputBoxHelper != null) {
                mInputBoxHelper.setMentionedPeopleAdapter(mentionedPeopleAdapter);
            }
            if (mViewHolder != null) {
                mViewHolder.setMentionedPeopleAdapter(mentionedPeopleAdapter);
            }
            if (mEditor != null) {
                mEditor.setAdapter(mentionedPeopleAdapter);
                mEditor.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
                    @Override
                    public void onPerformFiltering(CharSequence query) {
                        if (mentionedPeopleAdapter != null) {
                            // Each query typed after a mention trigger filters the shared adapter.
                            mentionedPeopleAdapter.setFilterString(query.toString());
                        }
                    }
                });
            }
        }
    }

    public MentionedPeopleAdapter getMentionedPeopleAdapter() {
        return mentionedPeopleAdapter;
    }

    public List<String> getMentionedUserIds(String text) {
        // Resolves mentions against all loaded members and bots, not the currently filtered list.
        return MentionedPeopleUtil.getMentionedUserIds(text, mentionedPeopleAdapter.getOriginalValues());
    }

    @Override
    public void onItemClick(FlowDetailsAdapter.FlowDetailsAdapterNotificationType type, DecoratedFeed feed, View position, Object data) {
        // Only audio and attachment taps are handled; other notification types are ignored.
        switch (type) {
            case AUDIO:
                onAudioButtonClick(feed);
                break;
            case ATTACHMENT:
                onAttachmentClick(feed);
                break;
            default:
                break;
        }
    }

    protected void onAudioButtonClick(DecoratedFeed feed) {
        if (voiceFeedHelper == null) {
            initVoiceFeedHelper();
        }
        if (voiceFeedHelper != null) {
            voiceFeedHelper.play(feed);
        }
    }

    @Override
    public void onStartRecording() {
        mIsRecording = true;
        // Starting a recording stops any playing voice comment, so playback and recording never
        // overlap.
        tryToStopMediaPlayer();
    }

    public void tryToStopMediaPlayer() {
        if (voiceFeedHelper != null) {
            voiceFeedHelper.stop();
        }
        // Stopping playback also releases the rotation lock the player may have held.
        AndroidUtils.lockScreenRotation(false, getActivity());
    }

    @Override
    public void onStopRecording() {
        mIsRecording = false;
    }

    @Override
    public void onDiscardRecording() {
        // Discarding is not supported here; the call is only logged.
        Log.w(TAG, "The operation not supported!");
    }

    @Override
    public void onSendVoice(String path, long time) {
        // Marked before sending so that the feed this send adds scrolls the list to the bottom.
        mIsSendByMyself = true;
        if (mPresenter != null) {
            mPresenter.sendVoiceMessage(path, time, getActivity().getString(R.string.Audio));
        }
    }

    @Override
    public void onCreateAudioFeed(String filePath) {
        Log.i(TAG, "onCreateAudioFeed: path={}", filePath);
        if (mPresenter != null) {
            mPresenter.createAudioFeed(filePath);
        }
    }

    @Override
    public boolean onCheckAudioRecordPermission() {
        // When AndroidUtils.checkSelfPermission returns true, this requests RECORD_AUDIO under
        // code 104 and returns false to stop the recording. Otherwise it returns true.
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Request <RECORD_AUDIO> permission");
            super.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                                     104);
            return false;
        }
        return true;
    }

    @Override
    public void onSendText(String content) {
        // Text that is empty after removing spaces and newlines is dropped, so "   \n" sends
        // nothing.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.replaceAll(" ", "")
                                                                .replaceAll("\n", ""))) {
            return;
        }
        mIsSendByMyself = true;
        //send the message
        if (mPresenter != null) {
            mPresenter.sendTextMessage(content, MentionedPeopleUtil.getMentionedUserIds(content, mentionedPeopleAdapter.getOriginalValues()));
        }
    }

    @Override
    public void onAttachmentItemClick() {
        Fragment fragment = new TodoAttachmentsFragment();
        // The attachments screen targets this fragment with request code 256.
        fragment.setTargetFragment(this, 256);
        Bundle arg = new Bundle();
        BinderFlowVO binderFlowVO = new BinderFlowVO();
        binderFlowVO.copyFrom(mFlow);
        arg.putParcelable("arg_base_object", Parcels.wrap(binderFlowVO));
        UIDevice.pushFragment(getActivity(), fragment, arg, true, TodoAttachmentsFragment.TAG);
    }

    @Override
    public void onAddButtonClicked(View view) {
        // The presenter gets the first chance to handle the add button. Only when it returns false
        // does the file selector path run.
        if(!mPresenter.handleAddButtonClick()) {
            showFileSelectorAfter2FA(view);
        }
    }

    private void showFileSelectorAfter2FA(View view) {
        // The chat controller is looked up by this binder's object ID. When it has a 2FA listener,
        // the selector opens only if the callback reports true. Errors are only logged, and
        // without a listener the selector opens at once.
        ChatControllerImpl chatController =
                (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mBinderObject.getObjectId(), "ChatController");
        if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(view, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean needs2FA) {
                    Log.i(TAG, "AbsFlowDetailsFragment check2FA: onCompleted() called with: result = {}", needs2FA);
                    if (needs2FA) {
                        if (mShareHelper != null) {
                            mShareHelper.showFileSelector(getChildFragmentManager(), mBinderObject.getObjectId());
                        }
                    }
                }

                @Override
                public void onError(int i, final String s) {
                    Log.e(TAG, "AbsFlowDetailsFragment check2FA: onError() called with: errorCode = {}, errorMsg = {}", i, s);
                }
            });
        } else {
            Log.i(TAG, "AbsFlowDetailsFragment check2FA: No 2FA required");
            if (mShareHelper != null) {
                mShareHelper.showFileSelector(getChildFragmentManager(), mBinderObject.getObjectId());
            }
        }
    }

    @Override
    public void onFileSelectorShown() {
        Log.i(TAG, "onFileSelectorShown");
        if (mInputBoxHelper != null) {
            // Keeps the add button's checked state matching whether the file selector is visible.
            mInputBoxHelper.setAddButtonChecked(true);
        }
    }

    @Override
    public void onFileSelectorHidden() {
        Log.i(TAG, "onFileSelectorHidden");
        if (mInputBoxHelper != null) {
            mInputBoxHelper.setAddButtonChecked(false);
        }
    }

    @Override
    public void showLargerFileUploadAlert() {
        if (largerFileAlertListener == null) {
            largerFileAlertListener = new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    largerFileAlertListener = null;
                }
            };
        }
        String message = getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation);

        // Reuses one listener while the alert is showing, so dismissLargerFileAlertDialog can find
        // it.
        MXAlertDialog.showAlert(getActivity(), message, largerFileAlertListener);
    }

    @Override
    public void dismissLargerFileAlertDialog() {
        if (largerFileAlertListener != null) {
            MXAlertDialog.dismissAlertByListener(largerFileAlertListener);
        }
    }

    @Override
    public void showBinderDeletedAlert() {
        // Skips the alert when detached, since there is no context to show it in. Cancelling the
        // alert closes the screen.
        if (getActivity() == null) { return; }

        MXAlertDialog.showAlert(getContext(), getString(R.string.Msg_flow_binder_deleted), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {
                onClose();
            }
        });
    }

    @Override
    public void uploadFile(BinderFolder destFolder, List<String> uriStrings) {
        Log.i(TAG, "uploadFile");
        if (mPresenter != null) {
            mPresenter.uploadFiles(destFolder, uriStrings);
        }
    }

    @Override
    public void onCopyBinderFiles(String binderId, List<BinderFile> files) {
        Log.i(TAG, "onCopyBinderFiles");
        if (mPresenter != null) {
            mPresenter.copyBinderFiles(binderId, files);
        }
    }

    @Override
    public void createImageFiles(List<ImageProcessor.BitmapInfo> images) {
        Log.i(TAG, "createImageFiles");
        if (mPresenter != null) {
            mPresenter.createImageFiles(images);
        }
    }

    @Override
    public void createGeoLocation(ImageProcessor.BitmapInfo image, String location) {
        Log.i(TAG, "createGeoLocation");
        if (mPresenter != null) {
            mPresenter.createLocationFile(image, location);
        }
    }

    @Override
    public void createVideoFile(ImageProcessor.VideoInfo video) {
        Log.i(TAG, "createVideoFile");
        if (mPresenter != null) {
            mPresenter.createVideoFile(video);
        }
    }

    @Override
    public void createWhiteboardFile() {
        Log.i(TAG, "createWhiteboardFile");
        if (mPresenter != null) {
            // The whiteboard is named from the localized "Whiteboard" string, an underscore and
            // the local date-time. It is sized to the screen's width and height.
            String name = ApplicationDelegate.getString(R.string.Whiteboard) + "_"
                          + DateFormatUtil.getLocalDateTimeString(getActivity());
            int[] widthHeight = AndroidUtils.getWidthAndHeight(getActivity().getApplication());

            mPresenter.createWhiteboardFile(widthHeight[0], widthHeight[1], name);
        }
    }

    @Override
    public void onWhiteboardCreatedSuccess(BinderFile file) {
        if (mFlow != null && file != null && file.getFirstPage() != null) {
            BinderPage bd = file.getFirstPage();
            // Opens the new whiteboard only when its first page has type 0, using a binder object
            // built from the flow's binder ID.
            if (bd.getType() == 0) {
                BinderObject bo = new BinderObject();
                bo.setObjectId(mFlow.getBinderId());
                Navigator.navigateToPageView(getActivity(), bo, file);
            }
        }
    }

    @Override
    public void createWebNote(String title, String url) {
        Log.i(TAG, "createWebNote");
        if (mPresenter != null) {
            // Web notes go through the presenter's web-file call with zero dimensions and a null
            // last argument.
            mPresenter.createWebFile(title, url, 0, 0, null);
        }
    }

    @Override
    public void createUrlFile(String title, String url) {
        Log.i(TAG, "createUrlFile");
        if (mPresenter != null) {
            mPresenter.createUrlFile(title, url);
        }
    }

    @Override
    public void createRemoteDesktopFile(XeAgent agent, Entry entry) {
        Log.i(TAG, "createRemoteDesktopFile");
        if (mPresenter != null) {
            mPresenter.importAgentFiles(agent, entry);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 18 is the group every item from contextMenuListener uses. super still runs, and
        // its result is returned.
        if (item.getGroupId() == 18) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Hook over the presenter call, so a subclass can change how an attachment removal is sent.
     */
    protected void deleteFlowAttachment(FlowReference flowReference) {
        mPresenter.deleteFlowAttachment(flowReference);
    }

    /**
     * The comment under edit or action. It is set for every context item, cleared by items that
     * finish at once, and read by sendEditText and updateFlowComment.
     */
    protected BinderComment mEditComment;

    /**
     * Receives the context items this class does not handle itself; it does nothing here.
     */
    protected void otherMenuHandler(MenuItem item, DecoratedFeed feed) {
    }

    private void handleContextMenuItem(MenuItem item) {
        // Looks up the feed by the menu's adapter position and loads its comment before deciding
        // on the action.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        DecoratedFeed feed = null;
        if (mAdapter != null) {
            feed = mAdapter.getItem(menuInfo.position);
        }
        if (feed == null) { return; }

        mEditComment = BinderFeedUtil.getComment(feed.getOriginalFeed());

        switch (item.getItemId()) {
            case MENU_ID_FLOW_COPY: {
                if (mEditComment != null) {
                    // Copies the normal comment text to the clipboard, then clears the edit
                    // comment because no edit follows.
                    String text = BinderCommentUtil.getNormalComment(mEditComment);
                    ClipboardUtil.copyToClipboard(getActivity(), text);
                    mEditComment = null;
                }
                break;
            }
            case MENU_ID_FLOW_EDIT: {
                if (mEditComment != null) {
                    // Records the feed and edit type before opening the inline editor.
                    // sendEditText reads both when Save is pressed.
                    mEditFeed = feed.getOriginalFeed();
                    mType = TYPE_EDIT_FLOW_FEED;
                    startEditMessage();
                }
                break;
            }
            case MENU_ID_FLOW_DELETE: {
                if (mEditComment != null) {
                    if (mPresenter != null) {
                        // The whole original feed is passed to the presenter for deletion.
                        mPresenter.deleteTextMessage(feed.getOriginalFeed());
                        mEditComment = null;
                    }
                }
                break;
            }
            case MENU_ID_FLOW_ATTACHMENT_DELETE: {
                if (feed != null) {

                    ChatControllerImpl chatController =
                            (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mBinderObject.getObjectId(), "ChatController");
                    // When a 2FA listener exists, the confirmation dialog appears only if its
                    // callback reports true; errors are only logged. Without a listener the dialog
                    // shows immediately.
                    if (chatController != null && chatController.get2FAActionListener() != null) {
                        DecoratedFeed finalFeed = feed;
                        chatController.get2FAActionListener().onAction(mRecyclerView, new ApiCallback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean needs2FA) {
                                Log.i(TAG, "AbsFlowDetailsFragment check2FA: onCompleted() called with: result = {}", needs2FA);
                                if (needs2FA) {
                                    showDeleteFlowAttachmentDialog(finalFeed.getOriginalFeed().getFlowReference());
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                Log.e(TAG, "AbsFlowDetailsFragment check2FA: onError() called with: errorCode = {}, errorMsg = {}", i, s);
                            }
                        });
                    } else {
                        Log.i(TAG, "AbsFlowDetailsFragment check2FA: No 2FA required");
                        showDeleteFlowAttachmentDialog(feed.getOriginalFeed().getFlowReference());
                    }
                }
                break;
            }
            default: {
                // The edit comment is cleared before the hook runs, so subclass handlers must read
                // the comment from the feed they receive.
                mEditComment = null;
                otherMenuHandler(item, feed);
                break;
            }
        }
    }

    protected void showDeleteFlowAttachmentDialog(FlowReference flowReference) {
        if (flowReference != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(ApplicationDelegate.getString(R.string.Are_you_sure_to_remove_this_attachment));
            builder.setPositiveButton(R.string.Delete, this);
            builder.setNegativeButton(R.string.Cancel, this);

            // The reference's object ID and item ID go into the dialog's extras. onClickPositive
            // reads them back from the dialog's arguments, not from a field on this fragment.
            Bundle args = new Bundle();
            args.putString("objectId", flowReference.getObjectId());
            args.putString("itemId", flowReference.getId());

            builder.setExtras(args);

            AlertDialogFragment fragment = builder.create();
            super.showDialog(fragment, "delete_flow_attachment_dlg");
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment f) {
        // The tag identifies the attachment-delete dialog. The reference is rebuilt with only its
        // object ID and ID before removal.
        if ("delete_flow_attachment_dlg".equals(f.getTag())) {
            if (mPresenter != null) {
                Bundle args = f.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");

                FlowReference flowReference = new FlowReference();
                flowReference.setObjectId(objectId);
                flowReference.setId(itemId);

                deleteFlowAttachment(flowReference);
            }
        }
    }

    @Override
    public void onUpdateTodoName(String name) {
        Log.i(TAG, "onUpdateTodoName {}", name);
        if (mPresenter != null) {
            // Mentions in the new name are resolved against the loaded members and bots.
            mPresenter.updateTodoName(name, getMentionedUserIds(name));
        }
    }

    @Override
    public void onUpdateTodoDes(String des) {
        Log.i(TAG, "onUpdateTodoDes {}", des);
        if (mPresenter != null) {
            mPresenter.updateTodoDes(des);
        }
    }

    @Override
    public void onCompleteTodo(boolean isComplete) {
        Log.i(TAG, "onCompleteTodo");
        if (mPresenter != null) {
            mPresenter.completeTodo(isComplete);
        }
    }

    @Override
    public void onChecklistClick() {
        openChecklist(mFlow);
    }

    /**
     * Header holder for row 0, created in onViewCreated. Flow data, permissions and mention
     * suggestions are pushed into it.
     */
    protected V mViewHolder;
    protected BrandingSwitch mTodoSwitch;
    protected TextView mTodoTv;
    protected InputBoxHelper mInputBoxHelper;
    protected LinearLayout mInputLayout;

    protected abstract V createHeaderViewHolder();

    @Override
    public void updateHeaderView() {
        BinderFlow flow = mFlow;
        checkBookmarkButton(flow != null && flow.isBookmarked());
        checkMoreButton();
        checkTodoSwitch();
    }

    @Override
    public void updateOwnerCapTags() {
        if (mInputBoxHelper != null) {
            mInputBoxHelper.setAddButtonEnable(hasAddFile());
        }
        checkTodoSwitch();
    }

    /**
     * Hook that defaults to no add-file button.
     */
    protected boolean hasAddFile() {
        return false;
    }

    protected boolean hasShowVoiceButton() {
        return true;
    }

    protected boolean isShowBinderName() {
        // Defaults to false when the argument is absent.
        if (super.getArguments().containsKey("arg_flow_detail_show_binder_name")) {
            return super.getArguments().getBoolean("arg_flow_detail_show_binder_name", false);
        }
        return false;
    }

    protected boolean isShowBaseObject() {
        // Defaults to true when the argument is absent.
        if (super.getArguments().containsKey("arg_flow_show_base_info")) {
            return super.getArguments().getBoolean("arg_flow_show_base_info", true);
        }
        return true;
    }

    protected boolean isShowSoftKeyboard() {
        // Defaults to false when the argument is absent.
        if (super.getArguments().containsKey("arg_flow_detail_show_keyboard")) {
            return super.getArguments().getBoolean("arg_flow_detail_show_keyboard");
        }
        return false;
    }

    protected void showSoftKeyBoard(boolean show) {
        if (mInputBoxHelper != null) {
            mInputBoxHelper.showSoftKeyboard(show);
        }
    }

    /**
     * Refreshes the header, the input box and the header holder for the new permission. Losing
     * write access also closes any open inline edit.
     */
    @Override
    public void updateViewsAfterRoleChange(boolean writable) {
        updateHeaderView();
        updateInputBox();
        if (mViewHolder != null) {
            mViewHolder.updateViewsAfterRoleChange(writable);
        }
        if (!writable) {
            clearEditMessage();
        }
    }

    @Override
    public void notifyBaseObjectUpdate() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyBaseObjectDelete() {
        onClose();
    }

    @Override
    public void notifyChecklistUpdate() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    protected abstract T getPresenter();

    protected void checkTodoSwitch() {
        if (mTodoTv != null) {
            mTodoTv.setVisibility(View.GONE);
        }
        if (mTodoSwitch != null) {
            mTodoSwitch.setVisibility(View.GONE);
        }
    }

    protected void updateInputBox() {
        if (mInputLayout != null) {
            // Replaces the flow-based visibility set in onViewCreated: the input box shows only
            // while writable.
            mInputLayout.setVisibility(canWrite() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens the first attached file of a feed whose reference is not deleted.
     */
    private void onAttachmentClick(DecoratedFeed feed) {
        Log.i(TAG, "onAttachmentClick: feed={}", feed);
        if (feed == null) { return; }

        BinderFeed originalFeed = feed.getOriginalFeed();
        Log.i(TAG, "onAttachmentClick: feed={}", originalFeed);
        if (originalFeed != null) {
            if (originalFeed.getType() == 606) {
                if (!originalFeed.getTodoReference().isDeleted()) {
                    List<EntityBase> attachedFiles = originalFeed.getAttachedFiles();
                    if (attachedFiles != null && !attachedFiles.isEmpty()) {
                        EntityBase file = attachedFiles.get(0);
                        if (file != null) {
                            Navigator.navigateToAttachmentsPageView(getContext(), mBinderObject, (BinderTodo) mBaseObject, file);
                        }
                    }
                }
            } else if (!originalFeed.getFlowReference().isDeleted()) {
                openFlowAttachment(originalFeed.getAttachedFiles());
            }
        }
    }

    /**
     * Opens only the first file in the list.
     */
    private void openFlowAttachment(List<EntityBase> files) {
        if (files != null && !files.isEmpty()) {
            EntityBase file = files.get(0);
            if (mBinderObject != null && file != null) {
                // only pages and files can be opened
                if (!(file instanceof BinderPage) && !(file instanceof BinderFile)) {
                    return;
                }
                Navigator.navigateToAttachmentsPageView(getContext(), mBinderObject, mFlow, file);
            }
        }
    }

    /**
     * Replaces the adapter contents with the supported feeds. A null list leaves the adapter
     * untouched, while an empty list clears it.
     */
    @Override
    public void setListData(List<BinderFeed> feeds) {
        if (feeds == null) { return; }

        List<DecoratedFeed> decoratedFeeds = new ArrayList<DecoratedFeed>();

        BinderFeed createdFeed = null;
        if (!feeds.isEmpty()) {
            // The first feed serves as the creation feed, against which later signature-creation
            // feeds are detected and skipped.
            createdFeed = feeds.get(0);
        }

        for (BinderFeed feed : feeds) {
            if (!BinderFeedUtil.isSupportedFlowActivity(feed)) {
                Log.w(TAG, "setListData: not supported feed type: {}", feed.getType());
                continue;
            }

            if (BinderFeedUtil.isCreatedSignatureActivity(createdFeed, feed)) {
                Log.w(TAG, "setListData: signature created feed is not supported!");
                continue;
            }

            decoratedFeeds.add(DecoratedFeed.wrap(feed));
        }

        mAdapter.setData(decoratedFeeds);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemsAdded(List<BinderFeed> feeds) {
        if (mAdapter == null) { return; }

        if (feeds != null && !feeds.isEmpty()) {
            mAdapter.addAll(feeds);
        }

        // Scrolls to getItemCount() after 600 ms so the row just sent is laid out first, then
        // clears the flag so only this batch triggers it.
        if (mIsSendByMyself) {  // Scroll to bottom
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount());
                }
            }, 600L);

            mIsSendByMyself = false;
        }
    }

    @Override
    public void notifyItemsUpdated(List<BinderFeed> feeds) {
        if (mAdapter == null) { return; }

        if (feeds != null && !feeds.isEmpty()) {
            // Each feed is updated in the adapter one by one.
            for (BinderFeed feed : feeds) {
                mAdapter.update(feed);
            }
        }
    }

    @Override
    public void notifyItemsDeleted(List<BinderFeed> feeds) {
        if (mAdapter == null) { return; }

        if (feeds != null && !feeds.isEmpty()) {
            for (BinderFeed feed : feeds) {
                // A voice comment that is playing is stopped before its row is removed, so
                // playback does not continue for a row that is gone.
                if (voiceFeedHelper != null && voiceFeedHelper.isCurFeedPlaying(feed)) {
                    tryToStopMediaPlayer();
                }
                mAdapter.remove(feed);
            }
        }
    }

    @Override
    public void onDeleteAttachment(EntityBase entity) {
        // For sub class implements
    }

    @Override
    public void showUploadFileErrorDialog(int failReason, String filePath) {
        // Reason 2050 shows the file-not-supported alert and 2040 the malware alert; any other
        // reason shows nothing.
        if (failReason == 2050) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.file_not_support), null);
        } else if (failReason == 2040) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.malware_detected), null);
        }
    }

    /**
     * Updates the play state only on an on-screen row. The row's play icon tag must be this exact
     * feed, so a recycled holder bound to another feed is not changed.
     */
    @Override
    public void onPlayStateChanged(DecoratedFeed feed) {
        VoiceFeedHolder voiceFeedHolder = null;
        if (mRecyclerView != null && mAdapter != null) {
            int index = mAdapter.getPositionByDecoratedFeed(feed);
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int first = linearLayoutManager.findFirstVisibleItemPosition();
                int last = linearLayoutManager.findLastVisibleItemPosition();
                if (index >= first && index <= last) {
                    RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(index);
                    if (viewHolder != null && viewHolder instanceof FlowItemsViewHolder) {
                        voiceFeedHolder = ((FlowItemsViewHolder) viewHolder).mVoiceCommentHolder;
                    }
                }
            }
        }
        if (voiceFeedHolder != null && voiceFeedHolder.ivPlay != null && voiceFeedHolder.ivPlay.getTag() == feed) {
            voiceFeedHolder.updateAudioState(feed);
        }
    }

    @Override
    public void onPlayCompleted(DecoratedFeed feed) {
        playNextAudio(feed);
    }

    /**
     * After a clip ends, the adapter's next feed plays automatically if it has the same actor.
     * Otherwise the rotation lock is released, unless a recording is in progress.
     */
    private void playNextAudio(DecoratedFeed feed) {
        DecoratedFeed next = mAdapter.getNextFeed(feed);
        if (next != null && feed != null) {
            BinderFeed nextFeed = next.getOriginalFeed();
            BinderFeed currentFeed = feed.getOriginalFeed();
            if (TextUtils.equals(nextFeed.getActorId(), currentFeed.getActorId())) {
                onAudioButtonClick(next);
                return;
            }
        }
        if (!mIsRecording) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 104 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
        // Every permission result, including code 104, is also forwarded to the share helper.
        if (mShareHelper != null) {
            mShareHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            // Code 100 is the assignee picker from onSetAssignee. An OK result carries either a
            // member or a team member, and an OK result with no data calls assignTo(null).
            case 100: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Parcelable parcelable = data.getParcelableExtra("vo");
                        Object object = Parcels.unwrap(parcelable);
                        if (object instanceof BinderMemberVO) {
                            BinderMember assignTo = ((BinderMemberVO) object).toBinderMember();
                            if (mPresenter != null) {
                                mPresenter.assignTo(assignTo);
                            }
                        } else if (object instanceof TeamMemberVO) {
                            TeamMember assignTo = ((TeamMemberVO) object).toTeamMember();
                            if (mPresenter != null) {
                                mPresenter.assignTo(assignTo);
                            }
                        }
                    } else {
                        if (mPresenter != null) {
                            mPresenter.assignTo(null);
                        }
                    }
                }
                break;
            }
            default: {
                // Results for any other code go to the share helper.
                if (mShareHelper != null) {
                    mShareHelper.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
        }
    }

    /**
     * Sends the inline edit. Feeds of type 102 use the offline update keyed by the feed, and every
     * other type updates the stored comment. Blank text sends nothing and leaves the keyboard
     * open.
     */
    protected void sendEditText() {
        if (mEditor == null) {
            return;
        }
        String content = mEditor.getText().toString();
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.replaceAll(" ", "").replaceAll("\n", ""))) {
            if (mEditFeed != null) {
                if (mEditFeed.getType() == 102) {
                    if (mPresenter != null) {
                        mPresenter.updateCommentOffline(mEditFeed, content, getMentionedUserIds(content));
                    }
                } else {
                    updateFlowComment(content);
                }
            }
            UIDevice.hideSoftKeyboard(mEditor.getContext(), mEditor);
        }
    }

    /**
     * Clears the edit comment after the presenter call, so a repeat Save has nothing to update.
     */
    public void updateFlowComment(String text) {
        if (mPresenter != null) {
            mPresenter.updateTextMessage(mEditComment, text, MentionedPeopleUtil.getMentionedUserIds(text, mentionedPeopleAdapter.getOriginalValues()));
        }
        mEditComment = null;
    }

    /**
     * Shows the inline editor filled with the comment's text and puts the cursor at the end. Focus
     * and the keyboard follow 200 ms later, once the editor is visible.
     */
    protected void startEditMessage() {
        if (mEditComment == null) return;
        String content = BinderCommentUtil.getComment(mEditComment);
        if (mEditMsgLayout != null) {
            mEditMsgLayout.setVisibility(View.VISIBLE);
        }
        if (mEditor != null) {
            mEditor.setText(content);
            mEditor.setSelection(content.length());
            getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mEditor != null) {
                        mEditor.requestFocus();
                        UIDevice.showSoftKeyboard(mEditor.getContext(), mEditor);
                    }
                }
            }, 200L);
        }
    }

    /**
     * Empties the editor, hides the edit box and drops the edit comment.
     */
    private void clearEditMessage() {
        if (mEditor != null) {
            mEditor.setText("");
        }
        if (mEditMsgLayout != null) {
            mEditMsgLayout.setVisibility(View.GONE);
        }
        mEditComment = null;
    }

    /**
     * Hides the bookmark when the bookmark flag is disabled or the screen is half-shown. It never
     * makes the icon visible again, but its activated state is still updated.
     */
    protected void checkBookmarkButton(boolean show) {
        if (mBookmarkIv != null) {
            if (!Flaggr.getInstance().isEnabled(R.bool.enable_bookmark) ||
                mIsHalfShow) {
                mBookmarkIv.setVisibility(View.GONE);
            }
            mBookmarkIv.setActivated(show);
        }
    }

    /**
     * Hides the more button by default.
     */
    protected void checkMoreButton() {
        if (mMoreBtn != null) {
            mMoreBtn.setVisibility(View.GONE);
        }
    }

    private void openChecklist(BinderFlow baseObject) {
        if (baseObject == null) {
            return;
        }

        // Opens the checklist with request code 0 against this fragment. Editability comes from
        // canEdit.
        Fragment fragment = new FlowChecklistFragment();
        fragment.setTargetFragment(this, 0);
        Bundle arg = new Bundle();
        BinderFlowVO flowVO = new BinderFlowVO();
        flowVO.copyFrom(baseObject);
        arg.putParcelable("BinderFlowVO", Parcels.wrap(flowVO));
        arg.putBoolean("editable", canEdit());
        UIDevice.pushFragment(getActivity(), fragment, arg, true, FlowChecklistFragment.TAG);
    }

    /**
     * Item IDs for context menu group 18. handleContextMenuItem handles the flow copy, edit,
     * delete and attachment-delete IDs itself, and every other ID goes to otherMenuHandler.
     */
    protected static final int MENU_ID_FLOW_EDIT = 1001;
    protected static final int MENU_ID_FLOW_DELETE = 1002;
    protected static final int MENU_ID_FLOW_COPY = 1003;
    protected static final int MENU_ID_FLOW_COPY_TO = 1004;
    protected static final int MENU_ID_FLOW_SHARE = 1005;
    protected static final int MENU_ID_FLOW_DOWNLOAD = 1006;
    protected static final int MENU_ID_FLOW_COPY_ADDRESS = 1007;
    protected static final int MENU_ID_FLOW_MOVE_TO = 1008;
    protected static final int MENU_ID_FLOW_ATTACHMENT_COPY_TO = 1009;
    protected static final int MENU_ID_FLOW_ATTACHMENT_SHARE = 1010;
    protected static final int MENU_ID_FLOW_ATTACHMENT_DOWNLOAD = 1011;
    protected static final int MENU_ID_FLOW_ATTACHMENT_DELETE = 1012;
    protected static final int MENU_ID_TODO_ATTACHMENT_DELETE = 1013;
    protected static final int MENU_ID_FLOW_POSITION_COPY = 1014;
    protected static final int MENU_ID_FLOW_POSITION_EDIT = 1015;
    protected static final int MENU_ID_FLOW_POSITION_DELETE = 1016;

    protected static final int MENU_ID_PAGE_COMMENT_COPY = 1017;
    protected static final int MENU_ID_PAGE_COMMENT_EDIT = 1018;
    protected static final int MENU_ID_PAGE_COMMENT_DELETE = 1019;


    protected static final int MENU_ID_TODO_COMMENT_COPY = 1020;
    protected static final int MENU_ID_TODO_COMMENT_EDIT = 1021;
    protected static final int MENU_ID_TODO_COMMENT_DELETE = 1022;
}
