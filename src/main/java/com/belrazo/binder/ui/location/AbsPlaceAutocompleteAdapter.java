/*
 * Backs an autocomplete list with place suggestions that getAutocomplete finds for the typed text.
 * The Filter runs getAutocomplete on a worker thread in performFiltering. publishResults then
 * stores the list in mResultList, which getCount and getItem read. In this class getAutocomplete
 * returns null, so each pass ends with no results unless a subclass overrides it.
 */
package com.belrazo.binder.ui.location;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public class AbsPlaceAutocompleteAdapter
        extends ArrayAdapter<AbsPlaceAutocompleteAdapter.PlaceAutocomplete> implements Filterable {
    private static final String TAG = AbsPlaceAutocompleteAdapter.class.getSimpleName();

    public ArrayList<PlaceAutocomplete> mResultList;
    public String region = "";

    public AbsPlaceAutocompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public int getCount() {
        // No results yet, or the last lookup returned none
        return mResultList == null ? 0 : mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        // Expects a published result list, with position below getCount.
        return mResultList.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint, or a null list from getAutocomplete, leaves values null and
                // count zero.
                if (constraint != null) {
                    ArrayList<PlaceAutocomplete> resultList = getAutocomplete(constraint);
                    if (resultList != null) {
                        filterResults.values = resultList;
                        filterResults.count = resultList.size();
                    }
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is replaced only for a non-null constraint. An empty lookup stores
                // null, which getCount reports as zero.
                if (constraint != null && results != null) {
                    mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                }
                // With no results the adapter signals invalidation instead of a data change.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence key) {
        return null;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing adapter. toString returns the
     * description, which ArrayAdapter's default row view shows as text. Latitude and longitude
     * stay 0.0 unless set.
     */
    public class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;
        public double latitude;
        public double longitude;

        @Override
        public String toString() {
            return description.toString();
        }

        public PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        public PlaceAutocomplete() {

        }
    }
}
