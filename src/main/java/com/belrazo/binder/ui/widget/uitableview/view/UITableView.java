package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.UITableCellItem;

/**
 * A grouped list: each group of the UITableViewAdapter is shown as its header followed by its
 * rows. A click on a row goes to the OnCellClickListener with the row's IndexPath.
 */
public class UITableView extends ListView {

    private UITableViewAdapter tableAdapter;
    private OnCellClickListener onCellClickListener;
    private final FlatAdapter flatAdapter = new FlatAdapter();

    public UITableView(Context context) {
        super(context);
    }

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(UITableViewAdapter adapter) {
        tableAdapter = adapter;
        super.setAdapter(flatAdapter);
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        onCellClickListener = listener;
    }

    public void notifyDataSetChanged() {
        flatAdapter.notifyDataSetChanged();
    }

    /**
     * The IndexPath of a list position; row -1 stands for a group's header.
     */
    IndexPath indexPathAt(int position) {
        int groups = tableAdapter.numberOfGroups();
        for (int section = 0; section < groups; section++) {
            if (position == 0) {
                return new IndexPath(section, -1);
            }
            position--;
            int rows = tableAdapter.numberOfRows(section);
            if (position < rows) {
                return new IndexPath(section, position);
            }
            position -= rows;
        }
        return null;
    }

    private class FlatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (tableAdapter == null) {
                return 0;
            }
            int count = 0;
            for (int section = 0; section < tableAdapter.numberOfGroups(); section++) {
                count += 1 + tableAdapter.numberOfRows(section);
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return indexPathAt(position);
        }

        @Override
        public long getItemId(int position) {
            IndexPath path = indexPathAt(position);
            return path.getRow() < 0 ? -1 : tableAdapter.getItemId(path);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return indexPathAt(position).getRow() < 0 ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return indexPathAt(position).getRow() >= 0;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final IndexPath path = indexPathAt(position);
            Context context = parent.getContext();
            if (path.getRow() < 0) {
                UITableHeaderView header = tableAdapter.headerViewForGroup(context, path,
                        tableAdapter.headerItemForGroup(context, path), (UITableHeaderView) convertView);
                header.setIndexPath(path);
                return header;
            }
            UITableCellItem item = tableAdapter.cellItemForRow(context, path);
            AbsUITableCellView cell = tableAdapter.cellViewForRow(context, path, item, (AbsUITableCellView) convertView);
            cell.setIndexPath(path);
            cell.setOnCellClickListener(new OnCellClickListener() {
                @Override
                public void onCellClick(View view, IndexPath indexPath) {
                    if (onCellClickListener != null && view.isEnabled()) {
                        onCellClickListener.onCellClick(view, indexPath);
                    }
                }
            });
            return cell;
        }
    }
}
