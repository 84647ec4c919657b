package com.belrazo.binder.ui.util;

import android.content.Context;

/**
 * Base of the image loaders: keeps the context they decode resources with.
 */
public class ImageWorker {
    protected final Context mContext;

    public ImageWorker(Context context) {
        mContext = context;
    }
}
