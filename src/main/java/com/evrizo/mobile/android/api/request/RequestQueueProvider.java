package com.evrizo.mobile.android.api.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Holds the app's one Volley request queue, with its responses cached on disk.
 */
public class RequestQueueProvider {

    private static RequestQueueProvider instance;

    private final File cacheDir;
    private final RequestQueue requestQueue;

    private RequestQueueProvider(Context context) {
        cacheDir = new File(context.getCacheDir(), "volley");
        requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static synchronized RequestQueueProvider getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueProvider(context.getApplicationContext());
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> Request<T> add(Request<T> request) {
        return requestQueue.add(request);
    }

    /**
     * Empties the disk cache and returns how many cached responses it held.
     */
    public int purgeCache() {
        String[] files = cacheDir.list();
        requestQueue.getCache().clear();
        return files == null ? 0 : files.length;
    }
}
