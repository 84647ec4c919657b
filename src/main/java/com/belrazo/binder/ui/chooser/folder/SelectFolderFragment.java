/*
 * Lets the user pick a destination folder inside one binder for a copy, move, save or snap action,
 * and can create new folders along the way. onCreate builds the presenter from the "UserBinderVO"
 * argument and creates the list adapter. onViewCreated wires the buttons and list, then hands
 * itself to the presenter, which loads the binder and pushes folder contents back through
 * setListItems. Tapping a folder row or pressing back calls loadFiles, which records the folder
 * here and asks the presenter to open it. The action button has the presenter publish the choice
 * and then closes the chooser UI.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chooser.file.FilesAdapter;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

/**
 * The fragment is the presenter's view and also serves as the click listener, the action bar
 * factory, the file row listener, the dialog delegate and the divider policy, so all these
 * callbacks share currentFolder and jumpToSelectFolder.
 */
public class SelectFolderFragment extends MvpFragment<SelectFolderPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, FilesAdapter.OnFileItemClickListener, SelectFolderView, AlertDialogFragment.ViewDelegate, DividerItemDecoration.OnDividerListener {
    public final static String TAG = SelectFolderFragment.class.getName();

    /**
     * Argument key whose value picks the label and tag of the action button in onViewCreated; any
     * value outside the eight ACTION_ constants hides that button.
     */
    public final static String ARG_ACTION_TYPE = "action_type";
    public final static String ACTION_COPY = "action_copy";
    public final static String ACTION_COPY_PAGES = "action_copy_pages";
    public final static String ACTION_COPY_FEED_RESOURCE = "action_copy_feed_resource";
    public final static String ACTION_MOVE_FILES = "action_move_files";
    public final static String ACTION_MOVE_PAGES = "action_move_pages";
    public final static String ACTION_SAVE = "action_save";
    public final static String ACTION_SNAP_SCREEN = "action_snap_screen";
    public final static String ACTION_SNAP_PAGE = "action_snap_page";

    /**
     * Boolean argument read in onCreate; when true the chooser was opened directly, so the left
     * button starts hidden and back at the top level closes the whole UI instead of popping one
     * fragment.
     */
    public static final String ARG_JUMP_TO_SELECT_FOLDER_FRAGMENT = "arg_jump_to_select_folder_fragment";

    private RecyclerView recyclerView;

    private TextView emptyView;

    private Button createFolderButton;

    private Button actionButton;

    private SelectFolderAdapter adapter;

    /**
     * Folder last passed to loadFiles while a presenter exists; null means the top level, which
     * the back button treats as the point where it leaves the chooser.
     */
    private BinderFolder currentFolder = null;

    private Handler handler = new Handler();

    /**
     * Its onChanged does nothing; it is registered in onCreate and unregistered in onDestroy, so
     * those two calls must stay paired.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {

        }
    };

    private boolean jumpToSelectFolder = false;

    /**
     * Returns null when there are no arguments or no action type, and onViewCreated then hides the
     * action button.
     */
    private String getActionType() {
        if (getArguments() == null) return null;
        return getArguments().getString(ARG_ACTION_TYPE);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean portraitOrientationOnSmartPhone) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Select_Folder);
                actionBarView.showDefaultBackButton(R.string.Back);
                // In direct-jump mode the back button is hidden at the top level; loadFiles shows
                // it again once a folder is opened.
                if (jumpToSelectFolder) {
                    actionBarView.hideLeftButton();
                }
                actionBarView.showRightButtonAsBold(R.string.Cancel);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return mRootView;
    }

    /**
     * Unwraps the binder passed in the arguments for onFolderSelected; a missing entry yields
     * null.
     */
    private UserBinder getUserBinder() {
        UserBinderVO userBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (userBinderVO != null) {
            return userBinderVO.toUserBinder();
        }
        return null;
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        View view = null;
        if ("create_folder_dlg".equals(dialog.getTag())) {
            view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setHint(R.string.Enter_Folder_Name);
        }
        return view;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // An empty name is ignored, and the soft keyboard is hidden either way so it does not stay
        // open once the dialog closes.
        if ("create_folder_dlg".equals(dialog.getTag())) {
            EditText editText = (EditText)dialog.getDialog().findViewById(R.id.editText);
            String folderName = editText.getText().toString();
            // mPresenter is null when the arguments held no binder, so folder creation quietly
            // does nothing.
            if (!TextUtils.isEmpty(folderName) && mPresenter != null) {
                mPresenter.createFolder(folderName);
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        }
    }

    private void showCreateFolderDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Folder_Name);
        // Passing this as the view delegate routes the dialog's content to getView and both
        // buttons to onClickPositive under the "create_folder_dlg" tag.
        builder.setView(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.Cancel, this);
        AlertDialogFragment dlg = builder.create();
        showDialog(dlg, "create_folder_dlg");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        emptyView.setVisibility(View.GONE);
        createFolderButton = (Button) view.findViewById(R.id.btn_create_new_folder);
        createFolderButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
        createFolderButton.setOnClickListener(this);
        actionButton = (Button) view.findViewById(R.id.btn_action);
        actionButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
        actionButton.setOnClickListener(this);
        // Maps the action type to a label and stores it as the button's tag; for example
        // ACTION_COPY_PAGES shows "Copy here" with tag "action_copy_pages", and null shows no
        // button.
        String actionType = getActionType();
        if (ACTION_COPY.equals(actionType) || ACTION_COPY_PAGES.equals(actionType) ||
                ACTION_COPY_FEED_RESOURCE.equals(actionType)) {
            actionButton.setTag(actionType);
            actionButton.setText(R.string.Copy_here);
        } else if (ACTION_MOVE_FILES.equals(actionType)) {
            actionButton.setTag(ACTION_MOVE_FILES);
            actionButton.setText(R.string.Move_here);
        } else if (ACTION_MOVE_PAGES.equals(actionType)) {
            actionButton.setTag(ACTION_MOVE_PAGES);
            actionButton.setText(R.string.Move_here);
        } else if (ACTION_SAVE.equals(actionType) || ACTION_SNAP_SCREEN.equals(actionType) ||
                ACTION_SNAP_PAGE.equals(actionType)) {
            actionButton.setTag(actionType);
            actionButton.setText(R.string.Save_here);
        } else {
            actionButton.setVisibility(View.GONE);
        }
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), null);
        dividerItemDecoration.setOnDividerListener(this);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter was created in onCreate, which runs before this method, so it is never null
        // here; rows are not selectable because a tap opens a folder.
        adapter.setSelectable(false);
        recyclerView.setAdapter(adapter);
        // Called last so every view field is set before the presenter starts calling showProgress
        // and setListItems.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created only when the arguments carry a binder; without one, each
        // presenter-dependent step in this class is skipped by its null check.
        if(getArguments() != null) {
            jumpToSelectFolder = getArguments().getBoolean(ARG_JUMP_TO_SELECT_FOLDER_FRAGMENT, false);
            UserBinderVO userBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
            if (userBinderVO != null) {
                UserBinder userBinder = userBinderVO.toUserBinder();
                // The presenter needs only the binder id, so a bare BinderObject carries it into
                // initialize.
                BinderObject object = new BinderObject();
                object.setObjectId(userBinder.getBinderId());
                mPresenter = new SelectFolderPresenterImpl();
                mPresenter.initialize(object);
            }
        }
        adapter = new SelectFolderAdapter(this);
        adapter.registerAdapterDataObserver(adapterDataObserver);
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Handles the action bar buttons as well as the two buttons in the layout, telling them apart
     * by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text) {
            // Back moves up one level while a folder is open; at the top level it leaves the
            // chooser, by popping this fragment or, in direct-jump mode, by closing the whole
            // adaptive UI.
            if (currentFolder != null) {
                loadFiles(currentFolder.getParent());
            } else {
                if (!jumpToSelectFolder)
                UIDevice.popFragment(getActivity());
                else
                    UIDevice.destroyAdaptiveUI(getActivity());
            }
        } else if (v.getId() == R.id.btn_action) {
            // The presenter posts the selection before the UI is closed, so the event still
            // carries the folder that is open now.
            if (mPresenter != null) {
                mPresenter.onFolderSelected(getUserBinder(), getArguments());
            }
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (v.getId() == R.id.btn_create_new_folder) {
            showCreateFolderDialog();
        } else if (v.getId() == R.id.btn_right_text) {
            // Cancel closes the chooser with RESULT_CANCELED and no data.
            UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onFileCellClick(View view, int position, long itemId) {
        // Only folder rows react to a tap; tapping a file row does nothing.
        if (adapter == null) return;
        DecoratedFile item = adapter.getItem(position);
        if (item == null) return;
        if (item.isFolder()) {
            openDecoratedFile(item);
        }
    }

    @Override
    public void onFileCellSelected(View view, int position, long itemId, boolean selected) {

    }

    @Override
    public void onFileInfoClick(View view, int position, long itemId) {

    }

    @Override
    public void onViewModeClick(View view, int position, long itemId) {

    }

    @Override
    public void onFileUploadCanceled(View view, int position, long id) {

    }

    @Override
    public void declineSignFile(int id) {

    }

    @Override
    public void signFile(int id) {

    }

    @Override
    public void navigateTo(BinderFolder folder) {
    }

    @Override
    public void notifyFolderChanged(BinderFolder current, BinderFolder next) {
    }

    @Override
    public void notifyFolderItemsAdded(List<BinderFolder> folders) {
        // Null folders are skipped, and the adapter is re-sorted after each add so new folders
        // land in sorted order.
        if (folders != null && adapter != null) {
            for (BinderFolder folder : folders) {
                if (folder != null) {
                    adapter.add(folder);
                    adapter.sort();
                }
            }
        }
    }

    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files) {
        // Replaces the whole list: folders first, then files, with a single sort at the end; a
        // null list adds nothing for that kind.
        if (adapter != null) {
            adapter.clear();
            if (folders != null) {
                for (BinderFolder folder : folders) {
                    adapter.add(folder);
                }
            }

            if (files != null) {
                for (BinderFile file : files) {
                    adapter.add(file);
                }
            }

            adapter.sort();
        }
    }

    @Override
    public void loadFiles(BinderFolder folder) {
        // currentFolder changes only when a presenter exists, so back navigation matches the
        // folder the presenter actually opened.
        if (mPresenter != null) {
            currentFolder = folder;
            mPresenter.openFolder(folder);
        }
        // In direct-jump mode the left button is shown inside a folder and hidden at the top level
        // (null folder), where back would close the UI.
        if (jumpToSelectFolder) {
            if (folder != null) {
                setLeftButtonVisible(true);
            } else {
                setLeftButtonVisible(false);
            }
        }
    }

    private void openDecoratedFile(DecoratedFile decoratedFile) {
        if (decoratedFile == null) return;
        // The cast holds because onFileCellClick calls this only for rows whose isFolder is true.
        loadFiles((BinderFolder)decoratedFile.getSource());
    }

    private void setLeftButtonVisible(final boolean visible) {
        // Has an effect only when the host is an MXStackActivity, which owns the action bar; in
        // any other host the button is left as is.
        FragmentActivity activity = getActivity();
        if (activity instanceof MXStackActivity) {
            if (!visible) {
                ((MXStackActivity) activity).getActionBarView().hideLeftButton();
            } else {
                ((MXStackActivity) activity).getActionBarView().showLeftButton();
            }
        }
    }

    @Override
    public boolean isDividerEnabled(RecyclerView parent, int dividerPos, long id) {
        return false;
    }
}
