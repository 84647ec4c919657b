/*
 * Shows the folders and files of one binder as a list or a grid, and turns user actions into calls
 * on a FilesPresenter, while the presenter pushes data and change notifications back through the
 * FilesView methods. onCreate resolves the binder and builds the presenter. onViewCreated wires
 * the views, the adapter and the import panel before handing itself to the presenter, and
 * onDestroy tears all of it down. A selectionMode flag blocks incoming change notifications and
 * swaps the bottom flipper to a multi-select panel. Dialogs are AlertDialogFragments picked out by
 * tag, and getView, onClickPositive and hideKeyboardForDialog each branch on those tags, reading
 * entity ids from the dialog extras.
 */
package com.belrazo.binder.ui.files;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.sign.DeclineSignReasonFragment;
import com.belrazo.binder.ui.files.sign.SignStatusFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;
import com.belrazo.binder.ui.widget.WordImageButton;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import icepick.Icepick;
import org.parceler.Parcels;

/**
 * The class is used to show the files of the specified board.
 */
public class FilesFragment extends MXFragment implements androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener, View.OnClickListener, AdapterView.OnItemClickListener,
        com.belrazo.binder.ui.chooser.file.FilesAdapter.OnFileItemClickListener, AlertDialogFragment.OnDismissListener,
        AlertDialogFragment.ViewDelegate, FilesView, DividerItemDecoration.OnDividerListener {

    public static final String TAG = "files_fragment";

    /**
     * Action ids shared by the per-item action dialog and the two handlers onFolderActionSelected
     * and onFileActionSelected; the dialog stores them as SparseIntArray keys next to the other
     * ids, -10, 0, 1, 2, 3, 5, 6 and 9, so they must not collide with those.
     */
    public static final int MENU_ID_SHARE = 4;
    public static final int MENU_ID_RENAME = 7;
    public static final int MENU_ID_DELETE = 8;

    /**
     * Null until onCreate finds a binder id, and set back to null in onDestroy; nearly every
     * method checks for null before using it, so presenter callbacks that arrive late do nothing.
     */
    private FilesPresenter presenter;
    private TextView folderNameText;
    private ImageView viewModeIcon;
    private FilesAdapter filesAdapter; //Files Adapter
    /**
     * Current sort key and direction, shared by the adapter, the sort menu label and
     * navigateToPageView, so an opened file pages through items in the same order as the list.
     */
    FilesAdapter.SortType mSortType = FilesAdapter.SortType.DATE;
    FilesAdapter.SortOrdering mOrdering = FilesAdapter.SortOrdering.ASC;
    /**
     * Last chosen layout. On a fresh start it is read from the "file_view_mode" setting with grid
     * (1) as the default, and beforeFolderOpened applies it to every folder except the signature
     * folder.
     */
    int mLastViewMode;

    private RecyclerView recyclerView;
    private RecyclerView.AdapterDataObserver adapterObserver;
    private LinearLayoutManager listLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private DividerItemDecoration dividerDecoration;
    private View backToParentButton;
    private View emptyView;
    private TextView emptyTitleText;
    private ViewFlipper flipper;

    private FileImportFragment importFragment;

    private Button addFileButton;
    private Button selectButton;
    private TextView selectedNumText;
    private Button selectAllButton;
    private ImageButton closePanelButton;
    private ImageButton moveButton;
    private ImageButton shareButton;
    private ImageButton deleteButton;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private BinderObject binderObject;
    private Button cancelButton;
    private TextView sortTypeText;
    private View listHeader;
    private ImageView sortDropdownIcon;

    private ProgressBar progressBar;
    /**
     * File picked for download in the action dialog. It stays set across a permission request so
     * onDownloadRes can resume, and is cleared once a download URL has been requested.
     */
    private BinderFile downloadFile = null;
    private ConversationModelDelegate conversationDelegate;
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    /**
     * The open item action dialog and, for signature files, its file; both are cleared on dismiss
     * so onSignatureFilesDeleted only acts while the menu is showing.
     */
    private AlertDialog actionDialog;
    private SignatureFile actionSignatureFile;
    /**
     * Signature file last passed to the decline or sign flow; onActivityResult falls back to it
     * when the result intent carries no file.
     */
    private SignatureFile signatureFile;
    /**
     * Creator name of the last opened or declined signature file, put into the "file has been
     * deleted" alert.
     */
    private String actorFullName;
    Parcelable mParcelable;
    /**
     * True while multi-select is active; while it is set, the notify methods drop incoming file
     * and folder changes so the selection is not disturbed.
     */
    private boolean selectionMode;
    private View addPageContainer;
    private MentionedPeopleAdapter mentionAdapter;
    /**
     * Kept so that notifyFilesItemsUpdated can close this confirmation by itself once the file it
     * refers to has finished uploading.
     */
    private AlertDialogFragment cancelUploadDialog;

    public static FilesFragment newInstance() {
        return new FilesFragment();
    }

    // MVP LifeCycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the saved fields before the base class runs, so state such as mLastViewMode and
        // mParcelable is in place during creation.
        Icepick.restoreInstanceState(this, savedInstanceState);
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // A plain "binder_id" argument takes precedence; only when it is empty does the code
            // fall back to the wrapped UserBinderVO. Either way the BinderObject carries nothing
            // but the id.
            String binderId = arguments.getString("binder_id");
            if (!TextUtils.isEmpty(binderId)) {
                binderObject = new BinderObject();
                binderObject.setObjectId(binderId);
            } else {

                UserBinderVO userBinderVO = Parcels.unwrap(arguments.getParcelable("UserBinderVO"));
                if (userBinderVO != null) {
                    UserBinder binder = userBinderVO.toUserBinder();
                    binderObject = new BinderObject();
                    binderObject.setObjectId(binder.getBinderId());
                }
            }

            // With neither argument, binderObject and presenter stay null, and onViewCreated will
            // then fail at binderObject.canWrite(), so callers must supply one of the two.
            if (binderObject != null) {
                presenter = new FilesPresenterImpl();
                presenter.initialize(binderObject);
                String boardId = binderObject.getUserBinder().getBinderId();
                // A chat controller may be registered under the board id with the key
                // "ChatController"; when it is present, its listeners and config narrow or take
                // over sharing, downloads, adding files and the two-factor checks.
                chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(boardId, "ChatController");
                if (chatController != null) {
                    chatConfig = chatController.getChatConfig();
                }
            }
        }

        // Starts empty; reloadBinderMembers and reloadBots fill it, and the to-do dialog uses it
        // for @-mention suggestions.
        mentionAdapter = new MentionedPeopleAdapter<>(getActivity(), new ArrayList());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_files, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModeIcon = view.findViewById(R.id.iv_view_mode);
        viewModeIcon.setOnClickListener(this);

        sortTypeText = view.findViewById(R.id.tv_sort_type);
        sortTypeText.setOnClickListener(this);

        listHeader = view.findViewById(R.id.layout_list_header);
        // Sets the label from mSortType at once, so a restored sort key shows before any sorting
        // happens.
        updateSortLabel();
        registerForContextMenu(sortTypeText);

        sortDropdownIcon = view.findViewById(R.id.iv_sort_dropdown);
        sortDropdownIcon.setOnClickListener(this);

        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slidein_from_left);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slideout_to_left);
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);

        emptyView = view.findViewById(R.id.files_empty);
        flipper = view.findViewById(R.id.flipper02);

        // Child 0 of the flipper is the normal bottom bar and child 1 the selection panel; this
        // call also runs updateSelectionUi to set the panel's button states.
        showFlipperChild(0);
        addPageContainer = view.findViewById(R.id.add_page_container);
        addPageContainer.setVisibility(View.GONE);

        backToParentButton = view.findViewById(R.id.btn_back_to_parent);
        backToParentButton.setOnClickListener(this);

        folderNameText = view.findViewById(R.id.btn_folder_name);
        folderNameText.setOnClickListener(this);

        progressBar = view.findViewById(R.id.pb_binder_loading);


        // A single decoration instance is kept so that switchToListView and switchToGridView can
        // remove it and add it again without stacking copies.
        dividerDecoration = new DividerItemDecoration(null);
        dividerDecoration.setOnDividerListener(this);

        recyclerView = view.findViewById(R.id.recyclerView);

        // Needs binderObject from onCreate; the adapter calls back into this fragment for cell
        // clicks and for divider decisions.
        filesAdapter = new FilesAdapter(this, this, binderObject.canWrite());
        filesAdapter.setSortType(mSortType, mOrdering);

        // Every insert, remove or full change re-evaluates whether the empty placeholder or the
        // list is shown; onDestroy unregisters this observer.
        adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyState();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyState();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyState();
            }
        };
        filesAdapter.registerAdapterDataObserver(adapterObserver);
        recyclerView.setAdapter(filesAdapter);
        if (savedInstanceState == null) {
            // First creation reads the persisted preference; after recreation the saved field wins
            // instead.
            mLastViewMode = GlobalSettings.read("file_view_mode", 1);
        } else {
            Icepick.restoreInstanceState(this, savedInstanceState);
        }
        // The import panel is added only once. After recreation the fragment manager has already
        // restored it, so it is looked up by its container id and gets its listener again, because
        // the listener is the parent fragment instance. The parent must implement
        // OnFileImportEntryListener or the cast fails.
        if (savedInstanceState == null && importFragment == null) {
            importFragment = FileImportFragment.newInstance((FileImportFragment.OnFileImportEntryListener) getParentFragment(), binderObject.getUserBinder().getBinderId(), false);
            Bundle bundle = importFragment.getArguments();
            // Marks the request source so the import fragment knows it was opened from the files
            // list.
            bundle.putString("REQUEST_FROM", "FILES");
            FragmentUtil.addFragmentById(getChildFragmentManager(), importFragment, bundle, R.id.add_page_container);
        } else {
            importFragment = (FileImportFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.add_page_container);
            if (importFragment != null) {
                importFragment.setOnFileImportEntryListener((FileImportFragment.OnFileImportEntryListener) getParentFragment());
            }
        }

        addFileButton = view.findViewById(R.id.btn_add_file);
        addFileButton.setText("+ " + getString(R.string.Add));
        addFileButton.setOnClickListener(this);

        emptyTitleText = view.findViewById(R.id.tv_empty_title);

        selectButton = view.findViewById(R.id.btn_select);
        selectButton.setOnClickListener(this);

        closePanelButton = view.findViewById(R.id.btn_close_panel);
        closePanelButton.setOnClickListener(this);

        selectAllButton = view.findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this);

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        deleteButton = view.findViewById(R.id.btn_file_delete);
        deleteButton.setOnClickListener(this);

        moveButton = view.findViewById(R.id.btn_file_move);
        moveButton.setOnClickListener(this);

        shareButton = view.findViewById(R.id.btn_file_share);
        shareButton.setOnClickListener(this);
        selectedNumText = view.findViewById(R.id.file_selected_num);
        // Depends on presenter and chatConfig, both set in onCreate, so this check is valid only
        // after it.
        if (!isShareAllowed()) {
            shareButton.setVisibility(View.GONE);
        }
        // Runs after every view and the adapter exist, because the presenter may call back
        // straight away with list items and folder navigation.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }

        // mParcelable holds the last folder stored by navigateTo; after recreation that folder is
        // opened again so the user stays where they were.
        if (mParcelable != null) {
            BinderFolderVO vo = Parcels.unwrap(mParcelable);
            openFolder(vo.toBinderFolder());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // The presenter is detached from the view before the views go away; the presenter
            // itself lives on until onDestroy.
            presenter.onViewDestroy();
        }
        FilesFragment.super.unregisterForContextMenu(sortTypeText);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The observer is unregistered here and not in onDestroyView, because the adapter and
        // observer are fields that last for the fragment's lifetime.
        if (filesAdapter != null) {
            filesAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        // The share helper is a singleton that holds the activity and presenter from
        // onFileFolderRequestPublicViewUrlSuccess, so it is cleared when this fragment goes away.
        PageFeedShareHelper.getInstance().cleanup();

        cancelUploadDialog = null;

        super.onDestroy();
    }

    @Override
    public void addPageButtonClicked() {
        resetToolbar();
    }

    @Override
    public void cancelButtonPressed() {
        // Leaving selection mode reloads the current folder, because file and folder changes were
        // dropped while selectionMode was true.
        selectionMode = false;
        selectedNumText.setVisibility(View.GONE);

        if (filesAdapter != null) {
            filesAdapter.setSelectable(false);
        }
        if (presenter != null) {
            presenter.reloadCurrentFolder();
        }
        showFlipperChild(0);
    }

    @Override
    public void showFooter(boolean show) {
        // The add button follows write permission even when the footer is hidden as a whole.
        final boolean canAdd = presenter != null && presenter.canWrite();
        addFileButton.setVisibility(canAdd ? View.VISIBLE : View.GONE);
        flipper.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * After a role change both the add button and the adapter's write flag are recomputed, and the
     * adapter redraws every row so per-row actions match.
     */
    @Override
    public void updateViewsAfterRoleChange() {
        final boolean canAdd = presenter != null && presenter.canWrite();
        addFileButton.setVisibility(canAdd ? View.VISIBLE : View.GONE);
        if (filesAdapter != null) {
            filesAdapter.setCanWrite(canAdd);
            filesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void declineSignFile(int position) {
        // Stops at once when there is no network, when the adapter is gone or when the position no
        // longer maps to an item.
        if (!AndroidUtils.checkNetwork(this.getContext())) {
            return;
        }
        if (filesAdapter == null) {
            return;
        }

        DecoratedFile decoratedFile = filesAdapter.getItem(position);
        if (decoratedFile == null) {
            return;
        }

        // The item at this position must wrap a SignatureFile, otherwise the cast fails.
        signatureFile = (SignatureFile) decoratedFile.getSource();
        actorFullName = UserNameUtil.getActorFullName(signatureFile.getCreator());
        // Copies the fragment's own arguments so the decline screen gets the same binder context,
        // then adds the file and a BinderObjectVO. The result comes back to onActivityResult under
        // request code 125.
        Bundle args = new Bundle(getArguments());
        args.putParcelable("KEY_SIGN_FILE", signatureFile);
        BinderObjectVO binderObjectVO = new BinderObjectVO();
        binderObjectVO.copyFrom(binderObject);
        args.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));
        UIDevice.showAdaptiveUIForResult(getActivity(), this, 125, Navigator.getActivity(8), DeclineSignReasonFragment.class.getName(), args);
    }

    @Override
    public void navigateTo(BinderFolder binderFolder) {
        if (importFragment != null) {
            importFragment.setCurrentFolder(binderFolder);
        }
        if (backToParentButton != null) {
            // The back button slides in only when it changes from hidden to shown, so moving
            // between sibling folders does not replay the animation; going back to the root hides
            // it and slides it out.
            if (binderFolder != null && backToParentButton.getVisibility() != View.VISIBLE) {
                backToParentButton.setVisibility(View.VISIBLE);
                backToParentButton.startAnimation(slideInAnimation);
            } else if (binderFolder == null) {
                backToParentButton.setVisibility(View.GONE);
                backToParentButton.startAnimation(slideOutAnimation);
            }
        }

        if (folderNameText != null) {
            folderNameText.setVisibility(binderFolder != null ? View.VISIBLE : View.GONE);
            if (folderNameText.getVisibility() == View.VISIBLE) {
                folderNameText.startAnimation(fadeInAnimation);
            } else {
                folderNameText.startAnimation(fadeOutAnimation);
            }
            boolean showViewModeIcon = true;
            // The signature folder gets a fixed title and no view mode switch, because
            // beforeFolderOpened always shows it as a list. A folder of type 10 is shown under the
            // email folder title instead of its own name.
            if (binderFolder != null && binderFolder.isSignFolder()) {
                folderNameText.setText(R.string.Signature_Files);
                showViewModeIcon = false;
            } else if (binderFolder != null) {
                folderNameText.setText(binderFolder.getType() == 10 ? getString(R.string.Emails_Folder) : binderFolder.getName());
            } else {
                folderNameText.setText("");
            }
            viewModeIcon.setVisibility(showViewModeIcon ? View.VISIBLE : View.GONE);
        }
        // Only a non-null folder is saved, wrapped as a VO, so the folder can be reopened after
        // recreation in onViewCreated.
        if (binderFolder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(binderFolder);
            mParcelable = Parcels.wrap(folderVO);
        }
    }

    @Override
    public void beforeFolderOpened(BinderFolder binderFolder) {
        // Fixed list layout for the signature folder without writing the preference; other folders
        // use mLastViewMode, where 1 means grid. fromUserAction is false, so the stored setting
        // stays unchanged.
        if (binderFolder != null && binderFolder.isSignFolder()) {
            switchToListView(false);
            filesAdapter.showViewModeIcon(false);
        } else {
            if (mLastViewMode == 1) {
                switchToGridView(false);
            } else {
                switchToListView(false);
            }
            filesAdapter.showViewModeIcon(true);
        }
    }

    @Override
    public void showFileWasDeletedError() {
        // The message takes actorFullName, which openFileItem or declineSignFile set last.
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, actorFullName), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {
            }
        });
    }

    @Override
    public void notifyFilesItemsAdded(List<BinderFile> binderFiles) {
        // Files already in the adapter are skipped, so a file reported twice is not listed twice.
        // The list is sorted once after the loop, not after each add.
        if (binderFiles != null && filesAdapter != null) {
            for (BinderFile file : binderFiles) {
                if (isAcceptingFileChanges(file)) {
                    if(filesAdapter.getItem(file) == null) {
                        filesAdapter.add(file);
                    }
                }
            }
            filesAdapter.sort();
        }
    }

    @Override
    public void notifyFilesItemsDeleted(List<BinderFile> binderFiles) {
        // A file is removed and the adapter redrawn once for each deleted file that passes the
        // filter; nothing changes while selection mode is on.
        if (binderFiles != null && filesAdapter != null) {
            for (BinderFile file : binderFiles) {
                if (isAcceptingFileChanges(file)) {
                    filesAdapter.remove(file);
                    filesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void notifyFilesOrderUpdated() {
        if (filesAdapter != null) {
            filesAdapter.sort();
        }
    }

    @Override
    public void notifyFilesItemsUpdated(List<BinderFile> binderFiles) {
        // needToUpdateAdapter is declared outside the loop; see the comment inside the loop for
        // what that means for later files.
        if (binderFiles != null && filesAdapter != null) {
            boolean needToUpdateAdapter = false;
            for (BinderFile file : binderFiles) {
                if (isAcceptingFileChanges(file)) {
                    // uploading files only refresh their progress bar until a non-uploading file was seen
                    if (file.getConvertStatus() == 10) {
                        updateFileUploadProgress(file);
                    } else {
                        needToUpdateAdapter = true;
                    }

                    if (needToUpdateAdapter) {
                        filesAdapter.update(file);
                    }
                }
                // This check runs for every file in the list, whether or not changes are being
                // accepted. It closes the cancel-upload confirmation once the file it names is
                // reported as a server file with the same object and item ids, since by then there
                // is nothing left to cancel.
                if (cancelUploadDialog != null && cancelUploadDialog.isAdded()) {
                    Bundle arguments = cancelUploadDialog.getArguments();
                    String objectId = arguments.getString("objectId");
                    String itemId = arguments.getString("itemId");
                    if (file.isServerFile()
                            && file.getObjectId().equals(objectId)
                            && file.getId().equals(itemId)) {
                        cancelUploadDialog.dismiss();
                        cancelUploadDialog = null;
                    }
                }
            }
        }
    }

    @Override
    public void notifyFolderItemsAdded(List<BinderFolder> binderFolders) {
        // Unlike files, folders are not checked for duplicates before adding, and the adapter is
        // sorted after each one.
        if (binderFolders != null && filesAdapter != null) {
            for (BinderFolder folder : binderFolders) {
                if (isAcceptingFolderChanges(folder)) {
                    filesAdapter.add(folder);
                    filesAdapter.sort();
                }
            }
        }
    }

    @Override
    public void notifyFolderItemsDeleted(List<BinderFolder> binderFolders) {
        if (binderFolders != null && filesAdapter != null) {
            for (BinderFolder folder : binderFolders) {
                if (isAcceptingFolderChanges(folder)) {
                    filesAdapter.remove(folder);
                    filesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void notifyPagesItemsDeleted(List<BinderPage> binderPages) {

    }

    @Override
    public void notifyFolderItemsUpdated(List<BinderFolder> binderFolders) {
        // Each accepted folder is updated in place, followed by a full redraw.
        if (binderFolders != null && filesAdapter != null) {
            for (BinderFolder folder : binderFolders) {
                if (isAcceptingFolderChanges(folder)) {
                    filesAdapter.update(folder);
                    filesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void notifyFolderChanged(BinderFolder currentFolder, BinderFolder binderFolder) {


    }

    /**
     * Not available in multi-select mode, since a folder cell tap is disabled there as well.
     */
    public void showCreateFolderDialog() {
        if (filesAdapter != null && filesAdapter.isSelectable()) {
            Log.w(TAG, "showCreateFolderDialog: disabled for multi selection mode");
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Folder_Name);
        // With this fragment as the view delegate, getView builds the edit field for the
        // "create_folder_dlg" tag, and onClickPositive reads it back by R.id.editText.
        builder.setView(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setOnDismissListener(this);
        super.showDialog(builder.create(), "create_folder_dlg");
    }

    /**
     * Builds dialog content by tag. Each layout puts its input under R.id.editText, which
     * onClickPositive and hideKeyboardForDialog look up. Any other tag gets null, which means no
     * custom view.
     */
    @Override
    public View getView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            final EditText editText = root.findViewById(R.id.editText);
            editText.setHint(R.string.Enter_Folder_Name);
            return root;
        } else if ("create_todo_dlg".equals(tag)) {
            View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_auto_mention_edit, null);
            AutoMentionedTextView mentionedTextView = root.findViewById(R.id.editText);
            mentionedTextView.setAdapter(mentionAdapter);
            // Mention suggestions are filtered on the text the widget passes in, which feeds
            // setFilterString on the shared mention adapter.
            mentionedTextView.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence text) {
                    if (mentionAdapter != null) {
                        mentionAdapter.setFilterString(text.toString());
                    }
                }
            });
            mentionedTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The Done button starts disabled in showAddTodoDialog and is enabled only
                    // while the title has at least one character. For example, typing "a" enables
                    // it and deleting it disables it again.
                    if (s.length() > 0) {
                        dialog.setPositiveEnable(true);
                    } else {
                        dialog.setPositiveEnable(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            return root;
        } else if ("rename_file_dlg".equals(tag)) {
            View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            final EditText editText = root.findViewById(R.id.editText);
            // The field is filled with the name without its extension from showRenameDialog and
            // fully selected, so typing replaces the whole name at once.
            editText.setSingleLine();
            editText.setText(dialog.getArguments().getString("defaultText"));
            editText.selectAll();
            return root;
        }
        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // Each branch handles the dialog with the matching tag; the entity ids come from the
        // extras set when the dialog was built.
        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            final EditText editText = dialog.getDialog().findViewById(R.id.editText);
            String folderName = editText.getText().toString();
            // An empty name creates nothing, but the keyboard is still hidden below.
            if (!TextUtils.isEmpty(folderName) && presenter != null) {
                presenter.createFolder(folderName);
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("create_todo_dlg".equals(tag)) {
            final EditText editText = dialog.getDialog().findViewById(R.id.editText);
            String todoTitle = editText.getText().toString();
            if (!TextUtils.isEmpty(todoTitle) && presenter != null) {
                // Mentioned user ids are taken from the title by matching it against the full
                // unfiltered member and bot list in the mention adapter.
                List<String> mentionedUserIds = MentionedPeopleUtil.getMentionedUserIds(todoTitle, mentionAdapter.getOriginalValues());
                presenter.addTodoItem(todoTitle, mentionedUserIds, new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object data) {
                        onTodoCreated((BinderTodo) data);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "addTodoItem(), errorCode={}, message={}", errorCode, errorMessage);
                    }

                    // After the to-do exists, the file or page the dialog was opened for is
                    // attached to it. Only its item id and object id are copied into a fresh
                    // entity, which is all addTodoAttachments receives.
                    public void onTodoCreated(BinderTodo binderTodo) {
                        UIDevice.showLongToast(getActivity(), R.string.New_To_Do_added);
                        if (presenter != null && binderTodo != null) {
                            Bundle bundle = dialog.getArguments();
                            Parcelable parcelable = bundle.getParcelable("entity");
                            Object o = Parcels.unwrap(parcelable);
                            if (o instanceof BinderFileVO) {
                                List<EntityBase> list = new ArrayList<>();
                                BinderFile binderFile = new BinderFile();
                                BinderFileVO binderFileVO = (BinderFileVO) o;
                                binderFile.setId(binderFileVO.getItemId());
                                binderFile.setObjectId(binderFileVO.getObjectId());
                                list.add(binderFile);
                                presenter.addTodoAttachments(binderTodo, list);
                            } else if (o instanceof BinderPageVO) {
                                List<EntityBase> list = new ArrayList<>();
                                BinderPage binderPage = new BinderPage();
                                BinderPage binderPageVO = (BinderPage) o;
                                binderPage.setId(binderPageVO.getId());
                                binderPage.setObjectId(binderPageVO.getObjectId());
                                list.add(binderPage);
                                presenter.addTodoAttachments(binderTodo, list);
                            }
                        }
                    }
                });
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("delete_file_dlg".equals(tag)) {
            if (presenter != null) {
                // "entity" marks a single item from showDeleteDialog, and "files" marks a batch
                // from showDeleteSelectedDialog.
                if (dialog.getArguments().containsKey("entity")) {
                    Parcelable parcelable = dialog.getArguments().getParcelable("entity");
                    Object o = Parcels.unwrap(parcelable);
                    if (o instanceof BinderFileVO) {
                        BinderFileVO binderFileVO = (BinderFileVO) o;
                        if (binderFileVO.isSignFile()) {
                            // A signature file whose sign status is 30 is not deleted; a generic
                            // error shows instead, and the dialog ends without calling the
                            // presenter.
                            if (binderFileVO.toSignatureFile().getSignStatus() == 30) {
                                showGenericError();
                                return;
                            }
                            presenter.deleteFiles(Arrays.asList(new BinderFile[]{binderFileVO.toSignatureFile()}));
                        } else {
                            presenter.deleteFiles(Arrays.asList(new BinderFile[]{binderFileVO.toBinderFile()}));
                        }
                    } else if (o instanceof BinderFolderVO) {
                        BinderFolderVO binderFolderVO = (BinderFolderVO) o;
                        BinderFolder binderFolder = new BinderFolder();
                        binderFolder.setId(binderFolderVO.getItemId());
                        binderFolder.setObjectId(binderFolderVO.getObjectId());
                        presenter.deleteFolder(binderFolder);
                    }
                } else if (dialog.getArguments().containsKey("files")) {
                    // The batch is converted into one list and deleted in a single presenter call,
                    // then selection mode is left, which also reloads the folder.
                    Parcelable parcelable = dialog.getArguments().getParcelable("files");
                    Object o = Parcels.unwrap(parcelable);
                    if (o instanceof ArrayList) {
                        ArrayList<BinderFileVO> vos = (ArrayList<BinderFileVO>) o;
                        List<BinderFile> files = new ArrayList<>();
                        for (BinderFileVO vo : vos) {
                            if (vo.isSignFile()) {
                                files.add(vo.toSignatureFile());
                            } else {
                                files.add(vo.toBinderFile());
                            }
                        }
                        presenter.deleteFiles(files);
                    }
                    cancelButtonPressed();
                }
            }
        } else if ("rename_file_dlg".equals(tag)) {
            final EditText editText = dialog.getDialog().findViewById(R.id.editText);
            String newName = editText.getText().toString();
            if (!TextUtils.isEmpty(newName) && presenter != null) {
                Bundle bundle = dialog.getArguments();
                Parcelable parcelable = bundle.getParcelable("entity");
                Object o = Parcels.unwrap(parcelable);
                if (o instanceof BinderFileVO) {
                    BinderFileVO binderFileVO = (BinderFileVO) o;
                    if (binderFileVO.isSignFile()) {
                        // The same status 30 rule as deletion applies: such a signature file
                        // cannot be renamed.
                        if (binderFileVO.toSignatureFile().getSignStatus() == 30) {
                            showGenericError();
                            return;
                        }
                        presenter.renameFile(binderFileVO.toSignatureFile(), newName);
                    } else {
                        presenter.renameFile(binderFileVO.toBinderFile(), newName);
                    }
                } else if (o instanceof BinderFolderVO) {
                    BinderFolderVO binderFolderVO = (BinderFolderVO) o;
                    BinderFolder binderFolder = new BinderFolder();
                    binderFolder.setId(binderFolderVO.getItemId());
                    binderFolder.setObjectId(binderFolderVO.getObjectId());
                    presenter.renameFolder(binderFolder, newName);
                }
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("cancel_uploading_dlg".equals(tag)) {
            if (presenter != null) {
                // The file to cancel is rebuilt from the two ids saved in showCancelUploadDialog;
                // the presenter gets only those ids.
                Bundle argument = dialog.getArguments();
                String objectId = argument.getString("objectId");
                String itemId = argument.getString("itemId");
                BinderFile file = new BinderFile();
                file.setObjectId(objectId);
                file.setId(itemId);

                presenter.cancelUploadingFile(file);
            }
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        // Both cancel and dismiss hide the soft keyboard, so it does not stay open after a text
        // dialog closes.
        super.onClickNegative(dialog);
        hideKeyboardForDialog(dialog);
    }

    @Override
    public void onDismiss(AlertDialogFragment dialog) {
        hideKeyboardForDialog(dialog);
    }

    /**
     * Dividers are drawn only under file rows; folder rows, both section headers and positions
     * with no item get none. This decoration is only attached in list mode.
     */
    @Override
    public boolean isDividerEnabled(RecyclerView parent, int childAdapterPosition, long id) {
        if (filesAdapter == null) {
            return false;
        }
        DecoratedFile item = filesAdapter.getItem(childAdapterPosition);
        if (item == null) {
            return false;
        }
        return !(item.isFolderHeader() || item.isFileHeader() || item.isFolder());

    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    /**
     * Updates only the progress bar of a row that is on screen, so frequent upload progress does
     * not redraw the whole list.
     */
    public void updateFileUploadProgress(BinderFile file) {
        RecyclerView.LayoutManager layoutManager = null;
        ProgressBar pbFileUploading = null;
        //判断文件是否显示在屏幕上，只更新可见的list
        if (recyclerView != null && filesAdapter != null) {
            int position = filesAdapter.getPosition(file);

            int firstVisibleItemPosition = 0;
            int lastVisibleItemPosition = 0;

            layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();

            }

            // A position outside the visible range, including one the adapter cannot find, leaves
            // pbFileUploading null, and nothing is updated.
            if (position >= firstVisibleItemPosition && position <= lastVisibleItemPosition) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder != null && viewHolder instanceof FileViewHolder) {
                    pbFileUploading = ((FileViewHolder) viewHolder).pbUploading;
                }
            }
        }
        if (pbFileUploading != null) {
            // The bar's tag holds the DecoratedFile its row is bound to. The identity check makes
            // sure a reused view holder still shows this exact file object before its progress is
            // set, truncated to an int.
            DecoratedFile decoratedFile = (DecoratedFile) pbFileUploading.getTag();
            EntityBase source = decoratedFile.getSource();
            if (source instanceof BinderFile && source == file) {
                pbFileUploading.setProgress((int) file.getTotalProgress());
            }
        }
    }

    /**
     * Callback when one file/folder item clicked in Files List.
     */
    @Override
    public void onFileCellClick(View itemView, int position, long elementId) {
        // Taps are ignored if the adapter is gone or the position has no item. The add panel is
        // closed first, then placeholder, folder and file cells go to their own handlers.
        if (filesAdapter == null) {
            return;
        }

        DecoratedFile item = filesAdapter.getItem(position);
        if (item == null) {
            return;
        }

        resetToolbar();

        if (item.isPlaceholder()) {
            showCreateFolderDialog();
        } else if (item.isFolder()) {
            openFolderItem(item);
        } else {
            openFileItem(item);
        }
    }

    @Override
    public void onFileCopyFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onFileCopySuccess(UserBinder targetBinder) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        if (selectionMode) {
            cancelButtonPressed();
        }
        // Follow-up happens only when files were copied into another binder: a chat copy listener
        // gets the target binder, or else, when the flag is enabled, the conversation delegate
        // opens that binder.
        if (!BinderUtil.isSameUserBinder(targetBinder, getUserBinder())) {
            if (chatController != null && chatController.getCopyFileEventListener() != null) {
                chatController.getCopyFileEventListener().onEvent(new ChatImpl(targetBinder));
            } else if (conversationDelegate != null && Flaggr.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
                // jump to the target binder
                conversationDelegate.openTargetBinderAfterCopied(targetBinder);
            }
        }
    }

    @Override
    public void onFileMoveFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_move);
    }

    @Override
    public void onFileMoveSuccess(UserBinder userBinder) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Move_successfully);
        // Leaving selection mode after a move reloads the folder, which drops the moved files from
        // the list.
        if (selectionMode) {
            cancelButtonPressed();
        }
        if (chatController != null && chatController.getMoveFileEventListener() != null) {
            chatController.getMoveFileEventListener().onEvent(new ChatImpl(userBinder));
        }
    }

    @Override
    public void onRequestDownloadUrlSuccess(String urlString, String filename) {
        Uri uri = Uri.parse(urlString.toString());
        DownloadUtils.download(getActivity(), uri, filename);
    }

    @Override
    public <T> void onFileFolderRequestPublicViewUrlSuccess(T data, String solutionLink, String publicViewUrl, String fileUUID) {
        // A chat share listener, when present, takes the link and file UUID and stops here.
        // Otherwise the singleton share helper is reset and set up with this activity and the
        // presenter as data provider, which requires the presenter to implement
        // PageElementsDataProvider.
        if (presenter != null) {
            if (chatController != null && chatController.getShareActionListener() != null) {
                chatController.getShareActionListener().onAction(null, new ShareData(solutionLink, fileUUID));
                return;
            }
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
            if (data instanceof BinderFolder) {
                BinderFolder folder = (BinderFolder) data;
                PageFeedShareHelper.getInstance().setSource(folder);
                PageFeedShareHelper.getInstance().showPublicLinkOptions(solutionLink, 3);
            } else if (data instanceof BinderFile) {
                // A signature file is shared through its converted PDF, and without the annotation
                // option.
                if (data instanceof SignatureFile) {
                    PageFeedShareHelper.getInstance().setSource(((SignatureFile) data).getConvertedPdf());
                    PageFeedShareHelper.getInstance().showShareOptions(true, false, solutionLink, 2);
                } else {
                    BinderFile binderFile = (BinderFile) data;
                    PageFeedShareHelper.getInstance().setSource(binderFile);
                    PageFeedShareHelper.getInstance().showShareOptions(true, BinderFileUtil.hasAnnotations((PageElementsDataProvider) presenter, binderFile), solutionLink, 3);
                }
            } else if (data instanceof List) {
                PageFeedShareHelper.getInstance().setSource(data);
                PageFeedShareHelper.getInstance().showShareOptions(true, false, solutionLink, 3);
            }
        }
    }

    @Override
    public <T> void onFileFolderRequestPublicViewUrlFailed(T data, int errCode, String errMsg) {
        if (presenter != null) {
            presenter.handleShareResourceFailed(errCode, errMsg);
        }
    }

    /**
     * Callback when the select check area on one file/folder item clicked in Files List.
     */
    @Override
    public void onFileCellSelected(View itemView, int position, long elementId, boolean selected) {
        // Selection changes only refresh the counter and button states; the selection itself is
        // kept in the adapter.
        updateSelectionUi();
    }

    @Override
    public void onFileUploadCanceled(View view, int position, long id) {
        if (filesAdapter == null) {
            return;
        }

        // Only a file row can be cancelled; the confirmation dialog is shown, and the cancel
        // itself happens in onClickPositive.
        DecoratedFile item = filesAdapter.getItem(position);
        if (item != null) {
            EntityBase source = item.getSource();
            if (source instanceof BinderFile) {
                BinderFile file = (BinderFile) source;
                showCancelUploadDialog(file);
            }
        }
    }

    @Override
    public void onFileInfoClick(View itemView, final int position, long id) {
        if (filesAdapter == null) {
            return;
        }

        final DecoratedFile item = filesAdapter.getItem(position);
        // With a two-factor listener on the chat controller, the action menu opens only when it
        // reports true; an error or false only logs. With no listener, the menu opens straight
        // away.
        if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(itemView, new ApiCallback() {
                @Override
                public void onCompleted(Object result) {
                    onTwoFactorVerified((Boolean) result);
                }

                public void onTwoFactorVerified(Boolean result) {
                    Log.i(TAG, "FilesFragment add file 2FA: onCompleted() called with: result = {}", result);
                    if (result) {
                        showItemActionDialog(item);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "FilesFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "FilesFragment add file 2FA: no 2FA required");
            showItemActionDialog(item);
        }
    }

    @Override
    public void onViewModeClick(View itemView, int position, long id) {
        toggleViewMode();
    }

    /**
     * Dispatches on view id. The back button and the folder name both go to the parent folder, and
     * the sort label and its arrow both open the sort menu.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_cancel) {
            cancelButtonPressed();
        } else if (id == R.id.btn_file_delete) {
            onDeleteClick();
        } else if (id == R.id.btn_back_to_parent) {
            goToParentFolder();
        } else if (id == R.id.btn_file_move) {
            showMoveMenu(view);
        } else if (id == R.id.btn_file_share) {
            shareSelectedFiles();
        } else if (id == R.id.btn_folder_name) {
            goToParentFolder();
        } else if (id == R.id.btn_select) {
            startSelectMode();
        } else if (id == R.id.btn_select_all) {
            onSelectAllClick(view);
        } else if (id == R.id.btn_add_file) {
            onAddFileClick();
        } else if (id == R.id.btn_close_panel) {
            resetToolbar();
        } else if (id == R.id.iv_view_mode) {
            toggleViewMode();
        } else if (id == R.id.tv_sort_type || id == R.id.iv_sort_dropdown) {
            showSortMenu(view);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Ids 0 to 3 come from the adapter view that calls this listener: 0 adds files, 1 creates
        // a folder, and 2 and 3 both start multi-select.
        switch ((int) id) {
            case 0:
                onAddFileClick();
                break;

            case 1:
                showCreateFolderDialog();
                break;

            case 2:
            case 3:
                startSelectMode();
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Item ids match those added in showMoveMenu: 0 is move and 1 is copy. Copy does nothing
        // for an empty selection. Returning false does not mark the click as handled.
        switch (item.getItemId()) {
            case 0:
                if (filesAdapter != null) {
                    List<BinderFile> selectedFiles = filesAdapter.getSelectedFiles();
                    startMoveFlow(selectedFiles);
                }
                break;
            case 1:
                List<BinderFile> selectedFiles = getSelectedFiles();
                if (selectedFiles != null && !selectedFiles.isEmpty()) {
                    showCopyToDialog(selectedFiles);
                }
                break;
        }
        return false;
    }


    /**
     * Flips between ascending and descending; showSortMenu calls it only when the same sort key is
     * picked again.
     */
    private void toggleSortOrdering() {
        if (mOrdering == FilesAdapter.SortOrdering.ASC) {
            mOrdering = FilesAdapter.SortOrdering.DESC;
        } else {
            mOrdering = FilesAdapter.SortOrdering.ASC;
        }
    }

    private void onDeleteClick() {
        showDeleteSelectedDialog();
    }

    private void showDeleteSelectedDialog() {
        // With nothing selected no dialog appears. Each selected file goes into the extras only as
        // its item id and object id, inside a wrapped list under "files", which onClickPositive
        // reads back.
        if (filesAdapter != null) {
            final List<BinderFile> selectedFiles = filesAdapter.getSelectedFiles();
            if (selectedFiles == null || selectedFiles.isEmpty()) {
                return;
            }

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setTitle(R.string.Confirm);
            builder.setMessage(R.string.Do_you_want_to_delete_the_selected_files);
            builder.setPositiveButton(R.string.Remove, this);
            builder.setNegativeButton(R.string.Cancel, this);

            Bundle extras = new Bundle();
            List<EntityVO> list = new ArrayList<>();
            for (BinderFile binderFile : selectedFiles) {
                EntityVO vo = new BinderFileVO();
                vo.setItemId(binderFile.getId());
                vo.setObjectId(binderFile.getObjectId());
                list.add(vo);
            }
            extras.putParcelable("files", Parcels.wrap(list));
            builder.setExtras(extras);

            super.showDialog(builder.create(), "delete_file_dlg");
        }
    }

    private void onFolderActionSelected(DecoratedFile df, int id) {
        // Folder actions run through the same ids as file actions, but only share, rename and
        // delete are handled; any other id is ignored.
        switch (id) {
            case MENU_ID_SHARE:
                shareItem(df);
                break;

            case MENU_ID_RENAME:
                showRenameDialog(df);
                break;

            case MENU_ID_DELETE:
                showDeleteDialog(df);
                break;
        }
    }

    private void showDeleteDialog(DecoratedFile df) {
        if (df == null) {
            return;
        }
        // Signed files cannot be deleted; the error toast shows instead of a dialog.
        if (df.isSignedFile()) {
            showGenericError();
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        if (df.isFolder()) {
            builder.setTitle(R.string.Confirm);
            builder.setMessage(R.string.Do_you_want_to_delete_the_folder);
        } else {
            builder.setTitle(R.string.Dlg_title_delete_file);
            builder.setMessage(df.isSignFile() ? R.string.Msg_delete_sign_file : R.string.Msg_delete_file);
        }
        builder.setPositiveButton(R.string.Remove, this);
        builder.setNegativeButton(R.string.Cancel, this);

        // The extras carry only ids plus the sign flag for signature files; onClickPositive
        // rebuilds the entity from them before calling the presenter.
        Bundle extras = new Bundle();
        EntityBase source = df.getSource();
        if (source instanceof BinderFolder) {
            EntityVO vo = new BinderFolderVO();
            vo.setItemId(source.getId());
            vo.setObjectId(source.getObjectId());
            extras.putParcelable("entity", Parcels.wrap(vo));
        } else if (source instanceof BinderFile) {
            BinderFileVO vo = new BinderFileVO();
            vo.setItemId(source.getId());
            vo.setObjectId(source.getObjectId());
            if (df.isSignFile()) {
                vo.setSignFile(true);
            }
            extras.putParcelable("entity", Parcels.wrap(vo));
        }
        builder.setExtras(extras);

        super.showDialog(builder.create(), "delete_file_dlg");
    }

    private void showRenameDialog(DecoratedFile df) {
        if (df == null) {
            return;
        }
        // Signed files cannot be renamed either; the rename dialog is only built for other items.
        if (df.isSignedFile()) {
            showGenericError();
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        if (df.isFolder()) {
            builder.setTitle(R.string.Rename_Folder);
        } else {
            builder.setTitle(R.string.Rename_File);
        }
        builder.setPositiveButton(R.string.Rename, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setOnDismissListener(this);
        builder.setView(this);

        Bundle extras = new Bundle();
        // The suggested text is the current name without its extension, which getView puts into
        // the field.
        extras.putString("defaultText", CoreFileUtil.getFileNameNoExtend(df.getName()));
        EntityBase source = df.getSource();
        if (source instanceof BinderFolder) {
            EntityVO vo = new BinderFolderVO();
            vo.setItemId(source.getId());
            vo.setObjectId(source.getObjectId());
            extras.putParcelable("entity", Parcels.wrap(vo));
        } else if (source instanceof BinderFile) {
            BinderFileVO vo = new BinderFileVO();
            vo.setItemId(source.getId());
            vo.setObjectId(source.getObjectId());
            if (df.isSignFile()) {
                vo.setSignFile(true);
            }
            extras.putParcelable("entity", Parcels.wrap(vo));
        }
        builder.setExtras(extras);

        super.showDialog(builder.create(), "rename_file_dlg");
    }

    /**
     * The Done button starts disabled and is enabled by the text watcher in getView. The file or
     * page is saved as ids under "entity" so the new to-do can be attached to it.
     */
    private void showAddTodoDialog(DecoratedFile df) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Add_a_To_Do_item);
        builder.setView(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setPositiveEnable(false);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setOnDismissListener(this);
        Bundle args = new Bundle();

        EntityBase source = df.getSource();
        if (source instanceof BinderFile) {
            EntityVO vo = new BinderFileVO();
            vo.setItemId(source.getId());
            vo.setObjectId(source.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        } else if (source instanceof BinderPage) {
            EntityVO vo = new BinderPageVO();
            vo.setItemId(source.getId());
            vo.setObjectId(source.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        }


        builder.setExtras(args);
        super.showDialog(builder.create(), "create_todo_dlg");
    }

    /**
     * Only files are rotated, and only while the presenter still exists; null items and folders
     * are ignored.
     */
    private void rotate(DecoratedFile df) {
        if (df != null) {
            EntityBase source = df.getSource();
            if (source instanceof BinderFile && presenter != null) {
                presenter.rotateFile((BinderFile) source);
            }
        }
    }

    /**
     * Passes the folder or file to the presenter, which requests a public link; the answer comes
     * back in onFileFolderRequestPublicViewUrlSuccess or the failure callback.
     */
    private void shareItem(DecoratedFile item) {
        if (item == null) {
            Log.w(TAG, "onMenuShare(), no share object.");
            return;
        }

        if (presenter != null) {
            EntityBase source = item.getSource();
            if (source instanceof BinderFolder) {
                BinderFolder binderFolder = (BinderFolder) source;
                presenter.shareFolder(binderFolder);
            } else if (source instanceof BinderFile) {
                BinderFile binderFile = (BinderFile) source;
                presenter.shareFile(binderFile);
            }
        }
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String errorMessage) {

    }

    /**
     * The chat config can only narrow the presenter's share option, never enable it. When chat
     * sharing is enabled it changes nothing.
     */
    private boolean isShareAllowed() {
        return presenter != null && presenter.hasShareOption() && (chatConfig == null || chatConfig.isShareFileEnabled());
    }

    /**
     * Changes are refused for null entries and during selection mode; cancelButtonPressed reloads
     * the folder afterwards to catch up on anything missed.
     */
    private boolean isAcceptingFileChanges(BinderFile binderFile) {
        if (binderFile == null) {
            return false;
        }

        if (selectionMode) {
            return false;
        }

        return true;
    }

    private boolean isAcceptingFolderChanges(BinderFolder binderFolder) {
        if (binderFolder == null) {
            return false;
        }

        if (selectionMode) {
            return false;
        }

        return true;
    }

    /**
     * An empty adapter hides the list, the select button and the sort header, and shows the
     * placeholder. Its title depends on whether a folder is open, which requires the presenter to
     * be a FilesPresenterImpl.
     */
    private void updateEmptyState() {
        if (emptyView != null && filesAdapter != null) {
            final boolean hasNoData = filesAdapter.showEmpty();
            final boolean canAdd = presenter != null && presenter.canWrite();
            emptyView.setVisibility(hasNoData ? View.VISIBLE : View.GONE);
            if (recyclerView != null) {
                recyclerView.setVisibility(hasNoData ? View.GONE : View.VISIBLE);
            }

            if (selectButton != null) {
                selectButton.setVisibility(hasNoData ? View.GONE : View.VISIBLE);
            }
            if (listHeader != null) {
                listHeader.setVisibility(hasNoData ? View.GONE : View.VISIBLE);
            }

            if (presenter != null && emptyTitleText != null) {
                if (((FilesPresenterImpl) presenter).getCurrentFolder() == null) {
                    emptyTitleText.setText(getString(R.string.No_Files_Uploaded));
                } else {
                    emptyTitleText.setText(getString(R.string.Empty_Folder));
                }
            }
        }
    }

    private void showSortMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The item's order in the menu resource maps to a sort type. Picking a new key
                // resets to ascending; picking the current key flips the direction. For example,
                // NAME ascending plus a tap on NAME gives NAME descending, and a tap on DATE then
                // gives DATE ascending.
                int order = menuItem.getOrder();
                FilesAdapter.SortType type = FilesAdapter.SortType.getType(order);
                if (mSortType != type) {
                    mOrdering = FilesAdapter.SortOrdering.ASC;
                    mSortType = type;
                } else {
                    toggleSortOrdering();
                }
                if (filesAdapter != null) {
                    filesAdapter.setSortType(mSortType, mOrdering);
                    filesAdapter.sort();
                }
                updateSortLabel();
                return false;
            }
        });
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        Menu menu = popupMenu.getMenu();
        menuInflater.inflate(R.menu.menu_file_sort, menu);

        // The current key's menu title gets an up arrow for ascending or a down arrow for
        // descending, separated by a tab. The item is found by the sort type's index, so the menu
        // resource order must match those indexes.
        if (mSortType == null) {
            mSortType = FilesAdapter.SortType.DATE;
        }
        menu.getItem(mSortType.getIndex()).setTitle(String.format("%s\t%s", menu.getItem(mSortType.getIndex()).getTitle(),
                mOrdering == FilesAdapter.SortOrdering.ASC ? "\u2191" : "\u2193"));
        popupMenu.show();
    }

    /**
     * Keeps the header label in step with mSortType; a key other than the three handled here
     * leaves the text unchanged.
     */
    private void updateSortLabel() {
        if (mSortType == FilesAdapter.SortType.DATE) {
            sortTypeText.setText(R.string.File_Modified_Date);
        } else if (mSortType == FilesAdapter.SortType.NAME) {
            sortTypeText.setText(R.string.File_Name);
        } else if (mSortType == FilesAdapter.SortType.TYPE) {
            sortTypeText.setText(R.string.File_Type);
        }
    }

    /**
     * Returns an empty list when the adapter is gone, otherwise whatever the adapter returns,
     * which callers still check for null.
     */
    private List<BinderFile> getSelectedFiles() {
        List<BinderFile> selectedFiles = new ArrayList<>();
        if (filesAdapter != null) {
            selectedFiles = filesAdapter.getSelectedFiles();
        }
        return selectedFiles;
    }

    private void shareSelectedFiles() {
        final List<BinderFile> selectedFiles = getSelectedFiles();
        if (presenter != null) {
            presenter.shareFiles(selectedFiles);
        }
    }

    /**
     * Returns false for a null or empty list and as soon as any non-null file has a page count of
     * zero; otherwise true. For example, files with 2 and 0 pages give false, and files with 2 and
     * 5 pages give true.
     */
    private boolean areAllFilesWithoutPages(List<BinderFile> selectedFiles) {
        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            for (BinderFile selectedFile : selectedFiles) {
                if (selectedFile != null && selectedFile.getPageCount() == 0) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Refreshes the selection panel from the adapter's selection: the counter badge, and the
     * enabled and visible states of move, share, delete and select-all.
     */
    private void updateSelectionUi() {
        final boolean canAdd = presenter != null && presenter.canWrite();
        List<BinderFile> selectedFiles = new ArrayList<>();
        boolean enableActionButton = false;
        if (filesAdapter != null) {
            selectedFiles = filesAdapter.getSelectedFiles();
            if (selectedFiles == null) {
                selectedFiles = new ArrayList<>();
            } else {
                // The badge uses the organisation's branding color when something is selected, and
                // a fixed common color tint when nothing is, with a label such as "3 SELECTED".
                if (selectedFiles.size() > 0) {
                    selectedNumText.getBackground().setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                } else {
                    selectedNumText.getBackground().setColorFilter(new LightingColorFilter(Color.BLACK, ApplicationDelegate.getColor(R.color.mxCommon6)));
                }
                selectedNumText.setText(selectedFiles.size() + " " + ApplicationDelegate.getString(R.string.SELECTED));
            }
            enableActionButton = !selectedFiles.isEmpty();
            boolean areAllFilesWithoutPages = areAllFilesWithoutPages(selectedFiles);
            boolean isSelecting = !selectedFiles.isEmpty();

        }
        if (moveButton != null) {
            moveButton.setEnabled(enableActionButton);
        }
        if (shareButton != null) {
            boolean hasShareOption = isShareAllowed();
            // Share needs write permission and a selection to be enabled, and write permission
            // plus isShareAllowed to be visible at all.
            shareButton.setEnabled(presenter != null && presenter.canWrite() && enableActionButton);
            shareButton.setVisibility(hasShareOption && canAdd ? View.VISIBLE : View.GONE);
        }
        if (deleteButton != null) {
            if (presenter != null && presenter.canWrite() && enableActionButton) {
                deleteButton.setEnabled(true);
                deleteButton.setColorFilter(new LightingColorFilter(Color.BLACK, ApplicationDelegate.getColor(R.color.mxRed)));
            } else {
                deleteButton.setEnabled(false);
            }
            // When the owner has a delegate, only the delegate or owner sees delete; otherwise
            // anyone with write permission does.
            if (presenter != null && presenter.ownerHasDelegate()) {
                if (presenter != null) {
                    deleteButton.setVisibility(presenter.isDelegateOrOwner() ? View.VISIBLE : View.GONE);
                }
            } else {
                deleteButton.setVisibility(canAdd ? View.VISIBLE : View.GONE);
            }
        }
        if (selectAllButton != null) {
            boolean allSelected = false;
            if (filesAdapter != null) {
                allSelected = filesAdapter.isAllItemsSelected();
            }
            // The tag written here is what onSelectAllClick reads to decide between selecting
            // every item and clearing the selection.
            selectAllButton.setText(allSelected ? R.string.DESELECT : R.string.Select_All);
            selectAllButton.setTag(allSelected ? "deselect" : "select_all");
        }

    }

    private void startSelectMode() {
        // Entering multi-select goes through the same optional two-factor check as the action
        // menu, anchored on the select button; only a true result enters the mode.
        if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(selectButton, new ApiCallback() {
                public void onTwoFactorVerified(Boolean result) {
                    Log.i(TAG, "FilesFragment select file 2FA: onCompleted() called with: result = {}", result);
                    if (result) {
                        enterSelectionMode();
                    }
                }

                @Override
                public void onCompleted(Object result) {
                    onTwoFactorVerified((Boolean) result);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "FilesFragment select file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }


            });
        } else {
            Log.i(TAG, "FilesFragment select file 2FA: no 2FA required");
            enterSelectionMode();
        }
    }

    /**
     * Sets the flag before the panel swap so notifications that arrive from now on are ignored,
     * then shows flipper child 1.
     */
    private void enterSelectionMode() {
        selectionMode = true;
        selectedNumText.setVisibility(View.VISIBLE);
        if (filesAdapter != null) {
            filesAdapter.setSelectable(true);
        }
        showFlipperChild(1);
    }

    private void onSelectAllClick(View view) {
        String tag = (String) view.getTag();
        // Also forces selection mode on, since the button can be pressed while the adapter is
        // being made selectable.
        selectionMode = true;
        if (filesAdapter != null) {
            filesAdapter.setSelectable(true);
            if ("select_all".equals(tag)) {
                filesAdapter.selectAll();
            } else if ("deselect".equals(tag)) {
                filesAdapter.deselect();
            }
        }
        updateSelectionUi();
    }

    private void showFlipperChild(int number) {
        // The selection state is refreshed before the swap, so the panel never shows stale counts
        // while it fades in.
        updateSelectionUi();
        if (flipper != null) {
            flipper.setInAnimation(getActivity(), R.anim.abc_fade_in);
            flipper.setOutAnimation(getActivity(), R.anim.abc_fade_out);
            flipper.setDisplayedChild(number);
        }
    }

    private void showMoveMenu(View anchor) {
        // The popup is built with a themed context wrapper so it gets the app theme. "Move to"
        // follows the same write and delegate rules as delete; "Copy to" is always offered.
        ContextThemeWrapper wrapperCtx = new ContextThemeWrapper(getActivity(), R.style.MXTheme);
        androidx.appcompat.widget.PopupMenu menu = new androidx.appcompat.widget.PopupMenu(wrapperCtx, anchor);
        menu.setOnMenuItemClickListener(this);

        final boolean canAdd = presenter != null && presenter.canWrite();
        if (canAdd) {
            if (presenter != null && presenter.ownerHasDelegate()) {
                if (presenter != null && presenter.isDelegateOrOwner()) {
                    menu.getMenu().add(0, 0, 0, R.string.Move_to);
                }
            } else {
                menu.getMenu().add(0, 0, 0, R.string.Move_to);
            }
        }
        menu.getMenu().add(0, 1, 0, R.string.Copy_to);
        menu.show();
    }

    private void onAddFileClick() {
        // A chat add-files listener replaces the built-in panel and gets this binder registered as
        // the upload target first. Without one, the optional two-factor check guards
        // showAddFileBar.
        if (chatController != null && chatController.getAddFilesActionListener() != null) {
            MXUICustomizer.setResourceUploader(binderObject, null);
            chatController.getAddFilesActionListener().onAction(null, null);
        } else if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(addFileButton, new ApiCallback() {
                @Override
                public void onCompleted(Object result) {
                    onTwoFactorVerified((Boolean) result);
                }

                public void onTwoFactorVerified(Boolean result) {
                    Log.i(TAG, "FilesFragment add file 2FA: onCompleted() called with: result = {}", result);
                    if (result) {
                        showAddFileBar();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "FilesFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "FilesFragment add file 2FA: no 2FA required");
            showAddFileBar();
        }
    }

    /**
     * Unlike onCreate, this prefers the UserBinderVO argument and reads "binder_id" only when it
     * is missing.
     */
    private String getBinderId() {
        if (getArguments() == null) {
            return null;
        }
        UserBinderVO userBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        // Falls back to the "binder_id" argument when the fragment was opened without
        // "UserBinderVO".
        if (userBinderVO == null) {
            return getArguments().getString("binder_id");
        }
        return userBinderVO.toUserBinder().getBinderId();
    }

    /**
     * Returns null when there are no arguments or no UserBinderVO, as happens when the fragment
     * was opened with only "binder_id".
     */
    private UserBinder getUserBinder() {
        Bundle arguments = getArguments();
        UserBinder userBinder = null;
        if (arguments != null) {
            UserBinderVO userBinderVO = Parcels.unwrap(arguments.getParcelable("UserBinderVO"));
            if (userBinderVO != null) {
                userBinder = userBinderVO.toUserBinder();
            }
        }
        return userBinder;
    }

    /**
     * Opens the import panel and hides the add and select buttons while it is open; resetToolbar
     * does the reverse.
     */
    private void showAddFileBar() {
        if (addPageContainer != null) {
            addPageContainer.setVisibility(View.VISIBLE);
        }
        if (addFileButton != null) {
            addFileButton.setVisibility(View.GONE);
        }

        if (closePanelButton != null) {
            closePanelButton.setVisibility(View.VISIBLE);
        }

        if (selectButton != null) {
            selectButton.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the import panel, shows the add button again by write permission, and lets
     * updateEmptyState decide the select button and header.
     */
    private void resetToolbar() {
        if (addPageContainer != null) {
            addPageContainer.setVisibility(View.GONE);
        }
        if (addFileButton != null) {
            final boolean canAdd = presenter != null && presenter.canWrite();
            addFileButton.setVisibility(canAdd ? View.VISIBLE : View.GONE);
        }

        updateEmptyState();

        if (closePanelButton != null) {
            closePanelButton.setVisibility(View.GONE);
        }
    }

    /**
     * The presenter keeps the chosen files until the picker reports a target. When copying to
     * another binder is allowed, a binder picker opens; otherwise the folder picker of the current
     * binder opens directly. This requires the fragment arguments to be non-null.
     */
    private void showCopyToDialog(List<BinderFile> copiedFiles) {
        if (presenter != null && copiedFiles != null) {
            presenter.setCopiedFiles(copiedFiles);
            Bundle data = new Bundle();
            data.putString("sourceBoardId", getBinderId());
            data.putString("action_type", "action_copy");
            data.putBoolean("only_show_folders", true);
            data.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
            data.putBoolean("show_current_binder", true);
            data.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
            data.putInt("action_id", ActionEvent.ACTION_COPY_FILE_FROM_FILES_TO);
            if (presenter != null && presenter.hasCopyMoveToAnotherBinder()) {
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectBinderFragment.class.getName(), data, "select_binder_fragment");
            } else {
                data.putBoolean("arg_jump_to_select_folder_fragment", true);
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFolderFragment.class.getName(), data, SelectFolderFragment.TAG);
            }
        }
    }

    /**
     * Moving always opens the folder picker directly, carrying the source board and the move
     * action id so the result goes back to the presenter's stored files.
     */
    private void startMoveFlow(List<BinderFile> selectedFiles) {
        if (presenter != null && selectedFiles != null) {
            presenter.setMovedFiles(selectedFiles);
            Bundle data = new Bundle();
            data.putString("sourceBoardId", getBinderId());
            data.putBoolean("only_show_folders", true);
            data.putString("action_type", "action_move_files");
            data.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
            data.putInt("action_id", ActionEvent.ACTION_MOVE_FILE_FROM_FILES_TO);
            data.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFolderFragment.class.getName(), data, SelectFolderFragment.TAG);
        }
    }

    // view mode 0 is the list, 1 is the grid
    private void toggleViewMode() {
        // Only a user toggle changes mLastViewMode and writes the preference through
        // fromUserAction.
        if (mLastViewMode == 0) {
            mLastViewMode = 1;
            switchToGridView(true);
        } else {
            mLastViewMode = 0;
            switchToListView(true);
        }
    }

    /**
     * A new layout manager is made on every switch. The divider is removed before it is added, so
     * switching back and forth never adds it twice. viewModeIcon must be a WordImageButton, since
     * its label is set through that cast.
     */
    private void switchToListView(boolean fromUserAction) {
        if (fromUserAction) {
            GlobalSettings.write("file_view_mode", 0);
        }
        listLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.removeItemDecoration(dividerDecoration);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setLayoutManager(listLayoutManager);
        if (viewModeIcon != null) {
            viewModeIcon.setImageResource(R.drawable.file_action_collection);
            ((WordImageButton) viewModeIcon).setWord(getString(R.string.Grid));
        }
        if (filesAdapter != null) {
            filesAdapter.setFileViewMode(com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode.LIST);
        }

    }

    private void switchToGridView(boolean fromUserAction) {
        if (fromUserAction) {
            GlobalSettings.write("file_view_mode", 1);
        }
        // The column count comes from an integer resource. Header rows span all columns while
        // other cells take one, so with 3 columns each section header fills a whole row above its
        // cells.
        gridLayoutManager = new GridLayoutManager(getActivity(), ApplicationDelegate.getInteger(R.integer.pages_thumb_grid_columns));
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (filesAdapter != null && !filesAdapter.isHeader(position)) {
                    return 1;
                }
                return gridLayoutManager.getSpanCount();
            }
        });
        // Dividers are removed in grid mode; isDividerEnabled only matters in list mode.
        recyclerView.removeItemDecoration(dividerDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        if (viewModeIcon != null) {
            viewModeIcon.setImageResource(R.drawable.file_action_list);
            ((WordImageButton) viewModeIcon).setWord(getString(R.string.List));
        }
        if (filesAdapter != null) {
            filesAdapter.setFileViewMode(com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode.TILE);
        }
    }

    public void onDownloadRes() {
        // When AndroidUtils.checkSelfPermission returns true, storage permission is requested with
        // code 118 through the conversation delegate, and onRequestPermissionsResult calls this
        // method again once it is granted; in the other case the download of downloadFile starts.
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            if (conversationDelegate != null) {
                conversationDelegate.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 118);
            }
        } else {
            if (downloadFile == null) {
                return;
            }
            // DownloadUtils chooses between downloading pages and downloading the original
            // resource. Either path asks the presenter for a URL and clears downloadFile, and the
            // URL comes back in onRequestDownloadUrlSuccess. The presenter must implement
            // PageElementsDataProvider for the cast.
            DownloadUtils.downloadByFile(getActivity(), (PageElementsDataProvider) presenter, downloadFile, new DownloadUtils.OnDownloadCallback() {
                @Override
                public void onDownloadPages(String objectId, List<BinderPage> pages, boolean binderFile) {
                    if (presenter != null) {
                        presenter.requestDownloadUrl(objectId, pages, binderFile);
                    }
                    downloadFile = null;
                }

                @Override
                public void onDownloadResource(String objectId, BinderResource resource) {
                    if (presenter != null) {
                        presenter.requestDownloadUrl(objectId, resource);
                    }
                    downloadFile = null;
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for request code 118 resumes the download; a denial or an empty result
        // array does nothing.
        if (requestCode == 118 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onDownloadRes();
        }
    }

    /**
     * Looks up the edit field by the same id that getView used for the tag and hides the keyboard;
     * dialogs without text input are skipped.
     */
    private void hideKeyboardForDialog(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            final EditText editText = dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("rename_file_dlg".equals(tag)) {
            final EditText editText = dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("create_todo_dlg".equals(tag)) {
            final EditText editText = dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        }
    }

    private void openFileItem(DecoratedFile file) {
        // Files whose progress is not done cannot be opened, so a tap during upload or conversion
        // does nothing.
        if (file != null && file.isProgressDone()) {
            EntityBase source = file.getSource();

            // Signature files open in the sign view, with the creator's name remembered for a
            // later deletion alert. Other files open in the page viewer with the current sort key
            // and direction.
            if (file.isSignFile()) {
                actorFullName = UserNameUtil.getActorFullName(((SignatureFile) file.getSource()).getCreator());
                Navigator.navigateToViewSignAtFile(getActivity(), binderObject, (SignatureFile) file.getSource(), false);
            } else if (source instanceof BinderFile) {
                BinderFile binderFile = (BinderFile) source;

                Navigator.navigateToPageView(getActivity(), binderObject, binderFile, mSortType, mOrdering);
            }
        }
    }

    private void openFolderItem(DecoratedFile item) {
        // Folder taps are ignored in multi-select mode, so the selection stays within the current
        // folder.
        if (filesAdapter != null && filesAdapter.isSelectable()) {
            Log.w(TAG, "onFolderItemClick: disabled for multi selection mode");
            return;
        }
        if (item != null) {
            BinderFolder folder = (BinderFolder) item.getSource();
            openFolder(folder);
        }
    }

    private void showSignStatus(DecoratedFile item) {
        // The file is marked as a sign file after copying, then passed along with the fragment
        // arguments to the sign status screen.
        BinderFileVO binderFileVO = new BinderFileVO();
        binderFileVO.copyFrom((BinderFile) item.getSource());
        binderFileVO.setSignFile(true);

        Bundle args = new Bundle(getArguments());
        args.putParcelable("BinderFileVO", Parcels.wrap(binderFileVO));
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), SignStatusFragment.class, args);
    }

    private void showCancelUploadDialog(BinderFile file) {
        if (file == null) {
            return;
        }

        // The reference is kept in cancelUploadDialog so that notifyFilesItemsUpdated can dismiss
        // the dialog itself when the upload finishes first.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.Msg_confirm_cancel_upload));
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);

        Bundle args = new Bundle();

        args.putString("objectId", file.getObjectId());
        args.putString("itemId", file.getId());

        builder.setExtras(args);
        cancelUploadDialog = builder.create();
        super.showDialog(cancelUploadDialog, "cancel_uploading_dlg");
    }

    /**
     * Builds a context menu from a SparseIntArray that maps action ids to label strings. The click
     * handler reads the adapter item id back as the action id, so the order items are added does
     * not matter, only the keys.
     */
    private void showItemActionDialog(DecoratedFile item) {
        if (item == null || item.getSource() == null) {
            return;
        }

        BinderFile binderFile = null;

        if (item.getSource() instanceof BinderFile) {
            binderFile = (BinderFile) item.getSource();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(item.getName());

        final SparseIntArray arrays = new SparseIntArray();

        if (!item.isFolder()) {
            arrays.put(-10, R.string.File_Info);
        }
        final boolean canAdd = presenter != null && presenter.canWrite();
        if (item.isSignFile()) {
            actionSignatureFile = (SignatureFile) item.getSource();
            // Sign activities are offered only for signature files whose sign status is 30, 40 or
            // 0.
            if (actionSignatureFile.getSignStatus() == 30 || actionSignatureFile.getSignStatus() == 40
                    || actionSignatureFile.getSignStatus() == 0) {
                arrays.put(3, R.string.Sign_Activities);
            }
        }
        // Move, copy and copy address are for plain files only. Move follows the write and
        // delegate rule, and copy address needs a geolocation address on the first page.
        if (!item.isFolder() && !item.isSignFile()) {
            if (canAdd) {
                if (presenter != null && presenter.ownerHasDelegate()) {
                    if (presenter != null && presenter.isDelegateOrOwner()) {
                        arrays.put(0, R.string.Move_to);
                    }
                } else {
                    arrays.put(0, R.string.Move_to);
                }
            }
            arrays.put(1, R.string.Copy_to);
            if (binderFile != null && !TextUtils.isEmpty(BinderPageUtil.getGeoLocationAddress(binderFile.getFirstPage()))) {
                arrays.put(2, R.string.copy_address);
            }
        }
        if (canAdd) {
            // Sharing needs write permission and isShareAllowed. Plain files and folders qualify;
            // a signature file qualifies only once it is signed and has a converted PDF.
            if (isShareAllowed() && (!item.isSignFile() || item.isSignedFile() && ((SignatureFile) item.getSource()).getConvertedPdf() != null)) {
                arrays.put(MENU_ID_SHARE, R.string.Share);
            }
            if (!item.isFolder()) {
                if (presenter != null && presenter.hasTodo() && !item.isSignFile()) {
                    arrays.put(5, R.string.Add_a_To_Do);
                }
                if (binderFile != null && BinderPageUtil.canRotate(binderFile.getFirstPage()) && !item.isSignFile()) {
                    arrays.put(6, R.string.Rotate);
                }
            }
            // A signature file can be renamed or deleted only by its creator and only while it is
            // not yet signed. Other items can always be deleted, subject to the delegate rule, and
            // renamed unless they are a folder of type 10.
            if (item.isSignFile()) {
                if (((SignatureFile) item.getSource()).getCreator().isMyself()) {
                    if (!item.isSignedFile()) {
                        arrays.put(MENU_ID_RENAME, item.isFolder() ? R.string.Rename_Folder : R.string.Rename_File);
                        if (presenter != null && presenter.ownerHasDelegate()) {
                            if (presenter != null && presenter.isDelegateOrOwner()) {
                                arrays.put(MENU_ID_DELETE, item.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
                            }
                        } else {
                            arrays.put(MENU_ID_DELETE, item.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
                        }
                    }
                }
            } else {
                final boolean isEmailFolder = item.getFolderType() == 10;
                if (!isEmailFolder) {
                    arrays.put(MENU_ID_RENAME, item.isFolder() ? R.string.Rename_Folder : R.string.Rename_File);
                }
                if (presenter != null && presenter.ownerHasDelegate()) {
                    if (presenter != null && presenter.isDelegateOrOwner()) {
                        arrays.put(MENU_ID_DELETE, item.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
                    }
                } else {
                    arrays.put(MENU_ID_DELETE, item.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
                }
            }
        }
        boolean canSaveToAlbum = false;
        if (binderFile != null) {
            canSaveToAlbum = BinderPageUtil.canSaveToAlbum(binderFile.getPages());
        }
        // Signed files download their converted PDF instead of the original resource. Download is
        // listed only when there is something to fetch, the download manager and feature flag
        // allow it, and no chat config turns it off.
        BinderResource resource = item.getOriginalResource();
        if (item.isSignedFile()) {
            resource = ((SignatureFile) item.getSource()).getConvertedPdf();
        }
        if ((resource != null || canSaveToAlbum) && UIDevice.isDownloadManagerEnabled(getActivity()) && MXUIFeatureConfig.hasDownload()) {
            boolean downloadEnabled = chatConfig == null || chatConfig.isDownloadEnabled();
            if (downloadEnabled && (!item.isSignFile() || item.isSignedFile() && ((SignatureFile) item.getSource()).getConvertedPdf() != null)) {
                arrays.put(9, R.string.Download);
            }
        }
        ArrayAdapter<String> adapter = AndroidUtils.createArrayAdapter(getActivity(), arrays);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int id = (int) adapter.getItemId(which);
                // Folder and file items use separate handlers, since only some action ids apply to
                // folders.
                if (item.isFolder()) {
                    onFolderActionSelected(item, id);
                } else {
                    onFileActionSelected(item, id);
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        actionDialog = builder.show();
        // Clearing both fields on dismiss makes onSignatureFilesDeleted ignore deletions once the
        // menu has closed.
        actionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                actionDialog = null;
                actionSignatureFile = null;
            }
        });
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> list) {
        // If the signature file behind the open action menu has just been deleted, the menu is
        // closed so no action can run on a file that no longer exists.
        if (actionDialog != null && actionSignatureFile != null) {
            if (list.contains(actionSignatureFile)) {
                actionDialog.dismiss();
            }
        }
    }

    /**
     * The presenter loads the folder and reports back through beforeFolderOpened, navigateTo and
     * setListItems.
     */
    private void openFolder(BinderFolder folder) {
        if (presenter != null) {
            presenter.openFolder(folder);
        }
    }

    @Override
    public void signFile(int position) {
        // Same guards as declineSignFile: network, adapter and a valid position. The item must
        // wrap a SignatureFile for the cast.
        if (!AndroidUtils.checkNetwork(this.getContext())) {
            return;
        }
        if (filesAdapter == null) {
            return;
        }

        DecoratedFile decoratedFile = filesAdapter.getItem(position);
        if (decoratedFile == null) {
            return;
        }
        signatureFile = (SignatureFile) decoratedFile.getSource();
        Navigator.navigateToSignAtFile(getContext(), binderObject, signatureFile, false);
    }

    private void showFileInfo(DecoratedFile item) {
        if (item == null) {
            Log.w(TAG, "onMenuFileInfo: file invalid!");
            return;
        }
        Bundle args = new Bundle();
        // Only files add a VO with the sign flag set by type; for anything else the info screen
        // opens with empty arguments.
        EntityBase source = item.getSource();
        if (source instanceof BinderFile) {
            BinderFileVO fileVO = new BinderFileVO();
            fileVO.setSignFile(source instanceof SignatureFile);
            fileVO.copyFrom((BinderFile) source);
            args.putParcelable("vo", Parcels.wrap(fileVO));
        }
        UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, FileInfoFragment.class, args);
    }

    private void onFileActionSelected(DecoratedFile item, int id) {
        BinderFile binderFile = null;
        if (item.getSource() instanceof BinderFile) {
            binderFile = (BinderFile) item.getSource();

        }

        // The ids are the keys put into the SparseIntArray by showItemActionDialog. Move and copy
        // wrap the single file in a one-item list and reuse the multi-select flows.
        switch (id) {
            case -10:
                //show file info
                showFileInfo(item);
                break;
            case 0:
                if (binderFile != null) {
                    List<BinderFile> selectedFiles = new ArrayList<>();
                    selectedFiles.add(binderFile);
                    startMoveFlow(selectedFiles);
                }
                break;
            case 1:
                if (binderFile != null) {
                    List<BinderFile> selectedFiles = new ArrayList<>();
                    selectedFiles.add(binderFile);
                    showCopyToDialog(selectedFiles);
                }
                break;
            case 2:

                break;
            case MENU_ID_SHARE:
                shareItem(item);
                break;
            case MENU_ID_RENAME:
                showRenameDialog(item);
                break;
            case MENU_ID_DELETE:
                showDeleteDialog(item);
                break;
            case 9:
                // The file is remembered first so the download can resume after a permission
                // request.
                if (binderFile != null) {
                    downloadFile = binderFile;
                    onDownloadRes();
                }
                break;
            case 6:
                rotate(item);
                break;
            case 3:
                showSignStatus(item);
                break;
            case 5:
                showAddTodoDialog(item);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 125 comes from declineSignFile, and the decline applies to the file the
        // decline screen returns, or else to the signatureFile kept there.
        if (requestCode == 125 && resultCode == Activity.RESULT_OK) {
            String rejectReason = data.getStringExtra("KEY_DECLINE_REASON");
            SignatureFile file = data.getParcelableExtra("KEY_SIGN_FILE");
            if (file == null) {
                file = signatureFile;
            }
            if (presenter != null) {
                presenter.declineSign(file, rejectReason);
            }
        }
    }

    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files, boolean showAddFile, boolean canWrite, long timestamp) {
        if (filesAdapter != null) {
            // The adapter's write flag is taken from the binder object first and then passed again
            // as canWrite with the new items.
            filesAdapter.setCanWrite(binderObject.canWrite());
            filesAdapter.setListItems(folders, files, showAddFile, canWrite, timestamp);
        }
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> members) {
        // Members and bots go into the mention adapter that the to-do dialog suggests names from.
        MentionedPeopleUtil.addBinderMembers(mentionAdapter, members);

    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(mentionAdapter, bots);
    }

    /**
     * Back first closes an open import panel, then leaves the current folder; false at the binder
     * root lets the host handle back. The check requires the presenter to implement
     * FilesDataProvider.
     */
    public boolean onBackPressed() {
        if (addPageContainer != null && addPageContainer.getVisibility() == View.VISIBLE) {
            resetToolbar();
            return true;
        }
        if (presenter != null) {
            if (((FilesDataProvider) presenter).getCurrentFolder() != null) {
                goToParentFolder();
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the import panel before going up; the presenter then reports the parent folder
     * through navigateTo.
     */
    private void goToParentFolder() {
        resetToolbar();
        if (presenter != null) {
            presenter.backToParentFolder();
        }
    }
}
