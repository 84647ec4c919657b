package com.belrazo.binder.ui.files;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.util.MXImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Thumbnails of a file's pages in a grid. A tap previews a page; a long press selects or
 * unselects it, and a selected page is shown dimmed.
 */
public class MultiPagesAdapter extends RecyclerView.Adapter<MultiPagesAdapter.PageHolder> {

    public interface OnPreviewClickListener {
        void onPreviewClick(BinderPage page);

        void onPreviewSelected(BinderPage page, boolean isSelected);
    }

    private final List<BinderPage> pages = new ArrayList<>();
    private final Set<BinderPage> selected = new HashSet<>();
    private OnPreviewClickListener listener;

    public void setListItems(List<BinderPage> items) {
        pages.clear();
        selected.clear();
        if (items != null) {
            pages.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setOnPreviewClickListener(OnPreviewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        view.setAdjustViewBounds(true);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        final BinderPage page = pages.get(position);
        final ImageView view = (ImageView) holder.itemView;
        MXImageLoader.loadPageThumbnail(page, view);
        view.setAlpha(selected.contains(page) ? 0.5f : 1f);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPreviewClick(page);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean isSelected = !selected.remove(page);
                if (isSelected) {
                    selected.add(page);
                }
                view.setAlpha(isSelected ? 0.5f : 1f);
                if (listener != null) {
                    listener.onPreviewSelected(page, isSelected);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        PageHolder(View itemView) {
            super(itemView);
        }
    }
}
