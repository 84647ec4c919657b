/*
 * RecyclerView adapter that shows a binder's folders and files as list rows, each wrapped in a
 * DecoratedFile, with a "Folders" and a "Files" header row. Items arrive either one at a time
 * through the add overloads and remove, which only edit the list, or in bulk through reload, which
 * also sorts with FILE_COMPARATOR and refreshes. A MultiSelector is shared with every view holder;
 * getSelectedItems maps its selected positions back to the underlying BinderFile and BinderFolder
 * objects.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.file.FilesAdapter;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FileViewHolder;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SelectFolderAdapter extends RecyclerView.Adapter<FileViewHolder> {
    public static final int ITEM_VIEW_TYPE_IMAGE = 4;
    public static final int ITEM_VIEW_TYPE_WEB = 5;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 6;
    public static final int ITEM_VIEW_TYPE_GROUP = 7;
    public static final int ITEM_VIEW_TYPE_MEDIA  = 3;
    private List<DecoratedFile> items = new ArrayList<>();
    private MultiSelector multiSelector;
    private FilesAdapter.OnFileItemClickListener itemClickListener;
    /**
     * Common comparator: headers, placeholders and sign folders first, then folders, then files,
     * each ordered by most recently updated.
     */
    public static Comparator<DecoratedFile> FILE_COMPARATOR = new Comparator<DecoratedFile>() {
        // Gives the full order: folder header, placeholders, sign folders, folders, file header,
        // then files. Among folders and among files, newer updated times come first. For example,
        // folders updated at 100 and 200 compare as 1, so the one at 200 sorts first. Files with
        // equal times put file sections ahead of other files.
        private int compareFiles(DecoratedFile left, DecoratedFile right) {

            if (left.isFolderHeader()) {
                return -1;
            }

            if (right.isFolderHeader()) {
                return 1;
            }

            if (left.isPlaceholder()) {
                return right.isPlaceholder() ? 0 : -1;
            }

            if (right.isPlaceholder()) {
                return 1;
            }

            if (left.isSignFolder()) {
                return right.isSignFolder() ? 0 : -1;
            }

            if (right.isSignFolder()) {
                return 1;
            }

            // folders first
            if (left.isFolder()) {
                if (right.isFolder()) {
                    long leftTime = left.getUpdatedTime();
                    long rightTime = right.getUpdatedTime();
                    if (leftTime < rightTime) {
                        return 1;
                    } else if (leftTime > rightTime) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    return -1;
                }
            }

            if (right.isFolder()) {
                return 1;
            }

            // Reached only when neither side is a folder, which places the file header after all
            // folders and before the files.
            if (left.isFileHeader()) {
                return -1;
            }

            if (right.isFileHeader()) {
                return 1;
            }

            long l = left.getUpdatedTime();
            long r = right.getUpdatedTime();

            if (l < r) {
                return 1;
            } else if (l > r) {
                return -1;
            }

            if (left.isFileSection()) {
                return right.isFileSection() ? 0 : -1;
            }

            if (right.isFileSection()) {
                return 1;
            }

            return 0;
        }

        @Override
        public int compare(DecoratedFile lhs, DecoratedFile rhs) {
            return compareFiles(lhs, rhs);
        }
    };
    /**
     * Static, so every adapter instance shares the pair created by the most recent constructor
     * call. Both are built there from localized strings.
     */
    private static DecoratedFile folderHeader;
    private static DecoratedFile fileHeader;
    private static final int ITEM_VIEW_TYPE_FOLDER_HEADER = 1;
    private static final int ITEM_VIEW_TYPE_FOLDER_LIST = 2;
    private static final int ITEM_VIEW_TYPE_FOLDER_TILE = 8;
    private static final int ITEM_VIEW_TYPE_FILE_LIST = 9;

    public SelectFolderAdapter(FilesAdapter.OnFileItemClickListener onFileItemClickListener)
    {
        this.itemClickListener = onFileItemClickListener;
        multiSelector = new MultiSelector();
        folderHeader = DecoratedFile.newFolderHeader(ApplicationDelegate.getString(R.string.Folders));
        fileHeader = DecoratedFile.newFileHeader(ApplicationDelegate.getString(R.string.Files));
    }

    private boolean hasFolders() {
        for (DecoratedFile f : items) {
            if (f == null) {
                continue;
            }
            // Excludes the folder-header entry, so that the header alone does not count as a
            // folder.
            if (f.isFolder() && !f.isFolderHeader()) {
                return true;
            }
        }
        return false;
    }

    public void add(BinderFolder folder) {
        // The contains check keeps the header to one entry. Nothing is sorted or notified here, so
        // callers use sort() to put rows in place and refresh the view.
        if (!items.contains(folderHeader)) {
            items.add(folderHeader);
        }

        items.add(DecoratedFile.wrap(folder));
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    public DecoratedFile getItem(int i) {
        if (items == null) {
            return null;
        }
        return items.get(i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        DecoratedFile file = items.get(position);
        // Only three view types come out of this method: header rows, folder rows, and file rows
        // for everything else.
        if (file.isFolderHeader() || file.isFileHeader()) {
            return ITEM_VIEW_TYPE_FOLDER_HEADER;
        }
        else if(file.isFolder())
        {
            return ITEM_VIEW_TYPE_FOLDER_LIST;
        }
        else
        {
            return ITEM_VIEW_TYPE_FILE_LIST;
        }
    }

    /**
     * Returns a two-element array: index 0 holds the selected files and index 1 holds the selected
     * folders. Positions are indexes into items as currently ordered, so each one is resolved
     * against the present list.
     */
    public List[] getSelectedItems() {
        List<BinderFile> files = new ArrayList<>();
        List<BinderFolder> folders = new ArrayList<>();
        if (multiSelector != null) {
            List<Integer> selectedItems = multiSelector.getSelectedPositions();
            if (selectedItems != null) {
                for (int position : selectedItems) {
                    DecoratedFile selectedItem = items.get(position);
                    if (selectedItem.isFolder()) {
                        folders.add((BinderFolder) selectedItem.getSource());
                    } else {
                        files.add((BinderFile) selectedItem.getSource());
                    }
                }
            }
        }
        return new List[]{files, folders};

    }

    public boolean isHeader(int pos) {
        DecoratedFile file = items.get(pos);
        return file.isFolderHeader() || file.isFileHeader();
    }

    public void reload(List<DecoratedFile> fileList)
    {
        // Null or empty input returns early and leaves the current items and display untouched, so
        // an empty list cannot empty the adapter; clear() does that.
        if(items == null || fileList == null || fileList.isEmpty())
        {
            return;
        }
        items.clear();
        items.addAll(fileList);
        // Sorting here puts the headers in front of their groups no matter what order the caller
        // supplied.
        Collections.sort(items, FILE_COMPARATOR);
        super.notifyDataSetChanged();
    }

    public void remove(BinderFolder folder) {
        for (Iterator<DecoratedFile> iter = items.iterator(); iter.hasNext(); ) {
            DecoratedFile f = iter.next();
            // Matches on identity of the wrapped source and removes only the first match. No
            // notify is issued, so the caller must refresh the view.
            if (f != null && f.getSource() == folder) {
                iter.remove();
                break;
            }
        }

        // Drops the folder header once no real folder rows remain, so that an empty "Folders"
        // section is not shown.
        if (!hasFolders()) {
            items.remove(folderHeader);
        }

    }

    public void setSelectable (boolean selectable) {
        // Acts only on an actual change. Turning selection off clears the selected positions
        // first, and the notify rebinds every holder to the new mode.
        if (multiSelector != null && multiSelector.isSelectable() != selectable) {
            if (!selectable) {
                multiSelector.clearSelections();
            }
            multiSelector.setSelectable(selectable);
            super.notifyDataSetChanged();
        }
    }

    public void sort() {
        Collections.sort(items, FILE_COMPARATOR);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FileViewHolder fileViewHolder, int i) {
        // Always binds in LIST mode. bindHolderToSelector runs after bind, so the row's selection
        // state is applied to freshly bound content.
        fileViewHolder.bind(items.get(i), i, true, FilesAdapter.FileViewMode.LIST);
        fileViewHolder.bindHolderToSelector();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        // Each view type maps to one inflated layout. The thumbnail-style types also get a fixed
        // row height from applyItemLayoutParams.
        switch (viewType) {
            case ITEM_VIEW_TYPE_FOLDER_HEADER:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_file_header, viewGroup, false);
                break;
            case ITEM_VIEW_TYPE_FOLDER_LIST:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_folder_list_view, viewGroup, false);
                break;
            case ITEM_VIEW_TYPE_FILE_LIST:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_file_list_view, viewGroup, false);
                break;
            case ITEM_VIEW_TYPE_FOLDER_TILE:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_folder_tile_view, viewGroup, false);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_image_file, viewGroup, false);
                applyItemLayoutParams(viewGroup.getContext(),view);
                break;
            case ITEM_VIEW_TYPE_WEB:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_web_file, viewGroup, false);
                applyItemLayoutParams(viewGroup.getContext(),view);
                break;
            case ITEM_VIEW_TYPE_WHITEBOARD:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_whiteboard_file, viewGroup, false);
                applyItemLayoutParams(viewGroup.getContext(),view);
                break;
            case ITEM_VIEW_TYPE_GROUP:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_multi_pages_file, viewGroup, false);
                applyItemLayoutParams(viewGroup.getContext(),view);
                break;
            case ITEM_VIEW_TYPE_MEDIA:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_media_file, viewGroup, false);
                applyItemLayoutParams(viewGroup.getContext(),view);
                break;
            default:
                break;
        }
        return new FileViewHolder(view, multiSelector, false, false, itemClickListener);
    }

    private void applyItemLayoutParams(Context context, View view) {
        float scale = UIDevice.getDensity(context);
        // The second element of the thumbnail size array, larger on tablets, is used as a height
        // in density-independent units. It is multiplied by screen density to get pixels: for
        // example, 100 at density 2.0 gives a 200-pixel row.
        float height = AndroidUtils.isTablet(context) ? AppDefs.PAGE_THUMBNAIL_LARGE_SIZE[1] : AppDefs.PAGE_THUMBNAIL_SMALL_SIZE[1];
        GridLayoutManager.LayoutParams rlp = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * scale));
        view.setLayoutParams(rlp);
    }

    public void add(BinderFile file) {
        // Mirrors add(BinderFolder) for the file header: the header is appended at most once and
        // nothing is sorted or notified.
        if (!items.contains(fileHeader)) {
            items.add(fileHeader);
        }

        items.add(DecoratedFile.wrap(file));
    }
}
