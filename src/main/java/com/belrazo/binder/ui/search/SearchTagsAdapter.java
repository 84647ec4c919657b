/*
 * Shows SearchTag items as list rows with an icon and a title, keeping the looked-up child views
 * in a holder stored as the row's tag so bindView can refill a row without searching its views
 * again.
 */
package com.belrazo.binder.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.vo.SearchTag;
import com.belrazo.sdk.R;

public class SearchTagsAdapter extends EnhancedArrayAdapter<SearchTag> {

    public SearchTagsAdapter(Context context) {
        super(context);

    }
    /**
     * Returns the tag's own id instead of the position, so an item click listener receives that
     * id, for example 0 for a tag built with id 0.
     */
    @Override
    public long getItemId(int position) {
        SearchTag tag = getItem(position);
        return tag.getId();
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int orientation) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_search_tag, null);

        SearchTagViewHolder holder = new SearchTagViewHolder();
        holder.icon = (ImageView) view.findViewById(R.id.avatar);
        holder.title = (TextView) view.findViewById(R.id.tv_title);
        holder.subtitle = (TextView) view.findViewById(R.id.tv_subtitle);

        // bindView reads this holder back by casting the tag, so every row passed to bindView must
        // come from newView.
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        SearchTag tag = getItem(position);
        SearchTagViewHolder holder = (SearchTagViewHolder)view.getTag();

        holder.icon.setImageResource(tag.getIconResId());
        holder.title.setText(tag.getTitle());
    }

    private class SearchTagViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
    }

}
