/*
 * Lists CellMenuRowItem entries whose getType() value picks the row shape: top, bottom, normal,
 * standalone or header. Each shape is built by a static factory of CellMenuRowAdapter. newView
 * switches on that type to create a view. bindView either fills the header title or passes the
 * view's Holder tag and the item to CellMenuRowAdapter.bindView. The dialogView flag, set through
 * showDialogView, is passed along on every bind of a row that is not a header.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.FilterableArrayAdapter;

public class CellMenuPreferenceAdapter extends FilterableArrayAdapter<CellMenuRowItem> {

    /**
     * Values that items return from getType; VIEW_TYPE_NULL and VIEW_TYPE_CUSTOMIZE have no case
     * in newView, so they fall to the default normal row.
     */
    public static final int VIEW_TYPE_BOTTOM = 1;
    public static final int VIEW_TYPE_HEADER = 3;
    public static final int VIEW_TYPE_NORMAL = 2;
    public static final int VIEW_TYPE_NULL = -1;
    public static final int VIEW_TYPE_STANDALONE = 4;
    public static final int VIEW_TYPE_TOP = 0;
    public static final int VIEW_TYPE_CUSTOMIZE = 5;

    private boolean dialogView = false;

    public CellMenuPreferenceAdapter(Context context) {
        super(context);
    }

    private View createBottomView(Context context, CellMenuRowItem item) {
        return CellMenuRowAdapter.newBottomView(context);
    }

    /**
     * A decorated item gets the padded newView row; any other item gets newOriginalView, which has
     * zero padding and no inner background.
     */
    private View createRowView(Context context, CellMenuRowItem item) {
        return item.isDecorated() ? CellMenuRowAdapter.newView(context)
                : CellMenuRowAdapter.newOriginalView(context);
    }

    private View createTopView(Context context, CellMenuRowItem item) {
        return CellMenuRowAdapter.newTopView(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // Header rows have no Holder tag, so they take a separate bind path.
        if (getItemViewType(position) != VIEW_TYPE_HEADER) {
            CellMenuRowAdapter.bindView(view, (CellMenuRowAdapter.Holder) view.getTag(),
                    getItem(position), dialogView);
        } else {
            CellMenuRowAdapter.binderHeaderView(view, getItem(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the item, so each item's getType must stay within 0 to
        // 5, the range that getViewTypeCount declares.
        return getItem(position).getType();
    }

    /**
     * Protected, unlike the private factories, so a subclass can override it and supply its own
     * standalone row.
     */
    protected View getStandaloneView(Context context, CellMenuRowItem item) {
        return CellMenuRowAdapter.newStandaloneView(context);
    }

    /**
     * Returns 6, covering the types used from 0 to 5, so a VIEW_TYPE_CUSTOMIZE item is in
     * range for the list's recycler.
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_CUSTOMIZE + 1;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View view;
        // Switches on the item's own type through getItemViewType rather than on the viewType
        // argument.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_NORMAL:
                view = createRowView(context, getItem(position));
                break;
            case VIEW_TYPE_TOP:
                view = createTopView(context, getItem(position));
                break;
            case VIEW_TYPE_BOTTOM:
                view = createBottomView(context, getItem(position));
                break;
            case VIEW_TYPE_HEADER:
                view = CellMenuRowAdapter.newHeaderView(context);
                break;
            case VIEW_TYPE_STANDALONE:
                view = getStandaloneView(context, getItem(position));
                break;
            // Any type without its own case, such as -1 or 5, is built as a normal row by the
            // decorated-or-original rule.
            default:
                view = createRowView(context, getItem(position));
                break;
        }
        return view;
    }

    /**
     * The flag is read only at bind time, so rows already bound keep the old mode until the list
     * rebinds them.
     */
    public void showDialogView(boolean toSet) {
        dialogView = toSet;
    }
}
