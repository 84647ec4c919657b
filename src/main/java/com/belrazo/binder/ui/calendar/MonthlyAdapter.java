/*
 * Shows RepeatFragment items as square tiles whose side length is given to the constructor.
 * Selected items get the organization's branding colour with white text; the others get a white
 * background with black text.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

public class MonthlyAdapter extends FilterableArrayAdapter<RepeatFragment.Item> {

    /**
     * Width is used for both sides, so every tile is square. Field initializers run before this
     * body, so the declared zeros do not overwrite these values.
     */
    public MonthlyAdapter(Context context,int width) {
        super(context);
        itemWidth = width;
        itemHeight = width;
    }

    private int itemWidth = 0;
    private int itemHeight = 0;

    @Override
    protected void bindView(View view, Context context, int position) {
        RepeatFragment.Item item = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setText(item.title);
        if (item.isSelect) {
            holder.title.setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.title.setBackgroundResource(R.color.white);
            holder.title.setTextColor(context.getResources().getColor(R.color.color_black));
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder();
        View view = View.inflate(parent.getContext(), R.layout.layout_monthly, null);
        holder.title = (TextView) view.findViewById(R.id.title);
        view.setTag(holder);
        // The size is fixed on the title view at creation, so a recycled view keeps it.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        holder.title.setLayoutParams(linearParams);
        return view;
    }

    public static class ViewHolder {
        public TextView title;
    }
}
