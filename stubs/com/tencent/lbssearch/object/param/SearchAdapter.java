/*
 * Part of the Tencent LBS search stand-in (see TencentSearch): turns a request into Geocoder calls
 * and the Geocoder's addresses into the SDK's result objects.
 */
package com.tencent.lbssearch.object.param;

import android.location.Address;
import android.location.Geocoder;

import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchAdapter {
    private static final double METRES_PER_DEGREE = 111320.0;

    private SearchAdapter() {
    }

    private static String line(Address a) {
        return a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
    }

    public static Geo2AddressResultObject toAddressResult(Geocoder geocoder, Geo2AddressParam param) throws IOException {
        Geo2AddressResultObject out = new Geo2AddressResultObject();
        List<Address> list = geocoder.getFromLocation(param.location.lat, param.location.lng, 1);
        if (list != null && !list.isEmpty()) {
            Address a = list.get(0);
            out.result = new Geo2AddressResultObject.ReverseAddressResult();
            out.result.address = line(a);
            out.result.ad_info.city = a.getLocality();
        }
        return out;
    }

    public static SearchResultObject toSearchResult(Geocoder geocoder, SearchParam param) throws IOException {
        int wanted = param.pageIndex * param.pageSize;
        List<Address> list;
        if (param.boundary instanceof SearchParam.Nearby) {
            SearchParam.Nearby nearby = (SearchParam.Nearby) param.boundary;
            double dLat = nearby.r / METRES_PER_DEGREE;
            double dLng = nearby.r / (METRES_PER_DEGREE * Math.max(0.01, Math.cos(Math.toRadians(nearby.point.lat))));
            list = geocoder.getFromLocationName(param.keyword, wanted, nearby.point.lat - dLat, nearby.point.lng - dLng,
                    nearby.point.lat + dLat, nearby.point.lng + dLng);
        } else {
            SearchParam.Region region = (SearchParam.Region) param.boundary;
            String name = region != null && region.poi != null && !region.poi.isEmpty()
                    ? param.keyword + ", " + region.poi : param.keyword;
            list = geocoder.getFromLocationName(name, wanted);
            if ((list == null || list.isEmpty()) && region != null && region.autoExtend && !name.equals(param.keyword)) {
                list = geocoder.getFromLocationName(param.keyword, wanted);
            }
        }
        SearchResultObject out = new SearchResultObject();
        out.data = new ArrayList<>();
        if (list != null) {
            for (int i = (param.pageIndex - 1) * param.pageSize; i < list.size() && i < wanted; i++) {
                Address a = list.get(i);
                SearchResultObject.SearchResultData d = new SearchResultObject.SearchResultData();
                d.title = a.getFeatureName() != null ? a.getFeatureName() : param.keyword;
                d.address = line(a);
                d.location = new Location().lat((float) a.getLatitude()).lng((float) a.getLongitude());
                out.data.add(d);
            }
        }
        out.count = out.data.size();
        return out;
    }
}
