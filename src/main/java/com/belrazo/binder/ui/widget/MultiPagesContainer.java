/*
 * Frame layout that, once inflated, finds its recycler_pages child, lays it out as a grid whose
 * column count comes from the pages_thumb_grid_columns integer resource, and attaches a
 * MultiPagesAdapter; the page list and the preview click listener are forwarded to that adapter.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.files.MultiPagesAdapter;
import com.belrazo.sdk.R;

import java.util.List;

public class MultiPagesContainer extends FrameLayout {

    private RecyclerView recyclerView;
    private MultiPagesAdapter pagesAdapter;

    public MultiPagesContainer(Context context) {
        super(context);
    }

    public MultiPagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiPagesContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Requires the inflated layout to contain a RecyclerView with the id recycler_pages.
        recyclerView = (RecyclerView) super.findViewById(R.id.recycler_pages);
        GridLayoutManager manager = new GridLayoutManager(getContext(), getContext().getResources().getInteger(R.integer.pages_thumb_grid_columns));
        // Every page occupies a single column, so rows fill left to right without any item
        // spanning.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        pagesAdapter = new MultiPagesAdapter();
        recyclerView.setAdapter(pagesAdapter);
    }

    public void setListItems(List<BinderPage> pages) {
        // The adapter exists only after onFinishInflate, so calls made earlier are dropped rather
        // than stored.
        if (pagesAdapter != null) {
            pagesAdapter.setListItems(pages);
        }
    }

    public void setOnPreviewClickListener(MultiPagesAdapter.OnPreviewClickListener onPreviewClickListener) {
        if (pagesAdapter != null) {
            pagesAdapter.setOnPreviewClickListener(onPreviewClickListener);
        }
    }
}
