/*
 * Backs a RecyclerView that lists a binder's folders and files, either as list rows or as grid
 * tiles. The item list mixes real folder and file rows with decoration rows: a folder header, a
 * new-folder placeholder, a signature-folder row, a file header, and month sections that group
 * files in list mode. setListItems rebuilds everything, and the add, update and remove methods
 * change single rows. sort then puts rows in display order with FILE_COMPARATOR. sectionsByDate
 * keeps each section linked to its files, so a section is dropped once its last file leaves.
 * Selection is held by position in a MultiSelector that the view holders share.
 */
package com.belrazo.binder.ui.chooser.file;

import android.content.Context;
import android.text.format.DateUtils;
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
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FileViewHolder;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FilesAdapter extends RecyclerView.Adapter<FileViewHolder> {

    /**
     * Orders rows as: folder header, then new-folder placeholder, then sign folder, then folders,
     * then file header, then files and their sections. The type checks run in this order, so a row
     * that answers true to two of them takes the first match.
     */
    public static Comparator<DecoratedFile> FILE_COMPARATOR = new Comparator() {

        public int compareFiles(DecoratedFile file1, DecoratedFile file2) {
            if (file1.isFolderHeader()) {
                return -1;
            }
            if (file2.isFolderHeader()) {
                return 1;
            }
            if (file1.isPlaceholder()) {
                return -1;
            }
            if (file2.isPlaceholder()) {
                return 1;
            }

            if (file1.isSignFolder()) {
                return -1;
            }
            if (file2.isSignFolder()) {
                return 1;
            }

            // Folders sort by updated time, oldest first, and a folder always comes before any
            // non-folder row that reaches this point.
            if (file1.isFolder()) {
                if (file2.isFolder()) {
                    long time_folder1 = file1.getUpdatedTime();
                    long time_folder2 = file2.getUpdatedTime();
                    if (time_folder1 < time_folder2) {
                        return -1;
                    } else if (time_folder1 > time_folder2) {
                        return 1;
                    }
                    return 0;
                }

                return -1;
            }

            if (file2.isFolder()) {
                return 1;
            }

            if (file1.isFileHeader()) {
                return -1;
            }
            if (file2.isFileHeader()) {
                return 1;
            }

            // Files and sections share one time scale. A section's time is the key made by
            // toMinMonthDate, so it does not come after its files. For example, a section keyed
            // 1000 sorts before files at 1000 and 1500, and the tie at 1000 goes to the section
            // below.
            long time1 = file1.getUpdatedTime();
            long time2 = file2.getUpdatedTime();
            if (time1 < time2) {
                return -1;
            } else if (time1 > time2) {
                return 1;
            }

            // On equal times the section row wins, so it stays above a file whose time equals the
            // section key.
            if (file1.isFileSection()) {
                return -1;
            } else if (file2.isFileSection()) {
                return 1;
            }
            return 0;
        }

        // The comparator is declared raw, so every element passed in must be a DecoratedFile or
        // the cast throws.
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareFiles((DecoratedFile) lhs, (DecoratedFile) rhs);
        }
    };

    public static final int ITEM_ID_FOLDERS = 1;
    public static final int ITEM_ID_FILES = 2;
    public static final int ITEM_ID_FOLDER = 3;
    public static final int ITEM_ID_FILE = 4;
    /**
     * View types 3 to 7 are grid tiles chosen by page type. The other view types are written as
     * literal numbers in getItemViewType and onCreateViewHolder, and those two methods must stay
     * in step.
     */
    public static final int ITEM_VIEW_TYPE_MEDIA = 3;
    public static final int ITEM_VIEW_TYPE_IMAGE = 4;
    public static final int ITEM_VIEW_TYPE_WEB = 5;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 6;
    public static final int ITEM_VIEW_TYPE_GROUP = 7;
    /**
     * These decoration rows are static, so every adapter instance shares them. Changes such as the
     * sign indicator or the view-mode icon show up in all of them.
     */
    public static DecoratedFile folderHeader =
            DecoratedFile.newFolderHeader(ApplicationDelegate.getString(R.string.Folders));

    public static DecoratedFile fileHeader =
            DecoratedFile.newFileHeader(ApplicationDelegate.getString(R.string.Files));

    public static DecoratedFile newFolderHolder =
            DecoratedFile.newFolderHolder("+ " + ApplicationDelegate.getString(R.string.New_Folder));

    public static DecoratedFile signFolderHolder =
            DecoratedFile.newSignFolder(ApplicationDelegate.getString(R.string.Signature_Files));

    /**
     * Rows in display order. Positions here are the adapter positions that the MultiSelector
     * stores.
     */
    private List<DecoratedFile> items = new ArrayList<>();
    /**
     * Maps a month key to its section row. In TILE mode the sections stay here but are taken out
     * of items, so setFileViewMode can put them back.
     */
    private Map<Long, DecoratedFile> sectionsByDate = new HashMap<>();
    private FileViewMode viewMode = FileViewMode.LIST;
    private MultiSelector multiSelector = new MultiSelector();
    private final OnFileItemClickListener itemClickListener;
    private final View.OnCreateContextMenuListener contextMenuListener;
    private BinderMemberPrivileges memberPrivileges;
    private boolean canWrite;

    /**
     * Returns the one section for the file's month key and creates it if needed. Two files in the
     * same month share one section.
     */
    private DecoratedFile getOrCreateFileSection(BinderFile file) {
        synchronized (sectionsByDate) {
            long updatedTime = DecoratedFile.toMinMonthDate(file.getUpdatedTime());
            DecoratedFile section = sectionsByDate.get(updatedTime);
            if (section == null) {
                // The label shows abbreviated month and year with no day, for example a key in
                // March gives a "Mar YYYY" style text, following the device locale.
                String text = DateUtils.formatDateTime(ApplicationDelegate.getContext(), updatedTime,
                        DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_MONTH_DAY
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                section = DecoratedFile.newFileSection(text);
                section.setLocalModifiedDate(updatedTime);
                sectionsByDate.put(updatedTime, section);
                // In TILE mode a new section is only recorded in the map, so no header row appears
                // in the grid.
                if (viewMode == FileViewMode.LIST) {
                    items.add(section);
                }
            }
            return section;
        }
    }

    public FilesAdapter(OnFileItemClickListener itemClickListener, View.OnCreateContextMenuListener contextMenuListener, boolean canWrite) {
        this.itemClickListener = itemClickListener;
        this.contextMenuListener = contextMenuListener;
        this.canWrite = canWrite;
        // With stable ids off and getItemId not overridden, getItemId returns RecyclerView.NO_ID.
        // The selection calls below therefore pass NO_ID for every row.
        super.setHasStableIds(false);
    }


    /**
     * Returns true when every row is a header, placeholder or section. Any folder, sign-folder or
     * file row makes the list non-empty.
     */
    public boolean showEmpty() {
        for (DecoratedFile file : items) {
            if (!file.isFolderHeader() && !file.isFileHeader() && !file.isPlaceholder() && !file.isFileSection()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true on the first non-null row that is neither a folder nor the file header.
     */
    public boolean hasFiles() {
        if (items == null) {
            return false;
        }

        for (DecoratedFile file : items) {
            if (file != null && !file.isFolder() && !file.isFileHeader()) {
                return true;
            }
        }
        return false;
    }

    public void setMemberPrivileges(BinderMemberPrivileges memberPrivileges) {
        this.memberPrivileges = memberPrivileges;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the list. The new value takes effect on the next bind and on the next
     * setListItems, which decides whether to add the new-folder placeholder.
     */
    public void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemViewType) {
        View foldersListItem = null;
        switch (itemViewType) {
            case 12:
                foldersListItem = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_file_section, viewGroup, false);
                break;
            case 11:
                foldersListItem = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_folder_header, viewGroup, false);
                break;

            case 1:
                foldersListItem = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_file_header, viewGroup, false);
                break;

            case 2:
                foldersListItem = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_folder_list_view, viewGroup, false);
                break;

            // Tile layouts get a fixed row height from applyItemLayoutParams. List layouts keep
            // their inflated size.
            case ITEM_VIEW_TYPE_MEDIA:
                foldersListItem = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_media_file, viewGroup, false);
                applyItemLayoutParams(viewGroup.getContext(), foldersListItem);
                break;

            case ITEM_VIEW_TYPE_WEB:
                foldersListItem = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_web_file, viewGroup, false);
                applyItemLayoutParams(viewGroup.getContext(), foldersListItem);
                break;

            case ITEM_VIEW_TYPE_IMAGE:
                foldersListItem = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_image_file, viewGroup, false);
                applyItemLayoutParams(viewGroup.getContext(), foldersListItem);
                break;

            case ITEM_VIEW_TYPE_WHITEBOARD:
                foldersListItem = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_whiteboard_file, viewGroup, false);
                applyItemLayoutParams(viewGroup.getContext(), foldersListItem);
                break;

            case ITEM_VIEW_TYPE_GROUP:
                foldersListItem = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_multi_pages_file, viewGroup, false);
                applyItemLayoutParams(viewGroup.getContext(), foldersListItem);
                break;

            // The new-folder row is filled in here, when it is created. Its root view must be a
            // TextView for these casts to work.
            case 10:
                foldersListItem = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_new_folder_view, viewGroup, false);
                ((TextView) foldersListItem).setText("+ " + ApplicationDelegate.getString(R.string.New_Folder));
                ((TextView) foldersListItem).setTextColor(OrgBranding.getInstance().getBrandingColor());
                break;

            case 9:
                foldersListItem = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_file_list_view, viewGroup, false);
                break;

            case 13:
                foldersListItem = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_sign_file_list_view, viewGroup, false);
                break;

        }

        return new FileViewHolder(foldersListItem, multiSelector, itemClickListener, contextMenuListener);
    }

    @Override
    public void onBindViewHolder(FileViewHolder fileViewHolder, int position) {

        if (items == null) {
            return;
        }
        DecoratedFile file = items.get(position);
        if (file == null) {
            return;
        }
        fileViewHolder.bind(file, position, canWrite, viewMode, memberPrivileges);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * True for folder header, file header and section rows. An out-of-range position gives false
     * rather than throwing.
     */
    public boolean isHeader(int pos) {
        if (pos >= items.size()) {
            return false;
        }
        DecoratedFile item = items.get(pos);
        return item.isFolderHeader() || item.isFileHeader() || item.isFileSection();
    }

    /**
     * Appends without sorting. Callers need sort() to place the row and to refresh the view.
     */
    public void add(BinderFolder folder) {
        items.add(DecoratedFile.wrap(folder));
    }

    /**
     * Links the file and its section in both directions, so detachFromSection and update can later
     * find and empty the section. If the section is new in LIST mode, it is appended just before
     * this row.
     */
    public DecoratedFile add(BinderFile file) {
        DecoratedFile section = getOrCreateFileSection(file);
        DecoratedFile decoratedFile = DecoratedFile.wrap(file);
        decoratedFile.setFileSection(section);
        section.addFileToSection(decoratedFile);
        items.add(decoratedFile);
        return decoratedFile;
    }

    /**
     * Skips a row already in the list by equals, so the shared static decoration rows are never
     * added twice.
     */
    public void add(DecoratedFile file) {
        if (!items.contains(file)) {
            items.add(file);
        }
    }

    /**
     * Finds the existing row with isSame and moves it to the section for the file's current month
     * key. The list is re-sorted only when a move happened; otherwise it is just redrawn. Returns
     * the existing row, or null if none matches.
     */
    public DecoratedFile update(BinderFile file) {
        DecoratedFile item = null;
        for (DecoratedFile listItem : items) {
            if (listItem != null && listItem.isSame(file)) {
                item = listItem;
                break;
            }
        }
        DecoratedFile updatedFileSection = getOrCreateFileSection(file);
        DecoratedFile currentFileSection;
        currentFileSection = item != null ? item.getFileSection() : null;
        boolean reOrder = false;
        synchronized (sectionsByDate) {
            if (updatedFileSection != null && currentFileSection != null) {
                // Sections are compared by time. For example, when the file's key changes from a
                // March key to an April key, the row joins the April section, and March is removed
                // if this was its last file.
                if (updatedFileSection.getUpdatedTime() != currentFileSection.getUpdatedTime() && item != null) {
                    updatedFileSection.addFileToSection(item);
                    item.setFileSection(updatedFileSection);
                    currentFileSection.removeFileFromSection(item);
                    reOrder = true;
                    if (!currentFileSection.hasFilesInSection()) {
                        sectionsByDate.remove(currentFileSection.getUpdatedTime());
                        synchronized (items) {
                            items.remove(currentFileSection);
                        }
                    }
                }
            }
            if (reOrder) {
                sort();
            } else {
                super.notifyDataSetChanged();
            }
            return item;
        }
    }

    public void update(BinderFolder folder) {
        super.notifyDataSetChanged();
    }

    public DecoratedFile getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Linear search by isSame. It returns the first match, or null.
     */
    public DecoratedFile getItem(BinderFile file) {
        for (DecoratedFile item : items) {
            if (item.isSame(file)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Decoration and folder rows are checked first, so they keep the same view type in both
        // view modes.
        DecoratedFile item = items.get(position);
        if (item.isFolderHeader()) {
            return 11;
        }

        if (item.isFileHeader()) {
            return 1;
        }

        if (item.isFileSection()) {
            return 12;
        }

        if (item.isPlaceholder()) {
            return 10;
        }

        if (item.isFolder()) {
            return 2;
        }

        // In list mode each file is a plain row, or a sign-file row when isSignFile is true.
        if (viewMode == FileViewMode.LIST) {
            if (item.isSignFile()) {
                return 13;
            }
            return 9;
        }

        // In tile mode the tile type comes from the file's first page, or from the row itself when
        // it wraps a page. With no page, an image tile is used.
        BinderPage page = null;
        EntityBase source = item.getSource();
        if (source instanceof BinderFile) {
            BinderFile binderFile = (BinderFile) source;
            page = binderFile.getFirstPage();
        } else if (source instanceof BinderPage) {
            page = (BinderPage) source;
        }

        if (page == null) {
            return ITEM_VIEW_TYPE_IMAGE;
        }

        return getPageViewType(page);

    }

    // Maps the page type code to the tile view type.
    private int getPageViewType(BinderPage page) {
        switch (page.getType()) {
            case 0:
                return ITEM_VIEW_TYPE_WHITEBOARD;

            case 20:
            case 60:
                return ITEM_VIEW_TYPE_WEB;

            case 30:
            case 40:
            case 70:
                return ITEM_VIEW_TYPE_MEDIA;

            // Any unlisted page type code is shown as an image tile.
            default:
                return ITEM_VIEW_TYPE_IMAGE;

        }
    }

    /**
     * Clears selection for rows whose progress is done. Rows still in progress keep their state.
     * Each row is redrawn so the holders show the new state.
     */
    public void deselect() {
        final int itemCount = getItemCount();
        for (int i = 0; i < itemCount; ++i) {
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
     * The same walk as deselect, but it marks every finished row as selected.
     */
    public void selectAll() {
        final int itemCount = getItemCount();
        for (int i = 0; i < itemCount; ++i) {
            DecoratedFile file = getItem(i);
            if (file.isProgressDone()) {
                if (multiSelector != null) {
                    multiSelector.setSelected(i, getItemId(i), true);
                }
            }
        }
        super.notifyDataSetChanged();
    }

    public boolean hasSelectedItems() {
        boolean hasSelectedItems = false;
        if (multiSelector != null) {
            List<Integer> selectedPositions = multiSelector.getSelectedPositions();
            if (selectedPositions != null && !selectedPositions.isEmpty()) {
                hasSelectedItems = true;
            }
        }
        return hasSelectedItems;
    }

    /**
     * Rows still in progress are ignored, so an empty list, or one with only unfinished rows,
     * reports true.
     */
    public boolean isAllItemsSelected() {
        boolean isAllItemsSelected = true;
        final int itemCount = getItemCount();
        for (int i = 0; i < itemCount; ++i) {
            DecoratedFile file = getItem(i);
            if (file.isProgressDone()) {
                if (multiSelector != null && !multiSelector.isSelected(i, getItemId(i))) {
                    isAllItemsSelected = false;
                }
            }
        }
        return isAllItemsSelected;
    }

    public boolean isSelectable() {
        if (multiSelector != null) {
            return multiSelector.isSelectable();
        }
        return false;
    }

    /**
     * Acts only when the mode changes. Leaving selection mode clears all selections first, so
     * turning it back on starts empty.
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
     * Selections are stored as positions. If the list is sorted, added to or removed from after
     * rows were selected, these positions point at whatever rows now sit there.
     */
    public List<BinderFile> getSelectedFiles() {
        List<BinderFile> selectedFiles = new ArrayList<>();
        if (multiSelector != null) {
            List<Integer> selectedPositions = multiSelector.getSelectedPositions();
            if (selectedPositions != null) {
                for (int position : selectedPositions) {
                        DecoratedFile file = items.get(position);
                        // Filters out folders, the file header and sections; the folder header,
                        // placeholder and sign folder are folders too, so every row left is a file.
                        if (!file.isFolder() && !file.isFileHeader() && !file.isFileSection()) {
                            BinderFile binderFile = (BinderFile) file.getSource();
                            selectedFiles.add(binderFile);
                        }
                }
            }
        }
        return selectedFiles;
    }

    /**
     * Matches by reference, not by isSame. A different BinderFile instance for the same file gives
     * -1.
     */
    public int getPosition(BinderFile file) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                DecoratedFile item = items.get(i);
                EntityBase source = item.getSource();
                if (source instanceof BinderFile && file == source) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Uses the last entry of the selected-position list and returns null for a folder or file
     * header row there.
     */
    public BinderFile getLastSelectedFile() {
        BinderFile file = null;
        if (multiSelector != null && items != null) {
            List<Integer> selectedPositions = multiSelector.getSelectedPositions();
            if (selectedPositions != null && !selectedPositions.isEmpty()) {
                int index = selectedPositions.get(selectedPositions.size() - 1);
                if (index != RecyclerView.NO_POSITION) {
                    DecoratedFile item = items.get(index);
                    if (!item.isFolder() && !item.isFileHeader()) {
                        file = (BinderFile) item.getSource();
                    }
                }
            }
        }
        return file;
    }

    /**
     * Returns the file in the row directly after the given file. It gives null at the end of the
     * list, or when that row is a folder or the file header.
     */
    public BinderFile getNextFile(BinderFile file) {
        if (file != null && items != null) {
            DecoratedFile item = getItem(file);
            if (item != null) {
                int index = items.indexOf(item);
                int nextIndex = index + 1;
                if (nextIndex < items.size()) {
                    item = items.get(nextIndex);
                    if (item != null && !item.isFolder() && !item.isFileHeader()) {
                        return (BinderFile) item.getSource();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes only the first matching row and does not refresh the view.
     */
    public void remove(BinderFolder folder) {
        for (Iterator<DecoratedFile> iterator = items.iterator(); iterator.hasNext(); ) {
            DecoratedFile item = iterator.next();
            if (item != null && item.isSame(folder)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Removes the row, then detaches it from its section, which may also remove that section's
     * row. The view is not refreshed here.
     */
    public void remove(BinderFile file) {
        DecoratedFile removed = null;
        synchronized (items) {
            for (Iterator<DecoratedFile> iterator = items.iterator(); iterator.hasNext(); ) {
                DecoratedFile item = iterator.next();
                if (item != null && item.isSame(file)) {
                    iterator.remove();
                    removed = item;
                    break;
                }
            }
        }
        detachFromSection(removed);

    }

    /**
     * If this was the section's last file, drops the section from both the map and the list. It
     * then clears the file's link so the row holds no stale section.
     */
    private void detachFromSection(DecoratedFile file) {
        if (file == null) {
            return;
        }
        synchronized (sectionsByDate) {
            DecoratedFile section = file.getFileSection();
            if (section != null) {
                section.removeFileFromSection(file);
                if (!section.hasFilesInSection()) {
                    sectionsByDate.remove(section.getUpdatedTime());
                    synchronized (items) {
                        items.remove(section);
                    }
                }
            }
            file.setFileSection(null);
        }
    }


    /**
     * The height is computed in dp, then multiplied by the screen density, so the value ends up in
     * pixels. For example, a phone at density 2.0 gives 200 × 2.0 = 400 px, and a tablet gives 240
     * × 2.0 = 480 px.
     */
    private void applyItemLayoutParams(Context context, View view) {
        int mItemHeightInDp = 0;
        if (AndroidUtils.isTablet(context)) {
            mItemHeightInDp = 240;
            mItemHeightInDp *= UIDevice.getDensity(context);
        } else {
            mItemHeightInDp = 200;
            mItemHeightInDp *= UIDevice.getDensity(context);
        }
        GridLayoutManager.LayoutParams layoutParams = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeightInDp);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Collections.sort is stable, so rows the comparator treats as equal keep their insertion
     * order.
     */
    public void sort() {
        Collections.sort(items, FILE_COMPARATOR);
        super.notifyDataSetChanged();
    }

    /**
     * Changes the shared static file header, so every adapter's header is affected. It takes
     * effect on the next bind.
     */
    public void showViewModeIcon(boolean show) {
        fileHeader.setViewModeIconVisible(show);
    }

    /**
     * TILE takes every section row out, which leaves the rest in order, so a redraw is enough.
     * LIST appends all sections at the end and then sorts them into place.
     */
    public void setFileViewMode(FileViewMode mode) {
        if (viewMode != mode) {
            viewMode = mode;
            boolean isListMode = false;
            synchronized (sectionsByDate) {
                Collection<DecoratedFile> sections = sectionsByDate.values();
                if (sections != null) {
                    synchronized (items) {
                        for (DecoratedFile section : sections) {
                            if (mode == FileViewMode.TILE) {
                                items.remove(section);
                            } else {
                                isListMode = true;
                                items.add(section);
                            }
                        }
                    }
                }
            }
            if (isListMode) {
                sort();
            } else {
                super.notifyDataSetChanged();
            }
        }
    }


    /**
     * Rebuilds the list from scratch and drops every old section. For a signature-file listing,
     * meaning the first file is a SignatureFile, the folder header and new-folder placeholder are
     * left out. The new-folder placeholder also needs canWrite. The sign-folder row gets its
     * indicator state before it is added. The final sort puts the rows in display order.
     */
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files, boolean bShowSignFolder, boolean isShowSignIndicator, long lastSignModifiedTime) {
        synchronized (items) {
            if (items != null) {
                items.clear();
            }
        }
        synchronized (sectionsByDate) {
            if (sectionsByDate != null) {
                sectionsByDate.clear();
            }
        }
        boolean isSignFile = files != null && !files.isEmpty() && files.get(0) instanceof SignatureFile;
        if (!isSignFile) {
            add(folderHeader);
        }
        if (!isSignFile && canWrite) {
            add(newFolderHolder);
        }
        if (bShowSignFolder) {
            signFolderHolder.setShowSignIndicator(isShowSignIndicator);
            signFolderHolder.setLastSignModifiedTime(lastSignModifiedTime);
            add(signFolderHolder);
        }
        add(fileHeader);
        if (folders != null) {
            for (BinderFolder folder : folders) {
                add(folder);
            }
        }
        if (files != null) {
            for (BinderFile file : files) {
                add(file);
            }
        }
        sort();
    }

    /**
     * TILE shows grid tiles with page-based view types and no sections. LIST shows rows with month
     * sections.
     */
    public enum FileViewMode {
        TILE,
        LIST
    }

    /**
     * Callbacks that the view holders fire for taps, selection, info, upload cancel and signing
     * actions, given by adapter position and item id.
     */
    public interface OnFileItemClickListener {
        void onFileCellClick(View view, int position, long itemId);

        void onViewModeClick(View view, int position, long itemId);

        void onFileCellSelected(View view, int position, long itemId, boolean selected);

        void onFileInfoClick(View view, int adapterPosition, long itemId);

        void onFileUploadCanceled(View view, int adapterPosition, long itemId);

        void signFile(int adapterPosition);

        void declineSignFile(int adapterPosition);
    }

}
