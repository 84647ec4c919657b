package com.belrazo.binder.ui.widget.uitableview.model;

/**
 * The place of a row in a grouped table: its group (section) and its row within the group.
 */
public class IndexPath {
    private final int section;
    private final int row;

    public IndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }

    public int getSection() {
        return section;
    }

    public int getRow() {
        return row;
    }
}
