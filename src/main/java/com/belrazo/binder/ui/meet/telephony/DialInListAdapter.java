/*
 * Lists call-in numbers by location and marks with a check image the entry matching the location
 * and number given at construction. newView inflates a row and keeps its views in a ViewHolder set
 * as the row's tag; bindView reads that tag to fill the row for each position.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.sdk.R;

public class DialInListAdapter extends EnhancedArrayAdapter<MxSession.PhoneNumberInfo> {

    /**
     * Fixed at construction and never changed in this class, so a new selection needs a new
     * adapter.
     */
    private String selectedLocation;
    private String selectedNumber;

    public DialInListAdapter(Context context, String location, String number) {
        super(context);
        selectedLocation = location;
        selectedNumber = number;
    }

    @Override
    protected void bindView(View v, Context context, int position) {
        MxSession.PhoneNumberInfo info = getItem(position);
        // Assumes every view passed here came from newView, which sets the holder tag.
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.bind(info);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dial_in_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.locationView = (TextView) v.findViewById(R.id.tv_location);
        holder.selectImage = (ImageView) v.findViewById(R.id.iv_select);
        v.setTag(holder);
        return v;
    }

    private class ViewHolder {
        public TextView locationView;
        public ImageView selectImage;

        public void bind(MxSession.PhoneNumberInfo info) {
            locationView.setText(info.location);
            // Both location and number must match; TextUtils.equals treats two nulls as equal, so
            // an entry with null fields matches a null selection.
            selectImage.setVisibility(TextUtils.equals(info.location, selectedLocation)
                    && TextUtils.equals(info.number, selectedNumber) ? View.VISIBLE : View.GONE);
        }
    }
}
