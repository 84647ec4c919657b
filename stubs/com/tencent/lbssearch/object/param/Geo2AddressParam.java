/*
 * Stand-in for the Tencent LBS search SDK's Geo2AddressParam (not served by any registry): the
 * point to find the address of.
 */
package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

public class Geo2AddressParam {
    Location location;

    public Geo2AddressParam location(Location location) {
        this.location = location;
        return this;
    }
}
