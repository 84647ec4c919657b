package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;

import com.belrazo.binder.ui.location.AbsPlaceAutocompleteAdapter;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.SearchResultObject;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Place suggestions for the text typed in the map's search box: a keyword search in the region
 * (city) of the map, waited for on the filter's worker thread.
 */
public class PlaceAutocompleteAdapter extends AbsPlaceAutocompleteAdapter {
    private static final long TIMEOUT_SECONDS = 10;

    private final TencentSearch search;

    public PlaceAutocompleteAdapter(Context context, int resource) {
        super(context, resource);
        search = new TencentSearch(context);
    }

    @Override
    public ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence key) {
        final ArrayList<PlaceAutocomplete> results = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        SearchParam param = new SearchParam().keyword(key.toString())
                .boundary(new SearchParam.Region().poi(region).autoExtend(true))
                .page_index(1)
                .page_size(10);
        search.search(param, new HttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseObject result) {
                SearchResultObject found = (SearchResultObject) result;
                if (found != null && found.data != null) {
                    for (SearchResultObject.SearchResultData data : found.data) {
                        PlaceAutocomplete place = new PlaceAutocomplete(data.title,
                                data.address != null ? data.title + ", " + data.address : data.title);
                        place.latitude = data.location.lat;
                        place.longitude = data.location.lng;
                        results.add(place);
                    }
                }
                done.countDown();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String message, Throwable error) {
                done.countDown();
            }
        });
        try {
            done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return results;
    }
}
