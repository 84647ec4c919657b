/*
 * Binds RepeatFragment.Item rows for the weekday list. newView inflates layout_weekly and stores
 * its title and check-image views in a ViewHolder tag; bindView reads that tag to set the weekday
 * name and shows the image only for selected items.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.sdk.R;

public class WeeklyAdapter extends FilterableArrayAdapter<RepeatFragment.Item> {
    public WeeklyAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, final Context context, final int position) {
        RepeatFragment.Item item = getItem(position);
        // bindView depends on the view coming from newView, because the holder is read back from
        // its tag.
        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setText(item.title);
        holder.selectIv.setVisibility(item.isSelect ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder();
        View view = View.inflate(parent.getContext(), R.layout.layout_weekly, null);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.selectIv = (ImageView) view.findViewById(R.id.select_iv);
        view.setTag(holder);
        return view;
    }

    public static class ViewHolder {
        public TextView title;
        public ImageView selectIv;
    }
}
