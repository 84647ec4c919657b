/*
 * Keeps a flat, ordered list of DecoratedFile rows for a RecyclerView: optionally a signature
 * folder, then a files header, then folders and files. setListItems clears the rows and any
 * selection, rebuilds them in that order and calls sort(), which orders them with mComparator by
 * sortType and sortOrdering and then refreshes the whole list. getItemViewType turns each row into
 * an integer code that onCreateViewHolder maps to a layout; in grid mode, file rows get
 * fixed-height cells chosen by their page type. Selection lives in a MultiSelector keyed by
 * position, so removing a row clears every selection rather than leave positions pointing at
 * shifted rows.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode;
import com.belrazo.binder.ui.chooser.file.FilesAdapter.OnFileItemClickListener;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<FileViewHolder> {

    /**
     * Grid-cell view type codes returned by getViewTypeForPage. The other codes used by
     * getItemViewType and onCreateViewHolder are bare literals (1, 2, 9, 10, 11, 12, 13), so a new
     * code must not reuse any of these values.
     */
    public static final int ITEM_VIEW_TYPE_IMAGE = 4;

    public static final int ITEM_VIEW_TYPE_MEDIA = 3;

    public static final int ITEM_VIEW_TYPE_WEB = 5;

    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 6;

    public static final int ITEM_VIEW_TYPE_GROUP = 7;

    /**
     * One instance is shared by every adapter, and setListItems overwrites its indicator flag and
     * time on each call. Its label is read from resources once, when the class is initialized.
     */
    private static DecoratedFile signFolder = DecoratedFile.newSignFolder(ApplicationDelegate.getString(R.string.Signature_Files));

    /**
     * A single shared row; add(DecoratedFile) skips it when the list already contains it.
     */
    public static DecoratedFile fileHeader = DecoratedFile.newFileHeader(ApplicationDelegate.getString(R.string.Files));

    /**
     * Rows in display order after sort(); indexes in this list are the adapter positions used by
     * MultiSelector and the view holders.
     */
    private List<DecoratedFile> files = new ArrayList<>();
    /**
     * Selection state by position and item id, shared with each FileViewHolder. getItemId is not
     * overridden, so the ids passed to it are RecyclerView.NO_ID and the position is what tells
     * rows apart.
     */
    private MultiSelector multiSelector;
    private final OnFileItemClickListener itemClickListener;
    private final View.OnCreateContextMenuListener contextMenuListener;
    /**
     * Passed to each bind. setCanWrite does not refresh, so rows already on screen keep the old
     * value until they are rebound.
     */
    private boolean canWrite;
    /**
     * LIST gives every file row a list layout; any other mode gives grid cells chosen by page
     * type.
     */
    private FileViewMode viewMode = FileViewMode.LIST;
    /**
     * May be null until setMemberPrivileges is called; it is handed to each bind as is.
     */
    private BinderMemberPrivileges memberPrivileges;

    /**
     * The int value is a stable index for saving the choice. mComparator handles only NAME and
     * TYPE explicitly, so DATE, AUTHOR and a null sort type all order by date.
     */
    public enum SortType {
        NAME(0), DATE(1), TYPE(2), AUTHOR(3);

        private int value;

        SortType(int value) {
            this.value = value;
        }

        /**
         * Unknown indexes fall back to DATE; for example, getType(9) returns DATE.
         */
        public static SortType getType(int type) {
            for (SortType sortType : SortType.values()) {
                if (type == sortType.value) {
                    return sortType;
                }
            }
            return DATE;
        }

        public int getIndex() {
            return value;
        }
    }

    /**
     * Null until setSortType is called; while null, the comparator orders by date.
     */
    private SortType sortType;

    /**
     * Index for saving the choice. DESC flips each name, type and date comparison and the fixed
     * folder-versus-file results.
     */
    public enum SortOrdering {
        ASC(0), DESC(1);

        private int value;

        SortOrdering(int value) {
            this.value = value;
        }

        /**
         * Unknown indexes fall back to ASC.
         */
        public static SortOrdering getOrdering(int order) {
            for (SortOrdering sortOrdering : SortOrdering.values()) {
                if (order == sortOrdering.value) {
                    return sortOrdering;
                }
            }
            return ASC;
        }

        public int getIndex() {
            return value;
        }
    }

    private SortOrdering sortOrdering = SortOrdering.ASC;

    /**
     * Stable ids are turned off, so RecyclerView does not rely on getItemId to identify rows
     * across data changes.
     */
    public FilesAdapter(final OnFileItemClickListener listener, final View.OnCreateContextMenuListener contextMenuListener, boolean canWrite) {
        this.multiSelector = new MultiSelector();
        this.itemClickListener = listener;
        this.contextMenuListener = contextMenuListener;
        this.canWrite = canWrite;

        setHasStableIds(false);
    }

    /**
     * Only this overload checks for duplicates, using the list's contains and so
     * DecoratedFile.equals. The BinderFile and BinderFolder overloads append without checking.
     */
    public void add(DecoratedFile child) {
        if (!files.contains(child)) {
            files.add(child);
        }
    }

    /**
     * Clears only rows whose progress is done, so rows still in progress keep their selection. The
     * whole list is redrawn afterwards.
     */
    public void deselect() {
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            DecoratedFile file = getItem(i);
            if (file.isProgressDone()) {
                if (multiSelector != null) {
                    multiSelector.setSelected(i, getItemId(i), false);
                }
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * A linear scan that returns the first row whose isSame matches, or null if no row matches.
     */
    public DecoratedFile getItem(BinderFile file) {
        for (DecoratedFile decoratedFile : files) {
            if (decoratedFile.isSame(file)) {
                return decoratedFile;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * The checks run in priority order. Headers, sections, placeholders and folders get fixed
     * codes in every view mode, so only plain file rows depend on viewMode. Every value returned
     * here has a case in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        DecoratedFile file = files.get(position);
        if (file.isFileHeader())
            return 1;
        if (file.isFileSection())
            return 12;
        if (file.isPlaceholder())
            return 10;
        if (file.isFolder())
            return 2;
        // In list mode, sign files get 13 and all other files get 9, whatever their page type.
        if (viewMode == FileViewMode.LIST) {
            if(file.isSignFile()){
                return 13;
            }
            return 9;
        }
        // In grid mode, a file row is shown by its first page and a page row by itself. With no
        // page, such as a file whose getFirstPage is null, the image cell is used.
        BinderPage p = null;
        EntityBase entity = file.getSource();
        if (entity instanceof BinderFile) {
            p = ((BinderFile) entity).getFirstPage();
        } else if (entity instanceof BinderPage) {
            p = (BinderPage) entity;
        }
        if (p == null)
            return ITEM_VIEW_TYPE_IMAGE;
        return getViewTypeForPage(p);
    }

    /**
     * Takes the last entry in the selector's position list, so the result depends on the order
     * MultiSelector keeps. Folder and header rows give null; any other row is cast to BinderFile.
     */
    public BinderFile getLastSelectedFile() {
        if (multiSelector == null || files == null) {
            return null;
        }
        List<Integer> selectedItems = multiSelector.getSelectedPositions();
        if (selectedItems == null || selectedItems.isEmpty()) {
            return null;
        }
        Integer lastPos = selectedItems.get(selectedItems.size() - 1);
        if (lastPos == -1)
            return null;

        DecoratedFile node = files.get(lastPos);
        if (node.isFolder() || node.isFileHeader()) {
            return null;
        }

        return (BinderFile) node.getSource();
    }

    /**
     * Returns the source of the row right after f's row when that row is not a folder or header.
     * It returns null when f has no row, when f's row is last, or when a folder or header follows
     * it.
     */
    public BinderFile getNextFile(BinderFile f) {
        if (f == null || files == null) {
            return null;
        }
        DecoratedFile node = getItem(f);
        if (node == null) {
            return null;
        }
        int p = files.indexOf(node) + 1;
        if (p < files.size()) {
            node = files.get(p);
            if (node == null || node.isFolder() || node.isFileHeader()) {
                return null;
            }

            return (BinderFile) node.getSource();
        }
        return null;
    }

    /**
     * Matches by reference (==), unlike getItem(BinderFile), which uses isSame. A different
     * BinderFile object for the same file yields -1.
     */
    public int getPosition(BinderFile f) {
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                DecoratedFile node = files.get(i);
                Object src = node.getSource();
                if (src instanceof BinderFile && f == src) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Positions out of range get null from getItem(int) and are skipped, as are folders, headers
     * and sections. The result follows the selector's order and is an empty list, not null, when
     * nothing qualifies.
     */
    public List<BinderFile> getSelectedFiles() {
        List<BinderFile> selectedFiles = new ArrayList<BinderFile>();
        if (multiSelector != null) {
            List<Integer> selectedItems = multiSelector.getSelectedPositions();
            if (selectedItems != null) {
                for (Integer pos : selectedItems) {
                    DecoratedFile node = getItem(pos.intValue());
                    if (node == null || node.isFolder() || node.isFileHeader() || node.isFileSection()) {
                        continue;
                    }
                    selectedFiles.add((BinderFile) node.getSource());
                }
            }
        }
        return selectedFiles;
    }

    /**
     * Returns true at the first row that is neither a folder nor the file header. Placeholders and
     * sections count as files here, while showEmpty ignores them.
     */
    public boolean hasFiles() {
        if (files == null) {
            return false;
        }
        for (DecoratedFile node : files) {
            if (node == null || node.isFolder() || node.isFileHeader()) {
                continue;
            }
            return true;
        }
        return false;
    }

    public boolean hasSelectedItems() {
        if (multiSelector != null) {
            List<Integer> selectedItems = multiSelector.getSelectedPositions();
            return selectedItems != null && !selectedItems.isEmpty();
        }
        return false;
    }

    /**
     * Checks only completed rows that are not folders or headers. A list with no such rows,
     * including an empty list, reports true.
     */
    public boolean isAllItemsSelected() {
        int itemCount = getItemCount();
        boolean isAllSelected = true;
        for (int i = 0; i < itemCount; i++) {
            DecoratedFile file = getItem(i);
            if (file == null) {
                continue;
            }
            if (file.isProgressDone() && !file.isFolder() && !file.isFileHeader()) {
                boolean selected = true;
                if (multiSelector != null) {
                    selected = multiSelector.isSelected(i, getItemId(i));
                }
                if (!selected) {
                    isAllSelected = false;
                }
            }
        }
        return isAllSelected;
    }

    /**
     * Positions at or beyond the end give false; pos must not be negative, because files.get would
     * throw.
     */
    public boolean isHeader(int pos) {
        boolean isHeader = false;
        if (pos >= files.size()) {
            return isHeader;
        }
        DecoratedFile node = files.get(pos);
        if (node.isFolderHeader() || node.isFileHeader() || node.isFileSection()) {
            isHeader = true;
        }
        return isHeader;
    }

    public boolean isSelectable() {
        return multiSelector != null && multiSelector.isSelectable();
    }

    /**
     * Removes only the first matching row and does not notify, so the caller must refresh. All
     * selections are cleared because later positions shift down by one.
     */
    public void remove(BinderFolder file) {
        for (Iterator<DecoratedFile> iter = files.iterator(); iter.hasNext(); ) {
            DecoratedFile node = iter.next();
            if (node != null && node.isSame(file)) {
                iter.remove();
                if (multiSelector != null) {
                    multiSelector.clearSelections();
                }
                return;
            }
        }
    }

    /**
     * Selects only rows whose progress is done, skipping rows still loading, then redraws
     * everything.
     */
    public void selectAll() {
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            DecoratedFile file = getItem(i);
            if (file.isProgressDone()) {
                if (multiSelector != null) {
                    multiSelector.setSelected(i, getItemId(i), true);
                }
            }
        }
        super.notifyDataSetChanged();
    }

    public void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    }

    /**
     * Refreshes only on a real change, because the view types of file rows depend on the mode.
     */
    public void setFileViewMode(FileViewMode mode) {
        if (viewMode != mode) {
            viewMode = mode;
            super.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds in this order: sign folder (optional), file header, folders, files; sort() then
     * reorders and notifies. Folders and files go through the wrapping add overloads, so
     * duplicates in the input lists are kept.
     */
    public void setListItems(List<BinderFolder> folders, List<BinderFile> _files, boolean hasSignFolder, boolean showSignFolderIndicatior, long lastSignModifiedTime) {

        // Clearing the rows and the selections together stops old selected positions from pointing
        // into the new rows.
        synchronized (files) {
            if (files != null) {
                files.clear();
            }
            if (multiSelector != null) {
                multiSelector.clearSelections();
            }
        }

        // The static sign folder is reused, so its indicator and time are updated in place before
        // it is added.
        if (hasSignFolder) {
            signFolder.setShowSignIndicator(showSignFolderIndicatior);
            signFolder.setLastSignModifiedTime(lastSignModifiedTime);
            add(signFolder);
        }
        add(fileHeader);
        if (folders != null) {
            for (BinderFolder folder : folders) {
                add(folder);
            }
        }
        if (_files != null) {
            for (BinderFile f : _files) {
                add(f);
            }
        }
        sort();
    }

    /**
     * Redraws all rows so each bind gets the new privileges.
     */
    public void setMemberPrivileges(BinderMemberPrivileges memberPrivileges) {
        this.memberPrivileges = memberPrivileges;
        notifyDataSetChanged();
    }

    /**
     * Acts only when the state changes; turning selection off clears all selections first.
     */
    public void setSelectable(boolean selectable) {
        if (multiSelector != null && multiSelector.isSelectable() != selectable) {
            if (!selectable) {
                multiSelector.clearSelections();
            }
            multiSelector.setSelectable(selectable);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Stores the choice without re-sorting; call sort() to apply it.
     */
    public void setSortType(FilesAdapter.SortType sortType, FilesAdapter.SortOrdering sortOrdering) {
        this.sortType = sortType;
        this.sortOrdering = sortOrdering;
    }

    /**
     * Returns true when every row is a header, placeholder or section, for example a list holding
     * only the file header. An empty list also gives true.
     */
    public boolean showEmpty() {
        for (DecoratedFile file : files) {
            if (!(file.isFolderHeader() ||
                  file.isFileHeader() ||
                  file.isPlaceholder() ||
                  file.isFileSection())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collections.sort is stable, so rows that compare equal (such as rows with the same time)
     * keep the order in which they were added.
     */
    public void sort() {
        Collections.sort(files, mComparator);
        super.notifyDataSetChanged();
    }

    /**
     * The argument is not used; the whole list is re-sorted and redrawn.
     */
    public void update(EntityBase p) {
        Collections.sort(files, mComparator);
        super.notifyDataSetChanged();
    }

    /**
     * Reads sortType on every comparison, so a new sort type takes effect on the next sort().
     */
    public Comparator<DecoratedFile> mComparator = new Comparator<DecoratedFile>() {

        @Override
        public int compare(DecoratedFile f1, DecoratedFile f2) {

            if (sortType == SortType.NAME) {
                return compareByName(f1, f2);
            } else if (sortType == SortType.TYPE) {
                return compareByType(f1, f2);
            }

            return compareByDate(f1, f2);
        }
    };

    /**
     * Structural rows come before names: the folder header first, then the placeholder, then
     * folders. Folders go ahead of the file header and files in ASC and after them in DESC. The
     * email folder comes before the sign folder, which comes before plain folders. Names compare
     * ignoring case: "alpha" against "Beta" is negative, so alpha comes first in ASC and second in
     * DESC. Equal names fall back to compareByDate.
     */
    private int compareByName(DecoratedFile f1, DecoratedFile f2) {
        if (f1.isFolderHeader()) {
            return -1;
        } else if (f2.isFolderHeader()) {
            return 1;
        }

        if (f1.isPlaceholder()) {
            return -1;
        } else if (f2.isPlaceholder()) {
            return 1;
        }

        if (f1.isSignFolder()) {
            if (f2.isEmailFolder()) {
                return 1;
            } else if (f2.isFolder()) {
                return -1;
            } else {
                return sortOrdering == SortOrdering.ASC ? -1 : 1;
            }
        } else if (f1.isEmailFolder()) {
            if (f2.isSignFolder() || f2.isFolder()) {
                return -1;
            } else {
                return sortOrdering == SortOrdering.ASC ? -1 : 1;
            }
        } else if (f1.isFolder()) {
            if (f2.isEmailFolder() || f2.isSignFolder()) {
                return 1;
            } else if (f2.isFolder()) {
                String s1 = f1.getName();
                String s2 = f2.getName();
                // If either folder name is empty, the result is a fixed -1 or 1 by ordering
                // instead of a name comparison.
                if (!TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2)) {
                    int c = s1.compareToIgnoreCase(s2);
                    if (c != 0) {
                        return sortOrdering == SortOrdering.ASC ? c : -c;
                    }
                    return compareByDate(f1, f2);
                }
                return sortOrdering == SortOrdering.ASC ? -1 : 1;
            } else {
                return sortOrdering == SortOrdering.ASC ? -1 : 1;
            }
        } else if (f2.isFolder()) {
            return sortOrdering == SortOrdering.ASC ? 1 : -1;
        } else if (f1.isFileHeader()) {
            return sortOrdering == SortOrdering.ASC ? -1 : 1;
        } else if (f2.isFileHeader()) {
            return sortOrdering == SortOrdering.ASC ? 1 : -1;
        }

        // Files sort as folders do: a case-insensitive name order, flipped for DESC, with ties or
        // empty names settled by date.
        String s1 = f1.getName();
        String s2 = f2.getName();
        if (!TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2)) {
            int c = s1.compareToIgnoreCase(s2);
            if (c != 0) {
                return sortOrdering == SortOrdering.ASC ? c : -c;
            }
        }
        return compareByDate(f1, f2);
    }

    /**
     * Uses the same structural order as compareByName. Folders sort among themselves by date only.
     * Files sort by getSortFileType, ignoring case, so "docx" comes before "pdf" in ASC; ties or
     * empty types are settled by date.
     */
    private int compareByType(DecoratedFile f1, DecoratedFile f2) {
        if (f1.isFolderHeader()) {
            return -1;
        } else if (f2.isFolderHeader()) {
            return 1;
        }

        if (f1.isPlaceholder()) {
            return -1;
        } else if (f2.isPlaceholder()) {
            return 1;
        }

        if (f1.isSignFolder()) {
            if (f2.isEmailFolder()) {
                return 1;
            } else if (f2.isFolder()) {
                return -1;
            } else {
                return sortOrdering == SortOrdering.ASC ? -1 : 1;
            }
        } else if (f1.isEmailFolder()) {
            if (f2.isSignFolder() || f2.isFolder()) {
                return -1;
            } else {
                return sortOrdering == SortOrdering.ASC ? -1 : 1;
            }
        } else if (f1.isFolder()) {
            if (f2.isEmailFolder() || f2.isSignFolder()) {
                return 1;
            } else if (f2.isFolder()) {
                return compareByDate(f1, f2);
            } else {
                return sortOrdering == SortOrdering.ASC ? -1 : 1;
            }
        } else if (f2.isFolder()) {
            return sortOrdering == SortOrdering.ASC ? 1 : -1;
        } else if (f1.isFileHeader()) {
            return sortOrdering == SortOrdering.ASC ? -1 : 1;
        } else if (f2.isFileHeader()) {
            return sortOrdering == SortOrdering.ASC ? 1 : -1;
        }

        String s1 = f1.getSortFileType();
        String s2 = f2.getSortFileType();
        if (!TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2)) {
            int c = s1.compareToIgnoreCase(s2);
            if (c != 0) {
                return sortOrdering == SortOrdering.ASC ? c : -c;
            }
        }
        return compareByDate(f1, f2);
    }

    /**
     * Uses the same structural order as the other comparators, then compares getUpdatedTime. With
     * times 100 and 200, ASC returns -1 so the older row comes first, and DESC returns 1; equal
     * times return 0.
     */
    private int compareByDate(DecoratedFile f1, DecoratedFile f2) {
        //special handle Folder Header
        if (f1.isFolderHeader()) {
            return -1;
        } else if (f2.isFolderHeader()) {
            return 1;
        }

        if (f1.isPlaceholder()) {
            return -1;
        } else if (f2.isPlaceholder()) {
            return 1;
        }

        if (f1.isSignFolder()) {
            if (f2.isEmailFolder()) {
                return 1;
            } else if (f2.isFolder()) {
                return -1;
            } else {
                return sortOrdering == SortOrdering.ASC ? -1 : 1;
            }
        } else if (f1.isEmailFolder()) {
            if (f2.isSignFolder() || f2.isFolder()) {
                return -1;
            } else {
                return sortOrdering == SortOrdering.ASC ? -1 : 1;
            }
        } else if (f1.isFolder()) {
            if (f2.isEmailFolder() || f2.isSignFolder()) {
                return 1;
            } else if (f2.isFolder()) {
                long m1 = f1.getUpdatedTime();
                long m2 = f2.getUpdatedTime();
                if (m1 < m2) {
                    return sortOrdering == SortOrdering.ASC ? -1 : 1;
                } else if (m1 > m2) {
                    return sortOrdering == SortOrdering.ASC ? 1 : -1;
                } else {
                    return 0;
                }
            } else {
                return sortOrdering == SortOrdering.ASC ? -1 : 1;
            }
        } else if (f2.isFolder()) {
            return sortOrdering == SortOrdering.ASC ? 1 : -1;
        } else if (f1.isFileHeader()) {
            return sortOrdering == SortOrdering.ASC ? -1 : 1;
        } else if (f2.isFileHeader()) {
            return sortOrdering == SortOrdering.ASC ? 1 : -1;
        }

        long m1 = f1.getUpdatedTime();
        long m2 = f2.getUpdatedTime();
        if (m1 < m2) {
            return sortOrdering == SortOrdering.ASC ? -1 : 1;
        } else if (m1 > m2) {
            return sortOrdering == SortOrdering.ASC ? 1 : -1;
        } else {
            return 0;
        }
    }

    /**
     * Holders are recycled, so the folder-clickable flag is reset on every bind before bind
     * applies the row, canWrite, viewMode and privileges. The holder is then tied to the shared
     * selector.
     */
    @Override public void onBindViewHolder(final FileViewHolder holder, final int pos) {
        if (files == null) {
            return;
        }
        DecoratedFile file = files.get(pos);
        if (file == null) {
            return;
        }
        holder.setFolderClickable(false);
        holder.bind(file, pos, canWrite, viewMode, memberPrivileges);
        holder.bindHolderToSelector();
    }


    /**
     * Grid codes (3 to 7) get fixed-height cells through applyItemLayoutParams; list codes keep
     * the layout's own size.
     */
    @Override public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_header, parent, false);
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;
            case 9:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_list_view, parent, false);
                break;
            case 13:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_sign_file_list_view, parent, false);
                break;
            // The placeholder row is a bare TextView whose label and colour are set here, when the
            // view is created.
            case 10:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_new_folder_view, parent, false);
                TextView tvNewFolder = (TextView) v;
                tvNewFolder.setText("+ " + ApplicationDelegate.getString(R.string.New_Folder));
                tvNewFolder.setTextColor(OrgBranding.getInstance().getBrandingColor());
                break;
            case 11:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_header, parent, false);
                break;
            case 12:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_section, parent, false);
                break;
            case ITEM_VIEW_TYPE_MEDIA:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent, false);
                applyItemLayoutParams(parent.getContext(), v);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
                applyItemLayoutParams(parent.getContext(), v);
                break;
            case ITEM_VIEW_TYPE_WEB:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent, false);
                applyItemLayoutParams(parent.getContext(), v);
                break;
            case ITEM_VIEW_TYPE_WHITEBOARD:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file, parent, false);
                applyItemLayoutParams(parent.getContext(), v);
                break;
            case ITEM_VIEW_TYPE_GROUP:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file, parent, false);
                applyItemLayoutParams(parent.getContext(), v);
                break;
        }

        return new FileViewHolder(v, multiSelector, itemClickListener, contextMenuListener);
    }

    /**
     * The height is a dp value times screen density, truncated to whole pixels: 200 on phones and
     * 240 on tablets. For example, density 1.5 on a tablet gives 360 px. The width fills the
     * parent.
     */
    private void applyItemLayoutParams(Context context, View itemView) {
        int itemHeight;
        float density;

        if (AndroidUtils.isTablet(context)) {
            itemHeight = 240;
            density = UIDevice.getDensity(context);

        } else {
            itemHeight = 200;
            density = UIDevice.getDensity(context);

        }

        GridLayoutManager.LayoutParams lp = new GridLayoutManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, (int) (density * itemHeight));

        itemView.setLayoutParams(lp);
    }

    /**
     * Page types not listed fall back to the image cell.
     */
    private int getViewTypeForPage(BinderPage p) {
        switch (p.getType()) {
            case 0:
                return ITEM_VIEW_TYPE_WHITEBOARD;
            case 20:
            case 60:
                return ITEM_VIEW_TYPE_WEB;
            case 30:
            case 40:
            case 70:
                return ITEM_VIEW_TYPE_MEDIA;
        }
        return ITEM_VIEW_TYPE_IMAGE;
    }

    /**
     * Appends without a duplicate check or a refresh and returns the new wrapper.
     */
    public DecoratedFile add(BinderFile f) {
        DecoratedFile child = DecoratedFile.wrap(f);
        files.add(child);

        return child;
    }

    public void add(BinderFolder folder) {
        DecoratedFile child = DecoratedFile.wrap(folder);
        files.add(child);

    }

    /**
     * A bounds-checked lookup: negative or too-large positions return null instead of throwing.
     */
    public DecoratedFile getItem(int position) {
        if (files != null && position >= 0 && position < files.size()) {
            return files.get(position);
        }
        return null;
    }

    /**
     * Locks on the list while scanning and removes only the first match. It clears all selections
     * because positions shift, and it does not notify.
     */
    public void remove(BinderFile f) {
        synchronized (files) {
            for (Iterator<DecoratedFile> iter = files.iterator(); iter.hasNext(); ) {
                DecoratedFile node = iter.next();
                if (node != null && node.isSame(f)) {
                    iter.remove();
                    if (multiSelector != null) {
                        multiSelector.clearSelections();
                    }
                    return;
                }
            }
        }
    }

    public void showViewModeIcon(boolean show) {
    }
}
