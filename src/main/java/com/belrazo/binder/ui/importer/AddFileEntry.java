/*
 * Holds one menu entry for adding a file: a fixed id, plus an icon resource, a label and a click
 * listener that can all be replaced after construction.
 */
package com.belrazo.binder.ui.importer;

import android.view.View;

public final class AddFileEntry {

    /**
     * Final, so an entry keeps its id for its whole life while its other fields can change.
     */
    private final int entryId;

    private int iconResId;
    private String label;
    private View.OnClickListener onClickListener;

    /**
     * Entries built outside the package all get ENTRY_ID_CUSTOMIZATION (22); only package code can
     * give a built-in id through the other constructor.
     */
    public AddFileEntry(String label, int iconResId, View.OnClickListener onClickListener) {
        this(AddFileManager.ENTRY_ID_CUSTOMIZATION, label, iconResId, onClickListener);
    }

    AddFileEntry(int entryId, String label, int iconResId, View.OnClickListener onClickListener) {
        this.entryId = entryId;
        this.label = label;
        this.iconResId = iconResId;
        this.onClickListener = onClickListener;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getId() {
        return entryId;
    }

    public String getLabel() {
        return label;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
