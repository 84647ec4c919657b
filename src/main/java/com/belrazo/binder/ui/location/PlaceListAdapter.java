/*
 * Shows places as list rows. newView inflates a row and stores a ViewHolder on it as its tag, and
 * bindView reads that tag back to fill the row from the place at its position. The fragment uses
 * two instances, one for nearby places and one for search results, and moves selectPosition on
 * taps and resets.
 */
package com.belrazo.binder.ui.location;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.sdk.R;

public class PlaceListAdapter extends EnhancedArrayAdapter<MXPlace> {
    /**
     * Row index of the chosen place. The fragment writes it directly and resets it to 0 when the
     * list changes.
     */
    public int selectPosition;

    public PlaceListAdapter(Context context) {
        super(context);
        this.selectPosition = 0;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // Each row carries the holder set in newView, so no view lookups are repeated when
        // binding.
        PlaceListAdapter.ViewHolder holder = (PlaceListAdapter.ViewHolder) view.getTag();
        holder.bind(context, this.getItem(position), position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's layout params are not taken from the list.
        View view = LayoutInflater.from(context).inflate(R.layout.map_place_list_item, null);
        view.setTag(new PlaceListAdapter.ViewHolder(view));
        return view;
    }

    public class ViewHolder {
        public TextView addressTv;
        public ImageView selectIv;
        public Space space;
        public TextView titleTv;

        public ViewHolder(View view) {
            this.titleTv = (TextView) view.findViewById(R.id.map_title);
            this.addressTv = (TextView) view.findViewById(R.id.map_address);
            this.selectIv = (ImageView) view.findViewById(R.id.map_select_iv);
            this.space = (Space) view.findViewById(R.id.map_space);
        }

        /**
         * Three cases: no title and no address shows the localized Location word in brackets; an
         * address alone moves into the title line; otherwise the title and address show on
         * separate lines with the spacer visible. For example, title null with address "Main St"
         * shows "Main St" in the title line and hides the address line.
         */
        public void bind(Context context, MXPlace place, int position) {
            String title = place.getTitle();
            String address = place.getAddress();
            if(TextUtils.isEmpty(title) && TextUtils.isEmpty(address)) {
                String current_location = "[" + context.getString(R.string.Location) + "]";
                this.titleTv.setText(current_location);
                this.space.setVisibility(View.GONE);
                this.addressTv.setVisibility(View.GONE);
            }
            else if(TextUtils.isEmpty(title) && !TextUtils.isEmpty(address)) {
                this.titleTv.setText(address);
                this.space.setVisibility(View.GONE);
                this.addressTv.setVisibility(View.GONE);
            }
            else {
                this.titleTv.setText(title);
                this.addressTv.setText(address);
                this.space.setVisibility(View.VISIBLE);
                this.addressTv.setVisibility(View.VISIBLE);
            }

            if(position == PlaceListAdapter.this.selectPosition) {
                this.selectIv.setVisibility(View.INVISIBLE);
            }
            else {
                this.selectIv.setVisibility(View.INVISIBLE);
            }
        }
    }
}
