package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over the rows of a Cursor: each row is bound by bindView, and a new
 * cursor is swapped in when the data is loaded again.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Cursor cursor;
    private int idColumn = -1;
    /** Set once the cursor is closed, so that no row is read from it. */
    private boolean closed;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        swapCursor(cursor);
    }

    public abstract void bindView(VH holder, Cursor cursor, int position);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (cursor != null && !closed && cursor.moveToPosition(position)) {
            bindView(holder, cursor, position);
        }
    }

    @Override
    public int getItemCount() {
        if (cursor == null || cursor.isClosed()) {
            closed = true;
            return 0;
        }
        return cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        if (idColumn >= 0 && cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            return cursor.getLong(idColumn);
        }
        return RecyclerView.NO_ID;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /** Shows the rows of the new cursor and hands back the old one, which is not closed. */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }
        Cursor old = cursor;
        cursor = newCursor;
        idColumn = newCursor == null ? -1 : newCursor.getColumnIndex("_id");
        closed = newCursor == null;
        notifyDataSetChanged();
        return old;
    }
}
