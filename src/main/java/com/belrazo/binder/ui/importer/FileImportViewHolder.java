/*
 * Holds one row's label text view and icon image view, looked up once when the holder is created
 * so each bind only sets their contents.
 */
package com.belrazo.binder.ui.importer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.sdk.R;

public class FileImportViewHolder extends RecyclerView.ViewHolder {
    final TextView label;
    final ImageView icon;

    public FileImportViewHolder(final View itemView) {
        super(itemView);
        label = (TextView) itemView.findViewById(R.id.item_text);
        icon = (ImageView) itemView.findViewById(R.id.item_icon);
    }

}
