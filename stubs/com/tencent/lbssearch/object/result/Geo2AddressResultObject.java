/*
 * Stand-in for the Tencent LBS search SDK's Geo2AddressResultObject (not served by any registry):
 * the address of a point and its city.
 */
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

public class Geo2AddressResultObject extends BaseObject {
    public ReverseAddressResult result;

    public static class ReverseAddressResult {
        public String address;
        public AdInfo ad_info = new AdInfo();
    }

    public static class AdInfo {
        public String city;
    }
}
