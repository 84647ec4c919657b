/*
 * RecyclerView that tells context-menu handlers which row was pressed. showContextMenuForChild
 * records the pressed child's adapter position and item id before delegating, and
 * getContextMenuInfo returns that record, so handlers read a RecyclerViewContextMenuInfo.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ContextMenuRecyclerView extends RecyclerView {
    /**
     * Null until the first menu is shown; afterwards it holds the record from the latest request.
     */
    private RecyclerViewContextMenuInfo contextMenuInfo;

    public ContextMenuRecyclerView(Context context) {
        super(context);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return contextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View view) {
        final int position = getChildPosition(view);
        // A negative position means the view has no adapter position, and then no menu is shown.
        if (0 <= position) {
            // Adapter.getItemId returns NO_ID unless the adapter overrides it.
            final long id = getAdapter().getItemId(position);
            contextMenuInfo = new RecyclerViewContextMenuInfo(position, id);
            return super.showContextMenuForChild(view);
        }
        return false;
    }

    public static class RecyclerViewContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public RecyclerViewContextMenuInfo(final int position, final long id) {
            this.position = position;
            this.id = id;
        }

        final public int position;
        final public long id;
    }
}
