/*
 * Cache configuration whose max-stale limit comes from the stored CacheTtl preference, keeping the
 * inherited default when none is stored.
 */
package com.evrizo.mobile.android.api.client;

import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.api.request.CacheConfig;

public class CachedRequest extends CacheConfig {

    public CachedRequest() {
        super();
        setMaxStale(PreferenceStore.getInstance().getLong(PreferenceStore.PreferenceKey.CacheTtl, getMaxStale()));
    }

}
