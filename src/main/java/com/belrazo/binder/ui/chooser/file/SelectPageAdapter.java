/*
 * Feeds a RecyclerView grid with a binder's folders and files wrapped as DecoratedFile items, plus
 * a "Folders" and a "Files" header item, each added the first time an entry of its kind is added.
 * Callers clear, add entries, then sort, which reorders with FilesAdapter.FILE_COMPARATOR and
 * refreshes the whole list. Each item's view type picks a layout: a header, a small folder tile,
 * or a screen-sized grid cell chosen by the type of the file's first page. Stable ids come from
 * the headers' fixed ids and the entities' sequence numbers, and every holder shares one
 * non-selectable MultiSelector and the two click listeners.
 */
package com.belrazo.binder.ui.chooser.file;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectPageAdapter extends RecyclerView.Adapter<PageSelectViewHolder> {

    /**
     * Fixed ids of the two header items, returned by getItemId.
     */
    public static final int ITEM_ID_FOLDERS = 1;
    public static final int ITEM_ID_FILES = 2;
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public static final int ITEM_VIEW_TYPE_MEDIA = 1;
    public static final int ITEM_VIEW_TYPE_IMAGE = 2;
    public static final int ITEM_VIEW_TYPE_WEB = 3;
    public static final int ITEM_VIEW_TYPE_FOLDER_SMALL = 6;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 4;
    public static final int ITEM_VIEW_TYPE_HEADER = 5;
    /**
     * Static, yet reassigned by every constructor, so all adapters share the header instances of
     * the most recently built one; add and onBindViewHolder look these instances up in items.
     */
    private static DecoratedFile folderHeader;
    private static DecoratedFile fileHeader;
    private List<DecoratedFile> items = new ArrayList<>();
    private MultiSelector selector;
    private final OnPreviewClickListener previewClickListener;
    private final FilesAdapter.OnFileItemClickListener fileItemClickListener;

    public SelectPageAdapter(OnPreviewClickListener previewClickListener, FilesAdapter.OnFileItemClickListener fileItemClickListener) {
        this.selector = new MultiSelector();
        // Selection is switched off on the selector that every holder shares.
        this.selector.setSelectable(false);
        this.previewClickListener = previewClickListener;
        this.fileItemClickListener = fileItemClickListener;
        this.folderHeader = DecoratedFile.newFolderHeader(ApplicationDelegate.getString(R.string.Folders));
        this.fileHeader = DecoratedFile.newFileHeader(ApplicationDelegate.getString(R.string.Files));
        // Stable ids let RecyclerView keep item identity across notifyDataSetChanged; getItemId
        // supplies them.
        super.setHasStableIds(true);
    }

    private int getFileViewType(BinderFile file) {
        // The image layout is the default when the file has no first page or its page type is not
        // listed below.
        int viewType = 2;
        BinderPage firstPage = file.getFirstPage();
        if (firstPage == null) {
            viewType = 2;
        } else {
            // Maps the type of the file's first page to an item view type
            int pageType = firstPage.getType();
            switch (pageType) {
                // Page type 0 gives the whiteboard layout (4), 20 and 60 the web layout (3), and
                // 30, 40 and 70 the media layout (1); any other type keeps the image layout (2).
                case 0:
                    viewType = 4;
                    break;
                case 20:
                case 60:
                    viewType = 3;
                    break;
                case 30:
                case 40:
                case 70:
                    viewType = 1;
                    break;
                default:
                    break;
            }
        }
        return viewType;
    }

    public void add(BinderFolder folder) {
        // The header goes in once per kind, ahead of the first entry of that kind in insertion
        // order; sort may move it afterwards.
        if (!items.contains(folderHeader)) {
            items.add(folderHeader);
        }
        items.add(DecoratedFile.wrap(folder));
    }

    public void add(BinderFile file) {
        if (!items.contains(fileHeader)) {
            items.add(fileHeader);
        }
        items.add(DecoratedFile.wrap(file));
    }

    public void clear() {
        // Removes the headers too, so the next add of each kind inserts its header again.
        if (items != null) {
            items.clear();
        }
    }

    public DecoratedFile getItem(int p) {
        // Out-of-range positions return null instead of throwing, and callers such as
        // onFileCellClick check for it.
        if (items != null && p >= 0 && p < items.size()) {
            return items.get(p);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public long getItemId(int position) {
        if (items == null) {
            return super.getItemId(position);
        }

        // Headers get ids 1 and 2, entities their sequence number, and a source of any other type
        // falls back to the base id.
        DecoratedFile decoratedFile = items.get(position);
        if (decoratedFile.isFolderHeader()) {
            return ITEM_ID_FOLDERS;
        }
        if (decoratedFile.isFileHeader()) {
            return ITEM_ID_FILES;
        }
        EntityBase source = decoratedFile.getSource();
        if (source instanceof BinderFolder) {
            return ((BinderFolder) source).getSequence();
        } else if (source instanceof BinderFile) {
            return ((BinderFile) source).getSequence();
        } else if (source instanceof BinderPage) {
            return ((BinderPage) source).getSequence();
        }
        return super.getItemId(position);
    }

    public int getItemViewType(int position) {
        // A null item is shown with the image layout.
        DecoratedFile decoratedFile = items.get(position);
        if (decoratedFile == null) {
            return ITEM_VIEW_TYPE_IMAGE;
        }
        if (decoratedFile.isFolderHeader() || decoratedFile.isFileHeader()) {
            return ITEM_VIEW_TYPE_HEADER;
        }
        if (decoratedFile.isFolder()) {
            return ITEM_VIEW_TYPE_FOLDER_SMALL;
        }
        EntityBase source = decoratedFile.getSource();
        if (source instanceof BinderFile) {
            return getFileViewType((BinderFile) source);
        }
        return ITEM_VIEW_TYPE_IMAGE;
    }

    public boolean isHeader(int position) {
        // Used by the fragment's span lookup to stretch headers across the whole row.
        DecoratedFile decoratedFile = items.get(position);
        return decoratedFile.isFolderHeader() || decoratedFile.isFileHeader();
    }

    public void sort() {
        // Headers are sorted along with the entries, so where they end up depends on how
        // FILE_COMPARATOR orders them.
        Collections.sort(items, FilesAdapter.FILE_COMPARATOR);
        super.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PageSelectViewHolder pageSelectViewHolder, int position) {
        DecoratedFile pageThumbModel = items.get(position);
        pageSelectViewHolder.bind(pageThumbModel);
        if (!pageThumbModel.isFolder()) {
            // Page numbers count from the Files header: with the header at index 3, the item at
            // index 4 gets number 1. Folders skip this, and with no Files header no number is set.
            int filePos = items.indexOf(fileHeader);
            if (filePos != -1) {
                pageSelectViewHolder.setPageNumber(position - filePos);
            }
        }
        // Hooks the holder to the shared selector after its data is bound.
        pageSelectViewHolder.bindHolderToSelector();
    }

    @Override
    public PageSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case ITEM_VIEW_TYPE_MEDIA:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_media, parent, false);
                // Grid cells get an explicit size; folder tiles and headers keep the size from
                // their layout file.
                setItemLayoutParams(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_image, parent, false);
                setItemLayoutParams(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_WHITEBOARD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_whiteboard, parent, false);
                setItemLayoutParams(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_WEB:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_web, parent, false);
                setItemLayoutParams(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_FOLDER_SMALL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
            case ITEM_VIEW_TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_header, parent, false);
                break;
            default:
                // An unknown view type leaves view null, and that null goes to the holder.
                break;
        }
        return new PageSelectViewHolder(view, selector, previewClickListener, fileItemClickListener);
    }

    private void setItemLayoutParams(Context ctx, View view) {
        int width;
        int height;

        if (AndroidUtils.isTablet(ctx)) {
            // Tablets use a fixed 196 by 233 pixel cell.
            width = 196;
            height = 233;
        } else {
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            // Phones fit two cells across the screen less 40 pixels: a 1080 pixel width gives
            // (1080 - 40) / 2 = 520 wide and 520 * 1.1887755 = 618.16, cut to 618 high; the factor
            // equals 233 / 196, the tablet proportions.
            width = (metrics.widthPixels - 40) / 2;
            height = (int) (width * 1.1887755F);
        }
        GridLayoutManager.LayoutParams lp = new GridLayoutManager.LayoutParams(width, height);
        view.setLayoutParams(lp);
    }

    /**
     * Implemented by the fragment, which ends the chooser with the clicked item's thumbnail.
     */
    public interface OnPreviewClickListener {
        public void onPreviewClick(DecoratedFile file);
    }
}
