/*
 * Holds cache timing settings: a default TTL of 30 seconds (30000 ms) and a maximum staleness of
 * 14 days (1209600000 ms), both changeable through setters.
 */
package com.evrizo.mobile.android.api.request;

import android.text.format.DateUtils;

public class CacheConfig {

    public long defaultTtl = 30 * DateUtils.SECOND_IN_MILLIS;
    public long maxStale = 14 * DateUtils.DAY_IN_MILLIS;

    public long getMaxStale() {
        return maxStale;
    }

    public void setDefaultTtl(long defaultTtl) {
        this.defaultTtl = defaultTtl;
    }

    public void setMaxStale(long maxStale) {
        this.maxStale = maxStale;
    }
}
