/*
 * Builds a bottom-anchored list dialog of file actions from boolean flags stored in its arguments,
 * and reports the chosen action to a listener the caller supplies. newInstance writes seven flags.
 * onCreateView reads them to decide which options exist, packs those options into a SparseIntArray
 * keyed by the ITEM_ constants, and feeds that to OptionAdapter, which maps each row back to its
 * constant and its enabled state. onCreateView also positions the window, and onStart sizes, dims
 * and animates it. A row click first dismisses the dialog and then forwards the click to the
 * listener, if one was set.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

/**
 * Option dialog for add file/new folder/select on binder files view
 */
public class FileOptionDialog extends DialogFragment {
    /**
     * ENABLE flags set whether an option row is usable, SHOW flags set whether the add-file and
     * new-folder rows appear at all, and the files-view flag picks file or page wording for the
     * selection rows.
     */
    public static final String ARG_ENABLE_ADD_FILE = "enableAddFile";
    public static final String ARG_ENABLE_NEW_FOLDER = "enableNewFolder";
    public static final String ARG_ENABLE_SELECT_FILES = "enableSelectFiles";
    public static final String ARG_ENABLE_SELECT_ALL_FILES = "enableSelectAllFiles";
    public static final String ARG_SHOW_ADD_FILE = "showAddFile";
    public static final String ARG_SHOW_NEW_FOLDER = "showNewFolder";
    public static final String ARG_IS_FILES_VIEW = "isFilesView";

    /**
     * These option ids are the SparseIntArray keys and the values returned by getItemId; because
     * the array keeps its keys sorted, rows appear in this numeric order.
     */
    public static final int ITEM_ADD_FILE = 0;
    public static final int ITEM_NEW_FOLDER = 1;
    public static final int ITEM_SELECT_FILES = 2;
    public static final int ITEM_SELECT_ALL_FILES = 3;

    private ListView listView;
    /**
     * Set through setOnItemClickListener; while it is null, a click only dismisses the dialog. The
     * listener is held only in this field, not in the arguments.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    private boolean isShowAddFile() {
        // Each flag getter reports false when the dialog has no arguments, for example when it was
        // built with the plain constructor instead of newInstance.
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean(ARG_SHOW_ADD_FILE);
    }

    private boolean isShowNewFolder() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean(ARG_SHOW_NEW_FOLDER);
    }

    private boolean isFilesView() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean(ARG_IS_FILES_VIEW);
    }

    public static FileOptionDialog newInstance(boolean enableAddFile,
                                               boolean enableNewFolder,
                                               boolean enableSelectFiles,
                                               boolean enableSelectAllFiles,
                                               boolean showAddFile,
                                               boolean showNewFolder,
                                               boolean isFilesView) {
        FileOptionDialog fragment = new FileOptionDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ENABLE_ADD_FILE, enableAddFile);
        args.putBoolean(ARG_ENABLE_NEW_FOLDER, enableNewFolder);
        args.putBoolean(ARG_ENABLE_SELECT_FILES, enableSelectFiles);
        args.putBoolean(ARG_ENABLE_SELECT_ALL_FILES, enableSelectAllFiles);
        args.putBoolean(ARG_SHOW_ADD_FILE, showAddFile);
        args.putBoolean(ARG_SHOW_NEW_FOLDER, showNewFolder);
        args.putBoolean(ARG_IS_FILES_VIEW, isFilesView);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mx_file_option_dialog, container, false);

        listView = (ListView) view.findViewById(android.R.id.list);
        SparseIntArray options = new SparseIntArray();

        // The add-file and new-folder rows need both their show flag and their enable flag, so
        // showAddFile true with enableAddFile false leaves that row out entirely.
        if (isShowAddFile() && isEnableAddFile()) {
            options.put(ITEM_ADD_FILE, R.string.Add_File);
        }

        if (isShowNewFolder() && isEnableNewFolder()) {
            options.put(ITEM_NEW_FOLDER, R.string.New_Folder);
        }

        // In the files view a selection row exists only when its flag is enabled; otherwise both
        // page rows are added, and their enable flags only gray them out through
        // OptionAdapter.isEnabled.
        if (isFilesView()) {
            if (isEnableSelectFiles()) {
                options.put(ITEM_SELECT_FILES, R.string.Select_Files);
            }
            if (isEnableSelectAllFiles()) {
                options.put(ITEM_SELECT_ALL_FILES, R.string.Select_All_Files);
            }
        } else {
            options.put(ITEM_SELECT_FILES, R.string.Select_Pages);
            options.put(ITEM_SELECT_ALL_FILES, R.string.Select_All_Pages);
        }
        OptionAdapter adapter = new OptionAdapter(getActivity(), options);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id passed on is the ITEM_ constant, which can differ from the position: a
                // files view offering only Select Files gives position 0 and id 2.
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });

        // Needs getDialog to return the dialog, which DialogFragment creates before calling
        // onCreateView.
        updateWindowGravity();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.6f;

        // Tablets get a fixed width of 600 pixels, other devices span the full width, and the
        // height always wraps the list.
        if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
            params.width = 600;
        } else {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        window.setWindowAnimations(R.style.DialogAnimation);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private void updateWindowGravity() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // On tablets the dialog sits at the bottom right, raised by the action bar height through
        // the y offset, which with BOTTOM gravity counts up from the bottom edge; on phones it is
        // centered at the bottom with no offset.
        if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
            window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            params.y = ApplicationDelegate.getDimen(R.dimen.action_bar_height);
        } else {
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        window.setAttributes(params);
    }

    private boolean isEnableAddFile() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean(ARG_ENABLE_ADD_FILE);
    }

    private boolean isEnableNewFolder() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean(ARG_ENABLE_NEW_FOLDER);
    }

    private boolean isEnableSelectFiles() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean(ARG_ENABLE_SELECT_FILES);
    }

    private boolean isEnableSelectAllFiles() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean(ARG_ENABLE_SELECT_ALL_FILES);
    }

    private class OptionAdapter extends ArrayAdapter<String> {
        /**
         * Parallel to the adapter's strings: itemIds[i] is the ITEM_ constant of row i.
         */
        private final int[] itemIds;

        public OptionAdapter(Context context, SparseIntArray options) {
            super(context, R.layout.mx_item_file_option);
            int size = options.size();
            itemIds = new int[size];
            // keyAt and valueAt share the same index order, so the two loops keep ids and labels
            // aligned.
            for (int i = 0; i < size; i++) {
                itemIds[i] = options.keyAt(i);
            }
            for (int i = 0; i < size; i++) {
                super.add(context.getString(options.valueAt(i)));
            }
        }

        private int getIconResource(int position) {
            // Icons are chosen by option id rather than by position; an unknown id yields 0, which
            // leaves the button without an image.
            int itemId = (int) getItemId(position);
            switch (itemId) {
                case ITEM_ADD_FILE:
                    return R.drawable.mx_selector_file_menu_add;
                case ITEM_NEW_FOLDER:
                    return R.drawable.mx_selector_file_menu_addfolder;
                case ITEM_SELECT_FILES:
                    return R.drawable.mx_files_menu_select_selector;
                case ITEM_SELECT_ALL_FILES:
                    return R.drawable.mx_files_menu_selectall_selector;
            }

            return 0;
        }

        @Override
        public long getItemId(int position) {
            return itemIds[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given; otherwise inflates the same row layout
            // that was passed to the super constructor.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.mx_item_file_option, parent, false);
            }

            ImageButton icon = (ImageButton) view.findViewById(R.id.icon);
            icon.setImageResource(getIconResource(position));
            // The icon and the label both follow isEnabled, so disabled rows are drawn in their
            // disabled state.
            icon.setEnabled(isEnabled(position));

            TextView text = (TextView) view.findViewById(R.id.text);
            String option = super.getItem(position);
            text.setText(option);
            text.setEnabled(isEnabled(position));
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // The enabled state comes from the ENABLE flags, looked up by option id. This matters
            // most for the page rows, which are added whatever their flags are; unknown ids fall
            // back to the default.
            int itemId = (int) getItemId(position);
            switch (itemId) {
                case ITEM_ADD_FILE:
                    return isEnableAddFile();
                case ITEM_NEW_FOLDER:
                    return isEnableNewFolder();
                case ITEM_SELECT_FILES:
                    return isEnableSelectFiles();
                case ITEM_SELECT_ALL_FILES:
                    return isEnableSelectAllFiles();
            }

            return super.isEnabled(position);
        }
    }
}
