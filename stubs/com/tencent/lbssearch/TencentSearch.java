/*
 * Stand-in for the Tencent LBS search SDK's TencentSearch (not served by any registry; its web
 * service can't be had). It hands on to the platform's Geocoder: reverse geocoding for
 * geo2address, and place-name lookup for search (within the city of a region, or within the box
 * around a point and radius). Lookups run off the main thread; the listener is called on it.
 */
package com.tencent.lbssearch;

import android.content.Context;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchAdapter;
import com.tencent.lbssearch.object.param.SearchParam;

import java.io.IOException;
import java.util.Locale;

public class TencentSearch {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void geo2address(final Geo2AddressParam param, final HttpResponseListener listener) {
        run(listener, new Lookup() {
            @Override
            public BaseObject look(Geocoder geocoder) throws IOException {
                return SearchAdapter.toAddressResult(geocoder, param);
            }
        });
    }

    public void search(final SearchParam param, final HttpResponseListener listener) {
        run(listener, new Lookup() {
            @Override
            public BaseObject look(Geocoder geocoder) throws IOException {
                return SearchAdapter.toSearchResult(geocoder, param);
            }
        });
    }

    private interface Lookup {
        BaseObject look(Geocoder geocoder) throws IOException;
    }

    private void run(final HttpResponseListener listener, final Lookup lookup) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseObject result = null;
                String failure = null;
                Throwable error = null;
                if (!Geocoder.isPresent()) {
                    failure = "no geocoder on this device";
                } else {
                    try {
                        result = lookup.look(new Geocoder(context, Locale.getDefault()));
                    } catch (IOException | IllegalArgumentException e) {
                        failure = e.getMessage();
                        error = e;
                    }
                }
                final BaseObject r = result;
                final String f = failure;
                final Throwable t = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (f == null) {
                            listener.onSuccess(200, null, r);
                        } else {
                            listener.onFailure(0, null, f, t);
                        }
                    }
                });
            }
        }, "TencentSearch").start();
    }
}
