package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over groups, each shown as an optional header, its children and an
 * optional footer, one flat list of positions. Subclasses give the counts, the layouts and the
 * binding; the item's type tells which of the three a position is.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_CHILD = 2;

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition, View v);
    }

    protected Context mContext;
    private final List<GroupStructure> structures = new ArrayList<>();
    private boolean dataChanged = true;
    private OnChildClickListener onChildClickListener;
    /** The view type of the position last asked for, kept so onCreateViewHolder can tell the kind apart. */
    private int lastPosition;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                dataChanged = true;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                dataChanged = true;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                dataChanged = true;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                dataChanged = true;
            }
        });
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public int getHeaderViewType(int groupPosition) {
        return TYPE_HEADER;
    }

    public int getFooterViewType(int groupPosition) {
        return TYPE_FOOTER;
    }

    public int getChildViewType(int groupPosition, int childPosition) {
        return TYPE_CHILD;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        onChildClickListener = listener;
    }

    private void structureChanged() {
        structures.clear();
        int groups = getGroupCount();
        for (int i = 0; i < groups; i++) {
            structures.add(new GroupStructure(hasHeader(i), hasFooter(i), getChildrenCount(i)));
        }
        dataChanged = false;
    }

    private List<GroupStructure> getStructures() {
        if (dataChanged) {
            structureChanged();
        }
        return structures;
    }

    private static int countOf(GroupStructure s) {
        return (s.hasHeader() ? 1 : 0) + s.getChildrenCount() + (s.hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (GroupStructure s : getStructures()) {
            count += countOf(s);
        }
        return count;
    }

    /** TYPE_HEADER, TYPE_FOOTER or TYPE_CHILD for a flat position, or -1 past the end. */
    public int judgeType(int position) {
        int start = 0;
        for (GroupStructure s : getStructures()) {
            int count = countOf(s);
            if (position < start + count) {
                if (s.hasHeader() && position == start) {
                    return TYPE_HEADER;
                }
                if (s.hasFooter() && position == start + count - 1) {
                    return TYPE_FOOTER;
                }
                return TYPE_CHILD;
            }
            start += count;
        }
        return -1;
    }

    public int getGroupPositionForPosition(int position) {
        int start = 0;
        List<GroupStructure> list = getStructures();
        for (int i = 0; i < list.size(); i++) {
            start += countOf(list.get(i));
            if (position < start) {
                return i;
            }
        }
        return -1;
    }

    public int getChildPositionForPosition(int groupPosition, int position) {
        List<GroupStructure> list = getStructures();
        if (groupPosition < 0 || groupPosition >= list.size()) {
            return -1;
        }
        int start = 0;
        for (int i = 0; i < groupPosition; i++) {
            start += countOf(list.get(i));
        }
        GroupStructure s = list.get(groupPosition);
        int child = position - start - (s.hasHeader() ? 1 : 0);
        return child >= 0 && child < s.getChildrenCount() ? child : -1;
    }

    @Override
    public int getItemViewType(int position) {
        lastPosition = position;
        int group = getGroupPositionForPosition(position);
        int type = judgeType(position);
        if (type == TYPE_HEADER) {
            return getHeaderViewType(group);
        } else if (type == TYPE_FOOTER) {
            return getFooterViewType(group);
        }
        return getChildViewType(group, getChildPositionForPosition(group, position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int kind = judgeType(lastPosition);
        int layout;
        if (kind == TYPE_HEADER) {
            layout = getHeaderLayout(viewType);
        } else if (kind == TYPE_FOOTER) {
            layout = getFooterLayout(viewType);
        } else {
            layout = getChildLayout(viewType);
        }
        View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        final int group = getGroupPositionForPosition(position);
        int type = judgeType(position);
        if (type == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, group);
        } else if (type == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, group);
        } else {
            final int child = getChildPositionForPosition(group, position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChildClickListener != null) {
                        int pos = holder.getAdapterPosition();
                        int g = getGroupPositionForPosition(pos);
                        onChildClickListener.onChildClick(GroupedRecyclerViewAdapter.this, holder, g,
                                getChildPositionForPosition(g, pos), v);
                    }
                }
            });
            onBindChildViewHolder(holder, group, child);
        }
    }

    /** Everything changed: the groups are counted again and all items rebound. */
    public void changeDataSet() {
        dataChanged = true;
        notifyDataSetChanged();
    }

    /** Groups [groupPosition, groupPosition + count) were added. */
    public void insertRangeGroup(int groupPosition, int count) {
        dataChanged = true;
        int start = 0;
        List<GroupStructure> list = getStructures();
        for (int i = 0; i < groupPosition && i < list.size(); i++) {
            start += countOf(list.get(i));
        }
        int items = 0;
        for (int i = groupPosition; i < groupPosition + count && i < list.size(); i++) {
            items += countOf(list.get(i));
        }
        notifyItemRangeInserted(start, items);
    }
}
