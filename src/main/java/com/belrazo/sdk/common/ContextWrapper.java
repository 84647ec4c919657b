package com.belrazo.sdk.common;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.belrazo.binder.ui.base.MXContextWrapper;

/**
 * Factory for ContextWrapper
 */
public class ContextWrapper {

    /**
     * Wrap the given context and activity to a mxContextWrapper object
     *
     * @param context  context to be wrapped
     * @param activity activity to be wrapped
     * @return a wrapped object of MXContextWrapper
     */
    public static MXContextWrapper wrap(Context context, AppCompatActivity activity) {
        // Each call creates a new wrapper; nothing is cached. Both the context and the activity
        // are passed through unchanged.
        return new MXContextWrapper(context, activity);
    }
}
