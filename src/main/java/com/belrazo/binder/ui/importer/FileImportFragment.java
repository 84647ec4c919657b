/*
 * Shows a horizontal row of add-file entries, either as a bottom-anchored dialog or embedded in a
 * parent fragment, and routes taps on them. onCreate builds a FileImportPresenterImpl from the
 * binder id and request source in the arguments. Once the view exists, the presenter works out the
 * visible entries and returns them through setListItems. That method sorts them by id, wraps each
 * in an AddFileEntry with its own click listener, and appends extra entries from the live meet's
 * or chat's config. A tap posts ACTION_ADD_BUTTON_CLICKED on the bus and passes the id plus the
 * fragment's arguments Bundle to the OnFileImportEntryListener; gallery and camera taps first open
 * a popup menu.
 */
package com.belrazo.binder.ui.importer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.parceler.Parcels;

public class FileImportFragment extends DialogFragment implements FileImportView {
    /**
     * Key of the binder id argument. newInstance leaves it out for an empty id, so
     * getCurrentBinderId returns null and the presenter builds its list without loading a binder.
     */
    public static final String ARG_CURRENT_BINDER_ID = "current_binder_id";

    /**
     * When non-null at tap time, it is copied into a BinderFolderVO and stored in the arguments
     * under "BinderFolderVO" before the event and the listener see them.
     */
    private BinderFolder currentFolder = null;
    /**
     * Both controllers are looked up again in buildExtraEntries on every setListItems call; the
     * fields only keep the latest lookup.
     */
    private ChatControllerImpl chatController = null;
    private MeetSessionControllerImpl meetSessionController = null;

    /**
     * Created in onCreate and set to null in onDestroy. The "more" entry's click handler reads its
     * available entries.
     */
    private FileImportPresenter presenter;
    private FileImportListAdapter adapter;
    /**
     * May be null; every click path checks it before calling.
     */
    private OnFileImportEntryListener fileEntryListener;
    private RecyclerView recyclerView;
    /**
     * Compares {@link FileImportEntry}s by their IDs
     */
    private final Comparator<FileImportEntry> entryComparator = new Comparator<FileImportEntry>() {
        // Orders a null lhs before anything and a null rhs after, then sorts ascending by getId.
        // For example, ids 5 and 2 give 1, so 2 comes before 5.
        public int compareById(final FileImportEntry ai, final FileImportEntry bi) {
            if (ai == null) {
                return -1;
            }
            if (bi == null) {
                return 1;
            }
            if (ai.getId() > bi.getId()) {
                return 1;
            }
            if (ai.getId() < bi.getId()) {
                return -1;
            }
            if (ai.getId() == bi.getId()) {
                return 0;
            }
            return 0;
        }

        @Override
        public int compare(final FileImportEntry lhs, final FileImportEntry rhs) {
            return compareById(lhs, rhs);
        }
    };

    public FileImportFragment() {
        super();
    }

    /**
     * The listener is set directly on the instance, while the dialog flag and binder id go into
     * the arguments Bundle. A null or empty binderId leaves its key absent.
     */
    public static FileImportFragment newInstance(final OnFileImportEntryListener listener,
            final String binderId, final boolean showAsDialog) {
        FileImportFragment fragment = new FileImportFragment();
        fragment.setOnFileImportEntryListener(listener);
        Bundle args = new Bundle();
        args.putBoolean("show_as_dialog", showAsDialog);
        if (!TextUtils.isEmpty(binderId)) {
            args.putString(ARG_CURRENT_BINDER_ID, binderId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style only applies if set before the dialog is created, which happens after
        // onCreate.
        if (isShownAsDialog()) {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        }
        // newInstance does not put "REQUEST_FROM", so this is null unless the caller adds it to
        // the Bundle. It drives the presenter's BinderTypeEntryFilter.
        String requestFrom = super.getArguments().getString("REQUEST_FROM");
        presenter = new FileImportPresenterImpl(ApplicationDelegate.getContext(),
                getCurrentBinderId(), requestFrom);
        // Registers the presenter's SharedPreferences listener; cleanup in onDestroy unregisters
        // it.
        presenter.initialize(requestFrom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_import, container, false);
        // Only in dialog mode does getDialog() return a window, so applyDialogGravity is called
        // only here. The buffer view is shown and dismisses the dialog when tapped.
        if (isShownAsDialog()) {
            applyDialogGravity();
            view.findViewById(R.id.space_menu_buffer).setVisibility(View.VISIBLE);
            view.findViewById(R.id.space_menu_buffer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // cleanup releases the binder interactor and the preference listener. Nulling the field
        // makes the null checks in onDestroyView and later calls skip it.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The presenter drops its view reference, so later refreshes are not pushed into the
        // destroyed list.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dims the background by 0.6, spans the full width, wraps the height and clears the window
        // background so only the layout's own drawing shows.
        if (isShownAsDialog()) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.6f;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setWindowAnimations(R.style.DialogAnimation);
        }

        // recyclerView is assigned in onViewCreated, which runs before onStart, so the scroll is
        // scheduled on every start after the view exists.
        if (recyclerView != null) {
            // scroll back to the first item shortly after the view is shown
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(0);
                }
            }, 600);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialize recyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.add_file_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileImportListAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        if (presenter != null) {
            // With no binder id this refreshes immediately and calls setListItems; otherwise the
            // list fills after the binder and owner capabilities load.
            presenter.onViewCreate(this);
        }

    }

    public void scrollToFirstItem() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Read at click time, so a folder set after the list is shown still applies to later taps.
     */
    public void setCurrentFolder(BinderFolder currentFolder) {
        this.currentFolder = currentFolder;
    }

    public void setOnFileImportEntryListener(final OnFileImportEntryListener listener) {
        fileEntryListener = listener;
    }

    /**
     * False when there are no arguments, which makes the fragment behave as an embedded view.
     */
    private boolean isShownAsDialog() {
        return super.getArguments() != null && super.getArguments().getBoolean("show_as_dialog");
    }

    private String getCurrentBinderId() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString(ARG_CURRENT_BINDER_ID);
    }

    private void applyDialogGravity() {
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
    }

    @Override
    public void setListItems(final List<FileImportEntry> displayEntries) {
        // Sorts the caller's list in place, which here is the presenter's displayEntries list
        // itself.
        Collections.sort(displayEntries, entryComparator);

        if (adapter != null) {
            // Add "extra" entries
            List<AddFileEntry> finalDisplayEntries = buildAddFileEntries(displayEntries);
            finalDisplayEntries.addAll(buildExtraEntries());

            // The adapter keeps the array as given; notifyDataSetChanged rebinds every row.
            adapter.setEntries(finalDisplayEntries.toArray(new AddFileEntry[0]));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String error) {
    }

    /**
     * Picks the extra-entry source: under a LiveMeetFragment parent it uses the controller
     * registered for the current meet id; otherwise, if a binder id exists, the chat controller
     * registered for that id. With neither, or a null controller or list, the result is empty.
     */
    private List<AddFileEntry> buildExtraEntries() {
        List<AddFileEntry> extraEntries = new ArrayList<>();

        List<ChatConfig.AddFileEntry> extraAddFileEntries = null;
        if (getParentFragment() instanceof LiveMeetFragment) {
            meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
            if (meetSessionController != null) {
                extraAddFileEntries = meetSessionController.getMeetSessionConfig().getExtraAddFileEntries();
            }
        } else if (!TextUtils.isEmpty(getCurrentBinderId())) {
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getCurrentBinderId(), "ChatController");
            if (chatController != null && chatController.getChatConfig() != null && chatController.getChatConfig().getExtraAddFileEntries() != null) {
                extraAddFileEntries = chatController.getChatConfig().getExtraAddFileEntries();
            }
        }

        if (extraAddFileEntries != null) {
            for (ChatConfig.AddFileEntry e : extraAddFileEntries) {
                if (e != null) {
                    // Extra entries carry the config's own click listener instead of a
                    // FileEntryClickListener, so tapping them posts no bus event and skips the
                    // OnFileImportEntryListener.
                    extraEntries.add(new AddFileEntry(
                            getString(e.getLabelStringRes()),
                            e.getIconDrawableRes(),
                            e.getOnClickListener()));
                }
            }
        }
        return extraEntries;
    }

    /**
     * Maps each id to its icon and label through AddFileManager.UIConfig and binds a click
     * listener to that id. The result is a new ArrayList, so extras can be appended to it.
     */
    private List<AddFileEntry> buildAddFileEntries(List<FileImportEntry> displayEntries) {
        List<AddFileEntry> entries = new ArrayList<>(displayEntries.size());
        for (FileImportEntry displayEntry : displayEntries) {
            int id = displayEntry.getId();
            int iconResId = AddFileManager.UIConfig.getIconResId(id);
            int labelResId = AddFileManager.UIConfig.getLabelResId(id);
            entries.add(new AddFileEntry(id,
                    ApplicationDelegate.getString(labelResId),
                    iconResId,
                    new FileEntryClickListener(id)));
        }
        return entries;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // recovery of the state is not supported
    }

    /**
     * {@code OnClickListener} implementation for the file entries.
     */
    private class FileEntryClickListener implements View.OnClickListener {
        /**
         * Decides the branch in onClick: 2 and 3 open popups, 21 passes the available entries, and
         * any other id is forwarded directly.
         */
        private final int entryId;

        FileEntryClickListener(final int entryId) {
            this.entryId = entryId;
        }

        @Override
        public void onClick(final View view) {
            // This is the fragment's own arguments Bundle, changed in place. The old folder is
            // removed first so a folder from an earlier tap does not linger when currentFolder is
            // now null.
            Bundle args = getArguments();

            if (args.containsKey("BinderFolderVO")) {
                args.remove("BinderFolderVO");
            }

            if (currentFolder != null) {
                BinderFolderVO binderFolderVO = new BinderFolderVO();
                binderFolderVO.copyFrom(currentFolder);
                args.putParcelable("BinderFolderVO", Parcels.wrap(binderFolderVO));
            }

            // perform generic actions and propagate click down to a specific fragment
            if (entryId == 2) {
                // gallery entry: let the user choose between photo and video
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Each popup choice posts ACTION_ADD_BUTTON_CLICKED on the bus and then reports the chosen
                        // sub-ID to the listener. A menu item that is not recognised reports id 0.
                        ActionEvent event = new ActionEvent(ActionEvent.ACTION_ADD_BUTTON_CLICKED);
                        // The event carries the same arguments Bundle, including any folder stored
                        // above.
                        event.setArguments(getArguments());
                        BusProvider.getInstance().post(event);

                        if (fileEntryListener != null) {
                            int id = 0;
                            if (menuItem.getItemId() == R.id.photo) {
                                // Photo maps to sub-id 16 and video to 17; the listener receives
                                // the sub-id, not entry id 2.
                                id = 16;
                            } else if (menuItem.getItemId() == R.id.video) {
                                id = 17;
                            }
                            fileEntryListener.onFileEntryClick(id, view, getArguments());
                        }
                        return false;
                    }
                });
                // The listener is attached before inflation and show. The popup is anchored to the
                // tapped cell.
                popupMenu.inflate(R.menu.menu_addview_gallery);
                popupMenu.show();
            } else if (entryId == 3) {
                // camera entry: let the user choose between taking a photo or a video
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Mirrors the gallery branch with the camera menu: take_photo gives 18,
                        // take_video gives 19, anything else gives 0.
                        ActionEvent event = new ActionEvent(ActionEvent.ACTION_ADD_BUTTON_CLICKED);
                        event.setArguments(getArguments());
                        BusProvider.getInstance().post(event);

                        if (fileEntryListener != null) {
                            int id = 0;
                            if (menuItem.getItemId() == R.id.take_photo) {
                                id = 18;
                            } else if (menuItem.getItemId() == R.id.take_video) {
                                id = 19;
                            }
                            fileEntryListener.onFileEntryClick(id, view, getArguments());
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.menu_addview_camera);
                popupMenu.show();
            } else {
                // 21 is the "more" entry, which gets the list of available entries instead
                if (entryId != 21) {
                    // Every entry other than 2, 3 and 21 posts the event before the listener is
                    // called, with the folder already in args.
                    ActionEvent event = new ActionEvent(ActionEvent.ACTION_ADD_BUTTON_CLICKED);
                    event.setArguments(args);
                    BusProvider.getInstance().post(event);
                } else {
                    // Only the "more" entry skips ACTION_ADD_BUTTON_CLICKED. It instead passes the presenter's
                    // available entries, serialized into the arguments.
                    args.putString("available-entries", RepositoriesFragment.entries2String(presenter.getAvailableEntries()));
                }

                // notify the listener about the clicked entry
                if (fileEntryListener != null) {
                    // The listener receives the same Bundle; for the "more" entry it now also
                    // holds "available-entries".
                    fileEntryListener.onFileEntryClick(entryId, view, args);
                }
            }
        }

    }

    /**
     * id is the entry id, or for gallery and camera the popup sub-id (16 to 19, or 0 for an
     * unrecognised item).
     */
    public interface OnFileImportEntryListener {
        void onFileEntryClick(int id, View view, Bundle args);
    }
}
