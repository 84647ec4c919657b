package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

/**
 * The gap above a group of cells.
 */
public class UITableHeaderView extends UITableItemView {

    public UITableHeaderView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_header;
    }

    @Override
    protected void initChildViews() {
    }
}
