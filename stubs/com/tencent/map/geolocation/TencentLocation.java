/*
 * Stand-in for the Tencent location SDK's TencentLocation (not served by any registry): a position
 * fix from the platform's location service, with its address when the request asked for one.
 */
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;

    double getLatitude();

    double getLongitude();

    String getAddress();
}
