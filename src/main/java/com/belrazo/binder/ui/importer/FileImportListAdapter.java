/*
 * Binds an array of AddFileEntry items to FileImportViewHolder rows, setting each row's icon,
 * label and click listener. Cloud storage entries get view type 1 and a layout without a colour
 * filter; all others get type 0.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.sdk.R;

class FileImportListAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Starts empty so getItemCount is 0 before setEntries. setEntries keeps the array reference,
     * and the caller must notify the adapter afterwards.
     */
    private AddFileEntry[] entries = new AddFileEntry[0];

    public FileImportListAdapter(final Context context) {
        this.context = context;
    }

    public void setEntries(final AddFileEntry[] entries) {
        this.entries = entries;
    }

    @Override
    public int getItemCount() {
        return entries.length;
    }

    @Override
    public int getItemViewType(final int position) {
        // type of the view depends on whether color filter should be applied to the image
        // or not
        final AddFileEntry entry = entries[position];
        // The type is chosen only from the entry id, via AddFileManager.isCloudStorageEntry.
        if (!AddFileManager.isCloudStorageEntry(entry.getId())) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindItemView((FileImportViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The type comes from getItemViewType, so any non-zero value selects the second layout.
     */
    public FileImportViewHolder createItemViewHolder(final ViewGroup parent,
            final int viewType) {
        View view;
        // cloud storage entries use the layout without color filter
        if (viewType == 0) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_file_import_recycleview_cell, parent, false);
        } else {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_file_import_recycleview_cell_no_colorfilter, parent, false);
        }
        return new FileImportViewHolder(view);
    }

    public void bindItemView(final FileImportViewHolder holder, final int position) {
        AddFileEntry addFileEntry = entries[position];
        holder.icon.setImageResource(addFileEntry.getIconResId());
        holder.label.setText(addFileEntry.getLabel());
        // Replaces the recycled row's listener on each bind, so a reused holder never keeps the
        // previous entry's click handler.
        holder.itemView.setOnClickListener(addFileEntry.getOnClickListener());
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
