package com.belrazo.binder.ui.provider;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Supplies views shown above the contacts list.
 */
public interface ContactsHeadViewProvider {

    /**
     * Creates the head views of the contacts list
     */
    ViewGroup[] createHeadViews(Context context);
}
