package com.belrazo.binder.ui.conversation;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.OnSwipeActionListener;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.local.LocalFileExplorerFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.importer.RepositoriesFragment;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.todo.TodoFragment;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.xeagent.XeAgentLoginFragment;
import com.belrazo.binder.ui.xeagent.XeAgentManager;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import icepick.Icepick;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * Tab indexes double as RadioGroup child indexes: TAB_CHAT, TAB_FILES and TAB_TODO map to fixed
 * buttons, and any value from TAB_OTHER up selects an extra tab button by its position in the
 * group.
 */
public class BinderFragment extends MvpFragment<BinderPresenter> implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, OnSwipeActionListener, MXActivity.IBackPressedListener,
        BinderView, ConversationModelDelegate, FileImportFragment.OnFileImportEntryListener,
        PageSourceHelper.PageSourceCallback, TodoController.TodoDetailActionListener,
        TodoDetailFragment.OnOpenTodoListener {
    /**
     * Tag used for every log line in this class.
     */
    public final static String TAG = "binder_fragment";
    protected final static String TODO_DETAIL_FRAGMENT_TAG = "todo_detail_fragment_tag";
    /**
     * Passed to switchTab, this value makes it return without touching the tabs.
     */
    public final static int TAB_NONE = -1;
    public final static int TAB_CHAT = 0;
    public final static int TAB_FILES = 1;
    public final static int TAB_TODO = 2;
    public final static int TAB_OTHER = 3;
    private RadioGroup tabGroup;
    private RadioButton chatTabButton;
    private RadioButton filesTabButton;
    private RadioButton todoTabButton;
    private Fragment currentTabFragment;
    /**
     * Initialised to TAB_CHAT but not read anywhere in this class.
     */
    private int pendingTabIndex = TAB_CHAT;

    private boolean canAddTodo;

    // Members below can be null
    private ChatFragment chatFragment;
    private FilesFragment filesFragment;
    private TodoFragment todoFragment;

    /**
     * Non-null while the large-file alert is up; it is both the listener and the handle used to
     * dismiss that alert.
     */
    private MXAlertDialog.OnAlertDialogListener largerFileAlertListener = null;

    protected UserBinder mUserBinder;
    /**
     * Package-visible and not read or written inside this class.
     */
    String mCurrentFragmentTag;
    /**
     * Number remembered by makeCall when audio permission is missing, so the permission callback
     * can place the call; cleared once it does.
     */
    protected String mLastCallNum;
    /**
     * Index of the tab last passed to switchTab; checkSelectedTab and onBack read it to know which
     * child is in front.
     */
    int mSelectedTab = TAB_CHAT;

    /**
     * Taken from the chat controller in onActivityCreated; null when no controller is registered,
     * in which case tabs and file adding stay enabled.
     */
    private ChatConfig chatConfig;
    private ChatControllerImpl chatController;
    private View contentView;

    private BinderTodo pendingTodo = null;
    private Boolean openTodoDetailOnLoad = true;
    private String pendingFeedId = null;
    private String pendingPageId = null;
    private String pendingTodoId = null;
    /**
     * Flips to true in onBinderLoaded; until then openPage, scrollToFeed and openTodo only store
     * their id in the matching pending field.
     */
    private boolean binderLoaded = false;

    /**
     * Returns true here, so onCreateView always inflates with the MXTheme wrapper unless a
     * subclass returns false on a phone.
     */
    protected boolean isFragmentUsedBySDK() {
        return true;
    }

    private Handler todoListenerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (todoFragment != null && todoFragment.getTodoListFragment() != null) {
                    todoFragment.getTodoListFragment().setOnOpenTodoListener(BinderFragment.this);
                } else {
                    todoListenerHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    /**
     * Rotation is locked before the camera starts; handleTakenPhoto unlocks it when the result
     * comes back, even for a null result.
     */
    private void takePhoto2() {
        Log.d(TAG, "takePhoto()");
        AndroidUtils.lockScreenRotation(true, getActivity());
        // The request goes through the host fragment, so the result reaches the outer fragment's
        // onActivityResult when this one is nested.
        CameraUtil.takePhoto(getHostFragment(), AppDefs.REQUEST_CODE_TAKE_PHOTO);
    }

    /**
     * Same rotation lock as takePhoto2; handleTakenVideo releases it.
     */
    private void takeVideo2() {
        Log.d(TAG, "takeVideo()");
        AndroidUtils.lockScreenRotation(true, getActivity());
        CameraUtil.takeVideo(getHostFragment(), AppDefs.REQUEST_CODE_TAKE_VIDEO);
    }

    private void pickVideos2() {
        Log.d(TAG, "pickVideos()");
        GalleryUtil.pickVideos(getHostFragment(), AppDefs.REQUEST_CODE_PICK_VIDEOS);
    }

    /**
     * Opens the binder picker in import-pages mode with this binder as the source; the current
     * binder and folder arguments are passed through unchanged so the picker can start from them.
     * Does nothing until mUserBinder is set.
     */
    private void openBinderChooser() {
        if (mUserBinder == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("sourceBoardId", mUserBinder.getBinderId()); // Will be used as BOARD ID
        extras.putBoolean("show_files", true);
        extras.putBoolean("show_create_binder", false);
        extras.putBoolean("show_current_binder", true);
        extras.putBoolean("show_binder_directly", true);
        extras.putInt("action_id", ActionEvent.ACTION_IMPORT_BINDER_PAGES);
        extras.putParcelable(UserBinderVO.class.getSimpleName(), super.getArguments().getParcelable(UserBinderVO.class.getSimpleName()));
        extras.putParcelable(BinderFolderVO.class.getSimpleName(), getArguments().getParcelable(BinderFolderVO.class.getSimpleName()));
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                SelectBinderFragment.class.getName(), extras, "select_binder_fragment");
    }

    /**
     * Returns the "REQUEST_FROM" argument, or null when there are no arguments; the media handlers
     * attach a folder only when it equals "FILES".
     */
    private String getRequestFrom() {
        Bundle arguments = super.getArguments();
        if (arguments == null) {
            return null;
        }
        return arguments.getString("REQUEST_FROM");
    }

    /**
     * Yields null when the arguments carry no BinderFolderVO; uploads then go to the binder
     * without a folder. Because onFileEntryClick rewrites the arguments, the result reflects the
     * last file entry clicked.
     */
    private BinderFolder getBinderFolder() {
        BinderFolder binderFolder = null;
        if (super.getArguments().containsKey(BinderFolderVO.class.getSimpleName())) {
            BinderFolderVO folderVO =
                    Parcels.unwrap(super.getArguments().getParcelable(BinderFolderVO.class.getSimpleName()));
            binderFolder = folderVO.toBinderFolder();
        }
        return binderFolder;
    }

    /**
     * Falls back to 0, which is TAB_CHAT, when the key or the arguments are missing.
     */
    private int getTargetView() {
        Bundle args = getArguments();
        if (args == null) {
            return 0;
        }
        return args.getInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
    }

    private void openLocation2() {
        Log.d(TAG, "openLocation()");
        // Requests location permission first. The picker opens again from
        // onRequestPermissionsResult (REQUEST_CODE_ACCESS_FINE_LOCATION_PERMISSION) once it is
        // granted.
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.i(TAG, "Request <ACCESS_FINE_LOCATION> permission");
            super.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, AppDefs.REQUEST_CODE_ACCESS_FINE_LOCATION_PERMISSION);
            return;
        }
        UIDevice.showAdaptiveUIForResult(getActivity(), getHostFragment(), AppDefs.REQUEST_CODE_LOCATION,
                Navigator.getActivity(Navigator.STACK_ACTIVITY), LocationFragment.class.getName(), null, null);
    }

    /**
     * Returns the parent fragment when this one is nested, else this, so activity results land
     * where onActivityResult is handled for the host.
     */
    private Fragment getHostFragment() {
        Fragment parentFragment = getParentFragment();
        return parentFragment == null ? this : parentFragment;
    }

    /**
     * Called after canAddTodo changes; the files button also depends on chatConfig and the
     * presenter, as computed by canAddFile.
     */
    private void updateButtonsVisibility() {
        todoTabButton.setVisibility(canAddTodo ? View.VISIBLE : View.GONE);
        filesTabButton.setVisibility(canAddFile() ? View.VISIBLE : View.GONE);
    }

    public boolean closeTodoDetail() {
        Fragment todoDetailFragment =
                FragmentUtil.findFragmentByTag(getChildFragmentManager(), TODO_DETAIL_FRAGMENT_TAG);
        if (todoDetailFragment != null && !todoDetailFragment.isHidden()) {
            FragmentUtil.hideFragmentWithAnimation(getChildFragmentManager(), todoDetailFragment,
                    R.anim.push_bottom_out);
            return true;
        }
        return false;
    }

    @Override
    public void dismissLargerFileAlertDialog() {
        if (largerFileAlertListener != null) {
            MXAlertDialog.dismissAlertByListener(largerFileAlertListener);
        }
    }

    @Override
    public void fetchFeedBySequece(String type, long sequence) {
        if (sequence == -1) {
            sequence = getArguments().getLong("feed_sequence", -1);
            type = getArguments().getString("type", "");
        }

        if (sequence != -1 && !TextUtils.isEmpty(type)) {
            if (type.equals("flow")) {
                mPresenter.fetchEntityBySequence("flow", sequence);

            } else if (type.equals("todo")) {
                mPresenter.fetchEntityBySequence("todo", sequence);

            } else if (type.equals("feed")) {
                mPresenter.fetchEntityBySequence("feed", sequence);
            } else if (type.equals("page")) {
                mPresenter.fetchEntityBySequence("page", sequence);
            }
        }
    }

    /**
     * Fragment currently shown in the content container; null before the first switchTab unless
     * one was restored in onCreate.
     */
    public Fragment getCurrentTabFragment() {
        return currentTabFragment;
    }

    /**
     * Unwraps the binder passed in the arguments; null if there are no arguments.
     */
    public UserBinderVO getUserBinderVO() {
        if (getArguments() == null) {
            return null;
        }
        return Parcels.unwrap(getArguments().getParcelable(UserBinderVO.class.getSimpleName()));
    }

    @Override
    public void initView() {
        // Checking the starting tab's radio button fires onCheckedChanged, which performs the
        // actual switchTab.
        checkSelectedTab();
        if (pendingTodo != null && openTodoDetailOnLoad) {
            onTaskClick(pendingTodo);
        }
    }

    /**
     * A null peer is logged and ignored; otherwise the peer is wrapped as a UserImpl under
     * "call_peer_user" for the audio call screen.
     */
    @Override
    public void navigateToAudioCall(BinderMember peer) {
        if (peer == null) {
            Log.w(TAG, "navigateToAudioCall: no peer info!");
            return;
        }
        Bundle extras = new Bundle();
        extras.putParcelable("call_peer_user", new UserImpl(peer));
        Navigator.navigateToAudioCall(getActivity(), null, extras);
    }

    @Override
    public void navigateToMeet(ArrayList<EntityVO> files) {
    }

    @Override
    public void navigateToMeet(String meetId) {
        // The meet screen is opened with an empty extras bundle.
        Bundle extras = new Bundle();
        Navigator.navigateToMeet(getContext(), extras);
    }

    @Override
    public void notifyOwnerCapUpdated(boolean isOwner) {
        canAddTodo =
                !mUserBinder.isOrgPublicBinder() && isOwner && Flaggr.getInstance().isEnabled(R.bool.enable_todo);
        updateButtonsVisibility();
    }

    /**
     * Runs after onViewCreated, so tabGroup exists when extra tabs are added here. The chat
     * controller is looked up by binder id under "ChatController"; when absent, chatConfig stays
     * null and all config-dependent features use their defaults.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mUserBinder.getBinderId(),
                "ChatController");

        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }
        if (chatConfig != null && !chatConfig.isTabsEnabled()) {
            tabGroup.setVisibility(View.GONE);
        }

        // Extra tabs are appended before the presenter is told the view exists, so their buttons
        // are in the group by the time any later call selects a tab index from TAB_OTHER up.
        addExtraTabs();
        if (chatFragment != null) {
            chatFragment.setDelegate(this);
        }
        if (todoFragment != null) {
            Fragment listFragment = todoFragment.getChildFragmentManager().findFragmentById(R.id.todo_list_container);
            if (listFragment instanceof TodoListFragment) {
                ((TodoListFragment) listFragment).setOnOpenTodoListener(this);
            }
        }

        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // PageSourceHelper sees every successful result first; the switch below then handles the
        // request codes this fragment owns.
        PageSourceHelper.onActivityResult(getActivity(), this, requestCode, resultCode, data);

        switch (requestCode) {
            case AppDefs.REQUEST_CODE_INVITE_TO_BINDER:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    InviteesVO inviteesVO = data.getParcelableExtra(InviteesVO.KEY);
                    if (mPresenter != null) {
                        mPresenter.invite(inviteesVO);
                    }
                }
                break;
            // Works out a file name, copies the picked content into the SDK temp folder and
            // uploads that copy. A content URI uses the resolver's name, cut to its last segment
            // (for example "docs/report.pdf" becomes "report.pdf"); a file URI uses its last path
            // segment; any other scheme or a null name gets a random UUID.
            case AppDefs.REQUEST_CODE_PICK_FILE:
                Uri fileUri = data.getData();
                if (fileUri != null) {
                    String fileName = null;
                    if (ContentResolver.SCHEME_CONTENT.equals(fileUri.getScheme())) {
                        String path = FileUriParser.getFileNameFromContentUri(fileUri, getContext().getContentResolver());
                        fileName = path;
                        if (fileName != null && fileName.contains(File.separator)) {
                            String[] paths = fileName.split(File.separator);
                            fileName = paths[paths.length - 1];
                        }
                    } else if (ContentResolver.SCHEME_FILE.equals(fileUri.getScheme())) {
                        fileName = fileUri.getLastPathSegment();
                    }
                    if (fileName == null) {
                        Log.d(TAG, "use UUID as file name");
                        fileName = UUID.randomUUID().toString();
                    }
                    File pickFile = new File(SdkFactory.getBinderSdk().getResourceTempFolder(), fileName);
                    CoreFileUtil.copyFile(getContext(), fileUri, pickFile);
                    Log.d(TAG, "pick file, uri=" + fileUri + ", name=" + pickFile.getName());
                    mPresenter.uploadResourceFile(getBinderFolder(), pickFile.getPath(), pickFile.getName());
                }
                break;
            // ContactFileUtil turns the picked contact into a file path; null means no upload.
            case AppDefs.REQUEST_CODE_PICK_CONTACTS:
                Uri contactUri = data.getData();
                String selectedContactPath = ContactFileUtil.getContactFilePath(getActivity(), contactUri);
                if (selectedContactPath != null) {
                    File contactPickFile = new File(selectedContactPath);
                    if (mPresenter != null) {
                        mPresenter.uploadResourceFile(getBinderFolder(), selectedContactPath,
                                contactPickFile.getName());
                    }
                }
                break;
            // The meet binder comes back under "arg_meet_from_calendar"; the boolean extra chooses
            // joining an existing meet over starting a new one.
            case AppDefs.REQUEST_CODE_START_JOIN_MEET:
                Bundle meetExtras = data.getExtras();
                boolean joinMeet = data.getBooleanExtra("join_meer_flag", false);
                if (mPresenter != null) {
                    UserBinderVO meetBinderVO = Parcels.unwrap(meetExtras.getParcelable("arg_meet_from_calendar"));
                    if (meetBinderVO != null) {
                        if (joinMeet) {
                            mPresenter.joinMeet(meetBinderVO.toUserBinder());
                        } else {
                            mPresenter.startMeet(meetBinderVO.toUserBinder());
                        }
                    }
                }
                break;
        }
    }

    @Override
    public boolean onBack() {

        boolean isHandled = false;
        if (mSelectedTab == TAB_CHAT) {
            if (chatFragment != null) {
                isHandled = chatFragment.onBackPressed();
            }
        } else if (mSelectedTab == TAB_FILES) {
            if (filesFragment != null) {
                isHandled = filesFragment.onBackPressed();
            }
        }

        Fragment detailFragment = FragmentUtil.findFragmentByTag(getChildFragmentManager(),
                TODO_DETAIL_FRAGMENT_TAG);
        if (detailFragment != null && !detailFragment.isHidden()) {
            FragmentUtil.hideFragmentWithAnimation(getChildFragmentManager(), detailFragment,
                    R.anim.push_bottom_out);
            return true;
        }

        return isHandled;
    }

    /**
     * On tablets the activity stays open after the binder is closed.
     */
    @Override
    public void onBinderClosed() {
        if (AndroidUtils.isPhone(getActivity())) {
            getActivity().finish();
        }
    }

    /**
     * An SDK delete listener, when set, takes over completely; only without one does a phone
     * finish the activity.
     */
    @Override
    public void onBinderDeleted() {
        if (chatController != null && chatController.getOnChatDeleteEventListener() != null) {
            chatController.getOnChatDeleteEventListener().onEvent(null);
        } else {
            if (AndroidUtils.isPhone(getActivity())) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onBinderFileCreatedFailed(int errorCode, String errorMsg) {
    }

    /**
     * Opens the page viewer only for a created file whose first page has type 0; other files just
     * stay in the binder.
     */
    @Override
    public void onBinderFileCreatedSuccess(BinderFile binderFile) {
        if (binderFile != null && binderFile.getFirstPage() != null && binderFile.getFirstPage().getType() == 0) {
            BinderObject object = new BinderObject();
            object.setObjectId(mUserBinder.getBinderId());
            Navigator.navigateToPageView(getActivity(), object, binderFile);
        }
    }

    @Override
    public void onBinderLoaded() {
        binderLoaded = true;
        if (pendingFeedId != null) {
            scrollToFeed(pendingFeedId);
        }
        if (pendingPageId != null) {
            openPage(pendingPageId);
        }
        if (pendingTodoId != null) {
            openTodo(pendingTodoId);
        }
    }

    /**
     * The three built-in buttons are matched by view id. For any other button, addExtraTabs stored
     * a tag of 0, so tabId equals the button's child index; for example the fourth child gives 3 +
     * 0 = 3, which getTabFragment and getTabFragmentTag resolve through the same index.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.btn_chat) {
            switchTab(TAB_CHAT);
            return;
        }

        if (checkedId == R.id.btn_files) {
            switchTab(TAB_FILES);
            return;
        }

        if (checkedId == R.id.btn_todo) {
            switchTab(TAB_TODO);
            return;
        }

        final int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.isChecked()) {
                int id = (int) button.getTag();
                int tabId = i + id;
                switchTab(tabId);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Negative on the replace dialog sends code 2 (Cancel) for the pending action; a missing
     * action id ends here.
     */
    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        super.onClickNegative(dialog);
        String tag = dialog.getTag();
        if ("replace_file".equals(tag)) {
            String actionId = dialog.getArguments().getString("action_id");
            if (TextUtils.isEmpty(actionId)) {
                return;
            }

            if (mPresenter != null) {
                mPresenter.setReplaceFileAction(actionId, 2);
            }
        }
    }

    /**
     * Neutral on the replace dialog sends code 1 (Keep both).
     */
    @Override
    public void onClickNeutral(AlertDialogFragment dialog) {
        super.onClickNeutral(dialog);
        String tag = dialog.getTag();
        if ("replace_file".equals(tag)) {
            String actionId = dialog.getArguments().getString("action_id");
            if (TextUtils.isEmpty(actionId)) {
                return;
            }

            if (mPresenter != null) {
                mPresenter.setReplaceFileAction(actionId, 1);
            }
        }
    }

    /**
     * The jump dialog re-broadcasts its stored binder as ACTION_OPEN_BINDER through the local
     * broadcast manager; the replace dialog's positive button sends code 0 (Replace).
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("jump_to_target_binder".equals(tag)) {
            Parcelable parcelable = dialog.getArguments().getParcelable(UserBinderVO.class.getSimpleName());
            Intent intent = new Intent(SdkIntent.ACTION_OPEN_BINDER);
            intent.putExtra(UserBinderVO.class.getSimpleName(), parcelable);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            return;
        }

        if ("replace_file".equals(tag)) {
            String actionId = dialog.getArguments().getString("action_id");
            if (TextUtils.isEmpty(actionId)) {
                return;
            }

            if (mPresenter != null) {
                mPresenter.setReplaceFileAction(actionId, 0);
            }
        }
    }

    @Override
    public void onClose() {
        closeTodoDetail();
    }

    /**
     * Resolves the binder from arguments and marks it opened, reattaches tab children restored by
     * the child FragmentManager, creates the presenter, and works out the starting tab.
     * mUserBinder is used without a null check after this point, so the arguments must carry a
     * UserBinderVO.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if ((mUserBinder = getUserBinderVO().toUserBinder()) != null) {
            ApplicationDelegate.getInstance().setOpenedBinder(mUserBinder);
        }
        FragmentManager fm = super.getChildFragmentManager();
        // After recreation the child FragmentManager still holds the tab fragments under their
        // class-name tags; reusing them keeps switchTab from adding duplicates.
        if (savedInstanceState != null) {
            Fragment savedChatFragment = fm.findFragmentByTag(getTabFragmentTag(TAB_CHAT));
            if (savedChatFragment instanceof ChatFragment) {
                chatFragment = (ChatFragment) savedChatFragment;
            }
            Fragment savedTodoFragment = fm.findFragmentByTag(getTabFragmentTag(TAB_TODO));
            if (savedTodoFragment instanceof TodoFragment) {
                todoFragment = (TodoFragment) savedTodoFragment;
            }
            Fragment savedFilesFragment = fm.findFragmentByTag(getTabFragmentTag(TAB_FILES));
            if (savedFilesFragment instanceof FilesFragment) {
                filesFragment = (FilesFragment) savedFilesFragment;
            }
        }
        // Whatever child is in the container, restored or not, becomes the fragment that the next
        // switchTab hides.
        currentTabFragment = fm.findFragmentById(R.id.content_container);
        Icepick.restoreInstanceState(this, savedInstanceState);
        Log.i(TAG, "Open binder: {}", mUserBinder.getBinderId());
        mPresenter = new BinderPresenterImpl();
        mPresenter.initialize(mUserBinder);
        // The starting tab is read from arguments only on a fresh start; arg_jump_to_tab wins over
        // the target-view argument.
        if (savedInstanceState == null) {
            if (args.containsKey("arg_jump_to_tab")) {
                mSelectedTab = args.getInt("arg_jump_to_tab");
            } else {
                mSelectedTab = getTargetView();
            }
        }
        if (args.containsKey(BinderTodoVO.class.getSimpleName())) {
            BinderTodoVO todoVO = Parcels.unwrap(args.getParcelable(BinderTodoVO.class.getSimpleName()));
            if (todoVO != null) {
                pendingTodo = todoVO.toBinderTodo();
            }
            openTodoDetailOnLoad = args.getBoolean("arg_open_todo_detail", true);
        }
        // Notifications for this binder are cleared once it is opened.
        NotificationHelper.clearNotificationByBinderId(mUserBinder.getBinderId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a phone outside SDK use inflates with the activity's own theme; otherwise the
        // inflater is cloned with MXTheme.
        if (!AndroidUtils.isTablet(getActivity()) && !isFragmentUsedBySDK()) {
            mRootView = inflater.inflate(R.layout.fragment_binder, container, false);
        } else {
            mRootView = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MXTheme))
                    .inflate(R.layout.fragment_binder, container, false);
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pendingTodo = null;
        todoListenerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Swaps in the clicked entry's arguments before anything reads them: the old folder key is
     * removed first so a folder from an earlier click does not linger when the new args carry
     * none. Each resId value then runs one action; any value not listed falls to the third-party
     * cloud storage provider.
     */
    @Override
    public void onFileEntryClick(int resId, View view, Bundle args) {
        if (super.getArguments() == null) {
            super.setArguments(new Bundle());
        }
        if (super.getArguments().containsKey(BinderFolderVO.class.getSimpleName())) {
            super.getArguments().remove(BinderFolderVO.class.getSimpleName());
        }
        // Add new args
        super.getArguments().putAll(args);

        BinderFolder binderFolder = getBinderFolder();

        if (12 == resId) {
            openBinderChooser();
        } else if (18 == resId) {
            takePhoto2();
        } else if (19 == resId) {
            takeVideo2();
        } else if (16 == resId) {
            boolean isFlaggerOpen = Flaggr.getInstance().isEnabled(R.bool.enable_app_in_container);
            pickPhotos2(!isFlaggerOpen);
        } else if (17 == resId) {
            pickVideos2();
        } else if (6 == resId) {
            // The whiteboard is named from the Whiteboard string plus "_" and the local date-time,
            // and sized to the screen; from chat it has no folder, from files it goes into the
            // current folder, and any other source creates nothing.
            String requestFrom = args.getString("REQUEST_FROM");
            String displayName =
                    ApplicationDelegate.getString(R.string.Whiteboard)
                            + "_" + DateFormatUtil.getLocalDateTimeString(getActivity());
            int screenAndActionBarHeight[] = AndroidUtils
                    .getWidthAndHeight(getActivity().getApplication());
            if (mPresenter != null) {
                if ("CHAT".equals(requestFrom)) {
                    mPresenter.createWhiteboardFile(null, screenAndActionBarHeight[0],
                            screenAndActionBarHeight[1], displayName);
                } else if ("FILES".equals(requestFrom)) {
                    mPresenter.createWhiteboardFile(binderFolder, screenAndActionBarHeight[0],
                            screenAndActionBarHeight[1], displayName);
                }
            }
        } else if (7 == resId) {
            String requestFrom = args.getString("REQUEST_FROM");
            if ("CHAT".equals(requestFrom)) {
                WEditorFragment.createWebNote(getActivity(), getHostFragment(), 300, null, mUserBinder);
            } else if ("FILES".equals(requestFrom)) {
                WEditorFragment.createWebNote(getActivity(), getHostFragment(), 300, binderFolder, mUserBinder);
            }
        } else if (11 == resId) {
            XeAgentManager.setEventId(ActionEvent.ACTION_IMPORT_AGENT_FILE);
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(Navigator.FILE_BROWSER_ACTIVITY),
                    XeAgentLoginFragment.class.getName(), null);
        } else if (5 == resId) {
            openLocalStorage();
        } else if (10 == resId) {
            String requestFrom = args.getString("REQUEST_FROM");
            if ("CHAT".equals(requestFrom)) {
                WebClipFragment.show(mUserBinder, null);
            } else if ("FILES".equals(requestFrom)) {
                WebClipFragment.show(mUserBinder, binderFolder);
            }
        } else if (21 == resId) {
            // The presenter may handle the more button itself and return true; only when it
            // returns false is the repositories screen shown with the same args.
            if (mPresenter.handleMoreBtnClick(getActivity(), binderFolder)) {
            } else {
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        RepositoriesFragment.class.getName(), args);
            }
        } else if (9 == resId) {
            // A location callback set through MXUICustomizer replaces the built-in picker.
            if (MXUICustomizer.getOnLocationClickedCallback() != null && mUserBinder != null) {
                MXUICustomizer.getOnLocationClickedCallback().onLocationClicked(mUserBinder.getBinderId(), null);
            } else {
                openLocation2();
            }
        } else if (8 == resId) {
            if (chatFragment != null) {
                chatFragment.showSendTodoViews();
            }
        } else if (1 == resId) {
            // Refused while a live meet runs. Otherwise permissions still to be requested are
            // kept, the rest removed; none left means the clip starts at once if a front camera
            // exists, else the remaining ones are requested under 10104, which
            // onRequestPermissionsResult handles.
            Log.d(TAG, "binder clip clicked, check permissions...");
            if (LiveMeetManager.isMeetInProgress()) {
                MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
                return;
            }

            List<String> permissionsList = new ArrayList<>(Arrays.asList(
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA));
            for (Iterator<String> iterator = permissionsList.iterator(); iterator.hasNext(); ) {
                String permission = iterator.next();
                if (!AndroidUtils.checkSelfPermission(getActivity(), permission)) {
                    iterator.remove();
                }
            }
            if (permissionsList.isEmpty()) {
                Log.d(TAG, "all permission already granted, prepare binder clip...");
                if (MXCamerasUtil.getFrontCameraId() == -1) {
                    Log.i(TAG, "no camera can do binder clip...");
                    return;
                }
                Navigator.navigateToBinderClipAtPageView(getActivity(), mUserBinder, getBinderFolder());
            } else {
                final String[] permissions = permissionsList.toArray(new String[0]);
                requestPermissions(permissions, 10104);
            }
        } else if (0 == resId) {
            if (filesFragment != null) {
                filesFragment.showCreateFolderDialog();
            }
        } else if (4 == resId) {
            openLocalContact();
        } else { // For third-party cloud storage service
            PartnerServiceFactory partnerServiceFactory =
                    ApplicationDelegate.getInstance().getPartnerServiceFactory();
            if (partnerServiceFactory != null) {
                CloudStorageServiceProvider provider =
                        partnerServiceFactory.getCloudStorageProvider();
                if (provider != null) {
                    Bundle arg = new Bundle();
                    arg.putString("downloads",
                            ApplicationDelegate.getInstance().getAppDataFolder());
                    String requestFrom = args.getString("REQUEST_FROM");
                    arg.putString("REQUEST_FROM", requestFrom);
                    arg.putBoolean("flattened", false);
                    if ("CHAT".equals(requestFrom)) {
                    } else if ("FILES".equals(requestFrom)) {
                        arg.putParcelable(BinderFolderVO.class.getSimpleName(),
                                getArguments().getParcelable(BinderFolderVO.class.getSimpleName()));
                    }
                    provider.startFileChooser(getActivity(), resId, arg);
                }
            }
        }
    }

    @Override
    public void onInviteSentFailed(int errorCode, String message) {
        Log.e(TAG, "onInviteSentFailed: errorCode={}, message={}", errorCode, message);
    }

    @Override
    public void onInviteSentSuccess() {
    }

    /**
     * Results from the image and video processing arrive here as a Message and are dispatched by
     * handleProcessorResult.
     */
    @Override
    public void onPostExecute(Message msg) {
        handleProcessorResult(msg);
    }

    /**
     * Chat and files children get every result first so their own permission requests finish
     * there. The cases below rerun the action that asked for permission once access is granted;
     * single-permission cases check only the first result, and an empty result array counts as
     * denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        if (chatFragment != null) {
            chatFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (filesFragment != null) {
            filesFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        switch (requestCode) {
            case AppDefs.REQUEST_CODE_TAKE_PHOTO_PERMISSION:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    takePhoto2();
                }
                break;
            case AppDefs.REQUEST_CODE_TAKE_VIDEO_PERMISSION:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    takeVideo2();
                }
                break;
            case AppDefs.REQUEST_CODE_SIP_RECORD_AUDIO_PERMISSION:
                // The call is retried only if makeCall stored a number; the number is cleared so a
                // later grant does not call again.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && !TextUtils.isEmpty(mLastCallNum)) {
                    makeCall(mLastCallNum);
                    mLastCallNum = null;
                }
                break;
            case AppDefs.REQUEST_CODE_PICK_VIDEO_PERMISSION:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    pickVideos2();
                }
                break;
            case AppDefs.REQUEST_CODE_PICK_PHOTOS_PERMISSION:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // The retry always picks a single photo, whatever the original click asked
                    // for.
                    pickPhotos2(false);
                }
                break;
            case AppDefs.REQUEST_CODE_ACCESS_FINE_LOCATION_PERMISSION:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openLocation2();
                }
                break;
            case AppDefs.REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openLocalStorage();
                }
                break;
            case AppDefs.REQUEST_CODE_READ_CONTACTS_PERMISSION:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openLocalContact();
                } else {
                    MXAlertDialog.showAlert(getActivity(),
                            getResources().getString(R.string.No_privilege_to_access_your_Contacts),
                            R.string.OK, null);
                }
                break;
            // The binder clip asks for two permissions at once, so every result must be granted; a
            // missing front camera stops it silently even then.
            case 10104:
                boolean allGranted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    Log.d(TAG, "onRequestPermissionsResult, all permissions granted, prepare binder clip...");
                    if (MXCamerasUtil.getFrontCameraId() == -1) {
                        return;
                    }
                    Navigator.navigateToBinderClipAtPageView(getActivity(), mUserBinder, getBinderFolder());
                } else {
                    Log.i(TAG, "onRequestPermissionsResult, can not binder clip: permissions={}, results={}", permissions, grantResults);
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Icepick writes this fragment's saved fields next to the standard state; onCreate reads them
     * back with restoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * The binder counts as opened only between onStart and onStop, so other code sees null while
     * the screen is in the background.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mUserBinder != null) {
            ApplicationDelegate.getInstance().setOpenedBinder(mUserBinder);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationDelegate.getInstance().setOpenedBinder(null);
    }

    /**
     * Convenience form for a plain click, not a tap on the task itself.
     */
    public boolean onTaskClick(AbsTodo todo) {
        return onTaskClick(todo, false);
    }

    /**
     * The tab listener is set here, before checkSelectedTab can fire it. The layout listener
     * reports only changes of the content's top edge, passing the new top and the on-screen y to
     * the customizer's header callback when one is set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.tabGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        this.chatTabButton = (RadioButton) view.findViewById(R.id.btn_chat);
        this.filesTabButton = (RadioButton) view.findViewById(R.id.btn_files);
        this.todoTabButton = (RadioButton) view.findViewById(R.id.btn_todo);
        this.tabGroup.setOnCheckedChangeListener(this);

        contentView = view.findViewById(R.id.content);
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (top != oldTop) {
                    if (MXUICustomizer.getOnHeaderBarHeightChangedCallback() != null) {
                        int[] location = new int[2];
                        contentView.getLocationOnScreen(location);
                        MXUICustomizer.getOnHeaderBarHeightChangedCallback().onHeightChanged(top, location[1]);
                    }
                }
            }
        });
    }

    /**
     * Opens the flow screen with false for the boolean argument.
     */
    @Override
    public void openFlowDetail(BinderFlow flow) {
        Log.i(TAG, "openFlowDetail: flow={}", flow);
        Navigator.navigateToFlow(getContext(), flow, false);
    }

    protected void openLocalContact() {
        Log.d(TAG, "openLocalContact()");
       // Requests contacts permission first. The picker opens again from
       // onRequestPermissionsResult (REQUEST_CODE_READ_CONTACTS_PERMISSION), and a denial shows an
       // alert there.
       if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)) {
            Log.i(TAG, "Request <READ_CONTACTS> permission");
            super.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, AppDefs.REQUEST_CODE_READ_CONTACTS_PERMISSION);
            return;
        }
        Intent contactIntent = new Intent(Intent.ACTION_PICK);
        contactIntent.setData(ContactsContract.Contacts.CONTENT_URI);
        if (AndroidUtils.isIntentAvailable(getActivity(), contactIntent)) {
            startActivityForResult(contactIntent, AppDefs.REQUEST_CODE_PICK_CONTACTS);
        }
    }

    /**
     * In app-in-container mode the system picker is limited to local, openable content of any
     * type; otherwise the built-in explorer gets REQUEST_FROM and, for files requests only, the
     * current folder.
     */
    protected void openLocalStorage() {
        Log.d(TAG, "openLocalStorage()");
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <READ_EXTERNAL_STORAGE> permission");
            super.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, AppDefs.REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION);
            return;
        }
        // In app-in-container mode the system document picker is used instead of the built-in
        // explorer. Its result arrives as REQUEST_CODE_PICK_FILE.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_app_in_container)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(intent, AppDefs.REQUEST_CODE_PICK_FILE);
        } else {
            Bundle extras = new Bundle();
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            String requestFrom = args.getString("REQUEST_FROM");
            extras.putString("REQUEST_FROM", requestFrom);
            if ("CHAT".equals(requestFrom)) {
            } else if ("FILES".equals(requestFrom)) {
                extras.putParcelable(BinderFolderVO.class.getSimpleName(),
                        args.getParcelable(BinderFolderVO.class.getSimpleName()));
            }

            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    LocalFileExplorerFragment.class.getName(), extras);
        }
    }

    /**
     * Before loading the id is only stored, and a later call overwrites it. Afterwards a
     * digit-only id is a sequence number fetched through the presenter, while any other id is
     * opened directly as a page of this binder; for example "17" is fetched, "abc" opens at once.
     */
    public void openPage(final String pageId) {
        if (!binderLoaded) {
            pendingPageId = pageId;
            return;
        }
        pendingPageId = null;

        if (isNumericId(pageId)) {
            fetchFeedBySequece("page", Long.valueOf(pageId));
        } else {
            BinderPage page = new BinderPage();
            page.setId(pageId);
            page.setObjectId(mUserBinder.getBinderId());

            showBinderPage(page);
        }
    }

    /**
     * Asks whether to jump to the binder the content was copied into; the binder travels in the
     * dialog extras and onClickPositive reads it back. The No label is lower-cased and then
     * capitalised, so a value "NO" shows as "No".
     */
    @Override
    public void openTargetBinderAfterCopied(UserBinder binder) {
        if (binder == null) {
            Log.e(TAG, "openTargetBinderAfterCopied(), target binder is null");
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.do_you_want_to_jump_to_the_destination_binder));
        builder.setPositiveButton(R.string.Jump, this);
        builder.setNegativeButton(StringUtils.capitalize(StringUtils.lowerCase(getString(R.string.NO))), this);
        Bundle bundle = new Bundle();
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(binder);
        bundle.putParcelable(UserBinderVO.class.getSimpleName(), Parcels.wrap(userBinderVO));
        builder.setExtras(bundle);
        super.showDialog(builder.create(), "jump_to_target_binder");
    }

    @Override
    public void openTodo(AbsTodo todo, boolean tapTodo) {
        if (chatController != null && chatController.getOpenTodoActionListener() != null) {
            chatController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
        } else {
            onTaskClick(todo, tapTodo);
        }
    }

    @Override
    public void openTodoActivities(BinderTodo todo) {
        Bundle args = new Bundle();
        args.putString("todo_id", todo.getId());
        args.putString("todo_object_id", todo.getObjectId());
        args.putString("binder_id", todo.getBinderId());
        args.putBoolean("openKeyboard", false);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                TodoCommentsFragment.class.getName(), args);
    }

    @Override
    public void requestPermission(String[] permissions, int requestCode) {
        super.requestPermissions(permissions, requestCode);
    }

    /**
     * Same deferral and numeric rule as openPage: a digit-only id is fetched by sequence, any
     * other id is scrolled to as a feed of this binder.
     */
    public void scrollToFeed(String feedId) {
        if (!binderLoaded) {
            pendingFeedId = feedId;
            return;
        }
        pendingFeedId = null;

        if (isNumericId(feedId)) {
            fetchFeedBySequece("feed", Long.valueOf(feedId));
        } else {
            BinderFeed feed = new BinderFeed();
            feed.setId(feedId);
            feed.setObjectId(mUserBinder.getBinderId());
            scrollToFeed(feed);
        }
    }

    /**
     * The scroll is posted on the event bus as ACTION_SCROLL_TO_FEED for whoever shows the feed
     * list; a null feed is ignored.
     */
    @Override
    public void scrollToFeed(BinderFeed feed) {
        if (feed != null) {
            ActionEvent event = new ActionEvent(feed, ActionEvent.ACTION_SCROLL_TO_FEED);
            BusProvider.getInstance().post(event);
        }
    }

    @Override
    public void setBinderCover(String imgUrl) {
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void setViewPagerScrollEnable(boolean isScrollEnable) {
        if (!isScrollEnable) {
            boolean isTabsEnable = chatConfig != null ? chatConfig.isTabsEnabled() : true;
        }
    }

    @Override
    public void showAudioCallProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Connecting));
    }

    @Override
    public void showBinderPage(BinderPage page) {
        BinderObject object = new BinderObject();
        object.setObjectId(mUserBinder.getBinderId());
        Navigator.navigateToPageView(getActivity(), object, page);
    }

    @Override
    public void showBinderSetting(boolean isLeftAction) {
    }

    @Override
    public void showCallFailedAlert() {
        UIDevice.showCallFailedAlert(getContext());
    }

    @Override
    public void showDetailFlow(BinderFlow flow) {
        openFlowDetail(flow);
    }

    /**
     * The listener is created once and reused while the alert is up; its onCancelled clears it, so
     * the next alert gets a new one.
     */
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
        MXAlertDialog.showAlert(getActivity(), getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation),
                largerFileAlertListener);
    }

    @Override
    public void showPendingInviteTip() {
        UIDevice.showLongToast(getContext(), R.string.FR_Tip_invite_sent);
    }

    /**
     * The action id rides in the dialog extras and comes back in the onClick handlers; the buttons
     * map to codes 0 Replace, 1 Keep both and 2 Cancel.
     */
    @Override
    public void showReplaceFileView(String fileName, String actionId) {
        String msg = ApplicationDelegate.getString(R.string.This_file_has_the_same_file_name_with_the_file_in_this_binder, fileName);

        Bundle extras = new Bundle();
        extras.putString("action_id", actionId);
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Replace)
                .setMessage(msg)
                .setPositiveButton(R.string.Replace, this)
                .setNeutralButton(getString(R.string.Keep_both).toUpperCase(), this)
                .setNegativeButton(getString(R.string.Cancel).toUpperCase(), this)
                .setExtras(extras);
        super.showDialog(builder.create(), "replace_file");
    }

    @Override
    public void showStartMeetProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Starting));
    }

    @Override
    public void showTodoDetail(AbsTodo absTodo) {
        openTodo(absTodo, true);
    }

    /**
     * Only codes 2050 and 2040 have an alert; any other error code shows nothing.
     */
    @Override
    public void showUploadFileErrorDialog(int errorCode, String errorMsg) {
        if (errorCode == 2050) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.file_not_support), null);
        } else if (errorCode == 2040) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.malware_detected), null);
        }
    }

    /**
     * Checking the button fires onCheckedChanged, which does the switch.
     */
    @Override
    public void switchToChatTab() {
        tabGroup.check(R.id.btn_chat);
    }

    @Override
    public void switchToTodo(BinderTodo todo) {
        if (todo == null || mUserBinder == null || !todo.getBinderId().equals(mUserBinder.getBinderId())) {
            Log.w(TAG, "scrollToFeed: not this binder, skip!");
            return;
        }
        onTaskClick(todo);
    }

    @Override
    public void updateCallButton(boolean enabled) {
    }

    @Override
    public void updateMembersCount(int count) {

    }

    public void updateWithArgs(Bundle extras) {
        if (extras == null) {
            Log.e(TAG, "updateWithArgs extras is null");
            return;
        }

        int target = extras.getInt("@BELRAZO_BINDER_TARGET_VIEW@");
        switchTab(target);

        BinderFeedVO feedVO = Parcels.unwrap(extras.getParcelable("BinderFeedVO"));
        if (feedVO != null) {
            BinderFeed feed = feedVO.toBinderFeed();
            scrollToFeed(feed);
        }

        BinderTodoVO todoVO = Parcels.unwrap(extras.getParcelable("BinderTodoVO"));
        if (todoVO != null) {
            BinderTodo binderTodo = todoVO.toBinderTodo();
            if (binderTodo != null) {
                onTaskClick(binderTodo);
            }
        }
        if (chatFragment != null) {
            if (extras.containsKey("extra_open_in_binder"))
                getArguments().putParcelable("extra_open_in_binder",
                        extras.getParcelable("extra_open_in_binder"));

            chatFragment.checkOpenIn();
        }
    }

    @Override
    public void updateViews() {
    }

    /**
     * Out-of-range extra indexes and values below TAB_NONE's neighbours are ignored, leaving no
     * button checked and no tab shown.
     */
    private void checkSelectedTab() {
        Log.i(TAG, "The initial selected tab is: {}", mSelectedTab);
        if (mSelectedTab == TAB_FILES) {
            filesTabButton.setChecked(true);
        } else if (mSelectedTab == TAB_CHAT) {
            chatTabButton.setChecked(true);
        } else if (mSelectedTab == TAB_TODO) {
            todoTabButton.setChecked(true);
        } else if (mSelectedTab >= TAB_OTHER) {
            int count = tabGroup.getChildCount();
            if (mSelectedTab < count) {
                ((RadioButton) tabGroup.getChildAt(mSelectedTab)).setChecked(true);
            }
        }
    }

    /**
     * Without a chatConfig file adding is allowed by config, but the presenter must also report
     * hasAddFile; a null presenter disables it.
     */
    private boolean canAddFile() {
        boolean enableAddFile = chatConfig != null ? chatConfig.isAddFileEnabled() : true;
        return mPresenter != null && mPresenter.hasAddFile() && enableAddFile;
    }

    public boolean onTaskClick(AbsTodo todo, boolean isTapTask) {
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_OPEN_TODO_DETAIL);
        event.setTag(todo);

        Bundle args = new Bundle();
        args.putInt("arg_start_from_tag", 2);
        event.setArguments(args);
        BusProvider.getInstance().post(event);

        Bundle extras = new Bundle();
        if (todo instanceof BinderTodo) {
            BinderTodoVO binderTodoVO = new BinderTodoVO();
            binderTodoVO.copyFrom((BinderTodo) todo);
            extras.putParcelable(BinderTodoVO.class.getSimpleName(), Parcels.wrap(binderTodoVO));
            extras.putBoolean("extra_need_clear_focus_for_edittext", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    TodoDetailsFragment.class.getName(), extras, TodoDetailsFragment.TAG);
        } else if (todo instanceof BinderFlow) {
            BinderFlowVO binderFlowVO = new BinderFlowVO();
            binderFlowVO.copyFrom((BinderFlow) todo);
            extras.putParcelable(BinderFlowVO.class.getSimpleName(), Parcels.wrap(binderFlowVO));

            BinderFlow binderFlow = (BinderFlow) todo;
            Navigator.navigateToFlow(getActivity(), binderFlow, false, isTapTask);
        }
        return false;
    }

    /**
     * Each extra tab becomes a weighted, centred radio button that shares the row equally; a title
     * id of 0 falls back to the Other string. The tag 0 feeds the index sum in onCheckedChanged
     * and tag_key_1 holds the ChatTab that getTabFragment and getTabFragmentTag read.
     */
    private void addExtraTabs() {
        if (chatController != null) {
            if (chatController.getExtraTabs() != null && !chatController.getExtraTabs().isEmpty()) {
                for (ChatController.ChatTab tab : chatController.getExtraTabs()) {
                    int titleRes = R.string.Other;
                    if (tab.getTitleResId() != 0) {
                        titleRes = tab.getTitleResId();
                    }
                    RadioButton view =
                            (RadioButton) LayoutInflater.from(getContext()).inflate(
                                    R.layout.layout_binder_tabbutton, null);
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    params.gravity = Gravity.CENTER;
                    view.setText(titleRes);
                    view.setLayoutParams(params);
                    view.setTag(0);
                    view.setTag(R.id.tag_key_1, tab);
                    if (this.tabGroup != null) {
                        this.tabGroup.addView(view);
                    }
                }
            }
        }
    }

    public void openTodo(String todoId) {
        if (!binderLoaded) {
            pendingTodoId = todoId;
            return;
        }
        pendingTodoId = null;
        if (isNumericId(todoId)) {
            fetchFeedBySequece("todo", Long.valueOf(todoId));
        } else {
            BinderTodo binderTodo = new BinderTodo();
            binderTodo.setId(todoId);
            binderTodo.setObjectId(mUserBinder.getBinderId());
            showTodoDetail(binderTodo);
        }
    }

    /**
     * Built-in tab fragments are created once and then reused; extra tabs return the ChatTab's own
     * fragment, or null if the button at that index holds no tab.
     */
    private Fragment getTabFragment(int tabId) {
        Fragment fragment = null;
        switch (tabId) {
            case TAB_CHAT:
                if (chatFragment == null) {
                    chatFragment = new ChatFragment();
                    Bundle args = getArguments();

                    // A pending non-numeric feed id is handed to the new chat fragment through its
                    // arguments and cleared here, so onBinderLoaded does not scroll to it a second
                    // time.
                    if (pendingFeedId != null && !isNumericId(pendingFeedId)) {
                        BinderFeedVO userFeedVO = new BinderFeedVO();
                        userFeedVO.setItemId(pendingFeedId);
                        userFeedVO.setObjectId(mUserBinder.getBinderId());
                        args.putParcelable("BinderFeedVO", Parcels.wrap(userFeedVO));
                        pendingFeedId = null;
                    }
                    chatFragment.setArguments(args);
                    Log.i(TAG, "First time to init chat fragment");
                }
                chatFragment.setUserVisibleHint(true);
                chatFragment.setDelegate(this);
                fragment = chatFragment;
                break;
            case TAB_FILES:
                if (filesFragment == null) {
                    filesFragment = FilesFragment.newInstance();
                    filesFragment.setArguments(getArguments());
                }
                filesFragment.setUserVisibleHint(true);
                fragment = filesFragment;
                break;
            case TAB_TODO:
                if (todoFragment == null) {
                    todoFragment = new TodoFragment();
                    todoFragment.setArguments(getArguments());
                }
                // The list child may not exist yet right after creation, so the listener is
                // attached by the retry handler instead.
                if (todoFragment.getTodoListFragment() == null) {
                    todoListenerHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    todoFragment.getTodoListFragment().setOnOpenTodoListener(this);
                }

                todoFragment.setUserVisibleHint(true);
                fragment = todoFragment;
                break;
            default:
                RadioButton tagButton = (RadioButton) tabGroup.getChildAt(tabId);
                if (tagButton != null && tagButton.getTag(R.id.tag_key_1) != null
                        && tagButton.getTag(R.id.tag_key_1) instanceof ChatController.ChatTab) {
                    fragment = ((ChatController.ChatTab) tagButton.getTag(R.id.tag_key_1)).getFragment();
                }
                break;
        }
        return fragment;
    }

    /**
     * Rotation is unlocked before the null check so a cancelled capture does not leave the screen
     * locked. A result that has only a URI is copied into the SDK temp folder and switched to that
     * path, so the presenter always receives a file path.
     */
    private void handleTakenVideo(ImageProcessor.VideoInfo videoResult) {
        AndroidUtils.lockScreenRotation(false, getActivity());

        if (videoResult == null) {
            return;
        }
        Log.d(TAG, "onTakeVideo() succeed");
        String requestFrom = getRequestFrom();
        BinderFolder binderFolder = null;
        if ("FILES".equals(requestFrom)) {
            binderFolder = getBinderFolder();
        }

        if (TextUtils.isEmpty(videoResult.path) && videoResult.uri != null) {
            File videoFile = CoreFileUtil.copyFileToDirectory(getContext(), videoResult.uri,
                    SdkFactory.getBinderSdk().getResourceTempFolder());
            videoResult.path = videoFile.getAbsolutePath();
            videoResult.uri = null;
        }

        if (mPresenter != null) {
            mPresenter.createVideoFile(videoResult, binderFolder);
        }
    }

    /**
     * Hides the current child and shows the target, adding it on first use under its class simple
     * name; that matches getTabFragmentTag, so the next switch finds it again by tag.
     * commitAllowingStateLoss lets a switch run after state was saved, in which case the change is
     * not kept across recreation.
     */
    private void switchTab(int tabId) {
        if (tabId == TAB_NONE) {
            return;
        }

        UIDevice.hideSoftKeyboard(getActivity());
        mSelectedTab = tabId;
        Log.i(TAG, "Switch to tab: {}", tabId);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        String targetFragmentTag = getTabFragmentTag(tabId);

        if (currentTabFragment != null) {
            transaction.hide(currentTabFragment);
        }

        Fragment targetFragment = fm.findFragmentByTag(targetFragmentTag);
        if (targetFragment != null && targetFragment.isAdded()) {
            if (targetFragment.isAdded()) {
                transaction.show(targetFragment);
            }
        } else {
            targetFragment = getTabFragment(tabId);
            transaction.add(R.id.content_container, targetFragment,
                    targetFragment.getClass().getSimpleName());
        }
        currentTabFragment = targetFragment;

        transaction.commitAllowingStateLoss();
    }

    /**
     * The default file name comes from BinderPageUtil; the folder is attached only for files
     * requests.
     */
    private void handleGeoLocation(ImageProcessor.BitmapInfo bitmapInfo) {
        Log.d(TAG, "onGeoLocation()");
        if (bitmapInfo == null) {
            Log.e(TAG, "Invalid parameters location=" + bitmapInfo);
            return;
        }
        String requestFrom = getRequestFrom();
        BinderFolder binderFolder = null;
        if ("FILES".equals(requestFrom)) {
            binderFolder = getBinderFolder();
        }

        String fileName = BinderPageUtil.getGeoLocationFileDefaultName(bitmapInfo, getActivity());

        if (mPresenter != null) {
            mPresenter.createLocationFile(bitmapInfo, binderFolder, fileName);
        }
    }

    /**
     * Accepts only a non-empty string made entirely of ASCII digits, so "12" is numeric while "",
     * "-5" and "1a" are not.
     */
    private boolean isNumericId(String id) {
        if (StringUtils.isEmpty(id)) {
            return false;
        }
        return id.matches("[0-9]+");
    }

    /**
     * Must return the same tag switchTab uses when adding, the child's class simple name; for an
     * index without a ChatTab it returns null.
     */
    private String getTabFragmentTag(int tabId) {
        String tag = null;
        switch (tabId) {
            case TAB_CHAT:
                tag = ChatFragment.class.getSimpleName();
                break;
            case TAB_TODO:
                tag = TodoFragment.class.getSimpleName();
                break;
            case TAB_FILES:
                tag = FilesFragment.class.getSimpleName();
                break;
            default:
                RadioButton tagButton = (RadioButton) tabGroup.getChildAt(tabId);
                if (tagButton != null && tagButton.getTag(R.id.tag_key_1) != null
                        && tagButton.getTag(R.id.tag_key_1) instanceof ChatController.ChatTab) {
                    ChatController.ChatTab tab = (ChatController.ChatTab) tagButton.getTag(R.id.tag_key_1);
                    Fragment fragment = tab.getFragment();
                    tag = fragment.getClass().getSimpleName();
                }
                break;
        }
        return tag;
    }

    private void makeCall(String toId) {
        // Without audio permission the number is remembered for the
        // REQUEST_CODE_SIP_RECORD_AUDIO_PERMISSION callback
        // instead of calling now.
        if (!AndroidUtils.requestAudioRecordPermission(getActivity(),
                BinderFragment.this, AppDefs.REQUEST_CODE_SIP_RECORD_AUDIO_PERMISSION)) {
            mLastCallNum = toId;
            return;
        }
        mPresenter.makeCall(toId);
    }

    /**
     * The multi-select gallery is used only outside app-in-container mode. The permission retry
     * (REQUEST_CODE_PICK_PHOTOS_PERMISSION) always picks a single photo.
     */
    private void pickPhotos2(boolean pickMultiple) {
        Log.d(TAG, "pickPhotos()");
        if (pickMultiple) {
            GalleryUtil.pickPhotos(getActivity(), getHostFragment(), AppDefs.REQUEST_CODE_PICK_PHOTOS);
        } else {
            GalleryUtil.pickPhoto(getHostFragment(), AppDefs.REQUEST_CODE_PICK_PHOTO);
        }
    }

    /**
     * Only messages with what 1012 and a data bundle are handled; arg1 picks the handler and obj
     * carries its payload, with types 1 and 6 both treated as a taken photo. Unknown types are
     * dropped.
     */
    private void handleProcessorResult(Message msg) {
        if (msg.what != 1012) {
            return;
        }

        Bundle extras = msg.getData();
        if (extras == null) {
            return;
        }
        int requestType = msg.arg1;
        if (requestType == 4) {
            handlePickedVideo((ImageProcessor.VideoInfo) msg.obj);
        } else if (requestType == 5) {
            handleTakenVideo((ImageProcessor.VideoInfo) msg.obj);
        } else if (requestType == 1
                || requestType == 6) {
            handleTakenPhoto((ImageProcessor.BitmapInfo) msg.obj);
        } else if (requestType == 2) {
            handlePickedPhotos((List<ImageProcessor.BitmapInfo>) msg.obj);
        } else if (requestType == 8) {
            handleGeoLocation((ImageProcessor.BitmapInfo) msg.obj);
        }
    }

    /**
     * Same URI-to-temp-file step as handleTakenVideo, but no rotation unlock, since picking does
     * not lock it.
     */
    private void handlePickedVideo(ImageProcessor.VideoInfo videoResult) {
        if (videoResult == null) {
            return;
        }
        Log.d(TAG, "onPickVideos() - succeed");

        String requestFrom = getRequestFrom();
        BinderFolder binderFolder = null;

        if ("FILES".equals(requestFrom)) {
            binderFolder = getBinderFolder();
        }
        if (TextUtils.isEmpty(videoResult.path) && videoResult.uri != null) {
            File videoFile = CoreFileUtil.copyFileToDirectory(getContext(), videoResult.uri,
                    SdkFactory.getBinderSdk().getResourceTempFolder());
            videoResult.path = videoFile.getAbsolutePath();
            videoResult.uri = null;
        }

        if (mPresenter != null) {
            mPresenter.createVideoFile(videoResult, binderFolder);
        }
    }

    /**
     * Rotation is unlocked first, mirroring the lock in takePhoto2, then the photo is sent to the
     * presenter with a folder only for files requests.
     */
    private void handleTakenPhoto(ImageProcessor.BitmapInfo bitmapInfo) {
        AndroidUtils.lockScreenRotation(false, getActivity());

        if (bitmapInfo == null) {
            return;
        }
        Log.d(TAG, "onTakePhoto() succeed");
        String requestFrom = getRequestFrom();
        BinderFolder binderFolder = null;
        if ("FILES".equals(requestFrom)) {
            binderFolder = getBinderFolder();
        }

        if (mPresenter != null) {
            mPresenter.createImageFile(bitmapInfo, binderFolder);
        }
    }

    /**
     * A single picture uses createImageFile; any other size, including an empty list, goes to
     * createImageFiles.
     */
    private void handlePickedPhotos(List<ImageProcessor.BitmapInfo> bitmapInfoList) {
        Log.d(TAG, "onPickPhotos()");
        if (bitmapInfoList == null) {
            Log.e(TAG, "Invalid parameters pics=" + bitmapInfoList);
            return;
        }
        String requestFrom = getRequestFrom();
        BinderFolder binderFolder = null;
        if ("FILES".equals(requestFrom)) {
            binderFolder = getBinderFolder();
        }

        if (bitmapInfoList.size() == 1) {
            ImageProcessor.BitmapInfo bitmapInfo = bitmapInfoList.get(0);
            if (mPresenter != null) {
                mPresenter.createImageFile(bitmapInfo, binderFolder);
            }
        } else {
            if (mPresenter != null) {
                mPresenter.createImageFiles(bitmapInfoList, binderFolder);
            }
        }
    }

    @Override
    public void addTeamMembers(BinderObject object) {
    }

    @Override
    public void onSwipe(int direction) {
    }
}
