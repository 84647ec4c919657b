package com.belrazo.binder.ui.task;

import android.os.AsyncTask;
import android.util.LruCache;

import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

import ezvcard.Ezvcard;
import ezvcard.VCard;

/**
 * Reads the first contact of a vCard file off the main thread. Large files are kept parsed in a
 * small cache shared by all tasks, so a contact shown again is not read again.
 */
public class ContactFileLoadTask extends AsyncTask<String, Void, VCard> {

    public interface CallBack {
        void onLoadSuccess(VCard vCard);
    }

    private static final String TAG = "ContactFileLoadTask";
    private static final LruCache<String, VCard> CACHE = new LruCache<>(16);

    private final boolean useLocalCache;
    private final CallBack callBack;

    public ContactFileLoadTask(boolean useLocalCache, CallBack callBack) {
        this.useLocalCache = useLocalCache;
        this.callBack = callBack;
    }

    @Override
    protected VCard doInBackground(String... paths) {
        String path = paths[0];
        if (useLocalCache) {
            VCard cached = CACHE.get(path);
            if (cached != null) {
                return cached;
            }
        }
        try {
            VCard card = Ezvcard.parse(new File(path).toPath()).first();
            if (card != null && useLocalCache) {
                CACHE.put(path, card);
            }
            return card;
        } catch (IOException e) {
            Log.e(TAG, "Can't read contact file " + path, e);
            return null;
        }
    }

    /**
     * The card is null when the file has no contact or can't be read.
     */
    @Override
    protected void onPostExecute(VCard card) {
        if (callBack != null) {
            callBack.onLoadSuccess(card);
        }
    }
}
