package com.belrazo.binder.ui.widget.uitableview.adapter;

import android.content.Context;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.UITableCellItem;
import com.belrazo.binder.ui.widget.uitableview.model.UITableHeaderItem;
import com.belrazo.binder.ui.widget.uitableview.view.AbsUITableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UITableHeaderView;

/**
 * The data of a grouped table: groups, their rows, and the item and view of each header and
 * row. A header's IndexPath has the group as section and -1 as row.
 */
public abstract class UITableViewAdapter<V extends AbsUITableCellView> {

    public abstract int numberOfGroups();

    public abstract int numberOfRows(int section);

    public abstract UITableCellItem cellItemForRow(Context context, IndexPath indexPath);

    public abstract V cellViewForRow(Context context, IndexPath indexPath, UITableCellItem cellItem, V convertView);

    public abstract UITableHeaderItem headerItemForGroup(Context context, IndexPath indexPath);

    public abstract UITableHeaderView headerViewForGroup(Context context, IndexPath indexPath, UITableHeaderItem headerItem,
                                                         UITableHeaderView convertView);

    /**
     * The row's id; by default its row number.
     */
    public int getItemId(IndexPath indexPath) {
        return indexPath.getRow();
    }
}
